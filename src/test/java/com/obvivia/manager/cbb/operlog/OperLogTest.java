/*
 * Writes logs through OperLogUtils and checks the JSON bodies that the TestHttpsServer stub in IR
 * receives. Operation logs, system logs and the OptLogResult overload each post to their own
 * endpoint. Every route first gets a 200 reply; a write returns 0 on success and -1 once the stub
 * answers 500.
 */
package com.obvivia.manager.cbb.operlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.TestRequest;
import com.obvivia.manager.cbb.commonutil.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * NCE mode: logs are posted to the IR.
 */
class OperLogTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    @Test
    void postsOperationAndSystemLogs() {
        // on returns the server, so several routes are registered in one chain.
        IR.on("POST", "/rest/plat/audit/v1/logs", 200, "").on("POST", "/rest/plat/audit/v1/systemlogs", 200, "")
            .on("POST", "/rest/plat/sysmgr/v1/main/log", 200, "");
        assertEquals(0, OperLogUtils.writeOperLog("add user", "added bob", AuditResult.SUCCESSFUL,
            TestRequest.of("x-real-client-addr", "127.0.0.9", "x-user-name", "admin"), "ui", "bob"));
        JSONObject oper = last("/rest/plat/audit/v1/logs");
        assertEquals("add user", oper.getString("operation"));
        assertEquals("SUCCESSFUL", oper.getString("result"));
        assertEquals("added bob", oper.getString("detail"));
        // The operation log is expected to carry level 1.
        assertEquals(1, oper.getInt("level"));
        assertEquals("ui", oper.getString("source"));
        assertEquals("127.0.0.9", oper.getString("terminal"));
        assertEquals("admin", oper.getString("userId"));
        assertEquals("bob", oper.getString("targetObj"));

        assertEquals(0, OperLogUtils.writeSystemLog("purge", "old rows", AuditResult.FAILURE, "job"));
        JSONObject system = last("/rest/plat/audit/v1/systemlogs");
        assertEquals("FAILURE", system.getString("result"));
        // System logs have no terminal field at all, not even an empty one.
        assertEquals(false, system.containsKey("terminal"));

        // The overload taking OptLogResult plus a user and an IP posts to the sysmgr log path and
        // keeps the result name unchanged.
        assertEquals(0, OperLogUtils.writeOperLog("restart", "db1", OptLogResult.PARTSUCCESS, "carol", "127.0.0.8"));
        JSONObject log = last("/rest/plat/sysmgr/v1/main/log");
        assertEquals("PARTSUCCESS", log.getString("opResult"));
        assertEquals("127.0.0.8", log.getString("realClientIP"));

        // Registering the route again with a 500 reply makes the next write return -1.
        IR.on("POST", "/rest/plat/audit/v1/systemlogs", 500, "");
        assertEquals(-1, OperLogUtils.writeSystemLog("purge", "old rows", AuditResult.FAILURE, "job"));
    }

    private static JSONObject last(String path) {
        List<TestHttpsServer.Call> calls = IR.calls(path);
        // Parses the body of the most recent call to the given path.
        return JSONObject.fromObject(calls.get(calls.size() - 1).body);
    }
}
