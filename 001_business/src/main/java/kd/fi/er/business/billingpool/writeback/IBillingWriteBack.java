package kd.fi.er.business.billingpool.writeback;

/**
 * invoice billing write back
 *
 */
public interface IBillingWriteBack {

	/**
	 * execute write back
	 */
	void doWriteBack();

}
