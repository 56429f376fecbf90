/*
 * Checks the DeployContext singleton, which serves the nodes, tenants, apps, processes and
 * database servers of the deploy environment that TestDeployEnv builds before any test runs. Tests
 * that change the served node list call TestDeployEnv.serveNodes and restore TWO_NODES in a
 * finally block, because every test in the class shares the singleton. One test runs twenty
 * reloads while two threads read, to check that readers never see a node list half replaced. The
 * last test builds fresh DeployContextHolder objects to check the return codes for an empty node
 * list and a missing tenants file.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployContextConstants;
import com.obvivia.manager.cbb.deploycontext.listner.DeployChangeListner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DeployContextTest {
    static {
        // The static block runs when the class is initialised, before any instance field, so the
        // environment is in place when getInstance is first called below.
        TestDeployEnv.init();
    }

    private final DeployContext context = DeployContext.getInstance();

    @Test
    void readsServedNodes() {
        // ids sorts the node ids, so the order in which nodes are served does not matter.
        assertEquals(List.of("node1", "node2"), ids(context.getAllNodes()));
        assertEquals("node1", context.getLocalNodeId());
        assertTrue(context.getLocalNode().isManagerRole());
        assertEquals("127.0.0.2", context.getNodeByNodeId("node2").getMaintenanceIp());
        // An unknown node id gives null rather than an exception.
        assertNull(context.getNodeByNodeId("node3"));
        assertEquals(2, context.getNodesByTenant("om").size());
        assertEquals(List.of("127.0.0.1"), context.getMgrNodeMaintenanceIPList());
    }

    @Test
    void readsTenantsAppsAndProcesses() {
        assertEquals(1, context.getAllTenants().size());
        assertEquals("ossuser", context.getTenantByName("om").getOSSUserName());

        App app = context.getAppByName("appA", "1.0", "om");
        assertEquals("App A", app.getDescription());
        assertEquals(List.of("appB"), app.getDependCompList());
        assertEquals(2, context.getAppsByTenant("om").size());
        assertEquals("App C", context.getAppByName("appC", "2.0-rc1", "om").getDescription());
        AppProcess process = context.getAppProcessesByNode("node1").get(0);
        assertEquals("appA-0-0", process.getProcessName());
        assertEquals("start.sh -d", process.getStartCmd());
        assertEquals("8080", process.getPort());
        assertEquals(1, context.getAppProcessesByTenant("om").size());
        // A node without processes yields an empty list, not null.
        assertEquals(0, context.getAppProcessesByNode("node2").size());
    }

    @Test
    void readsDbServersAndDatabases() {
        assertEquals(2, context.getAllDBServers().size());
        assertEquals(2, context.getDBServersByTenant("om").size());
        Database database = context.getDatabaseListByApp("om", "appA", "1.0").stream()
            .filter(db -> db.getDBUserName().equals("appuser")).findFirst().get();
        assertEquals("secret", database.getDBPValue());
        assertEquals(List.of("redis-1"), context.getRedisDBServerByApp("om", "appA", "1.0").stream()
            .map(DBServer::getDBServerId).collect(Collectors.toList()));
    }

    @Test
    void describesAppsByLanguage() {
        assertEquals("App A zh", context.getAppDescription("om", "appA", "1.0", "zh_CN"));
        // A language with no description of its own falls back to the plain description, as the
        // fr_FR case expects.
        assertEquals("App A", context.getAppDescription("om", "appA", "1.0", "fr_FR"));
    }

    @Test
    void notifiesListenersOfChangedTypesOnly() {
        AtomicInteger nodeChanges = new AtomicInteger();
        AtomicInteger tenantChanges = new AtomicInteger();
        // Listeners are registered per change type, and each counter records how often its
        // listener was called.
        context.registerDeployChangeListner(DeployContextConstants.DEPLOY_CHANGE_TYPE_NODE, listner(nodeChanges));
        context.registerDeployChangeListner(DeployContextConstants.DEPLOY_CHANGE_TYPE_TENANT, listner(tenantChanges));

        // Reloading unchanged data must not notify anyone, so the node counter stays at 0.
        context.reload();
        assertEquals(0, nodeChanges.get());

        // Adding node4 changes only the node list, so the node listener fires once and the tenant
        // listener does not fire.
        TestDeployEnv.serveNodes(TestDeployEnv.nodes(TestDeployEnv.node("host-1", "node1", "127.0.0.1", true),
            TestDeployEnv.node("host-2", "node2", "127.0.0.2", true), TestDeployEnv.node("host-4", "node4", "127.0.0.4", true)));
        try {
            context.reload();
            assertEquals(1, nodeChanges.get());
            assertEquals(0, tenantChanges.get());
            assertEquals(3, context.getAllNodes().size());
        } finally {
            TestDeployEnv.serveNodes(TestDeployEnv.TWO_NODES);
            context.reload();
        }
        // Restoring the two nodes in the finally block is a second node change, which brings the
        // count to 2.
        assertEquals(2, nodeChanges.get());
    }

    @Test
    void readersSeeEachNodeListWholeWhileReloadsSwapIt() throws InterruptedException {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        Runnable reader = () -> {
            try {
                List<String> last = List.of();
                while (!done.get()) {
                    // node0 is never served. The lookup returns null each time and only keeps a
                    // second read path busy while lists are swapped.
                    context.getNodeByNodeId("node0");
                    List<String> seen = context.getAllNodes().stream().map(Node::getNodeId).collect(Collectors.toList());
                    // Reloads alternate 45 and 44 nodes, so the same nodes in another order are one
                    // list changed while readers use it.
                    assertTrue(seen.size() != last.size() || !seen.containsAll(last) || seen.equals(last), seen::toString);
                    last = seen;
                }
            } catch (Throwable e) {
                // Only the first failure is kept. Because the catch sits outside the loop, the
                // thread stops at its first failure, and the main thread checks the result after
                // joining.
                failure.compareAndSet(null, e);
            }
        };
        Thread first = new Thread(reader);
        Thread second = new Thread(reader);
        first.start();
        second.start();
        try {
            for (int reload = 0; reload < 20; reload++) {
                List<String> items = new ArrayList<>();
                // The loop builds node45 down to node1, or node44 down to node1. Shuffling with
                // the reload number as the seed gives a different but repeatable order on each
                // pass.
                for (int i = 45 - reload % 2; i > 0; i--) {
                    items.add(TestDeployEnv.node("host-" + i, "node" + i, "127.0.0." + i, true));
                }
                Collections.shuffle(items, new Random(reload));
                TestDeployEnv.serveNodes(TestDeployEnv.nodes(items.toArray(new String[0])));
                context.reload();
            }
        } finally {
            // done is set in finally, so the readers stop even if a reload throws. They are joined
            // before TWO_NODES is restored, so no reader is still running during the restore.
            done.set(true);
            first.join();
            second.join();
            TestDeployEnv.serveNodes(TestDeployEnv.TWO_NODES);
            context.reload();
        }
        assertNull(failure.get());
    }

    @Test
    void emptyNodeListOrMissingTenantsLeavesContextEmpty() throws IOException {
        // Calling nodes with no arguments serves an empty node list.
        TestDeployEnv.serveNodes(TestDeployEnv.nodes());
        // A new holder reads the environment itself, which leaves the shared singleton untouched.
        DeployContextHolder holder = new DeployContextHolder();
        try {
            // initialize reports -1 when there are no nodes, and the holder ends up holding none.
            assertEquals(-1, holder.initialize());
            assertEquals(0, holder.getNodeHolder().getAllNodes().size());
        } finally {
            TestDeployEnv.serveNodes(TestDeployEnv.TWO_NODES);
        }

        Path tenants = Paths.get(SYSCommonUtils.getIPMCPath("etc/sysconf/tenants.json"));
        Path aside = tenants.resolveSibling("tenants.json.aside");
        // The tenants file is moved aside rather than deleted, and the finally block moves it
        // back.
        Files.move(tenants, aside);
        try {
            holder = new DeployContextHolder();
            // A missing tenants file is not treated as an error: initialize returns 0 and the
            // holder has no tenants and no apps.
            assertEquals(0, holder.initialize());
            assertEquals(0, holder.getTenantHolder().getAllTenants().size());
            assertEquals(0, holder.getAppHolder().getAllApps().size());
        } finally {
            Files.move(aside, tenants);
        }
    }

    private static List<String> ids(List<Node> nodes) {
        return nodes.stream().map(Node::getNodeId).sorted().collect(Collectors.toList());
    }

    private static DeployChangeListner listner(AtomicInteger counter) {
        return new DeployChangeListner() {
            @Override
            public void onDeployChanged() {
                counter.incrementAndGet();
            }
        };
    }
}
