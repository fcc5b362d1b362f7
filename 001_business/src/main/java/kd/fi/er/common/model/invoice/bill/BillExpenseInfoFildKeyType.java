package kd.fi.er.common.model.invoice.bill;

/**
 * The expense-info field keys of a bill type that carries invoices.
 */
public enum BillExpenseInfoFildKeyType {
    /** 报销单（日常、差旅、对公）：费用承担公司 costcompany */
    REIMBURSE("costcompany"),
    /** 对账付款单：company */
    CHECKINGPAY("company");

    private final String costCompanyKey;

    BillExpenseInfoFildKeyType(String costCompanyKey) {
        this.costCompanyKey = costCompanyKey;
    }

    /** Key of the cost-company field, the buyer of the bill's invoices. */
    public String getCostCompanyKey() {
        return costCompanyKey;
    }
}
