/*
 * Runs the J9 job through Main.run on data/j9.json and reads its output object: the per-step
 * records under steps, the vouchers left on the cloud side under cloudVouchers, and a log. Each
 * step record lists the requests the cloud side received (cloudReceived), the billingpool and
 * billingpool_voucher rows, and the message ids acknowledged (acked). Passing a secret replaces
 * the sample's er-client credential, and the second test uses this to check a refused sign-in.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J9;
import org.junit.jupiter.api.Test;

class J9Test {
    private static JSONObject run(String secret) throws Exception {
        JSONObject root = Host.load(Paths.get("data/j9.json"));
        if (secret != null) {
            // Only the er-client entry is overwritten; any other clients in the sample keep their
            // values.
            root.getJSONObject("input").getJSONObject("clients").put("er-client", secret);
        }
        return JSON.parseObject(Main.run(new J9(), root));
    }

    @Test
    void savesAndDeletesVouchersInCloudAndBillingPool() throws Exception {
        JSONObject r = run(null);
        JSONArray steps = r.getJSONArray("steps");
        JSONObject save = steps.getJSONObject(0).getJSONArray("cloudReceived").getJSONObject(0);
        assertEquals("/voucher/save", save.getString("path"));
        // List.of(...).equals accepts any List with equal elements, so the ids must come out as
        // strings; numbers would not match.
        assertEquals(List.of("3001", "3002"), save.getJSONObject("body").getJSONArray("expenseIdArray"));
        assertEquals(List.of("SN001", "SN002"), save.getJSONObject("body").getJSONArray("serialNoArray"));
        assertEquals("记-0001", save.getJSONObject("body").getJSONObject("voucherInfo").getString("vouchNo"));
        // The row at index 1 of the pool is the one checked to be marked as having a voucher, with
        // that voucher's number.
        JSONObject pool = steps.getJSONObject(0).getJSONArray("billingpool").getJSONObject(1);
        assertEquals("1", pool.getString("fisgenvoucher"));
        assertEquals("记-0001", pool.getString("fvoucherno"));
        assertEquals(2, steps.getJSONObject(0).getJSONArray("billingpool_voucher").size());
        // the old message form (bill -> one voucher id) is sent too; a bill without a qualifying invoice is not
        assertEquals(List.of("4001"), steps.getJSONObject(1).getJSONArray("cloudReceived").getJSONObject(0)
                .getJSONObject("body").getJSONArray("expenseIdArray"));
        // Step 2 must send no request at all, not an empty or failed one.
        assertTrue(steps.getJSONObject(2).getJSONArray("cloudReceived").isEmpty());
        JSONObject delete = steps.getJSONObject(3);
        assertEquals("/voucher/delete", delete.getJSONArray("cloudReceived").getJSONObject(0).getString("path"));
        // After the delete, every pool row is reset: the flag goes back to "0" and the voucher
        // number becomes empty.
        for (Object row : delete.getJSONArray("billingpool")) {
            assertEquals("0", ((JSONObject) row).getString("fisgenvoucher"));
            assertEquals("", ((JSONObject) row).getString("fvoucherno"));
        }
        // Every voucher link row must also drop its voucher id to 0.
        for (Object row : delete.getJSONArray("billingpool_voucher")) {
            assertEquals(0L, ((JSONObject) row).getLongValue("fvoucherid"));
        }
        assertEquals(List.of("m4"), delete.getJSONArray("acked"));
        // Of the vouchers saved, only the one for 4001 remains on the cloud side after step 3's
        // delete.
        assertEquals(List.of("4001"), List.copyOf(r.getJSONObject("cloudVouchers").keySet()));
        assertEquals(4, r.getJSONArray("log").size());
    }

    @Test
    void refusedCredentialsStoreNothingButAckTheMessage() throws Exception {
        JSONObject r = run("other");
        JSONObject first = r.getJSONArray("steps").getJSONObject(0);
        // The save request still reaches the cloud side once, and message m1 is acknowledged even
        // though no voucher is stored.
        assertEquals(1, first.getJSONArray("cloudReceived").size());
        assertEquals(List.of("m1"), first.getJSONArray("acked"));
        assertTrue(r.getJSONObject("cloudVouchers").isEmpty());
    }
}
