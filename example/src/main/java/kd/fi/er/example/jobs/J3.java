package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.host.Host;
import kd.bos.host.OperationRunner;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.example.Job;
import kd.fi.er.opplugin.invoicecloud.checkingpay.AuditPlugin;

/**
 * J3: the host runs AuditPlugin on each of {@code runs} ({operation, bills: ids of input.entity,
 * er_checkingpaybill}) through the operation runner. Prints per run the errors per bill, the saved
 * and failed ids and the failure message.
 */
public class J3 implements Job {
    @Override
    public Object run(JSONObject input) {
        return runs(AuditPlugin::new, input);
    }

    /**
     * Runs a new plug-in per run on the bills loaded as the host loads them; a run may name its own
     * entity. With input.show, also the stored values of those fields per bill after the run.
     */
    static List<Object> runs(Supplier<AbstractOperationServicePlugIn> plugin, JSONObject input) {
        List<Object> out = new ArrayList<>();
        for (Object o : input.getJSONArray("runs")) {
            JSONObject run = (JSONObject) o;
            String entity = run.containsKey("entity") ? run.getString("entity") : input.getString("entity");
            Map<String, Object> r = result(OperationRunner.run(plugin.get(), run.getString("operation"), load(entity, run.getJSONArray("bills"))));
            r.put("operation", run.getString("operation"));
            if (input.containsKey("show")) {
                Map<String, Object> stored = new LinkedHashMap<>();
                for (Object id : run.getJSONArray("bills")) {
                    DynamicObject bill = Host.find(entity, id);
                    Map<String, Object> values = new LinkedHashMap<>();
                    input.getJSONArray("show").forEach(f -> values.put((String) f, bill.get((String) f)));
                    stored.put(String.valueOf(id), values);
                }
                r.put("stored", stored);
            }
            out.add(r);
        }
        return out;
    }

    /** Copies of the bills with those ids, in stored order. */
    static DynamicObject[] load(String entity, JSONArray ids) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter[]{new QFilter("id", "in", ids)});
    }

    static Map<String, Object> result(OperationRunner.Result r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", r.isSuccess());
        out.put("errors", r.getErrors());
        out.put("succeeded", r.getSucceeded());
        out.put("failed", r.getFailed());
        out.put("message", r.getMessage());
        return out;
    }
}
