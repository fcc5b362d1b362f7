/*
 * Checks job J15 and the date helpers of TripCommonUtil. J15 turns car orders from data/j15.json
 * into model objects, and each result entry holds a models array. The first fixture order gives
 * one model; the other three give none, for the reasons named in the assertion messages. The
 * refund test edits the first order in place before running, so each test reloads the fixture
 * through Host.load.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.example.jobs.J15;
import org.junit.jupiter.api.Test;

class J15Test {
    private static JSONArray run(JSONObject root) throws Exception {
        return JSON.parseArray(Main.run(new J15(), root));
    }

    @Test
    void completedCompanyPaidCarOrderGivesOneModel() throws Exception {
        JSONArray r = run(Host.load(Paths.get("data/j15.json")));
        JSONObject m = r.getJSONObject(0).getJSONArray("models").getJSONObject(0);
        assertEquals("3100001", m.getString("orderNum"));
        assertEquals("XIECHENG", m.getString("server"));
        assertEquals("SQ001", m.getString("oaBillNum"));
        assertEquals("A", m.getString("productType"));
        assertEquals("A", m.getString("orderNatrue"));
        assertEquals("G", m.getString("orderStatus"));
        assertEquals("A", m.getString("paymentStatus"));
        assertEquals("B", m.getString("vehicleType"));
        assertEquals("Time-City", m.getString("carControlType"));
        assertEquals("张三", m.getString("passegername"));
        // The expected use time is formatted in the default time zone from the same milliseconds,
        // so the check holds in any machine zone. happendDate, by contrast, is compared as fixed
        // text.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1709256600000L)), m.getString("useTime"));
        assertEquals("2024-03-01 09:30:00", m.getString("happendDate"));
        assertEquals(0, m.getBigDecimal("totalAmount").signum());
        assertEquals(0, r.getJSONObject(1).getJSONArray("models").size(), "CASH order");
        assertEquals(0, r.getJSONObject(2).getJSONArray("models").size(), "not completed");
        assertEquals(0, r.getJSONObject(3).getJSONArray("models").size(), "no BasicInfo");
    }

    @Test
    void refundWithoutPaymentInfoKeepsNoHappenDate() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j15.json"));
        JSONObject order = root.getJSONObject("input").getJSONArray("orders").getJSONObject(0);
        // Fee type R, an unknown payment status and no payment list make the order a refund of
        // kind B. Its model then has no happen date, deal amount or payment status.
        order.getJSONObject("BasicInfo").put("FeeType", "R");
        order.getJSONObject("BasicInfo").put("PaymentStatus", "Unknown");
        order.remove("PaymentInfoList");
        // A use time without seconds must come back with :00 added in the model.
        order.getJSONObject("OrderProduct").put("UseTime", "2024-03-01 09:35");
        JSONObject m = run(root).getJSONObject(0).getJSONArray("models").getJSONObject(0);
        assertEquals("B", m.getString("orderNatrue"));
        assertFalse(m.containsKey("happendDate"));
        assertFalse(m.containsKey("dealAmount"));
        assertFalse(m.containsKey("paymentStatus"));
        assertEquals("2024-03-01 09:35:00", m.getString("useTime"));
    }

    @Test
    void supplierDateTexts() {
        // A /Date(millis+zone)/ text gives exactly those milliseconds. A plain date gives the same
        // result as strToDate with its pattern. Unknown text gives null, and strToDate returns
        // null when the text lacks the pattern's milliseconds part.
        assertEquals(1709256600000L, TripCommonUtil.convertToDate("/Date(1709256600000+0800)/").getTime());
        assertEquals(TripCommonUtil.strToDate("2024-03-01", "yyyy-MM-dd"), TripCommonUtil.convertToDate("2024-03-01"));
        assertNull(TripCommonUtil.convertToDate("tomorrow"));
        assertNull(TripCommonUtil.strToDate("2024-03-01 09:35:00", "yyyy-MM-dd HH:mm:ss.SSS"));
    }
}
