// Replacement of the shared-service task service (ssc task ITaskService.getCreditInfoByUserId): answers the user's credit archive from the store.
package stubs.outside;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Host;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class TaskService {
    /** Registers getCreditInfoByUserId with the host; it takes one map with "userid". */
    public static void register() {
        Host.registerService("task", "ITaskService", "getCreditInfoByUserId", args -> creditInfo((Map<String, Object>) args[0]));
    }

    /** {"creditinfo": the user's task_creditfiles record serialized, or "" when the user has none}. */
    private static String creditInfo(Map<String, Object> param) {
        Object userId = param.get("userid");
        List<DynamicObject> archives = userId == null || userId.toString().trim().isEmpty() ? List.of()
                : Query.match("task_creditfiles", new QFilter[]{new QFilter("user.id", "=", userId.toString().trim())});
        JSONObject answer = new JSONObject();
        answer.put("creditinfo", archives.isEmpty() ? "" : SerializationUtils.toJsonString(archives.get(0)));
        return answer.toJSONString();
    }
}
