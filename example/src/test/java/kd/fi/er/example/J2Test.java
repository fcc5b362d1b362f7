/*
 * Runs the upgrade job J2 twice on data/j2.json; it adds applydetail and reimctldetail rows for
 * bills. The first run must report four updates and the second none. The quota total of each bill
 * depends on the quote type of its expense item.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J2;
import org.junit.jupiter.api.Test;

class J2Test {
    @Test
    void upgradeAddsOneDetailAndQuotaRowPerBillOnce() throws Exception {
        JSONObject r = JSON.parseObject(Main.run(new J2(), Host.load(Paths.get("data/j2.json"))));
        assertEquals("共计已更新 4 条数据。", r.getJSONObject("first").getString("log"));
        assertEquals("共计已更新 0 条数据。", r.getJSONObject("second").getString("log"));
        for (String run : new String[]{"first", "second"}) {
            // Both tables hold five rows after each run, so the second run adds no duplicate rows.
            assertEquals(5, r.getJSONObject(run).getJSONObject("rows").getIntValue("applydetail"));
            assertEquals(5, r.getJSONObject(run).getJSONObject("rows").getIntValue("reimctldetail"));
        }
        JSONArray quota = r.getJSONArray("reimctldetail");
        // C: apply amount; E: quarters 100+200+0+50; A: months; no expense item: months
        String[] totals = {"1200", "350", "180", "45", "800"};
        for (int i = 0; i < totals.length; i++) {
            assertEquals(0, new BigDecimal(totals[i]).compareTo(quota.getJSONObject(i).getBigDecimal("freimctltotalamount")));
        }
        assertEquals("2025", quota.getJSONObject(2).getString("freimctldatayear"));
        JSONObject detail = r.getJSONArray("applydetail").getJSONObject(1);
        assertEquals(102L, detail.getLongValue("fid"));
        // Detail row 1 belongs to bill 102, with expense amount 900 and quote type 0.
        assertEquals(0, new BigDecimal("900").compareTo(detail.getBigDecimal("fexpenseamount")));
        assertEquals("0", detail.getString("fquotetype"));
    }

    @Test
    void aBillWhoseExpenseItemIsGoneTakesTheMonthlySum() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j2.json"));
        // With expense item 1 removed, the first bill takes the monthly sum of 300 in place of its
        // 1200 apply amount, and the run still updates four rows.
        Host.records("er_expenseitemedit").removeIf(item -> item.getLong("id") == 1L);
        JSONObject r = JSON.parseObject(Main.run(new J2(), root));
        assertEquals("共计已更新 4 条数据。", r.getJSONObject("first").getString("log"));
        assertEquals(0, new BigDecimal("300").compareTo(r.getJSONArray("reimctldetail").getJSONObject(0).getBigDecimal("freimctltotalamount")));
    }
}
