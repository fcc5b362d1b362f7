package kd.fi.er.business.invoicecloud.v2;

/**
 * Where an invoice row of a bill came from (the value stored in invoiceentry.invoicefrom).
 */
public enum InvoiceFrom {
    /** 发票云 */
    InvoiceCloud("1"),
    /** 手工新增 */
    ManualAdd("2");

    private final String value;

    InvoiceFrom(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
