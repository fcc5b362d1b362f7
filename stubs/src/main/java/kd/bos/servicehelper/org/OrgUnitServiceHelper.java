// Stand-in for the host platform: org structure service over the bos_org records.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;

public class OrgUnitServiceHelper {
    /**
     * The company an org belongs to: the org itself when it is a company (iscompany), else the
     * nearest company up its parent chain. Keys id, number, name; null when there is none.
     */
    public static Map<String, Object> getCompanyfromOrg(Long orgId) {
        DynamicObject org = Host.find("bos_org", orgId);
        while (org != null && !org.getBoolean("iscompany")) {
            org = org.getDynamicObject("parent");
        }
        if (org == null) {
            return null;
        }
        Map<String, Object> company = new HashMap<>();
        company.put("id", org.getPkValue());
        company.put("number", org.getString("number"));
        company.put("name", org.getString("name"));
        return company;
    }
}
