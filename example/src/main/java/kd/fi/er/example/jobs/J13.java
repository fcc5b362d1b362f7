package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.billingpool.service.WriteOffBillingInfo;
import kd.fi.er.business.billingpool.validate.BillingConfigValidate;
import kd.fi.er.business.billingpool.validate.IBillingValidate;
import kd.fi.er.business.billingpool.validate.WriteOffValidate;
import kd.fi.er.business.billingpool.writeback.WriteOffWriteBack;
import kd.fi.er.example.Job;

/**
 * For each case ({@code forward}, {@code args} keyed by WriteOffWriteBack.Constants) the write-off
 * info is built on the er_billingpool record {@code args.billingid}, as the write-off service does,
 * and both validators run: "pass" or the error message.
 */
public class J13 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> out = new ArrayList<>();
        for (Object c : input.getJSONArray("cases")) {
            JSONObject testCase = (JSONObject) c;
            WriteOffBillingInfo info = info(testCase);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("case", testCase.getString("name"));
            r.put("WriteOffValidate", validate(new WriteOffValidate(info)));
            r.put("BillingConfigValidate", validate(new BillingConfigValidate(info)));
            out.add(r);
        }
        return out;
    }

    /** The write-off info of a step: the billing-pool record of its args and the args. */
    static WriteOffBillingInfo info(JSONObject step) {
        JSONObject args = step.getJSONObject("args");
        DynamicObject billingpool = BusinessDataServiceHelper.loadSingleFromCache("er_billingpool",
                new QFilter[]{new QFilter("id", "=", args.getLong(WriteOffWriteBack.Constants.BILLINGID))});
        return new WriteOffBillingInfo(billingpool, args, step.getBooleanValue("forward"));
    }

    private static String validate(IBillingValidate validate) {
        try {
            validate.doValidate();
            return "pass";
        } catch (KDBizException e) {
            return e.getMessage();
        }
    }
}
