package kd.fi.er.formplugin.invoicecloud.v2.util;

import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.common.invoice.model.InvoiceRelation;
import kd.fi.er.common.invoice.utils.InvoiceUtils2;
import kd.fi.er.formplugin.invoicecloud.v2.plugin.action.ActionFactory;

/**
 * Relations between expense (or trip expense) rows and invoices.
 */
public class RelateExpenseOrTripItemAndInvoiceUtil {

    /**
     * After an invoice row was unbound: its relation rows and its items leave the bill, and the
     * expense rows' goods names follow. The unbound expense rows keep their amounts. 0 = no row.
     */
    public static void clearDirtyExpenseAndInvoiceEntry(IFormView view, long invoiceEntryId) {
        if (invoiceEntryId == 0L) {
            return;
        }
        IDataModel model = view.getModel();
        DynamicObjectCollection rels = model.getEntryEntity(InvoiceRelation.ENTRY);
        if (rels != null) {
            rels.removeIf(r -> r.getLong("invoiceid") == invoiceEntryId);
            InvoiceUtils2.clearCacheRelation();
        }
        DynamicObjectCollection items = model.getEntryEntity("invoiceitementry");
        int[] rows = items == null ? new int[0] : IntStream.range(0, items.size()).filter(i -> items.get(i).getLong("invoiceid") == invoiceEntryId).toArray();
        if (rows.length > 0) {
            model.deleteEntryRows("invoiceitementry", rows);
        }
        ActionFactory.getCommonAction(view).updateGoodsName(view);
    }
}
