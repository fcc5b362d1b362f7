/*
 * Declares a single untyped entry point that accepts and returns any Object.
 */
package kd.fi.er.mservice.bill;

public interface BusinessBillSynService {
    Object execute(Object param);
}
