/*
 * Supplies field-mapping values read from the params map inside jsonMap, and fetches a token
 * through a configured service. The getters read params under the key named by billfield or
 * jsonfield, answer "" when params or the value is absent, and two of them turn whole-number text
 * into a Long. getToken reads the field mapping through TripCommonUtil, calls the mapped service
 * with jsonvalue, and takes the value named by jsonfield from the first data row of the reply. On
 * any failure it marks the log status B with a message and returns null.
 */
package kd.fi.er.business.trip.v2.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.primitives.Longs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ParamsPlugin {
    private static final Log logger = LogFactory.getLog(ParamsPlugin.class);

    /**
     * Lazy holder for the single instance, created on the first getInstance call.
     */
    private static class loadClass {
        private static ParamsPlugin service = new ParamsPlugin();
    }

    public static ParamsPlugin getInstance() {
        return loadClass.service;
    }

    public Object getValueByParams(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        if (null == params) {
            return "";
        }
        // A missing billfield looks up key ""; an absent key gives "" while a key mapped to null
        // gives null, which the next check turns into "".
        Object value = params.getOrDefault(jsonMap.getOrDefault("billfield", ""), "");
        if (null == value) {
            return "";
        }
        // Whole-number text in the range of a long comes back as a Long, e.g. "42" gives 42L. Any
        // other value, decimal text included, is returned as stored.
        if (null != Longs.tryParse(value.toString())) {
            return Long.parseLong(value.toString());
        }
        return value;
    }

    /**
     * 从map中获取值
     */
    public Object getJValueByParams(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        if (null == jsonMap.get("params")) {
            return "";
        }
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        // Like getValueByParams but keyed by jsonfield, and params is checked before the cast.
        Object value = params.getOrDefault(jsonMap.getOrDefault("jsonfield", ""), "");
        if (null == value) {
            logger.info("字段映射插件，getJValueByParams，未获取到参数{}", jsonMap.getOrDefault("jsonfield", ""));
            return "";
        }
        // Whole-number text becomes a Long, e.g. "007" gives 7L; text such as "1.5" stays as
        // given.
        if (null != Longs.tryParse(value.toString())) {
            return Long.parseLong(value.toString());
        }
        return value;
    }

    /**
     * 从map中获取值
     */
    public Object getJValueByParamsNoParse(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        if (null == jsonMap.get("params")) {
            return "";
        }
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        // Returns the stored value unchanged, so numeric text stays a String.
        Object value = params.getOrDefault(jsonMap.getOrDefault("jsonfield", ""), "");
        if (null == value) {
            logger.info("字段映射插件，getJValueByParams，未获取到参数{}", jsonMap.getOrDefault("jsonfield", ""));
            return "";
        }
        return value;
    }

    /**
     * 获取商旅token
     */
    public Object getToken(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        logger.info(tripSyncLogParam.getTraceid());
        DynamicObject fieldmapping = TripCommonUtil.getFieldmap(jsonMap, tripSyncLogParam);
        // Each precondition failure marks the log B with a message and returns null, so callers
        // get null rather than an exception.
        if (null == fieldmapping) {
            logger.info("字段映射未配置。");
            tripSyncLogParam.setStatus("B");
            tripSyncLogParam.setMessage(ResManager.loadKDString("字段映射未配置。", "AbstractPushInvoke_01", "fi-er-business"));
            return null;
        }
        if (null == jsonMap.get("jsonvalue")) {
            logger.info("查询条件 jsonvalue 为空。");
            tripSyncLogParam.setStatus("B");
            tripSyncLogParam.setMessage(ResManager.loadKDString("查询条件 jsonvalue 为空。", "ParamsPlugin_01", "fi-er-business"));
            return null;
        }
        if (null == jsonMap.get("jsonfield")) {
            logger.info("查询条件 jsonfield 为空。");
            tripSyncLogParam.setStatus("B");
            tripSyncLogParam.setMessage(ResManager.loadKDString("查询条件 jsonfield 为空。", "ParamsPlugin_02", "fi-er-business"));
            return null;
        }
        // The service number comes from the mapping's server reference; jsonvalue's text is passed
        // along with an empty map.
        Object object = TripCommonUtil.invoke(fieldmapping.getDynamicObject("server").getString("number"), null, null, jsonMap.get("jsonvalue").toString(), new HashMap(1));

        // Only a non-empty List reply is accepted, and its first element must carry success=true.
        if (!(object instanceof List)) {
            logger.info("商旅集成,接口,方案返回数据异常");
            tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("%1$s,%2$s商旅字段映射按编号获取异常%3$s", "AbstractPullInvoke_23", "fi-er-business"), fieldmapping.getString("number"), jsonMap.get("jsonvalue").toString(), JSON.toJSONString(object)));
            tripSyncLogParam.setStatus("B");
            return null;
        }
        List<Map<String, Object>> ls = (List<Map<String, Object>>) object;
        Map<String, Object> result = ls.isEmpty() ? null : ls.get(0);
        // An absent success entry counts as false, so the reply is rejected.
        if (null == result || !(Boolean) result.getOrDefault("success", Boolean.FALSE)) {
            tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("%1$s,%2$s商旅字段映射按编号获取异常%3$s", "AbstractPullInvoke_23", "fi-er-business"), fieldmapping.getString("number"), jsonMap.get("jsonvalue").toString(), JSON.toJSONString(ls)));
            tripSyncLogParam.setStatus("B");
            return null;
        }
        Object success = result.get("success");
        Object data = result.get("data");
        // success is already known to be true here, so the else branch is taken only when data is
        // null.
        if (success instanceof Boolean && null != data) {
            // data is round-tripped through JSON text into a JSONArray, and only its first row is
            // read.
            JSONArray jsona = JSON.parseArray(JSON.toJSONString(data));
            JSONObject json = jsona.isEmpty() ? null : jsona.getJSONObject(0);
            logger.info("商旅集成,查询条件插件，方案返回:{},获取值key:{},{}", json, jsonMap.get("jsonfield"), jsonMap.get("jsonvalue").toString());
            // An empty data array, or a missing or empty value under "jsonfield", counts as a
            // failure, not as an empty token.
            if (null == json || null == json.getString(jsonMap.get("jsonfield").toString()) || json.getString(jsonMap.get("jsonfield").toString()).isEmpty()) {
                tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("%1$s,%2$s商旅字段映射按编号获取异常 :json:%3$s", "AbstractPullInvoke_18", "fi-er-business"), fieldmapping.getString("number"), jsonMap.get("jsonvalue").toString(), JSON.toJSONString(json)));
                tripSyncLogParam.setStatus("B");
                return null;
            }
            // Example: jsonfield "token" with data [{"token":"abc"}] returns "abc".
            return json.getString(jsonMap.get("jsonfield").toString());
        } else {
            tripSyncLogParam.setMessage(String.format(ResManager.loadKDString("%1$s,%2$s商旅字段映射按编号获取异常 :result:%3$s", "AbstractPullInvoke_19", "fi-er-business"), fieldmapping.getString("number"), jsonMap.get("jsonvalue").toString(), JSON.toJSONString(result)));
            tripSyncLogParam.setStatus("B");
            return null;
        }
    }
}
