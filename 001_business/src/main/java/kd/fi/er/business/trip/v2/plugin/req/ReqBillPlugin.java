/*
 * Answers field-value lookups for a travel requisition bill. Each public method takes a parameter
 * map carrying the bill under "bill" plus a "billfield" path, "billValue", "params" or
 * "jsonvalue", and returns one value: a city id or code set, a formatted start or end time, a
 * passenger list, an employee number string, a skip-field integer, or a company, department or
 * cost-centre id. Most methods return null at once when no bill is present. Derived results go
 * through ActionLocalCache under the class's key constants plus the bill number or trace id, so
 * sibling methods reuse one city lookup, date extremum or control-settings map per bill.
 * getTripSetting builds that control map from the company and server, and the flight, hotel, car
 * and train getters read it, falling back to fixed defaults when it has no control object.
 */
package kd.fi.er.business.trip.v2.plugin.req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.trip.v2.plugin.OrgPlugin;
import kd.fi.er.business.trip.v2.plugin.UserPlugin;
import kd.fi.er.business.utils.ActionLocalCache;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

public class ReqBillPlugin {

    private static final Log logger = LogFactory.getLog(ReqBillPlugin.class);


    /**
     * Namespace keys for ActionLocalCache, each paired with a bill number (or an id set plus trace
     * id) so values computed for one bill are reused by later getters.
     * REQ_BILL_DYNAMIC_OBJECT_ID_CODE holds the two-element city list and
     * REQ_BILL_DYNAMIC_OBJECT_CRL holds the control-settings map built by getTripSetting.
     */
    public static final String REQ_BILL_DYNAMIC_OBJECT_ID = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_ID";
    public static final String REQ_BILL_DYNAMIC_OBJECT_ID_CODE = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_ID_CODE";
    public static final String REQ_BILL_DYNAMIC_OBJECT_STARTDATE = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_STARTDATE";
    public static final String REQ_BILL_DYNAMIC_OBJECT_LONGSTARTDATE = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_LONGSTARTDATE";
    public static final String REQ_BILL_DYNAMIC_OBJECT_ENDDATE = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_ENDDATE";
    public static final String REQ_BILL_DYNAMIC_OBJECT_LONGENDDATE = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_LONGENDDATE";
    public static final String REQ_BILL_DYNAMIC_OBJECT_CRL = "kd.fi.er.business.trip.v2.plugin.req.ReqBillPlugin.REQ_BILL_DYNAMIC_OBJECT_CRL";

    /**
     * Holder for the single instance: the JVM initializes this nested class only when getInstance
     * first touches it, and class initialization runs once under the JVM's lock, so the instance
     * is created lazily without explicit synchronization.
     */
    private static class loadClass {
        private static ReqBillPlugin service = new ReqBillPlugin();
    }


    /**
     * Returns the shared instance; the class has no instance fields, so all per-bill state lives
     * in the parameter map and in ActionLocalCache.
     */
    public static ReqBillPlugin getInstance() {
        return ReqBillPlugin.loadClass.service;
    }

