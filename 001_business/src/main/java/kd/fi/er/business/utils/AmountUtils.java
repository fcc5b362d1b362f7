package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/** Amount helpers of the expense bills. */
public class AmountUtils {

    /** The sum of an amount field over the rows of an entry; an absent entry or empty value counts as 0. */
    public static BigDecimal getEntryAmount(DynamicObjectCollection rows, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        if (rows != null) {
            for (DynamicObject row : rows) {
                sum = sum.add(row.getBigDecimal(field));
            }
        }
        return sum;
    }
}
