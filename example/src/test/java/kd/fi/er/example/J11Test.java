/*
 * Checks J11 and BaseCurrencyServiceHelper against the records in data/j11.json. The first test
 * reads J11's output as five results in order: two bills whose currency became 2, two error
 * messages, and a bill that keeps currency 1 with its one expense row. The second test calls
 * getBaseCurrencyId directly with company and cost-company ids.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.example.jobs.J11;
import org.junit.jupiter.api.Test;

class J11Test {
    @Test
    void companyChangeRefreshesCurrency() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J11(), Host.load(Paths.get("data/j11.json"))));
        JSONObject daily = r.getJSONObject(0).getJSONObject("bill");
        assertEquals(2L, daily.getLongValue("currency"));
        assertTrue(daily.getJSONArray("expenseentryentity").isEmpty() && daily.getJSONArray("invoiceentry").isEmpty()
                && daily.getJSONArray("accountentry").isEmpty());
        // On the trip bill, write-offs are cleared, while its single trip row and that row's first
        // expense row both carry currency 2, and applier and cost department stay 7 and 121.
        JSONObject trip = r.getJSONObject(1).getJSONObject("bill");
        assertEquals(2L, trip.getLongValue("currency"));
        assertTrue(trip.getJSONArray("writeoffapply").isEmpty());
        JSONArray tripRows = trip.getJSONArray("tripentry");
        assertEquals(1, tripRows.size());
        assertEquals(2L, tripRows.getJSONObject(0).getLongValue("tripcurrency"));
        assertEquals(2L, tripRows.getJSONObject(0).getJSONArray("entryentity").getJSONObject(0).getLongValue("entrycurrency"));
        assertEquals(7L, trip.getLongValue("applier"));
        assertEquals(121L, trip.getLongValue("costdept"));
        assertEquals("费用承担公司为空，请联系管理员设置。", r.getJSONObject(2).getString("error"));
        assertEquals("请联系管理员设置本位币。", r.getJSONObject(3).getString("error"));
        JSONObject commute = r.getJSONObject(4).getJSONObject("bill");
        assertEquals(1L, commute.getLongValue("currency"));
        assertEquals(1, commute.getJSONArray("expenseentryentity").size());
    }

    @Test
    void baseCurrencyComesFromTheAccountingOrgAndAnExistingCurrency() throws Exception {
        // Called only to load the records the helper reads; the returned input is not needed.
        Host.load(Paths.get("data/j11.json"));
        // a department without its own accounting: its company's currency; the cost company wins over the company
        assertEquals(2L, BaseCurrencyServiceHelper.getBaseCurrencyId(11L, 121L));
        assertEquals(1L, BaseCurrencyServiceHelper.getBaseCurrencyId(11L, null));
        // Once currency record 2 is removed, org 12 is expected to give null rather than the id of
        // a currency that no longer exists.
        Host.records("bd_currency").removeIf(c -> c.getLong("id") == 2L);
        assertNull(BaseCurrencyServiceHelper.getBaseCurrencyId(null, 12L));
    }
}
