package kd.fi.er.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * The base currency (本位币) of a bill's orgs.
 */
public class BaseCurrencyServiceHelper {

    /**
     * The base currency id of the cost company (the company when there is no cost company): the
     * {@code basecurrency} of its accounting org, when that currency record exists. Orgs may be
     * given as records or ids. Null when there is none.
     */
    public static Long getBaseCurrencyId(Object company, Object costCompany) {
        Long orgId = ErCommonUtils.getPk(costCompany);
        if (orgId == null || orgId == 0L) {
            orgId = ErCommonUtils.getPk(company);
        }
        Long accountOrgId = orgId == null ? null : CoreBaseBillServiceHelper.getAccountOrgId(orgId, true);
        if (accountOrgId == null || accountOrgId == 0L) {
            return null;
        }
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "basecurrency.id currency",
                new QFilter[]{new QFilter("id", "=", accountOrgId)});
        long currencyId = org == null ? 0L : org.getLong("currency");
        if (currencyId == 0L) {
            return null;
        }
        boolean exists = QueryServiceHelper.queryOne("bd_currency", "id", new QFilter[]{new QFilter("id", "=", currencyId)}) != null;
        return exists ? currencyId : null;
    }
}
