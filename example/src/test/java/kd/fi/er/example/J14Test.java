/*
 * Drives job J14 over a list of steps and checks what it writes back to billing-pool records:
 * status, balance, used and offset amounts, related bill numbers and types, voucher entries and
 * the needDelete flag. The first test runs the data/j14.json fixture through Main.run. The second
 * test first edits pool record 2 in the host store, then calls J14.run directly with two steps. It
 * therefore relies on Host.load having filled the store beforehand.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.fi.er.example.jobs.J14;
import org.junit.jupiter.api.Test;

class J14Test {
    /**
     * Each result entry wraps the written-back record under the key record; this returns that
     * object for entry i.
     */
    private static JSONObject record(JSONArray r, int i) {
        return r.getJSONObject(i).getJSONObject("record");
    }

    @Test
    void amountsStatusAndRelationsWrittenBack() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J14(), Host.load(Paths.get("data/j14.json"))));
        assertEquals(List.of("J", "J", "K", "J", "E", "J"), r.stream()
                .map(s -> ((JSONObject) s).getJSONObject("record").getString("billstatus")).collect(Collectors.toList()));
        // Balances are read with getIntValue, so they are compared as whole numbers in step order.
        assertEquals(List.of(40, 0, 0, 40, 100, 50), r.stream()
                .map(s -> ((JSONObject) s).getJSONObject("record").getIntValue("oribalanceamount")).collect(Collectors.toList()));
        assertEquals(60, record(r, 0).getIntValue("oriusedamount"));
        assertEquals("BX-501,BX-502", record(r, 1).getString("relbill"));
        // Compared as a set, so the order in which the comma-joined type names appear is not
        // asserted.
        assertEquals(Set.of("费用报销单", "差旅报销单"), Set.of(record(r, 1).getString("relbilltype").split(",")));
        assertEquals(10, record(r, 1).getIntValue("offsetamount"));
        assertTrue(record(r, 1).getJSONArray("voucherentity").getJSONObject(1).getBooleanValue("issmallreim"));
        assertEquals("BX-501", record(r, 3).getString("relbill"));
        assertEquals(0, record(r, 3).getIntValue("offsetamount"));
        assertTrue(record(r, 4).getJSONArray("voucherentity").isEmpty());
        assertTrue(r.getJSONObject(5).getBooleanValue("needDelete"));
        assertEquals(1, record(r, 5).getJSONArray("voucherentity").size());
        // Reads the stored pool record rather than a result entry, to show that record 2 itself
        // was left with a zero balance.
        assertEquals(0, Host.find("er_billingpool", 2).getBigDecimal("oribalanceamount").intValue());
    }

    @Test
    void expenseSyncedInvoiceKeepsItsStatusOnSubmitAndIsNotDeletedWhileOthersRelate() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j14.json"));
        DynamicObject pool = Host.find("er_billingpool", 2);
        // Pool 2 is put in status E and given a relation to BX-502 of another entity. The submit
        // of BX-503 must then keep status E, and the later delete step must still see a remaining
        // relation.
        pool.set("billstatus", "E");
        DynamicObject other = pool.getDynamicObjectCollection("voucherentity").addNew();
        other.set("relbillid", 502L);
        other.set("entityid", "er_tripreimbursebill");
        other.set("relbills", "BX-502");
        JSONObject submit = JSON.parseObject("{\"forward\":true,\"args\":{\"billingid\":2,\"operateType\":\"submit\",\"tid\":503,"
                + "\"entitytype\":\"er_dailyreimbursebill\",\"billno\":\"BX-503\",\"execAmount\":0,\"currency\":1}}");
        JSONObject input = new JSONObject();
        // Only two steps run, in this order: the new submit, then the fixture step at index 5.
        input.put("steps", List.of(submit, root.getJSONObject("input").getJSONArray("steps").getJSONObject(5)));
        JSONArray r = (JSONArray) JSON.toJSON(new J14().run(input));
        assertEquals("E", record(r, 0).getString("billstatus"));
        assertEquals("BX-501,BX-502,BX-503", record(r, 0).getString("relbill"));
        assertFalse(r.getJSONObject(1).getBooleanValue("needDelete"));
        assertEquals("BX-502,BX-503", record(r, 1).getString("relbill"));
        assertEquals("J", record(r, 1).getString("billstatus"));
    }
}
