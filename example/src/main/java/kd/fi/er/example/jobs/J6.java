package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.OperationRunner;
import kd.fi.er.example.Job;
import kd.fi.er.opplugin.trip.checking.CheckingBillConfirmOp;
import stubs.outside.TripSupplierServer;

/**
 * J6: the checking-bill list's confirm: the host runs CheckingBillConfirmOp on each of {@code runs}
 * (the selected er_checkingbill ids) through the operation runner, as an operation that saves
 * nothing itself, with the trip-supplier replacement ({@code suppliers}) at er.trip.didi.url and
 * er.trip.chailvyihao.url. Prints per run as J3, then each bill's billstatusname and the requests
 * the suppliers received.
 */
public class J6 implements Job {
    private static final String[] SUPPLIERS = {"DIDI", "CHAILVYIHAO"};

    @Override
    public Object run(JSONObject input) throws Exception {
        TripSupplierServer supplier = TripSupplierServer.start(input.getJSONObject("suppliers"));
        for (String s : SUPPLIERS) {
            System.setProperty("er.trip." + s.toLowerCase() + ".url", supplier.url(s));
        }
        try {
            List<Object> runs = new ArrayList<>();
            for (Object ids : input.getJSONArray("runs")) {
                DynamicObject[] bills = J3.load("er_checkingbill", (JSONArray) ids);
                runs.add(J3.result(OperationRunner.run(new CheckingBillConfirmOp(), "confirm", false, bills)));
            }
            Map<String, Object> status = new LinkedHashMap<>();
            Host.records("er_checkingbill").forEach(b -> status.put(b.getString("billnum"), b.getString("billstatusname")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("runs", runs);
            out.put("billstatusname", status);
            out.put("supplierReceived", supplier.received());
            return out;
        } finally {
            supplier.stop();
            for (String s : SUPPLIERS) {
                System.clearProperty("er.trip." + s.toLowerCase() + ".url");
            }
        }
    }
}
