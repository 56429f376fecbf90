/*
 * Checks how DeploymentInfo finds the active manager and a tenant's apps over the fake IR server.
 * It also checks how DeployAgentProxy calls node1's agent on port 32040, including its single
 * retry after a node-cache reload. Static initializers run in textual order, so TestDeployEnv.init
 * runs before the IR server and agent are created.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.TestHttpsServer.Reply;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * node1 of TestDeployEnv is the local node at 127.0.0.1; its agent listens on 32040.
 */
class DeployAgentProxyTest {
    static {
        TestDeployEnv.init();
    }

    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private static final TestHttpsServer AGENT = TestHttpsServer.start("127.0.0.1", 32040);

    @AfterAll
    static void stop() {
        AGENT.stop();
    }

    @Test
    void findsActiveManagerAndTenantApps() {
        assertEquals("node1", DeploymentInfo.getActiveManagerNode().getNodeId());

        String url = "/rest/plat/sysmgr/v1/main/resmgr/export/appversion";
        IR.on("POST", url, 200, "{\"appA-1.0\":{}}");
        // Any non-empty app version map means the tenant has apps. The request body carries the
        // tenant.
        assertTrue(DeploymentInfo.checkAppByTenant("om"));
        assertTrue(IR.calls(url).get(0).body.contains("\"tenant\":\"om\""));
        IR.on("POST", url, 200, "{}");
        assertFalse(DeploymentInfo.checkAppByTenant("om"));
        IR.on("POST", url, 500, "");
        // Both an empty map and a 500 reply give false, not an exception.
        assertFalse(DeploymentInfo.checkAppByTenant("om"));
    }

    @Test
    void callsNodeAgentAndRetriesAfterNodeCacheReload() throws OSSException {
        AGENT.on("GET", "/agent/get", 200, "got").on("PUT", "/agent/put", call -> new Reply(200, call.body));
        assertEquals("got", DeployAgentProxy.get("node1", "/agent/get", Map.of("k", "v")));
        // The put handler echoes the request, so the map argument reaches the agent as {"a":1}.
        assertEquals("{\"a\":1}", DeployAgentProxy.put("node1", "/agent/put", Map.of("a", 1), null));

        AtomicInteger posts = new AtomicInteger();
        // The first POST is answered 801 and later ones 200. The proxy then posts one reload to IR
        // and retries, which gives 2 agent posts and 1 reload.
        AGENT.on("POST", "/agent/post", call -> new Reply(posts.incrementAndGet() == 1 ? 801 : 200, "posted"));
        String reload = "/rest/plat/sysmgr/v1/main/resmgr/rediscache/nodecache/reload";
        IR.on("POST", reload, 200, "");
        assertEquals("posted", DeployAgentProxy.post("node1", "/agent/post", "{}", null));
        assertEquals(2, posts.get());
        assertEquals(1, IR.calls(reload).size());

        AGENT.on("GET", "/agent/always801", 801, "");
        assertEquals(801, assertThrows(OSSException.class,
            () -> DeployAgentProxy.get("node1", "/agent/always801", null)).getExtraData());
        // An agent that always answers 801 is called exactly twice. The second 801 surfaces as an
        // OSSException whose extra data is the status.
        assertEquals(2, AGENT.calls("/agent/always801").size());
        // A node ID absent from the node list fails with an OSSException.
        assertThrows(OSSException.class, () -> DeployAgentProxy.get("nodeX", "/agent/get", null));
    }
}
