/*
 * Looks up the enabled billing pool configurations visible to a main accounting organization and
 * turns each one into a BillingPoolConfigModel. queryPoolConfigs builds the filter and loads the
 * matching rows through the business data cache, ordered by modify time. It then hands the rows to
 * genConfigModels, which copies the fields and orders the result. The whole lookup is passed as a
 * supplier to ActionLocalCache, keyed by "billingPoolUtils" and the org id.
 */
package kd.fi.er.business.billingpool.util;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.billingpool.model.BillingPoolConfigModel;
import kd.fi.er.business.utils.ActionLocalCache;

public class BillingPoolConfigUtils {

    /**
     * 获取生效的票据池配置列表，排序：
     * 1. 主核算组织下的优先级大于共享核算组织
     * 2. 同优先级下的按配置的最后修改时间倒序，若时间相同，顺序不定
     *
     * @param accountOrgId 主核算组织id
     */
    public static List<BillingPoolConfigModel> queryPoolConfigs(Long accountOrgId) {
        // The lambda supplies the value stored under the org id, and the result is cast to a raw
        // List.
        return (List) ActionLocalCache.get().get("billingPoolUtils", accountOrgId, () -> {
            // modifytime is loaded so that the models can be sorted by it, and createorg is read
            // below as createorg.id.
            String fields = "id,number,name,createorg,ctrlstrategy,canimport,canmanualadd,equalwl,equalcostcompany,rangofsync,uniquecon,enableoffset,ctltype,period,iscrossyear,uptomonth,dupexpense,modifytime";
            QFilter qFilter = QFilter.of("enable = '1'", new Object[0]);
            // A null or zero org id skips the query and yields an empty list.
            if (accountOrgId != null && accountOrgId != 0) {
                // Adds the platform's base data visibility filter for er_bd_billingpoolcfg and
                // this org to the enabled-only filter.
                qFilter = qFilter.and(BaseDataServiceHelper.getBaseDataFilter("er_bd_billingpoolcfg", accountOrgId));
                Map<Object, DynamicObject> queryBaseDataFromCache = BusinessDataServiceHelper.loadFromCache("er_bd_billingpoolcfg", fields, new QFilter[]{qFilter}, "modifytime desc");
                // When no config matches, control falls through to the empty list below.
                if (!queryBaseDataFromCache.isEmpty()) {
                    return genConfigModels(accountOrgId, queryBaseDataFromCache.values());
                }
            }

            return Lists.newLinkedList();
        });
    }

    /**
     * Copies each loaded row into a new model, mapping createorg.id to createOrg, and then orders
     * the models.
     */
    private static final List<BillingPoolConfigModel> genConfigModels(Long accountOrgId, Collection<DynamicObject> configDynamicObjs) {
        // 根据修改时间warp Model
        List<BillingPoolConfigModel> list = Lists.newLinkedList();
        BillingPoolConfigModel model = null;
        for (DynamicObject configDynamicObj : configDynamicObjs) {
            Long createorg = configDynamicObj.getLong("createorg.id");
            model = new BillingPoolConfigModel();
            // 制单组织 -> createorg
            model.setCreateOrg(createorg);
            model.setId(configDynamicObj.getLong("id"));
            model.setNumber(configDynamicObj.getString("number"));
            model.setName(configDynamicObj.getString("name"));
            model.setCtrlStrategy(configDynamicObj.getInt("ctrlstrategy"));
            model.setCanImport(configDynamicObj.getString("canimport"));
            model.setCanManualAdd(configDynamicObj.getString("canmanualadd"));
            model.setEqualWl(configDynamicObj.getString("equalwl"));
            model.setEqualCostCompany(configDynamicObj.getString("equalcostcompany"));
            model.setRangOfSync(configDynamicObj.getString("rangofsync"));
            model.setUniqueCon(configDynamicObj.getString("uniquecon"));
            model.setEnableOffset(configDynamicObj.getString("enableoffset"));
            model.setCtlType(configDynamicObj.getString("ctltype"));
            model.setPeriod(configDynamicObj.getInt("period"));
            model.setIsCrossYear(configDynamicObj.getString("iscrossyear"));
            model.setUpToMonth(configDynamicObj.getInt("uptomonth"));
            model.setDupExpense(configDynamicObj.getString("dupexpense"));
            model.setModifytime(configDynamicObj.getDate("modifytime"));

            // Returns as soon as it meets a config created by the given org. That config goes
            // first, followed by the configs read before it in iteration order. The remaining rows
            // and the sort below are skipped in that case.
            if (createorg.equals(accountOrgId)) {
                // 将创建组织为accountOrgId的放到列表首位
                list.add(0, model);
                return list;
            }

            list.add(model);
        }

        // Newest modifytime first, configs without a time last.
        Collections.sort(list, new Comparator<BillingPoolConfigModel>() {
            @Override
            public int compare(BillingPoolConfigModel o1, BillingPoolConfigModel o2) {
                Date o1Modifytime = o1.getModifytime();
                Date o2Modifytime = o2.getModifytime();
                // If only o1 lacks a time it sorts after o2 (1), and if only o2 lacks one, o1
                // comes first (-1). Two missing times compare as equal.
                if (o1Modifytime == null || o2Modifytime == null) {
                    return o1Modifytime == null ? (o2Modifytime == null ? 0 : 1) : -1;
                }
                // The arguments are swapped so that later dates come first, so a March change
                // sorts before a January one.
                return o2Modifytime.compareTo(o1Modifytime);
            }
        });

        return list;
    }


}
