package kd.fi.er.business.trip.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.exception.TripSyncLogParam;

/**
 * Shared helpers of the trip integration: supplier date texts, bill values by field path, and the
 * trip records and settings.
 * <ul>
 * <li>{@code er_trip_server}: a supplier's service info, one record per supplier ({@code number} =
 * the supplier's name, e.g. DIDI); text fields {@code orationid} (corporation id), {@code appkey},
 * {@code appsecret}, {@code reservedfield1} (sign key).</li>
 * <li>{@code er_trip_fieldmap}: a field-mapping config; {@code number}, {@code server} (→ er_trip_server).</li>
 * <li>{@code er_trip_ctrlsetting}: an org's trip control settings for a supplier; {@code org}
 * (→ bos_org), {@code server} (→ er_trip_server) and the control fields (domairroundtripctrl,
 * domairdiscountctrl, ..., maxstarclass, mixstarclass, dayroomcount).</li>
 * <li>Supplier addresses: the system property {@code er.trip.<server number in lower case>.url}
 * (e.g. er.trip.chailvyihao.url), the base address of that supplier's interfaces.</li>
 * </ul>
 */
public class TripCommonUtil {
    private static final Log logger = LogFactory.getLog(TripCommonUtil.class);
    private static final String SERVER = "er_trip_server";
    private static final String FIELDMAP = "er_trip_fieldmap";
    private static final String CTRL_SETTING = "er_trip_ctrlsetting";
    private static final String[] SERVER_INFO = {"number", "name", "orationid", "appkey", "appsecret", "reservedfield1"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)");
    private static final Map<String, String> TRAVEL_NO_ONE_PATHS = Map.of(
            "loginUrlKey", "/login",
            "batchConfirmCheckingBillUrlKey", "/bill/batchConfirm");

    /** The date of a text in the pattern (text after the pattern ignored); null when empty or not a date. */
    public static Date strToDate(String text, String pattern) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text.trim());
        } catch (ParseException e) {
            logger.info("商旅集成,日期{}不是格式{}", text, pattern);
            return null;
        }
    }

    /** A supplier date text: "/Date(millis+zone)/", or yyyy-MM-dd with optional time and milliseconds. */
    public static Date convertToDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Matcher m = JSON_DATE.matcher(text);
        if (m.find()) {
            return new Date(Long.parseLong(m.group(1)));
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(text.trim());
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        logger.info("商旅集成,无法识别的日期{}", text);
        return null;
    }

    public static String date2TimeStamp(Date date, String format) {
        return date == null ? null : new SimpleDateFormat(format).format(date);
    }

    /**
     * The value a field path reaches on a bill: a header path ("creator.number") gives the plain
     * value; a path through an entry ("tripentry.to.id") gives an Object[] with each row's value.
     * An empty path, or one naming no field, gives null.
     */
    public static Object getDValueByfield(DynamicObject obj, String path) {
        if (obj == null || path == null || path.isEmpty()) {
            return null;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        if (!obj.containsProperty(head)) {
            return null;
        }
        Object value = obj.get(head);
        if (value instanceof DynamicObjectCollection && dot > 0) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            Object[] out = new Object[rows.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = getDValueByfield(rows.get(i), path.substring(dot + 1));
            }
            return out;
        }
        return dot < 0 ? value : value instanceof DynamicObject ? getDValueByfield((DynamicObject) value, path.substring(dot + 1)) : obj.get(path);
    }

    /**
     * The field-mapping config of a mapping call: {@code params.fieldmap}, given as the record or
     * as its number (then read from er_trip_fieldmap); null when there is none.
     */
    public static DynamicObject getFieldmap(Map<String, Object> jsonMap, TripSyncLogParam tripSyncLogParam) {
        Object params = jsonMap.get("params");
        Object fieldmap = params instanceof Map ? ((Map<?, ?>) params).get("fieldmap") : null;
        if (fieldmap instanceof DynamicObject) {
            return (DynamicObject) fieldmap;
        }
        if (fieldmap == null || fieldmap.toString().trim().isEmpty()) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingleFromCache(FIELDMAP, new QFilter[]{new QFilter("number", "=", fieldmap.toString().trim())});
    }

    /**
     * Runs one interface scheme of a supplier: posts {"input", "params", "data"} to
     * {@code <supplier address>/scheme/<scheme>} and gives the parsed reply (the scheme answers a
     * list of {"success", "data", "message"}), or the failure text when the call fails.
     *
     * @param data   a record whose values the scheme gets as "data"; null sends none
     * @param scheme the scheme's number; null runs "query", the look-up by the input condition
     */
    public static Object invoke(String serverNumber, DynamicObject data, String scheme, String input, Map<String, Object> params) {
        JSONObject body = new JSONObject(true);
        body.put("input", input);
        body.put("params", params);
        body.put("data", data == null ? null : JSON.parse(SerializationUtils.toJsonString(data)));
        String url = supplierUrl(serverNumber) + "/scheme/" + (scheme == null ? "query" : scheme);
        try {
            return JSON.parse(HttpServiceHelper.PostData(url, body.toJSONString()));
        } catch (RuntimeException e) {
            logger.info("商旅集成,{}方案调用失败:{}", serverNumber, e.getMessage());
            return e.getMessage();
        }
    }

    /** The org's control settings for the supplier (er_trip_ctrlsetting), or null. */
    public static DynamicObject getTripControlSettings(Long orgId, String serverNumber) {
        return BusinessDataServiceHelper.loadSingleFromCache(CTRL_SETTING, new QFilter[]{
                new QFilter("org.id", "=", orgId), new QFilter("server.number", "=", serverNumber)});
    }

    /** The supplier's interface address for a key ("loginUrlKey", "batchConfirmCheckingBillUrlKey"). */
    public static String getTravelNoOneApiUrl(String key) {
        String path = TRAVEL_NO_ONE_PATHS.get(key);
        if (path == null) {
            throw new KDBizException("商旅集成,差旅壹号没有接口" + key);
        }
        return supplierUrl(Supplier.CHAILVYIHAO.name()) + path;
    }

    /** The supplier's service info from er_trip_server by its name; empty when not configured. */
    public static Map<String, String> getTripServiceInfo(String supplierName) {
        Map<String, String> info = new LinkedHashMap<>();
        DynamicObject server = BusinessDataServiceHelper.loadSingleFromCache(SERVER, new QFilter[]{new QFilter("number", "=", supplierName)});
        if (server != null) {
            for (String key : SERVER_INFO) {
                info.put(key, server.getString(key));
            }
        }
        return info;
    }

    /** The base address of a supplier's interfaces, from the setting er.trip.<server>.url. */
    public static String supplierUrl(String serverNumber) {
        String key = "er.trip." + String.valueOf(serverNumber).toLowerCase() + ".url";
        String url = System.getProperty(key);
        if (url == null || url.trim().isEmpty()) {
            throw new KDBizException("商旅集成,未设置供应商地址" + key);
        }
        return url.trim();
    }
}
