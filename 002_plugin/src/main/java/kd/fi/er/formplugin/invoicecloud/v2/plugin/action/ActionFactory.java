package kd.fi.er.formplugin.invoicecloud.v2.plugin.action;

import kd.bos.form.IFormView;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;

/**
 * Gives the invoice action of a bill form by its bill type.
 */
public class ActionFactory {

    /**
     * The action over the view's bill: expense entry "entryentity" on trip reimbursements (the trip
     * rows' expense rows) and checking-pay bills, "expenseentryentity" otherwise; expense-info keys for
     * reimbursements and checking-pay bills, none for other bills.
     */
    public static CommonAction getCommonAction(IFormView view) {
        String entity = view.getEntityId();
        boolean checkingPay = ErEntityTypeUtils.isCheckingpayBill(entity);
        String entryKey = checkingPay || ErEntityTypeUtils.isTripReimburseBill(entity) ? "entryentity" : "expenseentryentity";
        BillExpenseInfoFildKeyType type = checkingPay ? BillExpenseInfoFildKeyType.CHECKINGPAY
                : ErEntityTypeUtils.isReimBill(entity) ? BillExpenseInfoFildKeyType.REIMBURSE : null;
        return new CommonAction(view, entryKey, type);
    }
}
