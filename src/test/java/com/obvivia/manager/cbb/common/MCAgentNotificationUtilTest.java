package com.obvivia.manager.cbb.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.TestHttpsServer;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * node1 of TestDeployEnv has maintenance IP 127.0.0.1; its agent listens on 32040.
 */
class MCAgentNotificationUtilTest {
    static {
        // Static initializers run in source order, so the deploy environment is set up before the
        // AGENT field starts its server.
        TestDeployEnv.init();
    }

    private static final TestHttpsServer AGENT = TestHttpsServer.start("127.0.0.1", 32040);

    private static final String MCAGENT = "/rest/plat/sysmgr/v1/mcagent";

    @AfterAll
    static void stop() {
        AGENT.stop();
    }

    @Test
    void notifiesAgentsAndRetriesFailures() throws InterruptedException {
        // Only baseagent/run answers 500, so its retries can be counted apart from the other three
        // notifications.
        AGENT.on("POST", MCAGENT + "/actions/state", 200, "").on("POST", MCAGENT + "/conf/state", 200, "")
            .on("POST", MCAGENT + "/baseagent/run", 500, "").on("PUT", MCAGENT + "/repo/conf", 200, "");
        MCAgentNotificationUtil util = MCAgentNotificationUtil.getInstance();
        util.startExecuteJob(List.of("node1"));
        util.syncConfFile(List.of("node1"), Map.of("file", "a.conf"));
        util.triggerUpgrade(List.of("node1"));
        util.buildConfSha(List.of("node1"), Map.of("sha", "abc"));

        waitFor(MCAGENT + "/repo/conf", 1);
        waitFor(MCAGENT + "/baseagent/run", 3);
        // The extra half second gives a fourth retry time to arrive, so the exact count of 3 shows
        // there are no more than three attempts.
        Thread.sleep(500);
        assertEquals(1, AGENT.calls(MCAGENT + "/actions/state").size());
        assertEquals("{\"file\":\"a.conf\"}", AGENT.calls(MCAGENT + "/conf/state").get(0).body);
        assertEquals("{\"sha\":\"abc\"}", AGENT.calls(MCAGENT + "/repo/conf").get(0).body);
        assertEquals(3, AGENT.calls(MCAGENT + "/baseagent/run").size());
    }

    /**
     * Polls every 100 ms, up to 100 times (about 10 s). On timeout it returns quietly and leaves
     * the later assertEquals to report the shortfall.
     */
    private static void waitFor(String path, int calls) throws InterruptedException {
        for (int i = 0; i < 100 && AGENT.calls(path).size() < calls; i++) {
            Thread.sleep(100);
        }
    }
}
