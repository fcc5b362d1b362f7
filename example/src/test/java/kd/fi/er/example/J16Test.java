/*
 * Checks job J16, which turns car settlements from data/j16.json into models with total, deal,
 * service and personal amounts and a happen date. The first two settlements each give one model,
 * and the third gives none. Later tests either edit the fixture's numbers or clear the
 * er_trip_syncconfig records before running. The first shows how whole and missing amounts are
 * converted; the second shows which date becomes the happen date.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J16;
import org.junit.jupiter.api.Test;

class J16Test {
    /**
     * Returns the first model of result entry i, so the entry must hold at least one model.
     */
    private static JSONObject model(JSONArray r, int i) {
        return r.getJSONObject(i).getJSONArray("models").getJSONObject(0);
    }

    @Test
    void carSettlementsGiveCompanyAndPersonalAmounts() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J16(), Host.load(Paths.get("data/j16.json"))));
        JSONObject m = model(r, 0);
        assertEquals(new BigDecimal("58.46"), m.getBigDecimal("totalAmount"));
        assertEquals(new BigDecimal("57.51"), m.getBigDecimal("dealAmount"));
        assertEquals(new BigDecimal("3.00"), m.getBigDecimal("serviceFee"));
        assertEquals(new BigDecimal("5.01"), m.getBigDecimal("personalFee"));
        assertEquals("A", m.getString("productType"));
        assertEquals("SQ001", m.getString("oaBillNum"), "JouneryId wins");
        assertEquals(8801, m.getIntValue("accountID"));
        // With the fixture's sync config off, only the date prefix 2024-03-15 is checked and the
        // time part is left open.
        assertTrue(m.getString("happendDate").startsWith("2024-03-15 "), "batch date with the switch off");
        JSONObject n = model(r, 1);
        assertEquals(new BigDecimal("1.50"), n.getBigDecimal("totalAmount"));
        assertEquals(new BigDecimal("38.50"), n.getBigDecimal("personalFee"));
        assertEquals(new BigDecimal("1.00"), n.getBigDecimal("dealAmount"));
        assertEquals("B", n.getString("productType"));
        assertEquals("2024-03-06 12:00:00", n.getString("happendDate"));
        assertEquals(0, r.getJSONObject(2).getJSONArray("models").size(), "not a car settlement");
    }

    @Test
    void wholeNumberAndMissingFeesAreConverted() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j16.json"));
        JSONArray settlements = root.getJSONObject("input").getJSONArray("settlements");
        // Whole numbers such as 0, 2 and 40 must come out with two decimals, and the removed
        // PostServiceFee must give 0.00 rather than be left out.
        settlements.getJSONObject(0).getJSONObject("SettlementBaseInfo").put("PersonAmount", 0);
        JSONObject n = settlements.getJSONObject(1).getJSONObject("SettlementBaseInfo");
        n.remove("PostServiceFee");
        n.put("CarAddTaxAmount", 2);
        n.put("RealAmountHasPost", 40);
        JSONArray r = JSON.parseArray(Main.run(new J16(), root));
        assertEquals(new BigDecimal("0.00"), model(r, 0).getBigDecimal("personalFee"));
        JSONObject m = model(r, 1);
        assertEquals(new BigDecimal("2.00"), m.getBigDecimal("totalAmount"));
        // Here 2.00 and 38.00 add up to the RealAmountHasPost value of 40.
        assertEquals(new BigDecimal("38.00"), m.getBigDecimal("personalFee"));
        assertEquals(new BigDecimal("0.00"), m.getBigDecimal("serviceFee"));
    }

    @Test
    void createTimeIsTheHappenDateWhenTheSwitchIsOnByDefault() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j16.json"));
        // Clearing every sync config record leaves the job on its default, under which the order's
        // create time becomes the happen date.
        Host.records("er_trip_syncconfig").clear();
        assertEquals("2024-03-05 10:00:00", model(JSON.parseArray(Main.run(new J16(), root)), 0).getString("happendDate"));
    }
}
