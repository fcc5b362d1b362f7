package kd.fi.er.example.jobs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.example.Job;
import kd.fi.er.mservice.voucher.ErViewInvoicePlugin;
import stubs.outside.InvoiceCloudServer;

/**
 * J1: the voucher page's "view invoice": {@code new ErViewInvoicePlugin().view(map)} with input.map
 * (entity number -> bill ids), first with the external invoice cloud (the replacement running at
 * er.invoicecloud.url), then with the in-house one (xhcloud switched on in the config records).
 * Prints the results of each run.
 */
public class J1 implements Job {
    @Override
    public Object run(JSONObject input) throws Exception {
        Map<String, List<Long>> map = new LinkedHashMap<>();
        input.getJSONObject("map").forEach((entity, ids) -> map.put(entity, ((JSONArray) ids).toJavaList(Long.class)));
        InvoiceCloudServer cloud = InvoiceCloudServer.start(input.getJSONObject("clients").toJavaObject(Map.class));
        System.setProperty(InvoiceService.URL_SETTING, cloud.url());
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (boolean xh : new boolean[]{false, true}) {
                for (DynamicObject cfg : Host.records("er_invoicecloudcfg")) {
                    cfg.set("xhcloud", xh);
                }
                out.put(xh ? "xhCloud" : "outCloud", new ErViewInvoicePlugin().view(map));
            }
        } finally {
            cloud.stop();
            System.clearProperty(InvoiceService.URL_SETTING);
        }
        return out;
    }
}
