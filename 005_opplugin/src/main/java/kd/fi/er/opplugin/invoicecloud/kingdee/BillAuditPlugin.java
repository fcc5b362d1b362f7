package kd.fi.er.opplugin.invoicecloud.kingdee;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * Base of the audit plug-ins of bills carrying invoices: has the bill's financial org (named by
 * each bill type) and its invoice fields loaded for the checks of the subclass.
 */
public abstract class BillAuditPlugin extends AbstractOperationServicePlugIn {

    /** The field key of the bill's financial org, the buyer its invoices should name. */
    protected abstract String getInvocieOrgName();

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fields = e.getFieldKeys();
        fields.add(getInvocieOrgName());
        fields.add("invoiceentry");
        fields.add("personalinvoice");
        fields.add("passverifybuyername");
        fields.add("passverifybuyertaxno");
    }
}
