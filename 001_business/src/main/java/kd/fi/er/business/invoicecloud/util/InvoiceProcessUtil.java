package kd.fi.er.business.invoicecloud.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * Invoice processing on a bill form.
 */
public class InvoiceProcessUtil {

    /**
     * Recomputes the bill's invoice-check summary (header field validatesummary) from the check
     * status of its invoice rows (invoiceentry.checkstatus: "1" passed, "2" failed, else not
     * checked). Empty when the bill has no invoice; nothing happens on bills without the fields.
     */
    public static void updateInvoiceValidateSummary(IFormView view) {
        IDataModel model = view.getModel();
        if (model.getProperty("validatesummary") == null || model.getProperty("checkstatus") == null) {
            return;
        }
        int total = 0;
        int passed = 0;
        int failed = 0;
        for (DynamicObject invoice : model.getEntryEntity("invoiceentry")) {
            total++;
            String status = invoice.getString("checkstatus");
            passed += "1".equals(status) ? 1 : 0;
            failed += "2".equals(status) ? 1 : 0;
        }
        model.setValue("validatesummary", total == 0 ? "" : ResManager.loadKDString("共%s张发票：查验通过%s张，查验不通过%s张，未查验%s张。",
                "InvoiceProcessUtil_0", "fi-er-business", total, passed, failed, total - passed - failed));
    }
}
