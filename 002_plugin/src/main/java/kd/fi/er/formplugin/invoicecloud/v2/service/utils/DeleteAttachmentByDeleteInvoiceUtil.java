package kd.fi.er.formplugin.invoicecloud.v2.service.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Deletes the bill's attachments (records of bos_attachment: billid, name, serialno) whose serial
 * number belonged to an invoice that left the bill, whether its row was deleted on the form or an
 * operation removed it.
 */
public class DeleteAttachmentByDeleteInvoiceUtil {
    private static final Log log = LogFactory.getLog(DeleteAttachmentByDeleteInvoiceUtil.class);
    private static final String DELETING = "er_invoice_deleting_serialnos";
    private static final String BEFORE_OP = "er_invoice_serialnos_before_op";

    /** Before invoice rows are deleted: records their serial numbers (for this request). */
    public static void recordSerialnoByDeleteInvoie(String entryName, int[] rows, IDataModel model) {
        DynamicObjectCollection invoices = model.getEntryEntity(entryName);
        if ("invoiceentry".equals(entryName) && invoices != null) {
            ThreadCache.put(DELETING, Arrays.stream(rows).filter(i -> i >= 0 && i < invoices.size())
                    .mapToObj(i -> invoices.get(i).getString("serialno")).collect(Collectors.toSet()));
        }
    }

    /** After invoice rows were deleted: the attachments of the recorded serial numbers no longer on the bill go. */
    public static void deleteAttachmentByDeleteInvoice(String entryName, AbstractBillPlugIn plugin, IDataModel model) {
        @SuppressWarnings("unchecked")
        Collection<String> recorded = (Collection<String>) ThreadCache.get(DELETING);
        ThreadCache.put(DELETING, null);
        if ("invoiceentry".equals(entryName) && recorded != null) {
            deleteAttachments(model, recorded);
        }
    }

    /** Before an operation: notes the bill's invoice serial numbers. */
    public static void setCacheNeedAttachment(BeforeDoOperationEventArgs args, AbstractBillPlugIn plugin) {
        plugin.getPageCache().put(BEFORE_OP, String.join(",", serialNos(plugin.getModel())));
    }

    /** After a successful operation: the attachments of the noted serial numbers no longer on the bill go. */
    public static void afterOperationDeleteAttachment(AfterDoOperationEventArgs e, AbstractBillPlugIn plugin) {
        String before = plugin.getPageCache().get(BEFORE_OP);
        plugin.getPageCache().put(BEFORE_OP, null);
        if (before != null && e.getOperationResult().isSuccess()) {
            deleteAttachments(plugin.getModel(), Arrays.asList(before.split(",")));
        }
    }

    private static Set<String> serialNos(IDataModel model) {
        DynamicObjectCollection invoices = model.getProperty("invoiceentry") == null ? null : model.getEntryEntity("invoiceentry");
        return invoices == null ? Set.of() : invoices.stream().map(i -> i.getString("serialno")).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
    }

    private static void deleteAttachments(IDataModel model, Collection<String> serialNos) {
        Set<String> kept = serialNos(model);
        Set<String> gone = serialNos.stream().filter(s -> StringUtils.isNotBlank(s) && !kept.contains(s)).collect(Collectors.toSet());
        if (!gone.isEmpty()) {
            int count = DeleteServiceHelper.delete("bos_attachment", new QFilter[]{
                    new QFilter("billid", "=", model.getDataEntity().getPkValue()), new QFilter("serialno", "in", gone)});
            log.info("删除发票附件{}个，发票流水号：{}", count, gone);
        }
    }
}
