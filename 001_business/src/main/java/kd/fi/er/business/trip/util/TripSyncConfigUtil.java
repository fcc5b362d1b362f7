package kd.fi.er.business.trip.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The trip-sync switches, from the config records {@code er_trip_syncconfig}: {@code number} (the
 * switch's key, e.g. "ttrip_period_value") and {@code value} ("true"/"1" on, "false"/"0" off).
 */
public class TripSyncConfigUtil {
    private static final String CONFIG = "er_trip_syncconfig";

    /** The switch, or the default when it has no record or an empty value. */
    public static boolean getBoolean(String key, Boolean dflt) {
        DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(CONFIG, new QFilter[]{new QFilter("number", "=", key)});
        String value = config == null ? null : config.getString("value");
        if (value == null || value.trim().isEmpty()) {
            return Boolean.TRUE.equals(dflt);
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    /** The switch, off when not configured. */
    public static boolean getBoolean(String key) {
        return getBoolean(key, Boolean.FALSE);
    }
}
