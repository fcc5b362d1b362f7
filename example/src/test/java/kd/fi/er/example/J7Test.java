/*
 * Checks job J7, which imports reimbursement amount rows as new or override imports, saves the
 * valid rows and logs bad ones by row number. The first test runs the four fixture imports in
 * sequence and reads the stored records back from the host. The other tests freeze an org, supply
 * their own rows, or save a config that allows overwriting audited records.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.fi.er.example.jobs.J7;
import org.junit.jupiter.api.Test;

class J7Test {
    @Test
    void validRowsAreSavedAndBadRowsLogged() throws Exception {
        JSONArray imports = JSON.parseObject(Main.run(new J7(), Host.load(Paths.get("data/j7.json")))).getJSONArray("imports");
        JSONObject added = imports.getJSONObject(0);
        assertEquals(2, added.getJSONArray("saved").size());
        // Rows 3 to 10 are logged while two rows are saved; row 9 fails on a negative quarter2
        // amount.
        assertEquals(List.of("3", "4", "5", "6", "7", "8", "9", "10"), List.copyOf(added.getJSONObject("log").keySet()));
        assertEquals("quarter2额度不能为负数", added.getJSONObject("log").getJSONArray("9").getString(0));
        // the override merges into the record the first import created; the last "new" import is refused
        assertEquals(101L, imports.getJSONObject(1).getJSONArray("saved").getLongValue(0));
        assertEquals(List.of("2"), List.copyOf(imports.getJSONObject(1).getJSONObject("log").keySet()));
        assertEquals("申请人公司在系统中不存在，请核对。", imports.getJSONObject(2).getString("error"));
        assertEquals(List.of("1"), List.copyOf(imports.getJSONObject(3).getJSONObject("log").keySet()));
        DynamicObject merged = Host.find("er_reimburseamount", 101);
        // Read from the host store rather than the job output, record 101 holds the merged total
        // of 1150 with month3 at 50.
        assertEquals(1150, merged.getBigDecimal("totalamount").intValue());
        assertEquals(50, merged.getBigDecimal("month3").intValue());
        // The third stored record is the quarterly one, with a total of 66, quarter4 of 60 and
        // cost company 1, and the store holds four records in all.
        DynamicObject quarterly = Host.records("er_reimburseamount").get(2);
        assertEquals(66, quarterly.getBigDecimal("totalamount").intValue());
        assertEquals(60, quarterly.getBigDecimal("quarter4").intValue());
        assertEquals(4, Host.records("er_reimburseamount").size());
        assertEquals(1L, quarterly.getLong("costcompany"));
    }

    @Test
    void aRowsOwnFrozenCostCompanyFailsItAndABlankYearlyTotalDoesNotStopTheImport() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j7.json"));
        // Freezing org 3 makes row 1, whose cost company is C03, fail, while row 2 with a blank
        // total text is still saved.
        Host.find("bos_org_structure", 3).set("isfreeze", true);
        // Every row shares company, employee, currency and year; the %s slot adds that row's own
        // fields.
        String row = "{\"rowNum\": %d, \"company\": {\"number\": \"C01\"}, \"employee\": {\"number\": \"U02\"}, \"currency\": {\"number\": \"CNY\"},"
                + " \"dateyear\": \"2025\", %s}";
        root.getJSONObject("input").put("imports", JSON.parseArray("[{\"importtype\": \"new\", \"rows\": ["
                + String.format(row, 1, "\"costcompany\": {\"number\": \"C03\"}, \"expenseitem\": {\"number\": \"E01\"}, \"month1\": 10") + ", "
                + String.format(row, 2, "\"expenseitem\": {\"number\": \"E03\"}, \"totalamount\": \"\"") + "]}]"));
        JSONObject result = JSON.parseObject(Main.run(new J7(), root)).getJSONArray("imports").getJSONObject(0);
        assertEquals(List.of("此条数据中的核算组织已封存。"), result.getJSONObject("log").getJSONArray("1"));
        assertEquals(1, result.getJSONArray("saved").size());
    }

    @Test
    void theConfigAllowsOverwritingAnAuditedRecord() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j7.json"));
        // Saving the cover-audit config as true lets the override import write over audited
        // records, so 101 and 102 are both saved and 102 now totals 100.
        Host.save(Host.fromJson(Host.type("er_stdconfig"), JSON.parseObject("{\"number\": \"iscoverauditforreimburseamount\", \"value\": \"true\"}")));
        JSONObject input = root.getJSONObject("input");
        input.put("imports", List.of(input.getJSONArray("imports").getJSONObject(1)));
        JSONObject result = JSON.parseObject(Main.run(new J7(), root)).getJSONArray("imports").getJSONObject(0);
        assertEquals(List.of(101L, 102L), result.getJSONArray("saved").toJavaList(Long.class).subList(0, 2));
        assertEquals(100, Host.find("er_reimburseamount", 102).getBigDecimal("totalamount").intValue());
    }
}
