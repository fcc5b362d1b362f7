package kd.fi.er.example.jobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.CTripCarCheckingDetailConvert;
import kd.fi.er.example.Job;

/**
 * {@code CTripCarCheckingDetailConvert.convert(detail)} for each Ctrip settlement detail of
 * {@code settlements}: the checking-bill detail models (the switch ttrip_period_value is a record
 * of er_trip_syncconfig).
 */
public class J16 implements Job {
    @Override
    public Object run(JSONObject input) {
        List<Object> out = new ArrayList<>();
        for (Object detail : input.getJSONArray("settlements")) {
            JSONObject base = ((JSONObject) detail).getJSONObject("SettlementBaseInfo");
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("batchNo", base.getString("BatchNo"));
            one.put("productType", base.get("ProductType"));
            one.put("models", J15.fields(CTripCarCheckingDetailConvert.convert((JSONObject) detail)));
            out.add(one);
        }
        return out;
    }
}
