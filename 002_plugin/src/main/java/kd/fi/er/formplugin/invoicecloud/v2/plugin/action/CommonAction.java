package kd.fi.er.formplugin.invoicecloud.v2.plugin.action;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.fi.er.business.invoicecloud.util.InvoiceProcessUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.model.RelationMainView;
import kd.fi.er.common.invoice.utils.InvoiceUtils2;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;

import org.apache.commons.lang3.StringUtils;

/**
 * The invoice work of one bill form on the bill's own entries: the expense entry {@link #getEntryKey()}
 * (on a trip bill, that entry of every trip row; amount field expenseamount), invoiceentry,
 * invoiceitementry and the relation rows (shape in {@link InvoiceRelation}). In auto-map mode
 * (automapinvoice) expense rows are made from invoices and go with them; by hand the user keeps them.
 * Of the relation maps handed in, only the relations of rows no longer on the bill are acted on.
 */
public class CommonAction {
    private static final String INVOICE = "invoiceentry";
    private static final String ITEM = "invoiceitementry";
    private static final String AMOUNT = "expenseamount";
    private final IFormView view;
    private final String entryKey;
    private final BillExpenseInfoFildKeyType billType;

    public CommonAction(IFormView view, String entryKey, BillExpenseInfoFildKeyType billType) {
        this.view = view;
        this.entryKey = entryKey;
        this.billType = billType;
    }

    public String getEntryKey() {
        return entryKey;
    }

    /** The bill type's expense-info keys, null for bills without. */
    public BillExpenseInfoFildKeyType getBillType() {
        return billType;
    }

    /** Every expense row of the bill: the rows of the expense entry, or of each trip row's expense entry. */
    private List<DynamicObject> getExpenseRows() {
        DynamicObject bill = view.getModel().getDataEntity();
        List<DynamicObject> rows = new ArrayList<>();
        if (bill.containsProperty(entryKey)) {
            rows.addAll(bill.getDynamicObjectCollection(entryKey));
        } else if (bill.containsProperty("tripentry")) {
            bill.getDynamicObjectCollection("tripentry").forEach(trip -> rows.addAll(trip.getDynamicObjectCollection(entryKey)));
        }
        return rows;
    }

    /** Logs the invoice rows about to be deleted. */
    public void beforeDeleteInvoice(IFormView view, int[] rows) {
        InvoiceUtils.outLog(view.getModel(), INVOICE, rows);
    }

    /** Auto-map mode, invoice rows deleted: as {@link #removeInvoices}; an expense row left without invoices goes. */
    public void deleteInvoiceItemAndAdjustExpense(IFormView view, Map<Long, InvoiceRelation> deleted) {
        removeInvoices(view, deleted, true);
    }

    /** By hand, invoice rows deleted or the entry cleared: as {@link #removeInvoices}; the expense rows stay. */
    public void deleteNonAutoInvoiceItemAndAdjustExpense(IFormView view, Map<Long, InvoiceRelation> deleted) {
        removeInvoices(view, deleted, false);
    }

