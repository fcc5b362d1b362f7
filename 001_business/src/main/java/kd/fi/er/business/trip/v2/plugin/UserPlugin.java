/*
 * Resolves platform user records ("bos_user") from field-mapping inputs and turns them into a
 * user's id, name, number, phone, department or company. Each public mapping method takes a map
 * that carries "jsonvalue" and "params", and sometimes "dynamicObject" or "bill". User lookups
 * first try a "userMapping" map inside params; when there is none, they query "bos_user" through
 * the cached loader. Department results all come from getDept, and company results hand that
 * department id to OrgPlugin or OrgUnitServiceHelper. Lookups by number and for the current user
 * go through ActionLocalCache under the key constants declared here, and one shared instance is
 * returned by getInstance.
 */
package kd.fi.er.business.trip.v2.plugin;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.utils.ActionLocalCache;
import kd.fi.er.business.utils.ErCommonUtils;

public class UserPlugin {
    private static final Log logger = LogFactory.getLog(UserPlugin.class);


    /**
     * Holder class for the singleton: the JVM initializes it, and so creates the instance, only
     * when getInstance first touches it, and does so once.
     */
    private static class loadClass {
        private static UserPlugin service = new UserPlugin();
    }

    /**
     * Cache namespace for getUser(map); entries inside it are keyed by the user number string.
     */
    public static final String USER_DYNAMIC_OBJECT_MAP = "kd.fi.er.business.trip.v2.plugin.UserPlugin.USER_DYNAMIC_OBJECT_MAP";

    public static final String USER_COMPANY_DYNAMIC_OBJECT_MAP = "kd.fi.er.business.trip.v2.plugin.UserPlugin.USER_COMPANY_DYNAMIC_OBJECT_MAP";

    /**
     * Shared by getCurrentUserName, getCurrentUserNumber and getCurrentUserPhone, each keyed by
     * the current user id, so all three read the same cached entry.
     */
    public static final String CURR_USER_MAP = "kd.fi.er.business.trip.v2.plugin.UserPlugin.CURRENT_USER_MAP";

    public static UserPlugin getInstance() {
        return UserPlugin.loadClass.service;
    }

    /**
     * When "jsonvalue" is absent, getOrDefault supplies 0 and the lookup uses the number "0". A
     * key present with a null value would fail at toString, which is why the callers below guard
     * that case first. The loader closes over this call's params.
     */
    public DynamicObject getUser(Map<String, Object> map) {
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        String usernumber = map.getOrDefault("jsonvalue", 0).toString();
        return (DynamicObject) ActionLocalCache.get().get(USER_DYNAMIC_OBJECT_MAP, usernumber,
                () -> getUser(usernumber, params));
    }

    public Long getUser(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        // getOrDefault returns null only when the key exists with a null value; that case returns
        // 0 so getUser(map) is never reached with it.
        if (null == map.getOrDefault("jsonvalue", 0)) {
            return 0L;
        }
        DynamicObject user = getUser(map);
        return user == null ? 0L : user.getLong("id");
    }

    public String getUserName(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        if (null == map.getOrDefault("jsonvalue", 0)) {
            return "";
        }
        DynamicObject user = getUser(map);
        return user == null ? "" : user.getString("name");
    }

    /**
     * Returns 0 when jsonvalue is null or no user matches; otherwise returns the main-job
     * department from getDept.
     */
    public Long getUserDept(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = 0L;
        if (null == map.getOrDefault("jsonvalue", 0)) {
            return deptId;
        }
        DynamicObject user = getUser(map);
        if (null == user) {
            return deptId;
        }
        return getDept(user);
    }

    // Returns the department of the last non-part-time job entry, or 0.
    public static Long getDept(DynamicObject user) {
        Long deptId = 0L;
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        if (null == userEntrys) {
            return deptId;
        }
        // Later entries overwrite earlier ones. For entries [A main, B part-time, C main] the
        // result is C's id; an entry with a null "dpt" is skipped. The user argument itself must
        // not be null.
        for (DynamicObject userEntry : userEntrys) {
            DynamicObject dept = userEntry.getDynamicObject("dpt");
            boolean isPartjob = userEntry.getBoolean("ispartjob");
            if (!isPartjob && null != dept) {
                deptId = dept.getLong("id");
            }
        }
        return deptId;
    }

    public Long getUserCompany(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = getUserDept(map, tripSyncLogParam);
        // tripSyncLogParam must be non-null here for its trace id. A department of 0, meaning no
        // user or no main job, is still passed on to OrgPlugin.
        return OrgPlugin.getCompanyByDeptId(deptId, tripSyncLogParam.getTraceid());
    }

