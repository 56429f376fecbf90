/*
 * Writes operation and system logs through OperLogUtils and reads back the last line of the audit
 * file under AUDIT_PATH as JSON, checking which short field each argument lands in. The token set
 * with setToken supplies the uid field. Once the token is cleared to null, a write returns -1.
 */
package com.obvivia.manager.cbb.operlog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvivia.manager.cbb.TestRequest;
import com.obvivia.manager.cbb.commonutil.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * FST mode: audit records are lines of $AUDIT_PATH/audit.
 */
class OperLogFstTest {
    @Test
    void writesAuditLines() throws IOException {
        OperLogUtils.setToken(Map.of("userId", "u1", "domainId", "d1", "projectId", "p1"));
        assertEquals(0, OperLogUtils.writeOperLog("add new user", "added bob", AuditResult.SUCCESSFUL, "admin",
            "127.0.0.9", "ui", "user bob"));
        JSONObject oper = last();
        // Operation and target names are camel-cased: the words are split on spaces, op keeps its
        // first word lower-case and tobj capitalises every word.
        assertEquals("addNewUser", oper.getString("op"));
        assertEquals("UserBob", oper.getString("tobj"));
        assertEquals("admin", oper.getString("un"));
        assertEquals("127.0.0.9", oper.getString("ter"));
        assertEquals("SUCCESS", oper.getString("res"));
        assertEquals("OPERATION", oper.getString("evnt"));
        assertEquals("dbm", oper.getString("src"));
        assertEquals("u1", oper.getString("uid"));
        assertEquals("added bob", oper.getString("dtl"));
        // Leading and doubled spaces give the same names as before, so empty words are dropped.
        assertEquals(0, OperLogUtils.writeOperLog(" add  new user", "", AuditResult.SUCCESSFUL, "admin", "127.0.0.9", "ui",
            "user  bob"));
        assertEquals("addNewUser", last().getString("op"));
        assertEquals("UserBob", last().getString("tobj"));

        assertEquals(0, OperLogUtils.writeSystemLog("purge", "old rows", AuditResult.PARTIAL_SUCCESS, "job"));
        assertEquals("SYSTEM", last().getString("evnt"));
        // Results are written in short form: SUCCESSFUL becomes SUCCESS, PARTIAL_SUCCESS becomes
        // PART_SUCCESS, and FAILED or FAILURE becomes FAIL.
        assertEquals("PART_SUCCESS", last().getString("res"));

        // In the request overloads, the user name and client address come from the x-user-name and
        // x-real-client-addr headers.
        assertEquals(0, OperLogUtils.writeOperLog("restart", "db1", OptLogResult.FAILED,
            TestRequest.of("x-real-client-addr", "127.0.0.8", "x-user-name", "carol")));
        assertEquals("carol", last().getString("un"));
        assertEquals("FAIL", last().getString("res"));
        assertEquals(0, OperLogUtils.writeOperLog("stop", "db1", AuditResult.FAILURE,
            TestRequest.of("x-real-client-addr", "NULL"), "ui", "db1"));
        // With the client address header set to NULL and no user header, the record is written as
        // a SYSTEM event instead of OPERATION.
        assertEquals("SYSTEM", last().getString("evnt"));

        OperLogUtils.setToken(null);
        assertEquals(-1, OperLogUtils.writeSystemLog("purge", "old rows", AuditResult.SUCCESSFUL, "job"));
    }

    private static JSONObject last() throws IOException {
        // The whole file is read on each call, and only its last line is parsed.
        List<String> lines = Files.readAllLines(Paths.get(System.getenv("AUDIT_PATH"), "audit"));
        return JSONObject.fromObject(lines.get(lines.size() - 1));
    }
}
