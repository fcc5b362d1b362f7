package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class ErCommonUtils {

    /** The primary key as Long of a record or of a raw id (number or text); null when there is none. */
    public static Long getPk(Object obj) {
        Object pk = obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj;
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().trim().isEmpty() ? null : Long.valueOf(pk.toString().trim());
    }
}
