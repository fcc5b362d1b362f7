/*
 * InvoiceService turns this bean into JSON with fastjson and posts it to /voucher/save, with
 * VoucherInfo as a nested object. The whole body uses the yyyy-MM-dd date format. When the caller
 * gives no config, invoiceOrgId is also the key for finding the org's cloud config.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import java.util.Date;
import java.util.List;

/**
 * Request to the invoice cloud: the voucher the expenses (bills) were posted to, with the serial
 * numbers of their invoices.
 */
public class SaveVoucherRequestParam {
    private String entityName;
    private List<String> expenseIdArray;
    private List<String> serialNoArray;
    private Long invoiceOrgId;
    private VoucherInfo voucherInfo;

    public String getEntityName() { return entityName; }
    public void setEntityName(String entityName) { this.entityName = entityName; }
    public List<String> getExpenseIdArray() { return expenseIdArray; }
    public void setExpenseIdArray(List<String> expenseIdArray) { this.expenseIdArray = expenseIdArray; }
    public List<String> getSerialNoArray() { return serialNoArray; }
    public void setSerialNoArray(List<String> serialNoArray) { this.serialNoArray = serialNoArray; }
    /**
     * If this id is null or 0, no config can be found, so the save throws a business exception
     * unless a config is passed in.
     */
    public Long getInvoiceOrgId() { return invoiceOrgId; }
    public void setInvoiceOrgId(Long invoiceOrgId) { this.invoiceOrgId = invoiceOrgId; }
    public VoucherInfo getVoucherInfo() { return voucherInfo; }
    public void setVoucherInfo(VoucherInfo voucherInfo) { this.voucherInfo = voucherInfo; }

    /** The voucher: period (yyyyMM), booked and business dates, id and number. */
    public static class VoucherInfo {
        /**
         * A String, so the body's date format leaves it untouched and it goes out exactly as set.
         */
        private String period;
        /**
         * Sent as a day only, because the yyyy-MM-dd format drops any time of day set here. The
         * same applies to businessDate.
         */
        private Date accountDate;
        private Date businessDate;
        private String vouchId;
        private String vouchNo;

        public String getPeriod() { return period; }
        public void setPeriod(String period) { this.period = period; }
        public Date getAccountDate() { return accountDate; }
        public void setAccountDate(Date accountDate) { this.accountDate = accountDate; }
        public Date getBusinessDate() { return businessDate; }
        public void setBusinessDate(Date businessDate) { this.businessDate = businessDate; }
        public String getVouchId() { return vouchId; }
        public void setVouchId(String vouchId) { this.vouchId = vouchId; }
        public String getVouchNo() { return vouchNo; }
        public void setVouchNo(String vouchNo) { this.vouchNo = vouchNo; }
    }
}
