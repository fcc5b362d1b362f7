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
    /** Runs J8 on the sample, its input overridden by the given JSON. */
    private static JSONArray play(String input) throws Exception {
        JSONObject root = Host.load(Paths.get("data/j8.json"));
        if (input != null) {
            root.getJSONObject("input").putAll(JSON.parseObject(input));
        }
        return JSON.parseArray(Main.run(new J8(), root));
    }

    /** The bill as printed last at or before that step. */
    private static JSONObject bill(JSONArray r, int step) {
        return r.getJSONObject(step).containsKey("bill") ? r.getJSONObject(step).getJSONObject("bill") : bill(r, step - 1);
    }

    private static List<Long> ids(JSONArray r, int step, String entry) {
        return bill(r, step).getJSONArray(entry).stream().map(o -> ((JSONObject) o).getLong("id")).collect(Collectors.toList());
    }

    private static String tip(JSONArray r, int step) {
        JSONArray tips = r.getJSONObject(step).getJSONArray("tips");
        return tips == null ? null : tips.getString(0);
    }

    private static List<Long> list(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toList());
    }

    @Test
    void playsEveryPurposeOnOneBill() throws Exception {
        JSONArray r = play(null);
        JSONObject listened = r.getJSONObject(0).getJSONObject("action").getJSONObject("listened");
        assertTrue(listened.getBooleanValue("tbmain") && listened.getBooleanValue("invoiceentry") && listened.getBooleanValue("importinvoiceallforone"));
        assertFalse(listened.getBooleanValue("expenseentryentity"));
        assertEquals("请选择一行费用明细进行拆分。", tip(r, 1));
        assertTrue(r.getJSONObject(3).getBooleanValue("allowed") && r.getJSONObject(7).getBooleanValue("allowed"));
        assertEquals("只能合并费用项目相同的费用明细。", tip(r, 5));
        assertTrue(bill(r, 10).getJSONArray("invoiceentry").stream().allMatch(i -> ((JSONObject) i).getLongValue("buyerorg") == 12L));
        assertEquals("第1行费用明细发票未解绑，不支持换发票。", tip(r, 12));
        assertEquals("请选择一条发票信息。", tip(r, 13));
        assertEquals("已生成账单的发票不支持解绑。", tip(r, 15));
        // unbind: the invoice, its items and relations go, its expense row is marked unbound, its attachment goes
        assertEquals(list(92, 93, 94), ids(r, 17, "invoiceentry"));
        assertEquals(list(113, 114), ids(r, 17, "relationentry"));
        assertEquals(list(103, 104, 105), ids(r, 17, "invoiceitementry"));
        JSONObject unbound = bill(r, 17).getJSONArray("expenseentryentity").getJSONObject(0);
        assertTrue(unbound.getBooleanValue("expischangeinvoice"));
        assertEquals(300, unbound.getIntValue("expenseamount"));
        assertEquals("[\"发票2.pdf\",\"发票3.pdf\",\"发票4.pdf\",\"行程单.pdf\"]", r.getJSONObject(17).getString("attachments"));
        assertEquals("共3张发票：查验通过1张，查验不通过1张，未查验1张。", bill(r, 17).getString("validatesummary"));
        assertFalse(r.getJSONObject(17).getJSONObject("enabled").getBooleanValue("currency"));
        assertTrue(r.getJSONObject(18).getJSONArray("itemClicks").contains("advcontoolbarap22.supplementinvoice"));
        // expense row deleted by hand: its relation goes, the invoice's used amount follows
        assertEquals(list(114), ids(r, 19, "relationentry"));
        assertEquals(0, bill(r, 19).getJSONArray("invoiceentry").getJSONObject(0).getIntValue("usedamount"));
        assertEquals("发票11000003已生成账单，不能删除。", tip(r, 20));
        assertEquals(list(104, 105), ids(r, 21, "invoiceitementry"));
        assertEquals("共2张发票：查验通过1张，查验不通过0张，未查验1张。", bill(r, 21).getString("validatesummary"));
        JSONObject added = bill(r, 22).getJSONArray("invoiceentry").getJSONObject(2);
        assertTrue(added.getLongValue("id") > 0 && added.getLongValue("invoicecurrency") == 1L && added.getLongValue("buyerorg") == 12L);
        JSONObject form = r.getJSONObject(23).getJSONArray("forms").getJSONObject(0);
        assertEquals("rim_view_invoice", form.getString("formId"));
        assertEquals("[\"SN3\"]", form.getJSONObject("params").getString("serialNos"));
        assertEquals("第3行发票没有发票流水号，无法查看。", tip(r, 24));
        // the invoice entry cleared by an operation: relations, items and attachments go; the rows stay by hand
        assertEquals("[\"行程单.pdf\"]", r.getJSONObject(25).getString("attachments"));
        assertEquals(list(81, 83, 84), ids(r, 25, "expenseentryentity"));
        assertTrue(ids(r, 25, "relationentry").isEmpty() && ids(r, 25, "invoiceitementry").isEmpty());
        assertTrue(r.getJSONObject(25).getJSONObject("enabled").getBooleanValue("automapinvoice"));
        assertNull(r.getJSONObject(26).get("closed"));
        assertTrue(r.getJSONObject(27).getBooleanValue("closed"));
    }

    @Test
    void changeInvoiceModeAndBillStateDecideWhatIsAllowed() throws Exception {
        JSONArray r = play("{'params':{'ischangeinvoice':true},'toolbars':['tbmain','advcontoolbarap3'],'grids':['expenseentryentity'],'buttons':[],"
                + "'actions':[{'do':'select','grid':'expenseentryentity','rows':[1,2]},{'do':'item','toolbar':'advcontoolbarap3','item':'merge'},"
                + "{'do':'item','toolbar':'advcontoolbarap3','item':'expenseimportinvoice'},{'do':'set','field':'costcompany','value':null},"
                + "{'do':'item','toolbar':'advcontoolbarap3','item':'expenseimportinvoice'},{'do':'set','field':'adjustmenttype','value':''},"
                + "{'do':'set','field':'billstatus','value':'B'},{'do':'delete','entry':'invoiceentry','rows':[3]}]}");
        assertEquals("ischangeinvoice", bill(r, 0).getString("adjustmenttype"));
        assertEquals(JSON.parseObject("{'tbmain':true,'advcontoolbarap3':true,'expenseentryentity':false}"),
                r.getJSONObject(0).getJSONObject("action").getJSONObject("listened"));
        assertEquals("换发票时不能修改费用明细。", tip(r, 2));
        assertTrue(r.getJSONObject(3).getBooleanValue("allowed"));
        assertEquals("请先填写费用承担公司，再导入发票。", tip(r, 5));
        assertEquals("单据已提交，不能修改发票或费用明细。", tip(r, 8));
        assertEquals(4, ids(r, 8, "invoiceentry").size());
    }

    @Test
    void autoMapModeDeletesInvoicesAndTheExpensesMadeFromThem() throws Exception {
        JSONArray r = play("{'actions':[{'do':'set','field':'automapinvoice','value':true},{'do':'delete','entry':'expenseentryentity','rows':[1]},"
                + "{'do':'delete','entry':'invoiceentry','rows':[0]},{'do':'op','key':'clearinvoice','clear':'invoiceentry','success':true}]}");
        // the expense row's only invoice goes with it, through the invoice delete path
        assertEquals(list(91, 93, 94), ids(r, 2, "invoiceentry"));
        assertEquals(list(101, 102, 104, 105), ids(r, 2, "invoiceitementry"));
        assertFalse(r.getJSONObject(2).getString("attachments").contains("发票2.pdf"));
        // the invoice deleted: the row made only from it goes
        assertEquals(list(83, 84), ids(r, 3, "expenseentryentity"));
        assertEquals(list(114), ids(r, 3, "relationentry"));
        // the entry cleared: the rows made from invoices go, the row entered by hand stays
        assertEquals(list(84), ids(r, 4, "expenseentryentity"));
        assertTrue(ids(r, 4, "invoiceitementry").isEmpty());
    }

    @Test
    void deletingATripRowUpdatesItsInvoices() throws Exception {
        JSONArray r = play("{'entity':'er_tripreimbursebill','bill':9001,'toolbars':[],'grids':['tripentry','entryentity','invoiceentry'],'buttons':[],"
                + "'actions':[{'do':'select','grid':'tripentry','rows':[0]},{'do':'delete','entry':'tripentry','rows':[0]}]}");
        assertEquals(list(122), ids(r, 2, "tripentry"));
        // the invoice related only to the deleted trip's expense goes; the shared one keeps the other trip's part
        assertEquals(list(132), ids(r, 2, "invoiceentry"));
        assertEquals(300, bill(r, 2).getJSONArray("invoiceentry").getJSONObject(0).getIntValue("usedamount"));
        assertEquals(list(153), ids(r, 2, "relationentry"));
        assertEquals(list(143), ids(r, 2, "invoiceitementry"));
        assertEquals("[\"发票1.pdf\"]", r.getJSONObject(2).getString("attachments"));
    }
}
