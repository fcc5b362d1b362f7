/*
 * Checks job J6, which confirms checking bills with two suppliers and sets confirmed bills and
 * their sub-bills to status 3, while the others stay at 1. The output holds statuses by bill
 * number, the per-run results and, in order, the requests the suppliers received. The later tests
 * each run bill 1 alone, after adding a same-numbered bill of another server or breaking the first
 * server's secret.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J6;
import org.junit.jupiter.api.Test;

class J6Test {
    @Test
    void confirmedBillsAndTheirSubBillsGetStatus3() throws Exception {
        JSONObject out = JSON.parseObject(Main.run(new J6(), Host.load(Paths.get("data/j6.json"))));
        JSONObject status = out.getJSONObject("billstatusname");
        for (String bill : List.of("D100", "D100-1", "D300", "T100", "T100-1", "T300")) {
            assertEquals("3", status.getString(bill), bill);
        }
        for (String bill : List.of("D200", "T200", "X100")) {
            assertEquals("1", status.getString(bill), bill);
        }
        JSONArray runs = out.getJSONArray("runs");
        assertEquals(List.of("账单不存在"), runs.getJSONObject(1).getJSONObject("errors").getJSONArray("3"));
        assertEquals(List.of("消费笔数不一致"), runs.getJSONObject(3).getJSONObject("errors").getJSONArray("7"));
        assertEquals(List.of("5", "8"), runs.getJSONObject(3).getJSONArray("succeeded"));
        JSONArray received = out.getJSONArray("supplierReceived");
        // The first supplier gets one token request, then one confirm per bill; the second logs in
        // once, then confirms in one batch.
        assertEquals(List.of("/didi/auth/token", "/didi/bill/confirm", "/didi/bill/confirm", "/didi/bill/confirm",
                "/chailvyihao/login", "/chailvyihao/bill/batchConfirm"),
                received.stream().map(o -> ((JSONObject) o).getString("path")).collect(Collectors.toList()));
        assertEquals("0", received.getJSONObject(1).getJSONObject("body").getString("business_type"));
    }

    @Test
    void aBillOfAnotherServerWithTheSameNumberIsLeftAlone() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j6.json"));
        // Record 10 shares number D100 with record 1 but names another server, so confirming bill
        // 1 must change only record 1.
        Host.save(Host.fromJson(Host.type("er_checkingbill"), JSON.parseObject("{\"id\": 10, \"billnum\": \"D100\", \"billstatusname\": \"1\", \"server\": \"XIECHENG\"}")));
        root.getJSONObject("input").put("runs", JSON.parseArray("[[1]]"));
        Main.run(new J6(), root);
        assertEquals("3", Host.find("er_checkingbill", 1).getString("billstatusname"));
        assertEquals("1", Host.find("er_checkingbill", 10).getString("billstatusname"));
    }

    @Test
    void withoutADiDiTokenTheConfirmFails() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j6.json"));
        // A wrong app secret yields no token, so the confirm fails and bill 1 is listed as failed.
        Host.find("er_trip_server", 1).set("appsecret", "wrong");
        root.getJSONObject("input").put("runs", JSON.parseArray("[[1]]"));
        JSONObject run = JSON.parseObject(Main.run(new J6(), root)).getJSONArray("runs").getJSONObject(0);
        assertTrue(run.getString("message").contains("无法获取滴滴token"), run.getString("message"));
        assertEquals(List.of("1"), run.getJSONArray("failed"));
    }
}
