/*
 * Runs the J8 job through Main.run on the sample in data/j8.json and parses its output as a JSON
 * array with one record per step. Those records can carry bill, tips, allowed, closed,
 * attachments, enabled, action.listened and forms. The helpers read one step's record, and bill
 * falls back to earlier steps when a step printed no bill. The tests address steps by index, so
 * the asserted indexes follow the order of the phases and actions that J8 plays.
 */
package kd.fi.er.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import kd.fi.er.example.jobs.J8;
import org.junit.jupiter.api.Test;

class J8Test {
    /** Runs J8 on the sample, its phases replaced by the given JSON. */
    private static JSONArray play(String phases) throws Exception {
        // The sample is loaded again on each call, so a test that swaps the phases starts from the
        // file, not from another test's edits.
        JSONObject root = Host.load(Paths.get("data/j8.json"));
        if (phases != null) {
            // The given array takes the place of the sample's own input.phases, so only the phases
            // written in the test are played.
            root.getJSONObject("input").put("phases", JSON.parseArray(phases));
        }
        // Main.run returns JSON text, and it must parse as an array for the step-index helpers
        // below to work.
        return JSON.parseArray(Main.run(new J8(), root));
    }

    /** The bill as printed last at or before that step. */
    private static JSONObject bill(JSONArray r, int step) {
        // If a step has no bill key, this recurses to step - 1. For example, if only step 25
        // printed a bill, bill(r, 26) returns step 25's bill. At least one step at or before the
        // given one must carry a bill; otherwise the recursion reaches index -1 and the array
        // access throws.
        return r.getJSONObject(step).containsKey("bill") ? r.getJSONObject(step).getJSONObject("bill") : bill(r, step - 1);
    }

