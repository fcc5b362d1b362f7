package kd.fi.er.example.jobs;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.example.Job;
import kd.fi.er.opplugin.invoicecloud.checkingpay.SubmitPlugin;

/**
 * J4: the host runs SubmitPlugin on each of {@code runs} ({operation, bills}) of er_checkingpaybill
 * bills through the operation runner: its validators, the save step's buyer check and, on submit,
 * the tax check. Prints per run as J3.
 */
public class J4 implements Job {
    @Override
    public Object run(JSONObject input) {
        return J3.runs(SubmitPlugin::new, input);
    }
}
