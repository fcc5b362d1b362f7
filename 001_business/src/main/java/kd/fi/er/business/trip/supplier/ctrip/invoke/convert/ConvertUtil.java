package kd.fi.er.business.trip.supplier.ctrip.invoke.convert;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/** Helpers of the Ctrip converters: supplier codes to model kinds, and the order amounts. */
public class ConvertUtil {

    /**
     * The constant of an order-model kind whose {@code getKey()} is the supplier's code, or null
     * when the code is empty or unknown.
     */
    public static <E extends Enum<E>> E getEnum(String code, Class<E> kind) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        try {
            Method getKey = kind.getMethod("getKey");
            for (E e : kind.getEnumConstants()) {
                if (code.equals(getKey.invoke(e))) {
                    return e;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(kind.getName() + " has no supplier key", e);
        }
    }

    /** The total a converted order starts from, at the two decimal places of order amounts. */
    public static BigDecimal getOrderAmountInit() {
        return BigDecimal.ZERO.setScale(2);
    }
}
