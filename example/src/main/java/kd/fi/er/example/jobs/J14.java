package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.billingpool.service.WriteOffBillingInfo;
import kd.fi.er.business.billingpool.writeback.BillingStatusWriteBack;
import kd.fi.er.business.billingpool.writeback.WriteOffWriteBack;
import kd.fi.er.example.Job;

/**
 * Steps run in order, each as the write-off service does: the info on the billing-pool record
 * ({@code forward}, {@code args}), WriteOffWriteBack then BillingStatusWriteBack, then the record is
 * saved, unless it was flagged for deletion. Prints the record after each step and the info's flags.
 */
public class J14 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> out = new ArrayList<>();
        for (Object s : input.getJSONArray("steps")) {
            JSONObject step = (JSONObject) s;
            WriteOffBillingInfo info = J13.info(step);
            new WriteOffWriteBack(info).doWriteBack();
            new BillingStatusWriteBack(info).doWriteBack();
            DynamicObject record = (DynamicObject) info.getDataEntity();
            if (!info.isNeedDelete()) {
                SaveServiceHelper.save(new DynamicObject[]{record});
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("step", step.getString("name"));
            r.put("needDelete", info.isNeedDelete());
            r.put("usedAmt", info.getUsedAmt());
            r.put("record", record.toMap());
            out.add(r);
        }
        return out;
    }
}