    public Object getPassegerUserDept(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = 0L;
        // A non-blank jsonvalue that parses to a non-zero long is returned unchanged as the
        // original object, for example the string "123". A non-numeric value throws
        // NumberFormatException.
        if (null != map.get("jsonvalue") && !map.get("jsonvalue").toString().trim().isEmpty() &&
                Long.parseLong(map.get("jsonvalue").toString()) != 0) {
            return map.get("jsonvalue");
        }
        if (null == map.get("params")) {
            return deptId;
        }
        DynamicObject dynamicObject = (DynamicObject) map.get("dynamicObject");
        if (null == dynamicObject) {
            return deptId;
        }
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        Long passegerId = 0L;
        if (dynamicObject.getDataEntityType().getProperties().containsKey("passeger")) {
            if (null == dynamicObject.get("passeger")) {
                logger.info("Passeger : 乘客赋值为null");
                return deptId;
            }
            passegerId = ErCommonUtils.getPk(dynamicObject.get("passeger"));
            if (null == passegerId) {
                logger.info("Passeger : 乘客主键null");
                return deptId;
            }
        }
        // This block runs after the "passeger" one, so when both properties exist,
        // "sourcetravelerid" decides the id. A null value in either property stops the method with
        // 0.
        if (dynamicObject.getDataEntityType().getProperties().containsKey("sourcetravelerid")) {
            if (null == dynamicObject.get("sourcetravelerid")) {
                logger.info("Passeger : 乘客赋值为null");
                return deptId;
            }
            passegerId = ErCommonUtils.getPk(dynamicObject.get("sourcetravelerid"));
            if (null == passegerId) {
                logger.info("Passeger : 乘客主键null");
                return deptId;
            }
        }
        // Neither property is present on the entity, so passegerId is still 0.
        if (passegerId.longValue() == 0L) {
            return deptId;
        }
        DynamicObject user = getUserById(passegerId.toString(), params);
        if (null == user) {
            logger.info("BookUser : 乘客不存在");
            return deptId;
        }
        return getDept(user);
    }

    public Object getBookUserDept(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = 0L;
        if (null != map.get("jsonvalue") && !map.get("jsonvalue").toString().trim().isEmpty() &&
                Long.parseLong(map.get("jsonvalue").toString()) != 0) {
            return map.get("jsonvalue");
        }
        if (null == map.get("params")) {
            return deptId;
        }
        DynamicObject dynamicObject = (DynamicObject) map.get("dynamicObject");
        if (null == dynamicObject) {
            return deptId;
        }
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        // The "billMapping" path looks up an application bill by the trimmed "oabillnum". When the
        // bill is found, its "org" is returned as a DynamicObject id or a Long, and any other type
        // gives 0. When the bill is missing, control falls through to the booker lookup.
        if (null != params && null != params.get("billMapping")) {
            if (dynamicObject.containsProperty("oabillnum") && null != dynamicObject.get("oabillnum")) {
                logger.info("字段映射，费用承担公司申请单号：{}", dynamicObject.getString("oabillnum"));
                Map<String, DynamicObject> dynamicObjectMap = (Map<String, DynamicObject>) params.get("billMapping");
                DynamicObject appbill = dynamicObjectMap.get(dynamicObject.getString("oabillnum").trim());
                deptId = 0L;
                if (null != appbill) {
                    if (appbill.get("org") instanceof DynamicObject) {
                        deptId = appbill.getDynamicObject("org").getLong("id");
                    }
                    if (appbill.get("org") instanceof Long) {
                        deptId = appbill.getLong("org");
                    }
                    return deptId;
                }
            }
        }
        // Booker path: read the booker primary key from "sourcebookedid", load that user by id,
        // and take their main-job department.
        if (!dynamicObject.getDataEntityType().getProperties().containsKey("sourcebookedid")) {
            logger.info("BookUser : 没有预定人字段");
            return deptId;
        }
        if (null == dynamicObject.get("sourcebookedid")) {
            logger.info("BookUser : 预定人赋值为null");
            return deptId;
        }
        Long bookedId = ErCommonUtils.getPk(dynamicObject.get("sourcebookedid"));
        if (null == bookedId) {
            logger.info("BookUser : 预定人赋值主键null");
            return deptId;
        }
        DynamicObject user = getUserById(bookedId.toString(), params);
        if (null == user) {
            logger.info("BookUser : 预定人不存在");
            return deptId;
        }
        return getDept(user);
    }

