// Stand-in for the host platform: the answer of a view-invoice plug-in for one bill.
package kd.bos.ext.fi.invoice.param;

import kd.bos.form.FormShowParameter;

public class InvoiceResult {
    private boolean success;
    private String entityId;
    private Long billId;
    private String errorMsg;
    private FormShowParameter formShowParameter;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public Long getBillId() { return billId; }
    public void setBillId(Long billId) { this.billId = billId; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public FormShowParameter getFormShowParameter() { return formShowParameter; }
    public void setFormShowParameter(FormShowParameter formShowParameter) { this.formShowParameter = formShowParameter; }
}
