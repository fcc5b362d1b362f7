/*
 * Loads a three-level bos_org chain (3 under 2 under 1, only org 1 accounting and a company), then
 * checks which org the account-org and company look-ups reach from org 3.
 */
package kd.fi.er.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

class CoreBaseBillServiceHelperTest {
    @Test
    void accountingOrgAndCompanyUpTheParentChain() {
        Host.load(JSONObject.parseObject("{\"types\":{\"bos_org\":{\"number\":\"text\",\"name\":\"text\",\"parent\":\"bos_org\",\"isaccounting\":\"boolean\",\"iscompany\":\"boolean\"}},"
                + "\"data\":{\"bos_org\":[{\"id\":1,\"isaccounting\":true,\"iscompany\":true},{\"id\":2,\"parent\":1},{\"id\":3,\"parent\":2}]}}"));
        assertEquals(1L, CoreBaseBillServiceHelper.getAccountOrgId(3L, true));
        // With false the look-up does not climb: org 3, not accounting itself, gives 0, while org
        // 1 still gives itself.
        assertEquals(0L, CoreBaseBillServiceHelper.getAccountOrgId(3L, false));
        assertEquals(1L, CoreBaseBillServiceHelper.getAccountOrgId(1L, false));
        assertEquals(1L, CoreBaseBillServiceHelper.initCompanyByDept(3L));
    }
}
