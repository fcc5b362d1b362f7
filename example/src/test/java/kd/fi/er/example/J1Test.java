/*
 * Checks job J1, which builds invoice viewer parameters for each bill, under both cloud settings.
 * The outCloud run uses the er_invoicecloud_view form with an external URL, and the xhCloud run
 * uses the rim_view_invoice form. Each result reports one bill as either a success with a
 * formShowParameter or an error message. The second test clears the cloud address system property
 * and restores it in finally, so later tests still see it.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.host.Host;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.example.jobs.J1;
import org.junit.jupiter.api.Test;

class J1Test {
    @Test
    void viewsInvoicesOfSupportedBillsWithBothCloudSettings() throws Exception {
        JSONObject r = JSON.parseObject(Main.run(new J1(), Host.load(Paths.get("data/j1.json"))));
        for (String run : new String[]{"outCloud", "xhCloud"}) {
            JSONArray results = r.getJSONArray(run);
            assertEquals(8, results.size(), "one result per bill, the trip request skipped");
            StringBuilder seen = new StringBuilder();
            for (Object o : results) {
                JSONObject res = (JSONObject) o;
                // Builds one line per run from each bill id followed by + or by : and the error,
                // so the expected text fixes both the order and every outcome.
                seen.append(res.getLong("billId")).append(res.getBooleanValue("success") ? "+" : ":" + res.getString("errorMsg")).append(' ');
            }
            assertEquals("1009:未查询到单据信息。 1001+ 2001+ 3001:费用承担公司为空。 3002:请先维护组织的发票云配置。 3003:单据无发票信息。 3004+ 4001+ ",
                    seen.toString());
            JSONObject p = results.getJSONObject(1).getJSONObject("formShowParameter");
            assertEquals(run.equals("xhCloud") ? "rim_view_invoice" : "er_invoicecloud_view", p.getString("formId"));
            assertEquals("NewWindow", p.getJSONObject("openStyle").getString("showType"));
            JSONObject params = p.getJSONObject("customParams");
            assertEquals(List.of("SN001", "SN002"), params.getJSONArray("serialNos"));
            assertEquals("er-client", params.getString("clientId"));
            assertEquals(11L, params.getLongValue("orgId"));
            if (run.equals("outCloud")) {
                // The URL host is the loopback address on any port, and the serial numbers are
                // joined by a comma encoded as %2C.
                assertTrue(params.getString("url").matches("http://127\\.0\\.0\\.1:\\d+/invoice/view\\?client_id=er-client&serialNos=SN001%2CSN002"));
            }
            // the checking-pay bill's invoice org is its company
            assertEquals(11L, results.getJSONObject(7).getJSONObject("formShowParameter").getJSONObject("customParams").getLongValue("orgId"));
        }
    }

    @Test
    void externalViewerNeedsTheCloudAddress() throws Exception {
        Host.load(Paths.get("data/j1.json"));
        // clearProperty returns the old value, or null when none was set, so the finally block
        // restores it only when there was one.
        String old = System.clearProperty(InvoiceService.URL_SETTING);
        try {
            // Without the cloud address, building the external viewer parameters must throw
            // KDBizException.
            assertThrows(KDBizException.class, () -> InvoiceService.XhInvoiceService.buildOutShowInvoiceParamter(
                    Host.find("er_publicreimbursebill", 1001L), Set.of("SN001"), new InvoiceCloudCfgBO("c", "s"), null));
        } finally {
            if (old != null) {
                System.setProperty(InvoiceService.URL_SETTING, old);
            }
        }
    }
}
