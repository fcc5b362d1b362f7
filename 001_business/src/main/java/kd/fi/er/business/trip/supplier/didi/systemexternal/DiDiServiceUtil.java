/*
 * Gets and caches a DiDi access token and signs DiDi requests. getCacheToken reads the DIDI
 * service info, builds a client-credentials request, signs it with genSign and posts it. The
 * token, the address it came from and its expiry sit in static fields shared by all callers, and
 * the method is synchronized, so one thread at a time reads or refreshes them.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

/** Calls to DiDi: the access token (kept until it expires) and the request signature. */
public class DiDiServiceUtil {
    private static final Log logger = LogFactory.getLog(DiDiServiceUtil.class);
    /**
     * The cached token is reused only while tokenUrl equals the current token address and now is
     * before expires.
     */
    private static String token;
    private static String tokenUrl;
    private static Date expires;

    /**
     * The access token, asked for with the DIDI service info (appkey as client_id, appsecret,
     * reservedfield1 as sign key) and kept until it expires; null when it cannot be had.
     */
    public static synchronized String getCacheToken(Date now) {
        try {
            String url = ExternalConstants.DIDIURLMAP.get("tokenKey");
            // If the token address in DIDIURLMAP changes, a new token is requested even when the
            // old one is still valid.
            if (token != null && url.equals(tokenUrl) && now.before(expires)) {
                return token;
            }
            Map<String, String> info = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
            // An unconfigured supplier gives an empty map, so nothing is posted.
            if (info.isEmpty()) {
                logger.info("商旅集成,滴滴服务信息未配置");
                return null;
            }
            JSONObject request = new JSONObject();
            request.put("client_id", info.get("appkey"));
            request.put("client_secret", info.get("appsecret"));
            request.put("grant_type", "client_credentials");
            // The timestamp is in whole seconds: 12345 ms gives "12".
            request.put("timestamp", String.valueOf(now.getTime() / 1000L));
            // sign is put last, so genSign sees only the four fields above.
            request.put("sign", genSign(request, info.get("reservedfield1")));
            JSONObject reply = JSON.parseObject(HttpServiceHelper.PostData(url, request.toJSONString()));
            if (reply == null || reply.getString("access_token") == null) {
                logger.info("商旅集成,滴滴token获取失败:{}", reply);
                return null;
            }
            token = reply.getString("access_token");
            tokenUrl = url;
            // expires_in counts seconds, so 7200 sets the expiry 7,200,000 ms after now. A missing
            // expires_in reads as 0, so the next call asks again.
            expires = new Date(now.getTime() + reply.getLongValue("expires_in") * 1000L);
            return token;
        } catch (RuntimeException e) {
            logger.info("商旅集成,滴滴token获取失败:{}", e.getMessage());
            return null;
        }
    }

    /** MD5 (lower-case hex) of "k1=v1&k2=v2..." over every field plus sign_key, keys in order. */
    public static String genSign(JSONObject params, String signKey) {
        // The TreeMap sorts keys in String order, so b=2 and a=1 with sign key k sign
        // "a=1&b=2&sign_key=k".
        Map<String, Object> sorted = new TreeMap<>(params);
        sorted.put("sign_key", signKey);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            // A null value adds an empty text, giving "key=".
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