    /**
     * Unlike getBookUserDept, this method does not return early when params is null. The
     * bill-mapping branch here reads "company" instead of "org".
     */
    public Object getBookUserCompany(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        if (null != map.get("jsonvalue") && !map.get("jsonvalue").toString().trim().isEmpty() &&
                Long.parseLong(map.get("jsonvalue").toString()) != 0) {
            return map.get("jsonvalue");
        }
        Object deptId = 0L;
        DynamicObject dynamicObject = (DynamicObject) map.get("dynamicObject");
        if (null == dynamicObject) {
            return deptId;
        }
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        if (null != params && null != params.get("billMapping")) {
            if (dynamicObject.containsProperty("oabillnum") && null != dynamicObject.get("oabillnum")) {
                logger.info("字段映射，费用承担公司申请单号：{}", dynamicObject.getString("oabillnum"));
                Map<String, DynamicObject> dynamicObjectMap = (Map<String, DynamicObject>) params.get("billMapping");
                DynamicObject appbill = dynamicObjectMap.get(dynamicObject.getString("oabillnum").trim());
                if (null != appbill) {
                    if (appbill.get("company") instanceof DynamicObject) {
                        deptId = appbill.getDynamicObject("company").getLong("id");
                    }
                    if (appbill.get("company") instanceof Long) {
                        deptId = appbill.getLong("company");
                    }
                    return deptId;
                }
            }
        }
        // jsonvalue has already been found blank or zero, and a found application bill has already
        // returned. So this call yields either a getDept result or 0.
        deptId = getBookUserDept(map, tripSyncLogParam);
        if (deptId == null) {
            return 0L;
        }
        // The value is typed Object, so it is converted back to long through its string form
        // before the company lookup.
        return OrgPlugin.getCompanyByDeptId(Long.parseLong(deptId.toString()), tripSyncLogParam.getTraceid());
    }

    /**
     * Returns null for null or blank numbers. When "userMapping" is present, the map's answer,
     * which may be null, is final and no query is made. Otherwise one "bos_user" is loaded by
     * "number".
     */
    public DynamicObject getUser(Object usernumber, Map<String, Object> params) {
        if (null == usernumber || usernumber.toString().trim().isEmpty()) {
            return null;
        }
        if (null != params && params.get("userMapping") != null) {
            Map<String, DynamicObject> userMapping = (Map<String, DynamicObject>) params.get("userMapping");
            return userMapping.get(usernumber);
        }
        return BusinessDataServiceHelper.loadSingleFromCache("bos_user", new QFilter[]{
                new QFilter("number", "=", usernumber)
        });
    }

    public DynamicObject getUserById(String id, Map<String, Object> params) {
        // "0" returns null here, and a non-numeric id throws NumberFormatException before any
        // lookup is made.
        if (null == id || id.trim().isEmpty() || 0L == Long.parseLong(id)) {
            return null;
        }
        if (null != params && params.get("userMapping") != null) {
            Map<String, DynamicObject> userMapping = (Map<String, DynamicObject>) params.get("userMapping");
            // The same "userMapping" used by getUser(number) is read here with the id string as
            // the key.
            return userMapping.get(id);
        }
        return BusinessDataServiceHelper.loadSingleFromCache("bos_user", new QFilter[]{
                new QFilter("id", "=", Long.valueOf(Long.parseLong(id)))
        });
    }

    public String getCurrentUserName(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        // The loader builds the id string from RequestContext again and uses this call's params.
        DynamicObject curruser = (DynamicObject) ActionLocalCache.get().get(CURR_USER_MAP,
                Long.valueOf(RequestContext.get().getCurrUserId()),
                () -> getUserById(String.valueOf(RequestContext.get().getCurrUserId()), params));
        return curruser == null ? "" : curruser.getString("name");
    }


    public Object getCurrentUserId(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        // Reads the id straight from RequestContext; no user record is loaded.
        return Long.valueOf(RequestContext.get().getCurrUserId());
    }

    public String getCurrentUserNumber(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        DynamicObject curruser = (DynamicObject) ActionLocalCache.get().get(CURR_USER_MAP,
                Long.valueOf(RequestContext.get().getCurrUserId()),
                () -> getUserById(String.valueOf(RequestContext.get().getCurrUserId()), params));
        return curruser == null ? "" : curruser.getString("number");
    }

    public String getCurrentUserPhone(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Map<String, Object> params = (Map<String, Object>) map.get("params");
        DynamicObject curruser = (DynamicObject) ActionLocalCache.get().get(CURR_USER_MAP,
                Long.valueOf(RequestContext.get().getCurrUserId()),
                () -> getUserById(String.valueOf(RequestContext.get().getCurrUserId()), params));
        return curruser == null ? "" : curruser.getString("phone");
    }

    public String getPartJobDptId(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject bill = (DynamicObject) map.get("bill");
        // Applies the main-job rule of getDept to the "bill" object and returns the id as text,
        // "0" when no entry matches.
        return getDept(bill).toString();
    }

    public String getPartJobCompanyId(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject bill = (DynamicObject) map.get("bill");
        Long deptId = getDept(bill);
        Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
        // An "id" key missing from the returned map yields "0".
        Long companyId = (Long) company.getOrDefault("id", Long.valueOf(0L));
        return String.valueOf(companyId);
    }
}
