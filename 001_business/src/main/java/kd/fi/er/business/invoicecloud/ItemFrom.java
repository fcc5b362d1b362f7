package kd.fi.er.business.invoicecloud;

/**
 * Where an expense row of a bill came from (the value stored in its itemfrom field). Rows made from
 * invoice-cloud invoices carry invoice relations; rows entered by hand carry another value.
 */
public enum ItemFrom {
    /** 发票云：made from invoices */
    InvoiceCloud("1");

    private final String value;

    ItemFrom(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
