// Stand-in for the host platform: which base-data records an org may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /**
     * Rule of this stand-in: an org may use the records it created itself (createorg = org)
     * and the shared ones (ctrlstrategy "5", shared by all orgs).
     */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg", "=", orgId).or(new QFilter("ctrlstrategy", "=", "5"));
    }
}
