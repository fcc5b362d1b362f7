package kd.fi.er.formplugin.invoicecloud.v2.util;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.model.RelationMainView;
import kd.fi.er.common.invoice.utils.InvoiceUtils2;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;
import kd.fi.er.formplugin.invoicecloud.v2.plugin.action.ActionFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Whether invoice and expense actions are allowed on the view's bill, from its state: a bill can be
 * changed while billstatus is A (暂存) or D (被驳回); in change-invoice mode (adjustmenttype
 * "ischangeinvoice") only its invoices can. Rows come from the entry grids' selections. A refusal
 * tells the user why and answers false.
 */
public class MergeExpenseUtil {
    private static final String PROJECT = "fi-er-formplugin";

    public static boolean canImportInvoice(IFormView view, String entryKey) {
        String why = editState(view, true);
        BillExpenseInfoFildKeyType type = ActionFactory.getCommonAction(view).getBillType();
        if (why == null && type != null && view.getModel().getProperty(type.getCostCompanyKey()) != null
                && view.getModel().getValue(type.getCostCompanyKey()) == null) {
            why = ResManager.loadKDString("请先填写费用承担公司，再导入发票。", "MergeExpenseUtil_0", PROJECT);
        }
        return answer(view, why);
    }

    /** One selected expense row with at least two invoice relations can be split. */
    public static boolean canSplit(IFormView view, String entryKey) {
        String why = editState(view, false);
        int[] rows = selected(view, entryKey);
        if (why == null && rows.length != 1) {
            why = ResManager.loadKDString("请选择一行费用明细进行拆分。", "MergeExpenseUtil_1", PROJECT);
        }
        if (why == null) {
            InvoiceRelation rel = relations(view).get(ErCommonUtils.getPk(view.getModel().getEntryEntity(entryKey).get(rows[0])));
            if (rel == null || rel.getRows().size() < 2) {
                why = ResManager.loadKDString("第%s行费用明细只关联了一张发票（明细），无需拆分。", "MergeExpenseUtil_2", PROJECT, rows[0] + 1);
            }
        }
        return answer(view, why);
    }

    /** At least two selected expense rows of one expense item can be merged. */
    public static boolean canMerge(IFormView view, String entryKey) {
        String why = editState(view, false);
        int[] rows = selected(view, entryKey);
        if (why == null && rows.length < 2) {
            why = ResManager.loadKDString("请至少选择两行费用明细进行合并。", "MergeExpenseUtil_3", PROJECT);
        }
        DynamicObjectCollection expenses = view.getModel().getEntryEntity(entryKey);
        if (why == null && Arrays.stream(rows).mapToObj(i -> expenses.get(i).getString("expenseitem")).distinct().count() > 1) {
            why = ResManager.loadKDString("只能合并费用项目相同的费用明细。", "MergeExpenseUtil_4", PROJECT);
        }
        return answer(view, why);
    }

    /** Expense rows can go unless one of them is related to an invoice already billed (ispool). */
    public static boolean canDeleteExpense(IFormView view, String entryKey, int[] rows) {
        String why = editState(view, false);
        DynamicObjectCollection expenses = view.getModel().getEntryEntity(entryKey);
        Set<Long> pooled = pooledInvoices(view.getModel());
        Map<Long, InvoiceRelation> relations = relations(view);
        for (int i = 0; why == null && i < rows.length; i++) {
            InvoiceRelation rel = relations.get(ErCommonUtils.getPk(expenses.get(rows[i])));
            if (rel != null && rel.getRows().stream().anyMatch(r -> pooled.contains(r.getLong("invoiceid")))) {
                why = ResManager.loadKDString("第%s行费用明细关联的发票已生成账单，不能删除。", "MergeExpenseUtil_5", PROJECT, rows[i] + 1);
            }
        }
        return answer(view, why);
    }

    /** Invoice rows can go unless one of them is already billed (ispool). */
    public static boolean canDeleteInvoice(IFormView view, String entryKey, int[] rows) {
        String why = editState(view, true);
        DynamicObjectCollection invoices = view.getModel().getEntryEntity("invoiceentry");
        for (int i = 0; why == null && i < rows.length; i++) {
            DynamicObject invoice = invoices.get(rows[i]);
            if (invoice.containsProperty("ispool") && invoice.getBoolean("ispool")) {
                why = ResManager.loadKDString("发票%s已生成账单，不能删除。", "MergeExpenseUtil_6", PROJECT, invoice.getString("invoiceno"));
            }
        }
        return answer(view, why);
    }

    /** Why the bill cannot be changed now (invoiceWork: only its invoices are touched), or null. */
    private static String editState(IFormView view, boolean invoiceWork) {
        IDataModel model = view.getModel();
        if (model.getProperty("adjustmenttype") != null && "ischangeinvoice".equals(model.getValue("adjustmenttype"))) {
            return invoiceWork ? null : ResManager.loadKDString("换发票时不能修改费用明细。", "MergeExpenseUtil_7", PROJECT);
        }
        if (model.getProperty("billstatus") != null && !StringUtils.equalsAny((String) model.getValue("billstatus"), "A", "D")) {
            return ResManager.loadKDString("单据已提交，不能修改发票或费用明细。", "MergeExpenseUtil_8", PROJECT);
        }
        return null;
    }

    private static boolean answer(IFormView view, String why) {
        if (why != null) {
            view.showTipNotification(why);
        }
        return why == null;
    }

    private static int[] selected(IFormView view, String gridKey) {
        EntryGrid grid = view.getControl(gridKey);
        return grid == null ? new int[0] : grid.getSelectRows();
    }

    private static Map<Long, InvoiceRelation> relations(IFormView view) {
        return InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_EXPENSE);
    }

    private static Set<Long> pooledInvoices(IDataModel model) {
        return model.getEntryEntity("invoiceentry").stream().filter(i -> i.containsProperty("ispool") && i.getBoolean("ispool"))
                .map(ErCommonUtils::getPk).collect(Collectors.toSet());
    }
}
