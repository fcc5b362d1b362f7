/*
 * Logs in to TravelNoOne. getLoginToken posts the CHAILVYIHAO corporation number, app key and
 * secret to the login address built by TripCommonUtil and returns the access token.
 */
package kd.fi.er.business.trip.supplier.travelno1.systemexternal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

/** Calls to TravelNoOne (差旅壹号). */
public class TravelNoOneSync {

    /** Logs in with the CHAILVYIHAO service info (orationid, appkey, appsecret) and gives the access token. */
    public static String getLoginToken() {
        // An unconfigured supplier gives an empty map, so all three request fields are null.
        Map<String, String> info = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
        JSONObject request = new JSONObject();
        request.put("corpNo", info.get("orationid"));
        request.put("appKey", info.get("appkey"));
        request.put("appSecret", info.get("appsecret"));
        JSONObject reply = JSON.parseObject(HttpServiceHelper.PostData(TripCommonUtil.getTravelNoOneApiUrl("loginUrlKey"), request.toJSONString()));
        // Throws KDBizException for no reply, a nonzero errcode or a missing token; with no reply
        // the message ends with an empty text.
        if (reply == null || reply.getIntValue("errcode") != 0 || reply.getString("access_token") == null) {
            throw new KDBizException("商旅集成,差旅壹号登录失败：" + (reply == null ? "" : reply.getString("errmsg")));
        }
        return reply.getString("access_token");
    }
}
