package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Org and bill helpers shared by the bill pages and services.
 * <p>Org answers come from the {@code bos_org} records: {@code parent} (bos_org) is the upper org,
 * {@code isaccounting} (boolean) marks an accounting (核算) org, {@code iscompany} (boolean) a company.
 */
public class CoreBaseBillServiceHelper {

    /**
     * The accounting org of an org: the org itself when it is an accounting org; with
     * {@code searchParent} also the nearest accounting org up its parent chain. 0 when there is none.
     */
    public static Long getAccountOrgId(Long orgId, boolean searchParent) {
        DynamicObject org = orgId == null ? null
                : BusinessDataServiceHelper.loadSingleFromCache("bos_org", new QFilter[]{new QFilter("id", "=", orgId)});
        while (org != null) {
            if (org.getBoolean("isaccounting")) {
                return org.getLong("id");
            }
            org = searchParent ? org.getDynamicObject("parent") : null;
        }
        return 0L;
    }

    /** The company of a department (the nearest company up its parent chain), null when none. */
    public static Long initCompanyByDept(Long deptId) {
        Map<String, Object> company = deptId == null ? null : OrgUnitServiceHelper.getCompanyfromOrg(deptId);
        return company == null ? null : ((Number) company.get("id")).longValue();
    }

    /**
     * Header values of a new bill for a user: applier; org and costdept = the department of the
     * user's main (not part-time) job; company and costcompany = that department's company;
     * currency = its base currency. Only the values found are given.
     */
    public static Map<String, Object> createNewData(Long userId) {
        Map<String, Object> data = new HashMap<>();
        DynamicObjectCollection jobs = QueryServiceHelper.query("bos_user", "id, entryentity.dpt.id dept, entryentity.ispartjob ispartjob",
                new QFilter[]{new QFilter("id", "=", userId)});
        if (jobs.isEmpty()) {
            return data;
        }
        data.put("applier", userId);
        Long deptId = jobs.stream().filter(job -> !job.getBoolean("ispartjob") && job.getLong("dept") != 0L)
                .map(job -> job.getLong("dept")).findFirst().orElse(null);
        if (deptId == null) {
            return data;
        }
        data.put("org", deptId);
        data.put("costdept", deptId);
        Long companyId = initCompanyByDept(deptId);
        if (companyId == null) {
            return data;
        }
        data.put("company", companyId);
        data.put("costcompany", companyId);
        Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId, companyId);
        if (currencyId != null) {
            data.put("currency", currencyId);
        }
        return data;
    }

    /** Writes the values into the fields of the model that exist and are still empty. */
    public static void initObjByMap(IDataModel model, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (model.getProperty(e.getKey()) != null) {
                Object old = model.getValue(e.getKey());
                if (old == null || "".equals(old)) {
                    model.setValue(e.getKey(), e.getValue());
                }
            }
        }
    }

    /**
     * Adds the default expense row (sub-entry entryentity) under a trip row: in the trip's currency
     * (else the bill's) at rate 1.
     */
    public static void addDefaultTripExpenseEntry(IDataModel model, int tripRow) {
        model.setEntryCurrentRowIndex("tripentry", tripRow);
        int row = model.createNewEntryRow("entryentity");
        Object currency = model.getValue("tripcurrency", tripRow);
        model.setValue("entrycurrency", currency != null ? currency : model.getValue("currency"), row);
        if (model.getProperty("exchangerate") != null) {
            model.setValue("exchangerate", BigDecimal.ONE, row);
        }
    }
}
