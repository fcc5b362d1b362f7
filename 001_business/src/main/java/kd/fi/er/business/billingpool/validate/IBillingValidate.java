package kd.fi.er.business.billingpool.validate;

/**
 * invoice billing validate, run before the write-backs
 */
public interface IBillingValidate {

	/**
	 * checks the write-off; throws KDBizException to reject it
	 */
	void doValidate();

}
