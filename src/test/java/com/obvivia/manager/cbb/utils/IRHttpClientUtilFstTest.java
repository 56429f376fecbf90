/*
 * In FST mode, checks that IRHttpClientUtil tries the entry-point addresses in turn and keeps the
 * one that last worked in front. It also checks that audit posts go to port 32018 on this host.
 * Each test stops the servers it started.
 */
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
        TestHttpsServer first = TestHttpsServer.start("127.0.0.1", 32101);
        TestHttpsServer second = TestHttpsServer.ir();
        try {
            // Whatever the pool's order, a success at 127.0.0.1 puts it in front.
            first.on("GET", "/rest/plat/x", 200, "first");
            second.on("GET", "/rest/plat/x", 503, "");
            assertEquals("first", IRHttpClientUtil.get("/rest/plat/x", null));

            // Now the first address fails and the second works.
            first.on("GET", "/rest/plat/x", 503, "");
            second.on("GET", "/rest/plat/x", 200, "second");
            int firstCalls = first.calls("/rest/plat/x").size();
            int secondCalls = second.calls("/rest/plat/x").size();
            assertEquals("second", IRHttpClientUtil.get("/rest/plat/x", null));
            assertEquals(firstCalls + 1, first.calls("/rest/plat/x").size());
            assertEquals("second", IRHttpClientUtil.get("/rest/plat/x", null));
            assertEquals(firstCalls + 1, first.calls("/rest/plat/x").size());
            assertEquals(secondCalls + 2, second.calls("/rest/plat/x").size());
        } finally {
            first.stop();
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
