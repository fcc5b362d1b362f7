// Stand-in for the host platform: deletes records from the store.
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Query;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    /** Deletes the records of the entity matching the filters; returns how many went. */
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = Query.match(entity, filters);
        Host.records(entity).removeAll(found);
        return found.size();
    }
}
