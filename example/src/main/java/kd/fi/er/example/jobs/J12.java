package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.host.Host;
import kd.fi.er.business.billingpool.model.BillingPoolConfigModel;
import kd.fi.er.business.billingpool.util.BillingPoolConfigUtils;
import kd.fi.er.business.utils.ActionLocalCache;
import kd.fi.er.example.Job;

/**
 * {@code BillingPoolConfigUtils.queryPoolConfigs(orgId)} for each org of {@code orgIds}, in one action;
 * then, for {@code cacheOrgId}, the action cache: a config disabled in the store within the action
 * is still returned, a new action sees the change.
 */
public class J12 implements Job {
    @Override
    public Object run(JSONObject input) {
        Map<String, Object> out = new LinkedHashMap<>();
        ActionLocalCache.clear();
        Map<String, Object> byOrg = new LinkedHashMap<>();
        for (Object orgId : input.getJSONArray("orgIds")) {
            byOrg.put(String.valueOf(orgId), models(BillingPoolConfigUtils.queryPoolConfigs(((Number) orgId).longValue())));
        }
        out.put("configs", byOrg);

        Long orgId = input.getLong("cacheOrgId");
        List<BillingPoolConfigModel> first = BillingPoolConfigUtils.queryPoolConfigs(orgId);
        Host.find("er_bd_billingpoolcfg", input.getLong("disableConfigId")).set("enable", false);
        List<BillingPoolConfigModel> again = BillingPoolConfigUtils.queryPoolConfigs(orgId);
        out.put("sameListWithinAction", first == again);
        ActionLocalCache.clear();
        out.put("nextAction", models(BillingPoolConfigUtils.queryPoolConfigs(orgId)));
        ActionLocalCache.clear();
        return out;
    }

    /** The models' fields as maps (the model has no getters to print). */
    static List<Object> models(List<BillingPoolConfigModel> list) {
        List<Object> out = new ArrayList<>();
        for (BillingPoolConfigModel m : list) {
            out.add(JSON.parseObject(JSON.toJSONString(m, new SerializeConfig(true))));
        }
        return out;
    }
}
