package kd.fi.er.example.jobs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.v2.plugin.OrgPlugin;
import kd.fi.er.business.trip.v2.plugin.OtherFieldCommonPlugin;
import kd.fi.er.business.trip.v2.plugin.ParamsPlugin;
import kd.fi.er.business.trip.v2.plugin.UserPlugin;
import kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin;
import kd.fi.er.business.utils.ActionLocalCache;
import kd.fi.er.example.Job;
import stubs.outside.TripSupplierServer;

/**
 * The field-mapping plug-ins as the trip-sync mapping calls them, {@code method(jsonMap,
 * tripSyncLogParam)}, in one action: each of {@code calls} names the plug-in, the method and the map
 * ({@code {"$entity": name, "id": id}} stands for a record of the store). The trip supplier
 * replacement runs with {@code suppliers} (its clients) at the setting er.trip.xiecheng.url.
 * Prints each value with the log param's status and message, and what the supplier received.
 */
public class J17 implements Job {
    @Override
    public Object run(JSONObject input) throws Exception {
        TripSupplierServer supplier = TripSupplierServer.start(input.getJSONObject("suppliers"));
        System.setProperty("er.trip.xiecheng.url", supplier.url("XIECHENG"));
        ActionLocalCache.clear();
        try {
            List<Object> results = new ArrayList<>();
            for (Object c : input.getJSONArray("calls")) {
                JSONObject call = (JSONObject) c;
                Object plugin = plugin(call.getString("plugin"));
                Method method = plugin.getClass().getMethod(call.getString("method"), Map.class, TripSyncLogParam.class);
                TripSyncLogParam log = new TripSyncLogParam(input.getString("traceid"));
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("call", call.getString("plugin") + "." + call.getString("method"));
                try {
                    result.put("value", method.invoke(plugin, records(call.getJSONObject("map")), log));
                } catch (InvocationTargetException e) {
                    result.put("error", String.valueOf(e.getCause()));
                }
                result.put("status", log.getStatus());
                result.put("message", log.getMessage());
                results.add(result);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("results", results);
            out.put("supplierReceived", supplier.received());
            return out;
        } finally {
            ActionLocalCache.clear();
            supplier.stop();
            System.clearProperty("er.trip.xiecheng.url");
        }
    }

    private static Object plugin(String name) {
        switch (name) {
            case "ParamsPlugin": return ParamsPlugin.getInstance();
            case "OrgPlugin": return OrgPlugin.getInstance();
            case "UserPlugin": return UserPlugin.getInstance();
            case "ReqBillPlugin": return ReqBillPlugin.getInstance();
            case "OtherFieldCommonPlugin": return new OtherFieldCommonPlugin();
            default: throw new IllegalArgumentException("No field-mapping plug-in " + name);
        }
    }

    /** The value with each {"$entity", "id"} replaced by a loaded copy of that record. */
    private static Object records(Object value) {
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            if (obj.containsKey("$entity")) {
                DynamicObject rec = Host.find(obj.getString("$entity"), obj.get("id"));
                if (rec == null) {
                    throw new IllegalArgumentException("No record " + obj);
                }
                return rec.copy();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            obj.forEach((k, v) -> map.put(k, records(v)));
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) value).forEach(v -> list.add(records(v)));
            return list;
        }
        return value;
    }
}
