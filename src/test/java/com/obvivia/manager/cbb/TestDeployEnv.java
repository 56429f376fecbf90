/*
 * Sets up the shared fake deployment during class initialisation. It starts a local HTTPS server
 * at the host and port from the environment, routes GET /api/v1/nodes to the three-node list, and
 * writes tenant, app definition, environment and container files under the IPMC and tenant paths.
 * init() has an empty body; calling it only forces that initialisation. Static initialisers run in
 * source order, so TWO_NODES and K8S exist before the static block uses them.
 */
package com.obvivia.manager.cbb;

import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;

import java.nio.file.Paths;

/**
 * The deployment the deploy-context tests share: a Kubernetes-style node list served over HTTPS
 * at $KUBERNETES_SERVICE_HOST:$KUBERNETES_SERVICE_PORT (node1 at 127.0.0.1, the local node since
 * HOSTING_SERVER_IP is 127.0.0.1, and node2 at 127.0.0.2), and tenant, app and DB server files of
 * tenant "om".
 */
public final class TestDeployEnv {
    public static final String TWO_NODES = nodes(node("host-1", "node1", "127.0.0.1", true),
        node("host-2", "node2", "127.0.0.2", true), node("host-3", "node3", "127.0.0.3", false));

    /**
     * Both variables are required; a missing port makes Integer.parseInt throw during class
     * initialisation.
     */
    public static final TestHttpsServer K8S = TestHttpsServer.start(System.getenv("KUBERNETES_SERVICE_HOST"),
        Integer.parseInt(System.getenv("KUBERNETES_SERVICE_PORT")));

    static {
        // This must come after K8S, whose field initialiser runs first in source order.
        serveNodes(TWO_NODES);
        ipmc("etc/sysconf/tenants.json", "{\"tenants\":{\"om\":{}}}");
        ipmc("var/tenants/om/tenant.json", "{\"tenants\":{\"om\":{\"productType\":\"dbm\",\"language\":\"en_US\","
            + "\"ossuser\":{\"userName\":\"ossuser\"},\"productVersion\":\"1.0\"}}}");
        // appA depends on appB and has one process type, web, with start and stop commands.
        tenant("etc/pub/appA-1.0/pub/app_define.json", "{\"name\":\"appA\",\"description\":\"App A\",\"dependency\":{\"appB\":{}},"
            + "\"processes\":{\"web\":{\"mode\":\"single\",\"commands\":{\"start\":[\"start.sh\",\"-d\"],\"stop\":[\"stop.sh\"]}}}}");
        tenant("etc/pub/appA-1.0/pub/i18n/zh_CN/app_define.properties", "description=App A zh\n");
        tenant("etc/pub/appC-2.0-rc1/pub/app_define.json", "{\"name\":\"appC\",\"description\":\"App C\"}");
        ipmc("var/envs/Product-appA/appA-1.0/appA-1.0.json", "{\"processes\":{\"appA-0-0\":{\"processType\":\"web\","
            + "\"nodeId\":\"node1\",\"slot\":\"0\",\"local\":{\"port\":\"8080\"}}}}");
        // Two containers: a gauss one on node1 with one appA database, and a redis one on node2
        // whose single database has an empty user.
        ipmc("var/tenants/om/containerlist.json", "{\"gauss-1\":{\"containerType\":\"gauss\",\"port\":5432,\"nodeID\":\"node1\","
            + "\"dbList\":{\"appdb\":{\"dbUser\":\"appuser\",\"dbUserPasswd\":\"secret\",\"appName\":\"appA\"}}},"
            + "\"redis-1\":{\"containerType\":\"redis\",\"port\":6379,\"nodeID\":\"node2\","
            + "\"dbList\":{\"0\":{\"dbUser\":\"\",\"dbUserPasswd\":\"secret\",\"appName\":\"appA\"}}}}");
    }

    private TestDeployEnv() {
    }

    /**
     * Loads the fixture; call before the first use of DeployContext.
     */
    public static void init() {
    }

    /**
     * on() replaces the handler for the same method and path. A test can call this with other JSON
     * to change the node list served from then on.
     */
    public static void serveNodes(String json) {
        K8S.on("GET", "/api/v1/nodes", 200, json);
    }

    public static String nodes(String... items) {
        return "{\"items\":[" + String.join(",", items) + "]}";
    }

    public static String node(String name, String nodeId, String ip, boolean dbLabel) {
        // The dbLabel branch puts its trailing comma before the zone label, so the JSON stays
        // valid with or without it.
        return "{\"metadata\":{\"name\":\"" + name + "\",\"namespace\":\"om\",\"labels\":{"
            + (dbLabel ? "\"om.dbagent\":\"dbagent\"," : "") + "\"kubernetes.io/availablezone\":\"az1\"}},"
            + "\"status\":{\"addresses\":[{\"type\":\"InternalIP\",\"address\":\"" + ip + "\",\"nodeId\":\"" + nodeId + "\"}]}}";
    }

    public static void ipmc(String relativePath, String content) {
        // The write creates any missing parent directories.
        TestHttpsServer.write(Paths.get(SYSCommonUtils.getIPMCPath(relativePath)), content);
    }

    private static void tenant(String relativePath, String content) {
        // Always writes into tenant "om".
        TestHttpsServer.write(Paths.get(SYSCommonUtils.getTenantPath("om", relativePath)), content);
    }
}
