package kd.fi.er.common.invoice.model;

/**
 * How invoice relations are grouped: by expense row or by invoice row (the relation field holding the key).
 */
public enum RelationMainView {
    VIEW_EXPENSE("expenseid"),
    VIEW_INVOICE("invoiceid");

    private final String key;

    RelationMainView(String key) {
        this.key = key;
    }

    /** The relation row field whose value groups the rows. */
    public String getKey() {
        return key;
    }
}