    /**
     * 根据申请单对象获取出发地目的地的城市id集合（包含传统模式和新增的多目的地）
     *
     * @param map
     * @param tripSyncLogParam
     * @return
     */
    public Object getIdsByBill(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // The cache key is the bill number only, not billfield. getCodesByBill uses the same key
        // and supplier, so both read one list from TripCityUtil.getCityCodeAndIds, this method
        // taking element 1 and getCodesByBill element 0.
        List<Set<String>> cityCodeAndIds = (List) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_ID_CODE, req.getString("billno"), () -> getIdsAndCodes(req, map, tripSyncLogParam));
        return cityCodeAndIds.get(1);
    }

    /**
     * 获取出发或返回时间
     *
     * @param map
     * @param tripSyncLogParam
     * @return
     */
    public Object getTime(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }

        // A missing billfield defaults to the empty path, and the raw value from
        // TripCommonUtil.getDValueByfield is returned unformatted, unlike getStartTime and
        // getEndTime.
        String billfield = map.getOrDefault("billfield", "").toString();
        return TripCommonUtil.getDValueByfield(req, billfield);
    }

    /**
     * Supplier for the REQ_BILL_DYNAMIC_OBJECT_ID_CODE cache entry: gathers every city id on the
     * bill and hands the set to TripCityUtil.getCityCodeAndIds, whose returned list the getters
     * index at 0 and 1. tripSyncLogParam is accepted but not read.
     */
    private List<Set<String>> getIdsAndCodes(DynamicObject req, Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        return TripCityUtil.getCityCodeAndIds(getBillCityIds(req, map));
    }

    /**
     * 获取申请单中所有的城市
     *
     * @param req
     * @param map
     * @return
     */
    private Set<Long> getBillCityIds(DynamicObject req, Map<String, Object> map) {
        // The billfield path picks one side of the trip entries. The value is read as an Object[]
        // of Long ids across entries, and any other shape yields an empty set through
        // getCityIdInfo.
        String billfield = map.getOrDefault("billfield", "").toString();
        Object billFieldValue = TripCommonUtil.getDValueByfield(req, billfield);
        Set<Long> billFieldCityIds = new HashSet<>(16);
        Set<Long> wayToCityIds = new HashSet<>(16);
        Set<Long> reverseCityIds = new HashSet<>(16);
        if (billFieldValue != null && !billFieldValue.toString().isEmpty()) {
            billFieldCityIds = getCityIdInfo(billFieldValue);
        }
        // 多目的地同步配置
        Boolean ispasswaypush = TripSyncConfigUtil.getBoolean("ctrip_PassWay_Push");
        // 多目的地同步
        if (ispasswaypush) {
            // Intermediate destinations are added only when the multi-destination sync switch is
            // on; otherwise wayToCityIds stays empty.
            Object wayToValue = TripCommonUtil.getDValueByfield(req, "tripentry.mulwayto.id");
            if (wayToValue != null && !wayToValue.toString().isEmpty()) {
                wayToCityIds = getCityIdInfo(wayToValue);
            }
        }
        // The opposite side of the trip is always read too: "tripentry.to.id" pairs with
        // "tripentry.from.id", and any other billfield pairs with "tripentry.to.id". So billfield
        // "tripentry.from.id" gives from, to and, when enabled, way-point cities.
        String field = "";
        if ("tripentry.to.id".equals(billfield)) {
            field = "tripentry.from.id";
        } else {
            field = "tripentry.to.id";
        }
        Object reverseFieldValue = TripCommonUtil.getDValueByfield(req, field);
        if (reverseFieldValue != null && !reverseFieldValue.toString().isEmpty()) {
            reverseCityIds = getCityIdInfo(reverseFieldValue);
        }
        // The union removes duplicates, so a city that is both a destination and the next
        // departure appears once; for example, from {1,2} and to {2,3} give {1,2,3}.
        Set<Long> ids = new HashSet<>(64);
        ids.addAll(billFieldCityIds);
        ids.addAll(wayToCityIds);
        ids.addAll(reverseCityIds);
        return ids;
    }


    public Object getCIds(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        String billValue = map.getOrDefault("billValue", "").toString();
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // billValue must parse as a long: the empty default makes Long.parseLong throw
        // NumberFormatException, as would any non-numeric text.
        Set<Long> ids = new HashSet<>(64);
        ids.add(Long.parseLong(billValue));
        // The cache subkey is the set's toString plus the trace id, for example "[42]" followed by
        // the trace id, so one city id within one trace is resolved once. The key shares the
        // REQ_BILL_DYNAMIC_OBJECT_ID namespace with getCIdStrByBill, and the result is joined with
        // commas in the set's iteration order.
        Set<String> cityIds = (Set) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_ID, ids + tripSyncLogParam.getTraceid(), () -> TripCityUtil.getCityIds(ids));
        return StringUtils.join(cityIds, ",");
    }


    /**
     * Turns a field value into Long ids. Only an Object[] is read, and only its Long elements are
     * kept, so nulls, strings or nested arrays are dropped and a non-array value gives an empty
     * set. Duplicates across trip entries collapse in the set.
     */
    private Set<Long> getCityIdInfo(Object value) {

        if (value instanceof Object[]) {
            Object os[] = (Object[]) value;
            Set<Long> ids = new HashSet<>(os.length);
            for (Object o : os) {
                if (o instanceof Long) {
                    ids.add(Long.valueOf(o.toString()));

                }
            }
            return ids;
        } else {
            return new HashSet<>();
        }
    }


    public Object getCodesByBill(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // Same cache entry and supplier as getIdsByBill; element 0 of the shared list is returned.
        List<Set<String>> cityCodeAndIds = (List) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_ID_CODE, req.getString("billno"), () -> getIdsAndCodes(req, map, tripSyncLogParam));
        return cityCodeAndIds.get(0);
    }


    public Object getStartTime(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // Date-only start time, cached per bill number under its own key, so the date-only and
        // date-time variants are computed separately.
        return ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_STARTDATE, req.getString("billno"), () -> getMixTime(req, map, tripSyncLogParam, "yyyy-MM-dd"));
    }


    public Object getLongStartTime(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        return ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_LONGSTARTDATE, req.getString("billno"), () -> getMixTime(req, map, tripSyncLogParam, "yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * Collects every Date among the array elements of billfield (one per trip entry) and formats
     * the earliest; entries dated the 3rd, 1st and 5th give the 1st. Non-Date elements such as
     * null are skipped.
     */
    private Object getMixTime(DynamicObject req, Map<String, Object> map, TripSyncLogParam tripSyncLogParam, String format) {
        String billfield = map.getOrDefault("billfield", "").toString();
        Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);
        Set<Date> dates = new HashSet<>(32);
        if (fieldValue instanceof Object[]) {
            Object os[] = (Object[]) fieldValue;
            for (Object o : os) {
                if (o instanceof Date) {
                    dates.add((Date) o);
                }
            }
        }
        // At least one Date must be found, because Collections.min throws NoSuchElementException
        // on an empty set. The format string is passed unchanged to TripCommonUtil.date2TimeStamp.
        return TripCommonUtil.date2TimeStamp(Collections.min(dates), format);
    }

    /**
     * Same pattern as getStartTime, but the latest date is taken through getMaxTime.
     */
    public Object getEndTime(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        if (null == map.get("bill")) {
            return null;
        }
        DynamicObject req = (DynamicObject) map.get("bill");
        return ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_ENDDATE, req.getString("billno"), () -> getMaxTime(req, map, tripSyncLogParam, "yyyy-MM-dd"));
    }


    public Object getLongEndTime(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        if (null == map.get("bill")) {
            return null;
        }
        DynamicObject req = (DynamicObject) map.get("bill");
        return ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_LONGENDDATE, req.getString("billno"),
                () -> getMaxTime(req, map, tripSyncLogParam, "yyyy-MM-dd HH:mm:ss"));
    }


    /**
     * Mirror of getMixTime that takes Collections.max, so entries dated the 3rd, 1st and 5th give
     * the 5th. It likewise needs at least one Date.
     */
    private Object getMaxTime(DynamicObject req, Map<String, Object> map, TripSyncLogParam tripSyncLogParam, String format) {
        String billfield = map.getOrDefault("billfield", "").toString();
        Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);
        Set<Date> dates = new HashSet<>(32);
        if (fieldValue instanceof Object[]) {
            Object os[] = (Object[]) fieldValue;
            for (Object o : os) {
                if (o instanceof Date) {
                    dates.add((Date) o);
                }
            }
        }
        return TripCommonUtil.date2TimeStamp(Collections.max(dates), format);
    }


    public Object getFlightWay(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {

        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // Every control-setting getter shares the REQ_BILL_DYNAMIC_OBJECT_CRL entry keyed by bill
        // number. Whichever getter runs first supplies its map and params to getTripSetting, and
        // later ones reuse that result.
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        // An empty settings map, a missing control object or a non-DynamicObject value all lead to
        // the default "2"; otherwise domairroundtripctrl is returned as stored.
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            return tripCtrlObject.getString("domairroundtripctrl");
        } else {
            return "2";
        }

    }


    public Object getDiscount(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {

        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            // The BigDecimal is converted with toString, so the discount travels as text. Without
            // a control object the result is null rather than a default.
            return tripCtrlObject.getBigDecimal("domairdiscountctrl").toString();
        } else {
            return null;
        }
    }

    public Object getFPassengerList(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {


            // Passengers are read from the billfield path, while the control object decides which
            // list shape is returned.
            String billfield = map.getOrDefault("billfield", "").toString();
            Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);


            List<Map<String, Object>> listNumber = new ArrayList<>(64);
            List<Map<String, Object>> listName = new ArrayList<>(64);
            List<Map<String, Object>> list = new ArrayList<>(64);
            // getUserInfoList fills all three lists in one pass over the deduplicated travelers,
            // so the branch below only chooses which list to return.
            getUserInfoList(fieldValue, listNumber, listName, list);

            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String domPeopleCtr = tripCtrlObject.getString("domairtrippeoplectrl");

            // Control value "1" returns entries carrying both Name and EID, "0" and "2" return
            // Name-only entries, and any other or empty value returns null.
            if (StringUtils.isNotEmpty(domPeopleCtr) && "1".equals(domPeopleCtr)) {
                return list;
            } else if (StringUtils.isNotEmpty(domPeopleCtr) && "0".equals(domPeopleCtr)) {
                return listName;
            } else if (StringUtils.isNotEmpty(domPeopleCtr) && "2".equals(domPeopleCtr)) {
                return listName;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Walks an Object[] whose elements may be DynamicObjectCollection travelers, reading each
     * traveler's fbasedataid user. The first occurrence of each user number wins across all
     * collections and blank numbers are skipped. Each kept user adds one map to every list: {Name,
     * EID} to list, {EID} to listNumber and {Name} to listName. Travelers numbered 001, 001 and
     * blank add one entry per list.
     */
    private void getUserInfoList(Object fieldValue, List<Map<String, Object>> listNumber, List<Map<String, Object>> listName, List<Map<String, Object>> list) {
        if (!(fieldValue instanceof Object[])) {
            return;
        }
        Object os[] = (Object[]) fieldValue;
        // A list serves as the seen check, so each lookup is linear in the users already kept;
        // output order follows traveler order.
        List<String> seenNumbers = new ArrayList<>(64);

        for (Object o : os) {
            if (o instanceof DynamicObjectCollection) {
                DynamicObjectCollection travelers = (DynamicObjectCollection) o;

                for (DynamicObject traveler : travelers) {
                    Map<String, Object> number = new HashMap<>(2);
                    Map<String, Object> name = new HashMap<>(2);
                    Map<String, Object> p = new HashMap<>(2);

                    // fbasedataid must be present on every traveler, since its number is read
                    // without a null check.
                    DynamicObject user = traveler.getDynamicObject("fbasedataid");

                    if (seenNumbers.contains(user.getString("number")) || user.getString("number").trim().isEmpty()) {
                        continue;
                    }
                    seenNumbers.add(user.getString("number"));

                    p.put("Name", user.getString("name"));
                    p.put("EID", user.getString("number"));
                    number.put("EID", user.getString("number"));
                    name.put("Name", user.getString("name"));
                    list.add(p);
                    listNumber.add(number);
                    listName.add(name);
                }

            }
        }
    }


    public Object getFSkipFields(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String domPeopleCtr = tripCtrlObject.getString("domairtrippeoplectrl");

            // flightSkipFields was computed by getTripSetting. When domairtrippeoplectrl is "2" it
            // rises by 32, so 63553 becomes 63585.
            Integer flightSkipFields = (Integer) tripControlSettingMap.get("flightSkipFields");

            if (StringUtils.isNotEmpty(domPeopleCtr) && "2".equals(domPeopleCtr)) {
                flightSkipFields = flightSkipFields + 32;
            }
            return flightSkipFields;
        }
        // Without a control object the fixed string "64991" is returned, the same figure
        // getTripSetting starts flight fields from, while the computed path returns an Integer.
        return "64991";
    }

    public Object getMaxStart(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            // Reads maxstarclass as an int, while getMinStart below reads mixstarclass; both
            // return null without a control object.
            return tripCtrlObject.getInt("maxstarclass");
        }
        return null;
    }

    public Object getMinStart(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            return tripCtrlObject.getInt("mixstarclass");
        }
        return null;
    }

    public Object getRoomCount(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            // The per-day room count is capped at 8: 10 gives 8, 8 gives 8 and 3 gives 3. Values
            // below 8 pass through unchanged.
            int dayroomcount = tripCtrlObject.getInt("dayroomcount");
            return dayroomcount >= 8 ? 8 : dayroomcount;
        }
        return null;
    }

    public Object getHPassengerList(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {

            String billfield = map.getOrDefault("billfield", "").toString();
            Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);


            List<Map<String, Object>> listNumber = new ArrayList<>(64);
            List<Map<String, Object>> listName = new ArrayList<>(64);
            List<Map<String, Object>> list = new ArrayList<>(64);
            getUserInfoList(fieldValue, listNumber, listName, list);
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            // Same selection as getFPassengerList, driven by hoteltrippeoplectrl: "1" gives Name
            // and EID, "0" or "2" give Name only, anything else gives null.
            String hotelPeopleCtr = tripCtrlObject.getString("hoteltrippeoplectrl");
            if (StringUtils.isNotEmpty(hotelPeopleCtr) && "1".equals(hotelPeopleCtr)) {
                return list;
            } else if (StringUtils.isNotEmpty(hotelPeopleCtr) && "0".equals(hotelPeopleCtr)) {
                return listName;
            } else if (StringUtils.isNotEmpty(hotelPeopleCtr) && "2".equals(hotelPeopleCtr)) {
                return listName;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public Object getHSkipFields(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String hotelPeopleCtr = tripCtrlObject.getString("hoteltrippeoplectrl");
            // hotelSkipFields from getTripSetting gains 16 when hoteltrippeoplectrl is "2", so
            // 10688 becomes 10704.
            Integer hotelSkipFields = (Integer) tripControlSettingMap.get("hotelSkipFields");
            if (StringUtils.isNotEmpty(hotelPeopleCtr) && "2".equals(hotelPeopleCtr)) {
                hotelSkipFields = hotelSkipFields + 16;
            }
            return hotelSkipFields;
        }
        // Fixed fallback string, equal to getTripSetting's hotel starting value.
        return "16367";
    }


    /**
     * Builds the per-bill control map. It takes the company id from the bill and the server number
     * from params.fieldmap, fetches the control object through
     * TripCommonUtil.getTripControlSettings, and derives four skip-field integers by subtracting
     * fixed amounts from fixed starting values according to the object's date, city and people
     * settings. A null control object returns an empty map, which callers treat as the no-settings
     * case.
     */
    private Map<String, Object> getTripSetting(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Map<String, Object> tripControlSettingMap = new HashMap<>(16);
        DynamicObject bill = (DynamicObject) map.get("bill");
        if (null == bill) {
            return tripControlSettingMap;
        }
        Object paramsob = map.get("params");
        // params must be a Map. Anything else, null included, marks the sync log with status "B"
        // and an empty message and returns the empty map; a missing company does the same below.
        if (!(paramsob instanceof Map)) {
            tripSyncLogParam.setMessage("");
            tripSyncLogParam.setStatus("B");
            return tripControlSettingMap;
        }
        Map<String, Object> params = (Map<String, Object>) paramsob;
        DynamicObject fieldmapping = (DynamicObject) params.get("fieldmap");
        DynamicObject company = bill.getDynamicObject("company");
        if (null == company) {
            tripSyncLogParam.setMessage("");
            tripSyncLogParam.setStatus("B");
            return tripControlSettingMap;
        }
        Long orgId = company.getLong("id");

        // params must carry a fieldmap with a server reference. Its number, together with the
        // company id, selects the control settings.
        String server = fieldmapping.getDynamicObject("server").getString("number");

        if (orgId != null) {
            DynamicObject tripCtrlObject =
                    TripCommonUtil.getTripControlSettings(orgId, server);
            if (tripCtrlObject != null) {
                int flightSkipFields = 64991;
                int hotelSkipFields = 16367;
                int carSkipFields = 2046;
                int trainSkipFields = 2047;

                // The flight value always drops 8. A domairdatectrl other than "0" (null included)
                // drops 2+4+128+256=390 more, and a domaircityctrl other than "0" drops
                // 16+1024=1040. With both set: 64991-8=64983, then 64593, then 63553.
                flightSkipFields = flightSkipFields - 8;
                String datectrl = tripCtrlObject.getString("domairdatectrl");
                if (!"0".equals(datectrl)) {
                    flightSkipFields = flightSkipFields - 2 - 4 - 128 - 256;
                }

                String cityctrl = tripCtrlObject.getString("domaircityctrl");
                if (!"0".equals(cityctrl)) {
                    flightSkipFields = flightSkipFields - 16 - 1024;
                }

                // Hotel: a hoteldatectrl other than "0" subtracts 1+2+4+8=15, a hotelcityctrl
                // other than "0" subtracts 32, and the three subtractions below always apply,
                // totalling 5632. With both set: 16367-15-32-5632=10688; with both "0": 10735.
                String hoteldatectrl = tripCtrlObject.getString("hoteldatectrl");
                if (!"0".equals(hoteldatectrl)) {
                    hotelSkipFields = hotelSkipFields - 1 - 2 - 4 - 8;
                }

                String hotelcityctrl = tripCtrlObject.getString("hotelcityctrl");
                if (!"0".equals(hotelcityctrl)) {
                    hotelSkipFields = hotelSkipFields - 32;
                }
                hotelSkipFields = hotelSkipFields - 4096;
                hotelSkipFields = hotelSkipFields - 512;
                hotelSkipFields = hotelSkipFields - 1024;

                // Car: a carcityctrl other than "0" subtracts 2 and a cardatectrl other than "0"
                // subtracts 24, so 2046 becomes 2020 with both set.
                String carcityctrl = tripCtrlObject.getString("carcityctrl");
                if (!"0".equals(carcityctrl)) {
                    carSkipFields = carSkipFields - 2;
                }
                String cardatectrl = tripCtrlObject.getString("cardatectrl");
                if (!"0".equals(cardatectrl)) {
                    carSkipFields = carSkipFields - 8 - 16;
                }


                //火车票控制参数
                String trainDateCtrl = tripCtrlObject.getString("traindatectrl");
                String trainCityCtrl = tripCtrlObject.getString("traincityctrl");
                String trainTripPeopleCtrl = tripCtrlObject.getString("traintrippeoplectrl");
                // Train checks differ from the other modes: date and city count only when equal to
                // "1", and the people rule applies to any non-empty value except "2". From
                // 2047-1=2046, date "1" gives 2016, city "1" gives 1824, and people "0" gives
                // 1792.
                trainSkipFields = trainSkipFields - 1;
                if (StringUtils.isNotEmpty(trainDateCtrl) && "1".equals(trainDateCtrl)) {
                    trainSkipFields = trainSkipFields - 2 - 4 - 8 - 16;
                }
                if (StringUtils.isNotEmpty(trainCityCtrl) && "1".equals(trainCityCtrl)) {
                    trainSkipFields = trainSkipFields - 64 - 128;
                }
                if (StringUtils.isNotEmpty(trainTripPeopleCtrl) && !"2".equals(trainTripPeopleCtrl)) {
                    trainSkipFields = trainSkipFields - 32;
                }


                // All keys are written only when a control object exists, so the getters test for
                // tripCtrlObject before casting the stored integers.
                tripControlSettingMap.put("orgId", orgId);
                tripControlSettingMap.put("tripCtrlObject", tripCtrlObject);
                tripControlSettingMap.put("flightSkipFields", flightSkipFields);
                tripControlSettingMap.put("hotelSkipFields", hotelSkipFields);
                tripControlSettingMap.put("carSkipFields", carSkipFields);
                // When all three train settings are empty, the fixed 1792 is stored instead of the
                // computed value, which in that case would be 2046.
                if (StringUtils.isEmpty(trainDateCtrl) && StringUtils.isEmpty(trainCityCtrl) && StringUtils.isEmpty(trainTripPeopleCtrl)) {
                    tripControlSettingMap.put("trainSkipFields", 1792);
                } else {
                    tripControlSettingMap.put("trainSkipFields", trainSkipFields);
                }

            }
        }
        return tripControlSettingMap;

    }


    public Object getCIdStrByBill(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // Unlike getCIds, this collects every city on the bill through getBillCityIds without the
        // ID_CODE cache. It then resolves them under REQ_BILL_DYNAMIC_OBJECT_ID, keyed by the id
        // set's text plus the trace id, and returns a comma-joined string.
        Set<Long> ids = getBillCityIds(req, map);
        Set<String> cityIds = (Set) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_ID, ids+tripSyncLogParam.getTraceid(), () -> TripCityUtil.getCityIds(ids));
        return StringUtils.join(cityIds, ",");
    }

    public Object getCPassengerList(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {

            String billfield = map.getOrDefault("billfield", "").toString();
            Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);


            List<Map<String, Object>> listNumber = new ArrayList<>(64);
            List<Map<String, Object>> listName = new ArrayList<>(64);
            List<Map<String, Object>> list = new ArrayList<>(64);
            getUserInfoList(fieldValue, listNumber, listName, list);
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String carPeopleCtr = tripCtrlObject.getString("cartrippeoplectrl");
            // cartrippeoplectrl drives the shape: "1" gives Name and EID, "0" or "2" give Name
            // only, otherwise null.
            if (StringUtils.isNotEmpty(carPeopleCtr) && "1".equals(carPeopleCtr)) {
                return list;
            } else if (StringUtils.isNotEmpty(carPeopleCtr) && "0".equals(carPeopleCtr)) {
                return listName;
            } else if (StringUtils.isNotEmpty(carPeopleCtr) && "2".equals(carPeopleCtr)) {
                return listName;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public Object getCSkipFields(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            // carSkipFields gains 1 when cartrippeoplectrl is "2", so 2020 becomes 2021.
            Integer carSkipFields = (Integer) tripControlSettingMap.get("carSkipFields");
            String carPeopleCtr = tripCtrlObject.getString("cartrippeoplectrl");
            if (StringUtils.isNotEmpty(carPeopleCtr) && "2".equals(carPeopleCtr)) {
                carSkipFields = carSkipFields + 1;
            }
            return carSkipFields;
        }
        // Fixed fallback string, equal to getTripSetting's car starting value.
        return "2046";
    }


    public Object getTPassengerList(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));

        // Travelers are read before the control check, because this getter returns the full
        // Name-and-EID list even when no control object is found.
        String billfield = map.getOrDefault("billfield", "").toString();
        Object fieldValue = TripCommonUtil.getDValueByfield(req, billfield);

        List<Map<String, Object>> listNumber = new ArrayList<>(64);
        List<Map<String, Object>> listName = new ArrayList<>(64);
        List<Map<String, Object>> list = new ArrayList<>(64);
        getUserInfoList(fieldValue, listNumber, listName, list);
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {


            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String trainPeopleCtr = tripCtrlObject.getString("traintrippeoplectrl");
            // With a control object, "1" returns Name and EID and "0" or "2" return Name only. An
            // empty or other value falls back to the full list rather than null.
            if (StringUtils.isNotEmpty(trainPeopleCtr) && "1".equals(trainPeopleCtr)) {
                return list;
            } else if (StringUtils.isNotEmpty(trainPeopleCtr) && "0".equals(trainPeopleCtr)) {
                return listName;
            } else if (StringUtils.isNotEmpty(trainPeopleCtr) && "2".equals(trainPeopleCtr)) {
                return listName;
            }
            //默认及传工号，又传姓名
            return list;
        }
        return list;
    }


    public Object getTripPassengerList(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        List<Object> passengers = new ArrayList<>(8);
        // billValue may be a single value or an Object[]. Either form is flattened into one array
        // so getUserInfoList can pick out the DynamicObjectCollection elements; a non-collection
        // value contributes nothing.
        if (map.get("billValue") instanceof Object[]) {
            Object os[] = (Object[]) map.get("billValue");
            passengers.addAll(Arrays.asList(os));
        } else {
            passengers.add(map.get("billValue"));
        }
        List<Map<String, Object>> listNumber = new ArrayList<>(64);
        List<Map<String, Object>> listName = new ArrayList<>(64);
        List<Map<String, Object>> list = new ArrayList<>(64);
        getUserInfoList(passengers.toArray(), listNumber, listName, list);
        // Always the Name-and-EID shape; no control settings are consulted.
        return list;
    }


    public Object getEmployeeIDByBill(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        // The HashSet drops repeated numbers, so the joined string lists each employee once, in no
        // fixed order.
        Set<String> numbers = new HashSet<>(8);
        String billfield = map.getOrDefault("billfield", "").toString();
        Object billFieldValue = TripCommonUtil.getDValueByfield(req, billfield);
        // The billfield value is added as text only when it is non-blank after trimming.
        if (null != billFieldValue && !billFieldValue.toString().trim().isEmpty()) {
            numbers.add(billFieldValue.toString());
        }

        //单据制单人配置
        Boolean isdoc = TripSyncConfigUtil.getBoolean("ctrip_reqbill_DocumentMaker");
        // The creator's number is added only when the document-maker switch is on.
        if (isdoc) {
            Object creatorValue = TripCommonUtil.getDValueByfield(req, "creator.number");
            if (null != creatorValue && !creatorValue.toString().trim().isEmpty()) {
                numbers.add(creatorValue.toString());
            }
        }

        //是否传预定人员范围参数
        boolean paramValue = TripSyncConfigUtil.getBoolean("Reservation_ personnel_range");
        // Traveler numbers are added only when the booking-range switch is on. Travelers with
        // blank numbers are skipped, but fbasedataid itself must be present.
        if (paramValue) {
            //成员
            Object travelersValue = TripCommonUtil.getDValueByfield(req, "tripentry.travelers");
            if (travelersValue instanceof Object[]) {
                Object os[] = (Object[]) travelersValue;
                for (Object o : os) {
                    if (o instanceof DynamicObjectCollection) {
                        DynamicObjectCollection travelers = (DynamicObjectCollection) o;

                        for (DynamicObject dynamicObject : travelers) {
                            String number = dynamicObject.getDynamicObject("fbasedataid").getString("number");
                            if (null == number || number.trim().isEmpty()) {
                                continue;
                            }
                            numbers.add(number);
                        }

                    }
                }


            }
        }


        return StringUtils.join(numbers, ",");
    }


    public Object getCityAreaCodeByBill(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        Set<String> cityAreaCodeset = new HashSet<>();
        List<String> cityAreaCodes = new ArrayList<>();
        if (null == req) {
            logger.info("getCityAreaCodeByBill req为空");
            return null;
        }
        // Each trip entry contributes its from and to area codes, and both references must be set.
        // The set collapses repeats, so A→B and B→C give A, B and C.
        DynamicObjectCollection tripentry = req.getDynamicObjectCollection("tripentry");
        for (DynamicObject entry : tripentry) {
            DynamicObject from = entry.getDynamicObject("from");
            DynamicObject to = entry.getDynamicObject("to");
            cityAreaCodeset.add(from.getString("areacode"));
            cityAreaCodeset.add(to.getString("areacode"));
        }
        // The codes are copied into a list for the return value, in whatever order the set yields.
        cityAreaCodes.addAll(cityAreaCodeset);
        return cityAreaCodes;
    }

    public Object getReqCompanyId(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = 0l;
        // A non-zero jsonvalue short-circuits the lookup and is returned as given. It must parse
        // as a long, and "0" falls through to the derivation below.
        if (null != map.get("jsonvalue") && !map.get("jsonvalue").toString().trim().isEmpty() && Long.parseLong(map.get("jsonvalue").toString()) != 0l) {
            return map.get("jsonvalue");
        }
        String billfield = (String) map.getOrDefault("billfield", "");
        if (null == map.get("params")) {
            return deptId;
        }

        DynamicObject dynamicObject = (DynamicObject) map.get("dynamicObject");
        if (null == dynamicObject) {
            return deptId;
        }
        String oaBillNo = null;
        if (dynamicObject.getDataEntityType().getProperties().containsKey("oabillnum")) {
            oaBillNo = dynamicObject.getString("oabillnum");
        }

        Map<String, Object> params = (Map<String, Object>) map.get("params");
        if (null == params) {
            return deptId;
        }

        // First source: the bill that params.billMapping holds for the oabillnum value, when that
        // bill has the billfield property. A DynamicObject value yields its id, and any other
        // value is returned raw, null included.
        if (null != params.get("billMapping") && !org.apache.commons.lang3.StringUtils.isBlank(oaBillNo) &&
                null != ((Map<String, DynamicObject>) params.get("billMapping")).get(oaBillNo) &&
                ((Map<String, DynamicObject>) params.get("billMapping")).get(oaBillNo).containsProperty(billfield)) {
            Map<String, DynamicObject> billMapping = (Map<String, DynamicObject>) params.get("billMapping");
            DynamicObject bill = billMapping.get(oaBillNo);
            if (bill.get(billfield) instanceof DynamicObject) {
                return bill.getDynamicObject(billfield).getLong("id");
            } else {
                return bill.get(billfield);
            }
        }
        // Second source: the sourcebookedid user. The record must expose that property with a
        // non-null primary key, otherwise 0 is returned.
        if (!dynamicObject.getDataEntityType().getProperties().containsKey("sourcebookedid")) {
            return deptId;
        }

        if (null == dynamicObject.get("sourcebookedid")) {
            return deptId;
        }
        Long bookedId = ErCommonUtils.getPk(dynamicObject.get("sourcebookedid"));

        if (null == bookedId) {
            return deptId;
        }

        UserPlugin userPlugin = UserPlugin.getInstance();
        DynamicObject user = userPlugin.getUserById(bookedId.toString(), params);
        if (null == user) {
            return deptId;
        }
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        if (null == userEntrys) {
            return deptId;
        }
        // Scans the user's entries, and each non-part-time entry with a department overwrites
        // deptId, so the last such entry wins. Departments 10, 20 (part-time) and 30 give 30; if
        // none qualify, deptId stays 0.
        for (DynamicObject userEntry : userEntrys) {
            DynamicObject dept = userEntry.getDynamicObject("dpt");
            boolean isPartjob = userEntry.getBoolean("ispartjob");
            if (!isPartjob && null != dept) {
                deptId = dept.getLong("id");
            }
        }
        // billfield "org" asks for the department itself. Any other field gets the company
        // resolved from the department by OrgPlugin.getCompanyByDeptId, which is also called when
        // deptId is still 0.
        if ("org".equals(billfield)) {
            return deptId;
        }
        return OrgPlugin.getCompanyByDeptId(deptId, tripSyncLogParam.getTraceid());
    }



    public Object getReqCostcenter(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        Long deptId = 0l;
        // Same jsonvalue short-circuit as getReqCompanyId. billfield is read here, but the cost
        // centre always comes from std_costcenter.
        if (null != map.get("jsonvalue") && !map.get("jsonvalue").toString().trim().isEmpty() && Long.parseLong(map.get("jsonvalue").toString()) != 0l) {
            return map.get("jsonvalue");
        }
        String billfield = (String) map.getOrDefault("billfield", "");

        if (null == map.get("params")) {
            return deptId;
        }
        DynamicObject dynamicObject = (DynamicObject) map.get("dynamicObject");
        if (null == dynamicObject) {
            return deptId;
        }

        String oaBillNo = null;
        if (dynamicObject.getDataEntityType().getProperties().containsKey("oabillnum")) {
            oaBillNo = dynamicObject.getString("oabillnum");
        }

        Map<String, Object> params = (Map<String, Object>) map.get("params");
        if (null == params) {
            return deptId;
        }

        // Only the bill mapped by oabillnum is consulted. A missing number, mapping, bill,
        // property or value each returns 0.
        if (null == oaBillNo || oaBillNo.trim().isEmpty()) {
            return deptId;
        }
        if (null == params.get("billMapping")) {
            return deptId;
        }
        Map<String, DynamicObject> billMapping = (Map<String, DynamicObject>) params.get("billMapping");
        DynamicObject bill = billMapping.get(oaBillNo);


        if (null == bill) {
            return deptId;
        }
        if (!bill.getDataEntityType().getProperties().containsKey("std_costcenter")) {
            return deptId;
        }
        if (null == bill.get("std_costcenter")) {
            return deptId;
        }


        // ErCommonUtils.getPk extracts the primary key from the std_costcenter value.
        return ErCommonUtils.getPk(bill.get("std_costcenter"));

    }


    public Object getEmployeeID(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Set<String> numbers = new HashSet<>(64);

        // applier and creator must both be set, as their numbers are read directly. Travelers
        // across all trip entries follow, with a null collection skipped.
        DynamicObject applierDynamic = req.getDynamicObject("applier");
        DynamicObject creatorDynamic = req.getDynamicObject("creator");
        numbers.add(applierDynamic.getString("number"));
        numbers.add(creatorDynamic.getString("number"));

        DynamicObjectCollection tripentry = req.getDynamicObjectCollection("tripentry");
        if (null != tripentry) {
            for (DynamicObject trip : tripentry) {
                DynamicObjectCollection travelers = trip.getDynamicObjectCollection("travelers");
                if (null != travelers) {
                    for (DynamicObject traveler : travelers) {
                        numbers.add(traveler.getDynamicObject("fbasedataid").getString("number"));
                    }
                }
            }
        }
        // The set is joined with commas, with no blank filter, unlike getEmployeeIDByBill.
        return StringUtils.join(numbers.toArray(), ",");
    }


    public Object getTrainSkipFields(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            // Returns the Integer computed by getTripSetting. Without a control object the string
            // "1792" is returned, the same figure stored when all train settings are empty.
            return tripControlSettingMap.get("trainSkipFields");
        }

        return "1792";
    }


    public Object getTrainTripType(Map<String, Object> map, TripSyncLogParam tripSyncLogParam) {
        DynamicObject req = (DynamicObject) map.get("bill");
        if (null == req) {
            return null;
        }
        Map<String, Object> tripControlSettingMap =
                (Map<String, Object>) ActionLocalCache.get().get(REQ_BILL_DYNAMIC_OBJECT_CRL, req.getString("billno"), () -> getTripSetting(map, tripSyncLogParam));
        if (null != tripControlSettingMap && null != tripControlSettingMap.get("tripCtrlObject") && tripControlSettingMap.get("tripCtrlObject") instanceof DynamicObject) {
            DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
            String tripType = tripCtrlObject.getString("trainroundtripctrl");
            // An empty or null trainroundtripctrl is replaced by "2", the same default used when
            // no control object exists.
            return StringUtils.isEmpty(tripType) ? "2" : tripType;
        } else {
            return "2";
        }

    }

}
