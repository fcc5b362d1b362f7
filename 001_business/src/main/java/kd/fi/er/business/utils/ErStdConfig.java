package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The standard switches of the expense application, from the config records {@code er_stdconfig}:
 * {@code number} (the switch's key) and {@code value} ("true"/"1" on, anything else off).
 */
public class ErStdConfig {
    private static final String CONFIG = "er_stdconfig";

    /** Whether a quota import may overwrite audited er_reimburseamount records; off when not configured. */
    public static boolean getIsCoverAuditForReimburseAmount() {
        DynamicObject config = QueryServiceHelper.queryOne(CONFIG, "value",
                new QFilter[]{new QFilter("number", "=", "iscoverauditforreimburseamount")});
        String value = config == null || config.getString("value") == null ? "" : config.getString("value").trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
