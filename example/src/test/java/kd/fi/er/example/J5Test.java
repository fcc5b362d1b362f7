/*
 * Runs job J5 over the data/j5.json runs and checks the stored invoice and total offset amounts of
 * the named bill after each run. Amounts are compared with compareTo, so 120.50 and 120.5 count as
 * equal.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J5;
import org.junit.jupiter.api.Test;

class J5Test {
    @Test
    void totalsOnSaveSubmitAndAuditOnly() throws Exception {
        JSONArray r = JSON.parseArray(Main.run(new J5(), Host.load(Paths.get("data/j5.json"))));
        String[][] expected = {{"1", "120.50", "10"}, {"2", "30", "4"}, {"3", "9", "9"}, {"3", "0", "1"}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject stored = r.getJSONObject(i).getJSONObject("stored").getJSONObject(expected[i][0]);
            assertEquals(0, new BigDecimal(expected[i][1]).compareTo(stored.getBigDecimal("invoiceoffsetamount")), "run " + i);
            assertEquals(0, new BigDecimal(expected[i][2]).compareTo(stored.getBigDecimal("totaloffsetamount")), "run " + i);
        }
    }
}
