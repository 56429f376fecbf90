package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * FST mode: dbmentrypoint is "127.0.0.1:32101,127.0.0.2:32102", HOSTING_SERVER_IP is 127.0.0.1.
 */
class IRHttpClientUtilFstTest {
    @Test
    void failsOverToTheNextAddressAndKeepsIt() throws OSSException {
        TestHttpsServer failing = TestHttpsServer.start("127.0.0.1", 32101).on("GET", "/rest/plat/x", 503, "");
        TestHttpsServer ir = TestHttpsServer.ir().on("GET", "/rest/plat/x", 200, "ok");
        try {
            assertEquals("ok", IRHttpClientUtil.get("/rest/plat/x", null));
            assertEquals("ok", IRHttpClientUtil.get("/rest/plat/x", null));
            assertEquals(1, failing.calls("/rest/plat/x").size());
            assertEquals(2, ir.calls("/rest/plat/x").size());
        } finally {
            failing.stop();
        }
    }

    @Test
    void sendsAuditToThisHost() throws OSSException {
        TestHttpsServer audit = TestHttpsServer.start("127.0.0.1", 32018).on("POST", "/rest/plat/audit/v1/logs", 200, "");
        try {
            IRHttpClientUtil.post("/rest/plat/audit/v1/logs", Map.of("k", "v"), null);
            assertEquals("{\"k\":\"v\"}", audit.calls("/rest/plat/audit/v1/logs").get(0).body);
        } finally {
            audit.stop();
        }
    }
}
