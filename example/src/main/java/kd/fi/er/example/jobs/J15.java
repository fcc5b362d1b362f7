package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripCarOrderConvert;
import kd.fi.er.example.Job;

/** {@code CTripCarOrderConvert.convert(order)} for each Ctrip car order of {@code orders}: the order models. */
public class J15 implements Job {
    @Override
    public Object run(JSONObject input) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Object order : input.getJSONArray("orders")) {
            Map<String, Object> one = new LinkedHashMap<>();
            JSONObject basicInfo = ((JSONObject) order).getJSONObject("BasicInfo");
            one.put("orderId", basicInfo == null ? null : basicInfo.getString("OrderId"));
            one.put("models", fields(CTripCarOrderConvert.convert((JSONObject) order)));
            out.add(one);
        }
        return out;
    }

    /** The models' fields (they have no getters to print), dates as yyyy-MM-dd HH:mm:ss. */
    static Object fields(Object models) {
        return JSON.parse(JSON.toJSONString(models, new SerializeConfig(true), SerializerFeature.WriteDateUseDateFormat));
    }
}
