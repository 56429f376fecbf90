/*
 * Checks how NodeList parses the nodelists.json that is written once before all tests, and checks
 * a node's role update sent to the TestHttpsServer stub held in IR. writeNodeList also writes n2
 * as the local node id, so the two tests read the same node file and the same local identity.
 */
package com.obvivia.manager.cbb.node.group.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.TestHttpsServer;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NodeListTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    @BeforeAll
    static void writeNodeList() {
        TestDeployEnv.ipmc("etc/sysconf/nodelists.json", "{\"nodeList\":{"
            + "\"n1\":{\"type\":\"vm\",\"hostname\":\"h1\",\"role\":[\"MGR\",\"APP\"],\"state\":2,\"IPAddresses\":["
            + "{\"IP\":\"127.0.0.1\",\"usage\":[\"maintenance\",\"access\"],\"iface\":\"eth0\",\"mask\":\"255.0.0.0\"},"
            + "{\"IP\":\"127.0.0.5\",\"usage\":[\"access\"]}]},"
            + "\"n2\":{\"type\":\"vm\",\"hostname\":\"h2\",\"role\":[\"MGR\"],\"IPAddresses\":[]}}}");
        // With n2 as the local node, n1 is the only manager node left once the local node is
        // excluded.
        TestDeployEnv.ipmc("var/agent/mcagentid.conf", "localnodeid=n2\n");
    }

    @Test
    void parsesNodesWithAddresses() {
        assertEquals(2, NodeList.getAllNodes().size());
        Node n1 = NodeList.getNodeByNodeId("n1");
        assertEquals("127.0.0.1", n1.getMaintenanceIp());
        assertEquals("127.0.0.5", n1.getAccessIp());
        assertEquals("eth0", n1.getIpAddresses().get(0).getIface());
        // An address written without a mask reads back as an empty string, not null.
        assertEquals("", n1.getIpAddresses().get(1).getMask());
        assertEquals(List.of("n1"), NodeList.getManagerNodeIdsExceptSelf());
        // The only node in this list has a non-numeric state, and parsing yields no nodes instead
        // of throwing.
        assertEquals(0, NodeList.parseAllNodes("{\"nodeList\":{\"bad\":{\"state\":\"x\"}}}").size());
    }

    @Test
    void updatesRolesOverIr() {
        String url = "/rest/plat/sysmgr/v1/main/resmgr/nodes/n1";
        IR.on("PUT", url, 200, "{\"result\":\"OK\"}");
        Node n1 = NodeList.getNodeByNodeId("n1");
        assertTrue(n1.updateNodeRoles(new String[] {"APP", "DATA"}));
        // The roles are sent as one comma-joined query parameter, and on an OK reply the node's
        // own role list is updated to match.
        assertEquals("roles=APP,DATA", IR.calls(url).get(0).query);
        assertEquals(List.of("APP", "DATA"), n1.getRole());

        // This call returns false without reaching the stub; the final count of two calls covers
        // the first update and the ERROR one.
        assertFalse(n1.updateNodeRoles(new String[] {"MGR"}));
        IR.on("PUT", url, 200, "{\"result\":\"ERROR\"}");
        // A reply whose result is not OK also makes the update return false.
        assertFalse(n1.updateNodeRoles(new String[] {"ACCESS"}));
        assertEquals(2, IR.calls(url).size());
    }
}
