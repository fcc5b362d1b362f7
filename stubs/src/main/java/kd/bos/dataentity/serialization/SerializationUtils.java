// Stand-in for the host platform: JSON serialization (records become maps of their values).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {
    private static final ValueFilter RECORDS = (obj, name, value) -> value instanceof DynamicObject ? ((DynamicObject) value).toMap() : value;

    public static String toJsonString(Object obj) {
        Object root = obj instanceof DynamicObject ? ((DynamicObject) obj).toMap() : obj;
        return JSON.toJSONString(root, RECORDS, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect);
    }
}
