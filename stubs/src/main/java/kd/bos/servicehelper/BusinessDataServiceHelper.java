// Stand-in for the host platform: loads whole records (copies) from the store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /**
     * The fields argument is ignored in this stub, so each record comes back whole as a copy,
     * unlike the platform, which loads only the listed properties.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = Query.match(entity, filters);
        DynamicObject[] out = new DynamicObject[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.get(i).copy();
        }
        return out;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        String sortField = orderBy == null ? "" : "," + orderBy.trim().split("\\s+")[0];
        for (DynamicObject row : Query.select(entity, "id" + sortField, filters, orderBy)) {
            out.computeIfAbsent(row.getPkValue(), id -> Host.find(entity, id).copy());
        }
        return out;
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        List<DynamicObject> found = Query.match(entity, filters);
        return found.isEmpty() ? null : found.get(0).copy();
    }
}
