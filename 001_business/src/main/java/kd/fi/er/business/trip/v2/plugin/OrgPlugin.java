/*
 * Resolves the department and company that a trip record is charged to, for field-mapping calls
 * that each receive a jsonMap and a TripSyncLogParam. Employee lookups go through UserPlugin and
 * are fetched via ActionLocalCache with the UserPlugin call as loader; department-to-company
 * mapping goes through CoreBaseBillServiceHelper. getSettleMain builds on getSettleDept, and both
 * fall back from an explicit jsonvalue to the mapped application bill and then to the people on
 * the record. When the record object is missing they mark the log status B with a message and
 * return 0.
 */
package kd.fi.er.business.trip.v2.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.utils.ActionLocalCache;

public class OrgPlugin {
    private static final Log logger = LogFactory.getLog(OrgPlugin.class);
    /**
     * Cache map names for ActionLocalCache: the user map is keyed by employee number, the company
     * map by department id joined with the trace id.
     */
    public static final String USER_DYNAMIC_OBJECT_MAP = OrgPlugin.class.getName() + ".USER_DYNAMIC_OBJECT_MAP";
    public static final String USER_COMPANY_DYNAMIC_OBJECT_MAP = OrgPlugin.class.getName() + ".USER_COMPANY_DYNAMIC_OBJECT_MAP";

    /**
     * Lazy holder: the JVM creates the single instance when getInstance first touches this class,
     * and class initialisation runs only once across threads.
     */
    private static class loadClass {
        private static OrgPlugin service = new OrgPlugin();
    }

    public static OrgPlugin getInstance() {
        return loadClass.service;
    }

    /**
     * Finds the employee's department first, then maps it to a company; a user that cannot be
     * found yields department 0, which is still passed on.
     */
    public Long getCompany(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        // A missing billvalue becomes the text "0", so the lookup still runs, with employee number
        // "0".
        String usernumber = jsonMap.getOrDefault("billvalue", 0).toString();//获取工号
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        UserPlugin userPlugin = UserPlugin.getInstance();//通过用户获取组织信息
        DynamicObject user = (DynamicObject) ActionLocalCache.get().get(USER_DYNAMIC_OBJECT_MAP, usernumber, () -> userPlugin.getUser(usernumber, params));
        Long deptId = null == user ? 0L : UserPlugin.getDept(user);
        return getCompanyByDeptId(deptId,tripSyncLogParam.getTraceid());
    }

    /**
     * The key joins id and trace id as text, e.g. department 100 and trace "t1" give "100t1", so
     * the same department under another trace gets its own entry.
     */
    public static Long getCompanyByDeptId(Long deptId,String traceid) {
        //通过部门，获取公司信息
        return (Long) ActionLocalCache.get().get(USER_COMPANY_DYNAMIC_OBJECT_MAP, deptId +traceid, () -> CoreBaseBillServiceHelper.initCompanyByDept(deptId));
    }

    /**
     * Same user lookup and cache key as getCompany; returns the user's department id, or 0 when no
     * user is found.
     */
    public Long getDept(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        String usernumber = jsonMap.getOrDefault("billvalue", 0).toString();//获取工号
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        UserPlugin userPlugin = UserPlugin.getInstance();//通过用户获取组织信息
        DynamicObject user = (DynamicObject) ActionLocalCache.get().get(USER_DYNAMIC_OBJECT_MAP, usernumber, () -> userPlugin.getUser(usernumber, params));
        return null == user ? 0L : UserPlugin.getDept(user);
    }

