// Stand-in for the host platform: reads records of a type back from their JSON text (an array or one object).
package kd.bos.servicehelper.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Host;

public class DynamicObjectSerializeUtil {
    public static Object[] deserialize(String json, DynamicObjectType type) {
        Object parsed = JSON.parse(json);
        JSONArray items = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
        if (!(parsed instanceof JSONArray)) {
            items.add(parsed);
        }
        Object[] out = new Object[items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Host.fromJson(type, (Map<String, Object>) items.get(i));
        }
        return out;
    }
}
