package kd.fi.er.common.constant;

/** Codes of the expense item (er_expenseitemedit) fields. */
public class ErExpenseItemConstant {

    /** How an expense item's reimbursement quota is controlled (er_expenseitemedit.reimburseamountctlmethod). */
    public enum ReimburseAmountCtlMethod {
        /** Per month: twelve monthly quotas. */
        Monthly("A"),
        /** Accumulated over the months of the year: twelve monthly quotas. */
        Accumulative("B"),
        /** Per year: one yearly total. */
        Yearly("C"),
        /** Per quarter: four quarterly quotas. */
        Quarterly("E");

        private final String value;

        ReimburseAmountCtlMethod(String value) {
            this.value = value;
        }

        /** The code stored in the expense item. */
        public String getValue() {
            return value;
        }
    }
}