    /**
     * 差旅费用归属部门，如果存在直接返回
     * 如果为空，从单据中提取
     */
    public Object getSettleDept(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        //差旅费用归属部门，如果存在 并且不为0 直接返回
        if (null != jsonMap.get("jsonvalue") && !jsonMap.get("jsonvalue").toString().trim().isEmpty() && Long.parseLong(jsonMap.get("jsonvalue").toString()) != 0) {
            // Reached only when jsonvalue is non-blank and parses as a non-zero long; text that is
            // not a whole number makes Long.parseLong throw first.
            return jsonMap.get("jsonvalue");
        }
        Long settleDeptId = 0L;
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        // Without the record object none of the fallbacks can run, so the log is marked B with a
        // message and 0 is returned.
        if (null == jsonMap.get("dynamicObject")) {
            tripSyncLogParam.setStatus("B");
            String msg = ResManager.loadKDString("字段映射，星瀚对接功能对象未生成，请联系管理员检查。", "CheckingPlugin_08", "fi-er-business");
            tripSyncLogParam.setMessage(msg);
            return settleDeptId;
        }
        DynamicObject dynamicObject = (DynamicObject) jsonMap.get("dynamicObject");
        //申请单匹配
        if (null != params && null != params.get("billMapping") && dynamicObject.containsProperty("oabillnum") && null != dynamicObject.get("oabillnum") && !dynamicObject.getString("oabillnum").trim().isEmpty()) {
            logger.info("字段映射，费用承担公司申请单号：{}", dynamicObject.getString("oabillnum"));
            // billMapping maps application bill numbers to bill objects; the record's oabillnum is
            // trimmed before lookup, so " A01 " matches key "A01".
            Map<String, DynamicObject> dynamicObjectMap = (Map<String, DynamicObject>) params.get("billMapping");
            DynamicObject appbill = dynamicObjectMap.get(dynamicObject.getString("oabillnum").trim());
            // A matched bill ends the search even when costdept is neither an object nor a Long,
            // and then 0 is returned without trying the people below.
            if (null != appbill) {
                // costdept may hold a loaded object, whose id is read, or a raw Long id.
                if (appbill.get("costdept") instanceof DynamicObject) {
                    settleDeptId = appbill.getDynamicObject("costdept").getLong("id");
                }
                if (appbill.get("costdept") instanceof Long) {
                    settleDeptId = appbill.getLong("costdept");
                }
                return settleDeptId;
            }
        }
        //乘客
        String userid = "";
        // People are tried in the order passenger, traveler, booker; the first that resolves to a
        // user supplies the department, and 0 is returned if none does.
        UserPlugin userPlugin = UserPlugin.getInstance();
        if (dynamicObject.containsProperty("passeger") && null != dynamicObject.get("passeger")) {
            if (dynamicObject.get("passeger") instanceof DynamicObject) {
                userid = dynamicObject.getDynamicObject("passeger").getString("id");
            }
            if (dynamicObject.get("passeger") instanceof Long) {
                userid = dynamicObject.getString("passeger");
            }
            logger.info("字段映射，费用承担公司乘客工号或ID：{}", dynamicObject.get("passeger"));
            DynamicObject user = userPlugin.getUserById(userid, params);
            if (null != user) {
                return UserPlugin.getDept(user);
            }
        }
        //乘机人
        if (dynamicObject.containsProperty("sourcetravelerid") && null != dynamicObject.get("sourcetravelerid")) {
            if (dynamicObject.get("sourcetravelerid") instanceof DynamicObject) {
                userid = dynamicObject.getDynamicObject("sourcetravelerid").getString("id");
            }
            if (dynamicObject.get("sourcetravelerid") instanceof Long) {
                userid = dynamicObject.getString("sourcetravelerid");
            }
            logger.info("字段映射，费用承担公司乘机人工号或ID：{}", dynamicObject.get("sourcetravelerid"));
            DynamicObject user = userPlugin.getUserById(userid, params);
            if (null != user) {
                return UserPlugin.getDept(user);
            }
        }
        //预订人
        if (dynamicObject.containsProperty("sourcebookedid") && null != dynamicObject.get("sourcebookedid")) {
            if (dynamicObject.get("sourcebookedid") instanceof DynamicObject) {
                userid = dynamicObject.getDynamicObject("sourcebookedid").getString("id");
            }
            if (dynamicObject.get("sourcebookedid") instanceof Long) {
                userid = dynamicObject.getString("sourcebookedid");
            }
            logger.info("字段映射，费用承担公司预订人工号或ID：{}", dynamicObject.get("sourcebookedid"));
            DynamicObject user = userPlugin.getUserById(userid, params);
            if (null != user) {
                return UserPlugin.getDept(user);
            }
        }
        return settleDeptId;
    }

    /**
     * Finds the charged company: an explicit non-zero jsonvalue first, then costcompany of the
     * mapped application bill, otherwise the department from getSettleDept mapped to its
     * accounting org.
     */
    public Object getSettleMain(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        //如果存在 并且不为0 直接返回
        if (null != jsonMap.get("jsonvalue") && !jsonMap.get("jsonvalue").toString().trim().isEmpty() && Long.parseLong(jsonMap.get("jsonvalue").toString()) != 0) {
            return jsonMap.get("jsonvalue");
        }
        Long settleMainId = 0L;
        Map<String, Object> params = (Map<String, Object>) jsonMap.get("params");
        if (null == jsonMap.get("dynamicObject")) {
            tripSyncLogParam.setStatus("B");
            String msg = ResManager.loadKDString("字段映射，星瀚对接功能对象未生成，请联系管理员检查。", "CheckingPlugin_08", "fi-er-business");
            tripSyncLogParam.setMessage(msg);
            return 0L;
        }
        DynamicObject dynamicObject = (DynamicObject) jsonMap.get("dynamicObject");
        //申请单匹配
        if (null != params && null != params.get("billMapping") && dynamicObject.containsProperty("oabillnum") && null != dynamicObject.get("oabillnum") && !dynamicObject.getString("oabillnum").trim().isEmpty()) {
            logger.info("字段映射，费用承担公司申请单号_getSettleMain：{}", dynamicObject.getString("oabillnum"));
            Map<String, DynamicObject> dynamicObjectMap = (Map<String, DynamicObject>) params.get("billMapping");
            DynamicObject appbill = dynamicObjectMap.get(dynamicObject.getString("oabillnum").trim());
            if (null != appbill) {
                if (appbill.get("costcompany") instanceof DynamicObject) {
                    settleMainId = appbill.getDynamicObject("costcompany").getLong("id");
                }
                if (appbill.get("costcompany") instanceof Long) {
                    settleMainId = appbill.getLong("costcompany");
                }
                return settleMainId;
            }
        }
        // getSettleDept re-checks jsonvalue, which here is absent, blank or 0, so it goes straight
        // to its own fallbacks; a result of 0 is still passed to getAccountOrgId.
        Object id = getSettleDept(jsonMap, tripSyncLogParam);
        if (id == null) {
            return 0L;
        }
        return CoreBaseBillServiceHelper.getAccountOrgId(Long.parseLong(id.toString()), true);
    }

}
