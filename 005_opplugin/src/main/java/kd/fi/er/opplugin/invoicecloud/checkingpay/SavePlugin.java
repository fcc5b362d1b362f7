package kd.fi.er.opplugin.invoicecloud.checkingpay;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.fi.er.opplugin.invoicecloud.kingdee.BillAuditPlugin;

/**
 * 校票付款单保存: the invoices' buyer check. Each invoice row (invoiceentry: invoiceno, buyername,
 * buyertaxno) must name the buyer company of the bill (getApplyCompany: its name and taxno),
 * unless it is a personal invoice (personalinvoice) or the name or tax number was let pass on the
 * row (passverifybuyername, passverifybuyertaxno). A mismatch fails the operation.
 */
public class SavePlugin extends BillAuditPlugin {

    /** The field key of the checking-pay bill's financial org. */
    @Override
    protected String getInvocieOrgName() {
        return "company";
    }

    /** The company the bill's invoices should be made out to: by default the financial org. */
    protected DynamicObject getApplyCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject(getInvocieOrgName());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("invoiceno");
        e.getFieldKeys().add("buyername");
        e.getFieldKeys().add("buyertaxno");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject bill : e.getDataEntities()) {
            DynamicObject company = getApplyCompany(bill);
            if (company == null) {
                continue;
            }
            List<String> errors = new ArrayList<>();
            for (DynamicObject invoice : bill.getDynamicObjectCollection("invoiceentry")) {
                if (invoice.getBoolean("personalinvoice")) {
                    continue;
                }
                if (!invoice.getBoolean("passverifybuyername") && !same(invoice.getString("buyername"), company.getString("name"))) {
                    errors.add(String.format("发票(%s)的购方名称“%s”与公司“%s”不一致。", invoice.getString("invoiceno"),
                            invoice.getString("buyername"), company.getString("name")));
                }
                if (!invoice.getBoolean("passverifybuyertaxno") && !same(invoice.getString("buyertaxno"), company.getString("taxno"))) {
                    errors.add(String.format("发票(%s)的购方税号“%s”与公司“%s”的税号不一致。", invoice.getString("invoiceno"),
                            invoice.getString("buyertaxno"), company.getString("name")));
                }
            }
            if (!errors.isEmpty()) {
                throw new KDBizException(String.join("\n", errors));
            }
        }
    }

    private static boolean same(String a, String b) {
        return Objects.equals(a == null ? "" : a.trim(), b == null ? "" : b.trim());
    }
}
