package kd.fi.er.validator.invoicecloud.checkInvoice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * The invoice check (校票) on submitting a checking-pay bill: every invoice row (invoiceentry) must
 * have passed the check, its ie_validatest being "1". One error per failing bill, naming the
 * invoices that did not pass.
 */
public class CheckingPaySubmitCheckInvoiceValidator extends AbstractValidator {
    private static final String PASSED = "1";

    @Override
    public void validate() {
        for (ExtendedDataEntity entity : getDataEntities()) {
            List<String> failed = new ArrayList<>();
            for (DynamicObject invoice : entity.getDataEntity().getDynamicObjectCollection("invoiceentry")) {
                if (!PASSED.equals(invoice.getString("ie_validatest"))) {
                    failed.add(invoice.getString("invoiceno"));
                }
            }
            if (!failed.isEmpty()) {
                addErrorMessage(entity, String.format("发票%s未通过校票，请校票通过后再提交。", String.join("、", failed)));
            }
        }
    }
}
