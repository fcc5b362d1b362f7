/*
 * Tells bill kinds apart by entity number. Each isXxx method passes the number and the base
 * numbers it accepts to is, which strips a trailing "_ssc" and then compares exactly.
 */
package kd.fi.er.business.utils;

import java.util.Arrays;

/**
 * Bill kinds by entity number. The shared-service variant of a bill ("_ssc" suffix) counts as the
 * same bill.
 */
public class ErEntityTypeUtils {
    private static final String DAILY_REIMBURSE = "er_dailyreimbursebill";
    private static final String TRIP_REIMBURSE = "er_tripreimbursebill";
    private static final String PUBLIC_REIMBURSE = "er_publicreimbursebill";

    /** 通勤单 */
    public static boolean isDailyVehicleBill(String entityNumber) {
        return is(entityNumber, "er_dailyvehiclebill");
    }

    /** 差旅申请单 */
    public static boolean isTripReqBill(String entityNumber) {
        return is(entityNumber, "er_tripreqbill");
    }

    /** 差旅报销单 */
    public static boolean isTripReimburseBill(String entityNumber) {
        return is(entityNumber, TRIP_REIMBURSE);
    }

    /** 对公报销单 */
    public static boolean isPublicReimburseBill(String entityNumber) {
        return is(entityNumber, PUBLIC_REIMBURSE);
    }

    /** 对账付款单 */
    public static boolean isCheckingpayBill(String entityNumber) {
        return is(entityNumber, "er_checkingpaybill");
    }

    /** 日常报销单 */
    public static boolean isDailyReimburseBill(String entityNumber) {
        return is(entityNumber, DAILY_REIMBURSE);
    }

    /** 报销单：日常、差旅、对公报销单 */
    public static boolean isReimBill(String entityNumber) {
        // Any of the three matches, so "er_publicreimbursebill_ssc" gives true and
        // "er_tripreqbill" gives false.
        return is(entityNumber, DAILY_REIMBURSE, TRIP_REIMBURSE, PUBLIC_REIMBURSE);
    }

    private static boolean is(String entityNumber, String... numbers) {
        // A null number matches no bill kind instead of throwing.
        if (entityNumber == null) {
            return false;
        }
        // "er_tripreimbursebill_ssc" becomes "er_tripreimbursebill". Only one suffix is removed,
        // and the match is case-sensitive.
        String number = entityNumber.endsWith("_ssc") ? entityNumber.substring(0, entityNumber.length() - 4) : entityNumber;
        return Arrays.asList(numbers).contains(number);
    }
}