    private static List<Long> ids(JSONArray r, int step, String entry) {
        // Gives the row ids in row order, so comparing against list(...) also checks order. The
        // entry must exist in that bill, or getJSONArray returns null and the stream call fails.
        return bill(r, step).getJSONArray(entry).stream().map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList());
    }

    private static String tip(JSONArray r, int step) {
        JSONArray tips = r.getJSONObject(step).getJSONArray("tips");
        // Only the first tip is read. A step without tips gives null, which is what the assertions
        // compare against when no message is expected.
        return tips == null ? null : tips.getString(0);
    }

    private static List<Long> list(long... ids) {
        // Boxes each id to Long so that assertEquals against ids(...) compares Long with Long. Int
        // literals such as list(92, 93, 94) are widened to long first.
        return Arrays.stream(ids).boxed().collect(Collectors.toList());
    }

    private static JSONObject listened(JSONArray r, int step) {
        // Maps each control key to whether that step added a listener to it.
        return r.getJSONObject(step).getJSONObject("action").getJSONObject("listened");
    }

    @Test
    void playsEveryPurposeOnTheSample() throws Exception {
        // With null, the phases stored in the sample are played unchanged.
        JSONArray r = play(null);
        // change-invoice mode (steps 0-7): adjustment type set at opening, listeners only for the controls there
        assertEquals("ischangeinvoice", bill(r, 0).getString("adjustmenttype"));
        assertEquals(JSON.parseObject("{'advcontoolbarap3':true,'expenseentryentity':false}"), listened(r, 0));
        assertEquals("换发票时不能修改费用明细。", tip(r, 2));
        assertTrue(r.getJSONObject(3).getBooleanValue("allowed"));
        assertEquals("请先填写费用承担公司，再导入发票。", tip(r, 5));
        assertFalse(r.getJSONObject(5).getBooleanValue("allowed"));
        // assertNull passes only if step 6's record has no closed key at all, not if the key is
        // there with false.
        assertNull(r.getJSONObject(6).get("closed"));
        assertTrue(r.getJSONObject(7).getBooleanValue("closed"));
        // the bill by hand (steps 8-34)
        assertTrue(listened(r, 8).getBooleanValue("tbmain") && listened(r, 8).getBooleanValue("invoiceentry") && listened(r, 8).getBooleanValue("importinvoiceallforone"));
        assertFalse(listened(r, 8).getBooleanValue("expenseentryentity"));
        assertEquals("请选择一行费用明细进行拆分。", tip(r, 9));
        assertTrue(r.getJSONObject(11).getBooleanValue("allowed") && r.getJSONObject(15).getBooleanValue("allowed"));
        assertEquals("只能合并费用项目相同的费用明细。", tip(r, 13));
        // Every invoice row must have buyerorg 12 by step 18, not just the rows that were edited.
        assertTrue(bill(r, 18).getJSONArray("invoiceentry").stream().allMatch(i -> ((JSONObject) i).getLongValue("buyerorg") == 12L));
        assertEquals("第1行费用明细发票未解绑，不支持换发票。", tip(r, 20));
        assertEquals("请选择一条发票信息。", tip(r, 21));
        assertEquals("已生成账单的发票不支持解绑。", tip(r, 23));
        // unbind: the invoice, its items and relations go, its expense row is marked unbound, its attachment goes
        assertEquals(list(92, 93, 94), ids(r, 25, "invoiceentry"));
        assertEquals(list(113, 114), ids(r, 25, "relationentry"));
        assertEquals(list(103, 104, 105), ids(r, 25, "invoiceitementry"));
        JSONObject unbound = bill(r, 25).getJSONArray("expenseentryentity").getJSONObject(0);
        assertTrue(unbound.getBooleanValue("expischangeinvoice"));
        assertEquals(300, unbound.getIntValue("expenseamount"));
        // Attachments are compared as the exact JSON text, so both the names and their order must
        // match.
        assertEquals("[\"发票2.pdf\",\"发票3.pdf\",\"发票4.pdf\",\"行程单.pdf\"]", r.getJSONObject(25).getString("attachments"));
        assertEquals("共3张发票：查验通过1张，查验不通过1张，未查验1张。", bill(r, 25).getString("validatesummary"));
        assertFalse(r.getJSONObject(25).getJSONObject("enabled").getBooleanValue("currency"));
        assertTrue(r.getJSONObject(26).getJSONArray("itemClicks").contains("advcontoolbarap22.supplementinvoice"));
        // expense row of a pooled invoice refused; another deleted by hand: its relation goes, the invoice's used amount follows
        assertEquals("第3行费用明细关联的发票已生成账单，不能删除。", tip(r, 27));
        assertFalse(r.getJSONObject(27).getBooleanValue("allowed"));
        assertEquals(list(81, 83, 84), ids(r, 28, "expenseentryentity"));
        assertEquals(list(114), ids(r, 28, "relationentry"));
        assertEquals(0, bill(r, 28).getJSONArray("invoiceentry").getJSONObject(0).getIntValue("usedamount"));
        assertEquals("发票11000003已生成账单，不能删除。", tip(r, 29));
        assertEquals(list(104, 105), ids(r, 30, "invoiceitementry"));
        assertEquals("共2张发票：查验通过1张，查验不通过0张，未查验1张。", bill(r, 30).getString("validatesummary"));
        JSONObject added = bill(r, 31).getJSONArray("invoiceentry").getJSONObject(2);
        // The row added at step 31 is the third invoice row, and it must get a positive id along
        // with currency 1 and buyerorg 12.
        assertTrue(added.getLongValue("id") > 0 && added.getLongValue("invoicecurrency") == 1L && added.getLongValue("buyerorg") == 12L);
        JSONObject form = r.getJSONObject(32).getJSONArray("forms").getJSONObject(0);
        assertEquals("rim_view_invoice", form.getString("formId"));
        // serialNos is held as a JSON string inside params, so it is compared as text.
        assertEquals("[\"SN3\"]", form.getJSONObject("params").getString("serialNos"));
        assertEquals("第3行发票没有发票流水号，无法查看。", tip(r, 33));
        // the invoice entry cleared by an operation: relations, items and attachments go; the rows stay by hand
        assertEquals("[\"行程单.pdf\"]", r.getJSONObject(34).getString("attachments"));
        assertEquals(list(81, 83, 84), ids(r, 34, "expenseentryentity"));
        assertTrue(ids(r, 34, "relationentry").isEmpty() && ids(r, 34, "invoiceitementry").isEmpty());
        assertTrue(r.getJSONObject(34).getJSONObject("enabled").getBooleanValue("automapinvoice"));
        // trip bill in auto-map mode (steps 35-38): the trip row deleted, the invoice related only to it goes with
        // its attachment, the shared one keeps the other trip's part; cleared: the expense rows made from invoices go
        assertTrue(listened(r, 35).getBooleanValue("trip2advtoolbar"));
        assertEquals(list(122), ids(r, 37, "tripentry"));
        assertEquals(list(132), ids(r, 37, "invoiceentry"));
        assertEquals(300, bill(r, 37).getJSONArray("invoiceentry").getJSONObject(0).getIntValue("usedamount"));
        assertEquals(list(153), ids(r, 37, "relationentry"));
        assertEquals(list(143), ids(r, 37, "invoiceitementry"));
        assertEquals("[\"发票1.pdf\"]", r.getJSONObject(37).getString("attachments"));
        assertTrue(bill(r, 38).getJSONArray("tripentry").getJSONObject(0).getJSONArray("entryentity").isEmpty());
        assertTrue(ids(r, 38, "invoiceitementry").isEmpty() && ids(r, 38, "relationentry").isEmpty());
    }

    @Test
    void submittedBillRefusesInvoiceChanges() throws Exception {
        // This single phase first sets billstatus to B and then tries to delete invoice row 3 of
        // bill 8001.
        JSONArray r = play("[{'entity':'er_dailyreimbursebill','bill':8001,'actions':[{'do':'set','field':'billstatus','value':'B'},"
                + "{'do':'delete','entry':'invoiceentry','rows':[3]}]}]");
        assertEquals("单据已提交，不能修改发票或费用明细。", tip(r, 2));
        // The invoice entry keeps all 4 rows, so the delete after the status change did not remove
        // anything.
        assertEquals(4, ids(r, 2, "invoiceentry").size());
    }
}