    /** Auto-map mode, invoice entry cleared: every relation goes, and the expense rows made from invoices. */
    public void autoDeleteInvoiceExpenseItem(IFormView view) {
        removeInvoices(view, InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_INVOICE), true);
    }

    /**
     * The deleted invoices' relations go, and the items of invoices no longer on the bill. Each related
     * expense row loses the relation's amount (not while an invoice is unbound: the row keeps it for
     * another invoice); with dropBare a row left without relations is removed. The check summary then
     * counts the invoices left.
     */
    private void removeInvoices(IFormView view, Map<Long, InvoiceRelation> deleted, boolean dropBare) {
        Set<Long> invoiceIds = ids(view.getModel().getEntryEntity(INVOICE));
        List<DynamicObject> removed = removeRelations(view, deleted, invoiceIds);
        if (!"true".equals(view.getPageCache().get("unbindinvoice"))) {
            Map<Long, DynamicObject> expenses = getExpenseRows().stream()
                    .collect(Collectors.toMap(ErCommonUtils::getPk, e -> e, (a, b) -> a, LinkedHashMap::new));
            Set<Long> related = InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_EXPENSE).keySet();
            for (DynamicObject rel : removed) {
                DynamicObject expense = expenses.get(rel.getLong("expenseid"));
                if (expense != null) {
                    expense.set(AMOUNT, expense.getBigDecimal(AMOUNT).subtract(rel.getBigDecimal("amount")));
                    if (dropBare && !related.contains(rel.getLong("expenseid"))) {
                        expense.getParent().getDynamicObjectCollection(entryKey).remove(expense);
                    }
                }
            }
        }
        deleteItems(view, item -> !invoiceIds.contains(item.getLong("invoiceid")));
        InvoiceProcessUtil.updateInvoiceValidateSummary(view);
    }

    /** Removes from the bill the relation rows of the groups whose key is no longer among the present ids. */
    private List<DynamicObject> removeRelations(IFormView view, Map<Long, InvoiceRelation> groups, Set<Long> present) {
        List<DynamicObject> removed = new ArrayList<>();
        DynamicObjectCollection rels = view.getModel().getEntryEntity(InvoiceRelation.ENTRY);
        for (Map.Entry<Long, InvoiceRelation> group : groups.entrySet()) {
            for (DynamicObject rel : group.getValue().getRows()) {
                if (rels != null && !present.contains(group.getKey()) && rels.remove(rel)) {
                    removed.add(rel);
                }
            }
        }
        InvoiceUtils2.clearCacheRelation();
        return removed;
    }

    /** Deletes the matching invoice items through the model. */
    private void deleteItems(IFormView view, Predicate<DynamicObject> which) {
        DynamicObjectCollection items = view.getModel().getEntryEntity(ITEM);
        int[] rows = items == null ? new int[0] : IntStream.range(0, items.size()).filter(i -> which.test(items.get(i))).toArray();
        if (rows.length > 0) {
            view.getModel().deleteEntryRows(ITEM, rows);
        }
    }

    private static Set<Long> ids(Collection<DynamicObject> rows) {
        return rows == null ? Collections.emptySet() : rows.stream().map(ErCommonUtils::getPk).collect(Collectors.toSet());
    }

    /** Each expense row's goodsname: the names of the items its relations charge (every item of the invoice for a whole-invoice relation). */
    public void updateGoodsName(IFormView view) {
        DynamicObjectCollection items = view.getModel().getEntryEntity(ITEM);
        Map<Long, InvoiceRelation> byExpense = InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_EXPENSE);
        for (DynamicObject expense : getExpenseRows()) {
            InvoiceRelation rel = byExpense.get(ErCommonUtils.getPk(expense));
            if (items == null || !expense.containsProperty("goodsname")) {
                continue;
            }
            Set<String> names = new LinkedHashSet<>();
            for (DynamicObject r : rel == null ? Collections.<DynamicObject>emptyList() : rel.getRows()) {
                for (DynamicObject item : items) {
                    long itemId = r.getLong("itemid");
                    if (itemId == 0 ? item.getLong("invoiceid") == r.getLong("invoiceid") : item.getLong("id") == itemId) {
                        names.add(item.getString("itemname"));
                    }
                }
            }
            expense.set("goodsname", String.join("、", names));
        }
    }

    /** Auto-map mode, expense rows deleted: the invoices related only to deleted rows are deleted through the model. */
    public void deleteMapInvoice(IFormView view, Map<Long, InvoiceRelation> deletedExpenses) {
        Set<Long> left = ids(getExpenseRows());
        Set<Long> candidates = new HashSet<>();
        deletedExpenses.forEach((id, g) -> {
            if (!left.contains(id)) {
                g.getRows().forEach(r -> candidates.add(r.getLong("invoiceid")));
            }
        });
        Map<Long, InvoiceRelation> byInvoice = InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_INVOICE);
        DynamicObjectCollection invoices = view.getModel().getEntryEntity(INVOICE);
        int[] rows = IntStream.range(0, invoices.size()).filter(i -> {
            Long id = ErCommonUtils.getPk(invoices.get(i));
            InvoiceRelation rel = byInvoice.get(id);
            return candidates.contains(id) && rel != null && rel.getRows().stream().noneMatch(r -> left.contains(r.getLong("expenseid")));
        }).toArray();
        if (rows.length > 0) {
            view.getModel().deleteEntryRows(INVOICE, rows);
        }
    }

    /** Auto-map mode, expense rows deleted: their relations go with the items they charged; used amounts are refreshed. */
    public void updateInvoiceDetails_auto(IFormView view, Map<Long, InvoiceRelation> deletedExpenses) {
        List<DynamicObject> removed = removeRelations(view, deletedExpenses, ids(getExpenseRows()));
        Set<Long> itemIds = removed.stream().map(r -> r.getLong("itemid")).collect(Collectors.toSet());
        deleteItems(view, item -> itemIds.contains(ErCommonUtils.getPk(item)));
        refreshUsedAmount(view, removed);
    }

    /** By hand, expense rows deleted (relations already gone): the used amounts of their invoices are refreshed. */
    public void updateInvoiceDetails_nonauto(IFormView view, Map<Long, InvoiceRelation> deletedExpenses) {
        refreshUsedAmount(view, deletedExpenses.values().stream().flatMap(g -> g.getRows().stream()).collect(Collectors.toList()));
    }

    /** usedamount of the invoices named by the relations: the sum of the invoice's remaining relations. */
    private void refreshUsedAmount(IFormView view, List<DynamicObject> rels) {
        Set<Long> invoiceIds = rels.stream().map(r -> r.getLong("invoiceid")).collect(Collectors.toSet());
        Map<Long, InvoiceRelation> byInvoice = InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_INVOICE);
        for (DynamicObject invoice : view.getModel().getEntryEntity(INVOICE)) {
            InvoiceRelation rel = byInvoice.get(ErCommonUtils.getPk(invoice));
            if (invoice.containsProperty("usedamount") && invoiceIds.contains(ErCommonUtils.getPk(invoice))) {
                invoice.set("usedamount", rel == null ? BigDecimal.ZERO
                        : rel.getRows().stream().map(r -> r.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            }
        }
    }

    /** The header currency is unlocked once the bill has no invoice left. */
    public void unLockHeadIsCurrency(IFormView view) {
        if (view.getModel().getProperty("currency") != null && view.getModel().getEntryRowCount(INVOICE) == 0) {
            view.setEnable(true, "currency");
        }
    }

    /** By hand, expense rows deleted: their relations go. */
    public void deleteNonAutoRelationWhenDelExpense(IFormView view, Map<Long, InvoiceRelation> deletedExpenses) {
        removeRelations(view, deletedExpenses, ids(getExpenseRows()));
    }

    /** A new cost company becomes the buyer of the invoice rows that had the old one or none. */
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = view.getModel();
        if (billType == null || !billType.getCostCompanyKey().equals(e.getProperty().getName()) || model.getProperty("buyerorg") == null) {
            return;
        }
        ChangeData change = e.getChangeSet()[0];
        Long old = ErCommonUtils.getPk(change.getOldValue());
        for (int i = 0; i < model.getEntryRowCount(INVOICE); i++) {
            Long buyer = ErCommonUtils.getPk(model.getValue("buyerorg", i));
            if (buyer == null || buyer == 0L || buyer.equals(old)) {
                model.setValue("buyerorg", change.getNewValue(), i);
            }
        }
    }

    /** Opens the invoice of that invoice row by its serial number in a new window; tells the user when it has none. */
    public void invoiceHyperLinkClick(AbstractBillPlugIn plugin, String field, int row, int parentRow) {
        DynamicObjectCollection invoices = view.getModel().getEntryEntity(INVOICE);
        if (invoices == null || row < 0 || row >= invoices.size()) {
            return;
        }
        DynamicObject invoice = invoices.get(row);
        String serialNo = invoice.getString("serialno");
        if (StringUtils.isBlank(serialNo)) {
            plugin.getView().showTipNotification(ResManager.loadKDString("第%s行发票没有发票流水号，无法查看。", "CommonAction_0", "fi-er-formplugin", row + 1));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("rim_view_invoice");
        parameter.setCaption(ResManager.loadKDString("查看发票%s", "CommonAction_1", "fi-er-formplugin", invoice.getString(field)));
        parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        parameter.getCustomParams().put("entityId", view.getEntityId());
        parameter.getCustomParams().put("billId", view.getModel().getDataEntity().getPkValue());
        parameter.getCustomParams().put("serialNos", Collections.singletonList(serialNo));
        plugin.getView().showForm(parameter);
    }
}
