package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.model.RelationMainView;
import kd.fi.er.common.invoice.utils.InvoiceUtils2;

/**
 * Invoice helpers of the expense bills.
 */
public class InvoiceUtils {
    private static final Log logger = LogFactory.getLog(InvoiceUtils.class);

    /**
     * Unbinds the invoice at that row of invoiceentry: its expense rows are marked unbound
     * (expischangeinvoice = true: they keep their amounts and wait for another invoice), then the row
     * is deleted through the model, whose delete events read the page-cache flags "unbindinvoice" and
     * "deleteinvoiceentryid" set by the caller. The flags are reset afterwards.
     */
    public static void unbindInvoices(IDataModel model, IFormView view, int row) {
        DynamicObjectCollection invoices = model.getEntryEntity("invoiceentry");
        if (invoices != null && row >= 0 && row < invoices.size()) {
            InvoiceRelation rel = InvoiceUtils2.getAllInvoiceRelationGroup(view, RelationMainView.VIEW_INVOICE)
                    .get(ErCommonUtils.getPk(invoices.get(row)));
            if (rel != null) {
                markUnbound(model.getDataEntity(), rel.getRows().stream().map(r -> r.getLong("expenseid")).collect(Collectors.toSet()));
            }
            model.deleteEntryRows("invoiceentry", new int[]{row});
        }
        view.getPageCache().put("unbindinvoice", "false");
        view.getPageCache().put("deleteinvoiceentryid", "");
    }

    private static void markUnbound(DynamicObject owner, Set<Long> expenseIds) {
        for (IDataEntityProperty p : owner.getDataEntityType().getProperties()) {
            Object value = owner.get(p.getName());
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.containsProperty("expischangeinvoice") && expenseIds.contains(ErCommonUtils.getPk(row))) {
                        row.set("expischangeinvoice", true);
                    }
                    markUnbound(row, expenseIds);
                }
            }
        }
    }

    /** True when the invoice rows being deleted in this request were allowed to go (canDeleteInvoice in the thread cache). */
    public static boolean isDeleting(IFormView view) {
        return Boolean.TRUE.equals(ThreadCache.get("canDeleteInvoice"));
    }

    /** Page rule after invoice rows are deleted: the header currency stays locked while the bill has invoices. */
    public static void invoiceDeletePageRule(IFormView view, boolean deleting) {
        if (deleting) {
            updateAutomapinvoiceEnable(view, "currency");
        }
    }

    /** The auto-map switch (that field) can be changed only while the bill has no invoice rows. */
    public static void updateAutomapinvoiceEnable(IFormView view, String fieldKey) {
        if (view.getModel().getProperty(fieldKey) != null) {
            view.setEnable(view.getModel().getEntryRowCount("invoiceentry") == 0, fieldKey);
        }
    }

    /**
     * Logs the given rows of an entry (their data) before they are deleted.
     */
    public static void outLog(IDataModel model, String entryKey, int[] rows) {
        DynamicObjectCollection entry = model.getEntryEntity(entryKey);
        if (entry == null || rows == null) {
            return;
        }
        for (int row : rows) {
            if (row >= 0 && row < entry.size()) {
                logger.info("删除分录{}第{}行：{}", entryKey, row + 1, entry.get(row));
            }
        }
    }

    /**
     * The text cut to at most {@code maxLen} characters (null stays null).
     */
    public static String getLimitedLenStr(String str, int maxLen) {
        return str == null || str.length() <= maxLen ? str : str.substring(0, maxLen);
    }

    /** The bill types whose invoice tax is checked, with the entry whose rows claim the deductible tax. */
    public enum BillEntityType {
        CheckingPayBill("entryentity");

        private final String expenseEntryKey;

        BillEntityType(String expenseEntryKey) {
            this.expenseEntryKey = expenseEntryKey;
        }
    }

    /**
     * Checks the bill's tax against its invoices: the deductible tax claimed on the rows of the bill
     * type's entry (deductibletax) may not exceed the tax of the invoices (invoiceentry.taxamount).
     * Throws KDBizException when it does.
     */
    public static void checkTaxAmount(DynamicObject bill, BillEntityType type) {
        BigDecimal claimed = AmountUtils.getEntryAmount(bill.getDynamicObjectCollection(type.expenseEntryKey), "deductibletax");
        BigDecimal invoiceTax = AmountUtils.getEntryAmount(bill.getDynamicObjectCollection("invoiceentry"), "taxamount");
        if (claimed.compareTo(invoiceTax) > 0) {
            throw new KDBizException(String.format("单据%s的可抵扣税额合计%s大于发票税额合计%s，请修改后再提交。",
                    bill.getString("billno"), claimed.toPlainString(), invoiceTax.toPlainString()));
        }
    }
}
