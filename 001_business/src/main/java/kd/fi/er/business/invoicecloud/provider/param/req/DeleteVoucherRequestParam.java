/*
 * InvoiceService turns this bean into JSON and posts it to the cloud's /voucher/delete path. When
 * no config is passed, invoiceOrgId also picks the org's config.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import java.util.List;

/**
 * Request to the invoice cloud: the voucher removed from the expenses (bills).
 */
public class DeleteVoucherRequestParam {
    private String entityName;
    private List<String> expenseIdArray;
    private Long invoiceOrgId;
    private String vouchId;

    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public List<String> getExpenseIdArray() { return expenseIdArray; }
    public void setExpenseIdArray(List<String> expenseIdArray) { this.expenseIdArray = expenseIdArray; }
    /**
     * If this is null or 0, the config lookup returns nothing, so the post fails unless a config
     * is passed in.
     */
    public Long getInvoiceOrgId() { return invoiceOrgId; }
    public void setInvoiceOrgId(Long invoiceOrgId) { this.invoiceOrgId = invoiceOrgId; }
    public String getVouchId() { return vouchId; }
    public void setVouchId(String vouchId) { this.vouchId = vouchId; }
}
