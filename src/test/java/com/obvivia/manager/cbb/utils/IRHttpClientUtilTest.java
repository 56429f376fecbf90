/*
 * Checks that IRHttpClientUtil posts to the IR address that AppVersionUtil reads from
 * APP_CONF_FILE for this process. It also checks that RoleAdpterManager builds its role maps from
 * IR replies.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.deployment.AppVersionUtil;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.security.RoleAdpterManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * NCE mode: the IR address of $PROCESS_INSTANCE_ID comes from $APP_CONF_FILE.
 */
class IRHttpClientUtilTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    @Test
    void callsTheIrOfThisProcess() throws OSSException {
        IR.on("POST", "/rest/plat/test/echo", call -> new TestHttpsServer.Reply(200, call.body));
        assertEquals("{\"a\":1}", IRHttpClientUtil.post("/rest/plat/test/echo", Map.of("a", 1), null));
        // test-proc-1's local port is read as 8443. A process the file does not name gives an
        // empty string.
        assertEquals("8443", AppVersionUtil.getInstance().getLocalProcessLocalPort("test-proc-1"));
        assertEquals("127.0.0.1:" + IR.port(),
            AppVersionUtil.getInstance().getProcessIRAddress(AppVersionUtil.getLocalProcessInstanceId()).toString());
        assertEquals("", AppVersionUtil.getInstance().getLocalProcessLocalPort("other"));
    }

    @Test
    void readsRolesOverIr() {
        IR.on("GET", "/rest/plat/uam/v1/roles/page/page", 200,
            "{\"data\":[{\"id\":1,\"name\":\"admin\"},{\"id\":7,\"name\":\"ops\"},{\"name\":\"no id\"}]}");
        IR.on("GET", "/rest/plat/uam/v1/roles/rolename/7", 200, "ops");
        // Expected only system and role 7: admin with ID 1, and the entry with no id, do not
        // appear.
        assertEquals(Map.of("system", "system", "7", "ops"), RoleAdpterManager.getAllRoles());
        // Roles are requested with a page size of 100.
        assertTrue(IR.calls("/rest/plat/uam/v1/roles/page/page").get(0).query.contains("pageSize=100"));
        // The repeated 7 appears once. 8 has no rolename reply set up here and is expected to map
        // to its own ID.
        assertEquals(Map.of("7", "ops", "8", "8"), RoleAdpterManager.getRoleNameIdMap(List.of("7", "8", "7")));
    }
}
