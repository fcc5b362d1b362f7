package kd.fi.er.business.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;

/**
 * Invoice-cloud settings, read from the config records (er_invoicecloudcfg: org, enable, clientid,
 * clientsecret, xhcloud).
 */
public class KingdeeInvoiceCloudConfig {
    private static final String CFG_ENTITY = "er_invoicecloudcfg";

    /** The enabled config of an org, or null when the org has none. */
    public static InvoiceCloudCfgBO getConfig(Long orgId) {
        if (orgId == null || orgId == 0L) {
            return null;
        }
        DynamicObject cfg = QueryServiceHelper.queryOne(CFG_ENTITY, "clientid, clientsecret",
                new QFilter[]{new QFilter("org.id", "=", orgId), new QFilter("enable", "=", true)});
        return cfg == null ? null : new InvoiceCloudCfgBO(cfg.getString("clientid"), cfg.getString("clientsecret"));
    }

    /** True when an enabled config uses the in-house (Xh) invoice cloud instead of the external one. */
    public static boolean isEnableXhInvoiceCloud() {
        return QueryServiceHelper.queryOne(CFG_ENTITY, "id",
                new QFilter[]{new QFilter("enable", "=", true), new QFilter("xhcloud", "=", true)}) != null;
    }

    /** The invoice org of a bill: company for er_checkingpaybill, else costcompany; 0 when empty. */
    public static Long getCostCompanyId(DynamicObject bill) {
        String field = "er_checkingpaybill".equalsIgnoreCase(bill.getDataEntityType().getName()) ? "company" : "costcompany";
        return bill.getLong(field + ".id");
    }
}
