package kd.fi.er.example.jobs;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.example.Job;
import kd.fi.er.opplugin.invoicecloud.InvoiceChangeOp;

/**
 * J5: the host runs InvoiceChangeOp on each of {@code runs} ({entity, operation, bills}) through the
 * operation runner. Prints per run as J3, with the stored totals (input.show) of the bills after it.
 */
public class J5 implements Job {
    @Override
    public Object run(JSONObject input) {
        return J3.runs(InvoiceChangeOp::new, input);
    }
}
