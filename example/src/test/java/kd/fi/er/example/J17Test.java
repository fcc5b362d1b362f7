/*
 * Exercises job J17, which calls the field-mapping plugin method named in each call entry and
 * returns one result per call. A result holds the value and, on failure, a status and message. The
 * data/j17.json fixture supplies bills, field maps, config and a supplier endpoint, whose received
 * requests come back under supplierReceived. Some tests run the fixture's own calls; others swap
 * in their own list of calls, and some clear control-setting or sync-config records first to reach
 * the default paths.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J17;
import org.junit.jupiter.api.Test;

class J17Test {
    /**
     * BILL opens a call map holding a bill reference but leaves the map open. Each use appends
     * optional parts such as FIELDMAP and then the closing braces for the map and the call.
     */
    private static final String BILL = "{\"bill\": {\"$entity\": \"er_tripreqbill\", \"id\": 301}";
    private static final String FIELDMAP = ", \"params\": {\"fieldmap\": {\"$entity\": \"er_trip_fieldmap\", \"id\": 601}}";

    private static JSONArray results(JSONObject root) throws Exception {
        return JSON.parseObject(Main.run(new J17(), root)).getJSONArray("results");
    }

    /**
     * Replaces the input's calls with the given JSON text, so the fixture's own calls are not run,
     * then returns the results.
     */
    private static JSONArray calls(JSONObject root, String calls) throws Exception {
        root.getJSONObject("input").put("calls", JSON.parseArray(calls));
        return results(root);
    }

    /**
     * Turns a comma-joined value into a set, for checks that ignore the order of the joined items.
     */
    private static Set<String> split(String s) {
        return new HashSet<>(Arrays.asList(s.split(",")));
    }

    @Test
    void fieldMappingPluginsGiveTheirValues() throws Exception {
        JSONObject out = JSON.parseObject(Main.run(new J17(), Host.load(Paths.get("data/j17.json"))));
        JSONArray r = out.getJSONArray("results");
        Object[] values = r.stream().map(o -> ((JSONObject) o).get("value")).toArray();
        // The first six values are compared as a list by equality, so they must come back as
        // numbers, not as text.
        assertEquals(Arrays.asList(11, 1, 11, 21, 2, 21), Arrays.asList(values).subList(0, 6));
        assertEquals(List.of("501", "502", "503"), values[6]);
        assertEquals(List.of("BJS", "SHA", "SZX"), values[7]);
        assertEquals("2024-03-10", values[8]);
        assertEquals("2024-03-14 20:00:00", values[9]);
        assertEquals(63585, values[10]);
        assertEquals(10720, values[11]);
        assertEquals("[{\"Name\":\"张三\"},{\"Name\":\"李四\"}]", JSON.toJSONString(values[12]));
        assertEquals("U002", ((JSONArray) values[13]).getJSONObject(1).getString("EID"));
        assertEquals(Set.of("U001", "U002", "U003"), split((String) values[14]));
        // The token comes from the supplier endpoint, so only its shape is checked: 32 lower-case
        // hex digits.
        assertTrue(values[15].toString().matches("[0-9a-f]{32}"), "token from the supplier");
        // Call 16 names an account that does not exist. It must give a null value, status B and a
        // message naming the account.
        JSONObject failed = r.getJSONObject(16);
        assertNull(failed.get("value"));
        assertEquals("B", failed.getString("status"));
        assertTrue(failed.getString("message").contains("账户不存在：other-app"));
        assertEquals(36, values[17].toString().length());
        // Every call before the failed one must have no status; the call text serves as the
        // assertion message.
        for (int i = 0; i < 16; i++) {
            assertNull(r.getJSONObject(i).get("status"), r.getJSONObject(i).getString("call"));
        }
        JSONArray received = out.getJSONArray("supplierReceived");
        assertEquals(2, received.size());
        assertEquals("ctrip-app", received.getJSONObject(0).getJSONObject("body").getString("input"));
    }

    @Test
    void withoutControlSettingsTheDefaultsAreGiven() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j17.json"));
        // With control settings cleared, the skip fields, passenger list and train trip type fall
        // back to 64991, null and 2.
        Host.records("er_trip_ctrlsetting").clear();
        JSONArray r = calls(root, "[{\"plugin\": \"ReqBillPlugin\", \"method\": \"getFSkipFields\", \"map\": " + BILL + FIELDMAP + "}},"
                + "{\"plugin\": \"ReqBillPlugin\", \"method\": \"getFPassengerList\", \"map\": " + BILL + ", \"billfield\": \"tripentry.travelers\"}},"
                + "{\"plugin\": \"ReqBillPlugin\", \"method\": \"getTrainTripType\", \"map\": " + BILL + "}}]");
        assertEquals("64991", r.getJSONObject(0).get("value"));
        assertNull(r.getJSONObject(1).get("value"));
        assertEquals("2", r.getJSONObject(2).get("value"));
    }

    @Test
    void switchesOffLeaveOnlyTheFieldsEmployee() throws Exception {
        JSONObject root = Host.load(Paths.get("data/j17.json"));
        // With the sync config cleared, the employee ID comes only from the bill field
        // applier.number.
        Host.records("er_trip_syncconfig").clear();
        JSONArray r = calls(root, "[{\"plugin\": \"ReqBillPlugin\", \"method\": \"getEmployeeIDByBill\", \"map\": " + BILL + ", \"billfield\": \"applier.number\"}}]");
        assertEquals("U001", r.getJSONObject(0).get("value"));
    }

    @Test
    void nonLongParamsAndMissingUsersGiveValuesNotErrors() throws Exception {
        JSONArray r = calls(Host.load(Paths.get("data/j17.json")),
                "[{\"plugin\": \"ParamsPlugin\", \"method\": \"getValueByParams\", \"map\": {\"billfield\": \"rate\", \"params\": {\"rate\": \"12.5\"}}},"
                + "{\"plugin\": \"ParamsPlugin\", \"method\": \"getJValueByParams\", \"map\": {\"jsonfield\": \"no\", \"params\": {\"no\": \"99999999999999999999\"}}},"
                + "{\"plugin\": \"UserPlugin\", \"method\": \"getUserDept\", \"map\": {\"jsonvalue\": null}},"
                + "{\"plugin\": \"OrgPlugin\", \"method\": \"getDept\", \"map\": {\"billvalue\": \"U999\"}},"
                + "{\"plugin\": \"UserPlugin\", \"method\": \"getCurrentUserName\", \"map\": {\"params\": {\"userMapping\": {\"102\": {\"$entity\": \"bos_user\", \"id\": 102}}}}}]");
        // Text that is not a long, such as 12.5 or a number beyond the long range, stays a string.
        // A null user or unknown employee gives 0, and an unmapped current user gives an empty
        // name; none of these gives an error.
        assertEquals(Arrays.asList("12.5", "99999999999999999999", 0, 0, ""),
                r.stream().map(o -> ((JSONObject) o).get("value")).collect(Collectors.toList()), r.toJSONString());
    }

    @Test
    void missingConfigOrObjectMarksTheLogFailed() throws Exception {
        JSONArray r = calls(Host.load(Paths.get("data/j17.json")),
                "[{\"plugin\": \"ParamsPlugin\", \"method\": \"getToken\", \"map\": {\"jsonvalue\": \"ctrip-app\", \"jsonfield\": \"token\", \"params\": {}}},"
                + "{\"plugin\": \"ParamsPlugin\", \"method\": \"getToken\", \"map\": {\"jsonvalue\": \"ctrip-app\", \"jsonfield\": \"ticket\", \"params\": {\"fieldmap\": \"FM01\"}}},"
                + "{\"plugin\": \"OrgPlugin\", \"method\": \"getSettleDept\", \"map\": {\"params\": {}}}]");
        // Without a fieldmap param the token call gets the not-configured message. With FM01 but
        // no ticket in the reply, the message names the json instead. Every call here must end
        // with status B.
        assertEquals("字段映射未配置。", r.getJSONObject(0).getString("message"));
        assertTrue(r.getJSONObject(1).getString("message").contains("获取异常 :json:"), "no ticket in the reply");
        for (Object o : r) {
            assertEquals("B", ((JSONObject) o).getString("status"));
        }
    }
}
