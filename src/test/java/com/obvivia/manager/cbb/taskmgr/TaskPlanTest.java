/*
 * Checks how StageFactory turns the installed action and stage definitions into per-node stages,
 * and how TaskUtils builds a task from TaskArgs and posts it to the fake IR server. The static
 * block runs TestDeployEnv.init before it writes the two db define files under the app path.
 * writeNodeList then writes four nodes, all in tenant om at 127.0.0.1. The tests compare the
 * generated stages, and the JSON body the IR server records, against those files.
 */
package com.obvivia.manager.cbb.taskmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestDeployEnv;
import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.common.Response;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plans from <app path>/etc/install/db_*_define.json. node1 is the active manager of
 * TestDeployEnv, node2 the default standby, node3 an APP node.
 */
class TaskPlanTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private static final String NEW_TASK = "/rest/plat/sysmgr/v1/main/taskmgr/new";

    static {
        TestDeployEnv.init();
        // check reaches every role. backup names no roles but targets ACTIVE and has a 60 second
        // timeout. sync is limited to MGR nodes of type STANDBY, and stopApp to APP nodes.
        install("db_action_define.json", "{\"check\":{\"roles\":[\"ALL\"],\"command\":[\"check.sh\"]},"
            + "\"backup\":{\"command\":[\"backup.sh\"],\"targetType\":\"ACTIVE\",\"timeout\":60},"
            + "\"sync\":{\"roles\":[\"MGR\"],\"command\":[\"sync.sh\"],\"targetType\":\"STANDBY\"},"
            + "\"stopApp\":{\"roles\":[\"APP\"],\"command\":[\"stop.sh\",\"-f\"]}}");
        // The upgrade scene has two stages. The run stage names nosuch, which has no action
        // definition, and sets a successFactor of 2.
        install("db_stage_define.json", "{\"upgrade\":[{\"name\":\"prepare\",\"actions\":[\"check\",\"backup\"]},"
            + "{\"name\":\"run\",\"actions\":[\"stopApp\",\"sync\",\"nosuch\"],\"successFactor\":2}]}");
    }

    @BeforeAll
    static void writeNodeList() {
        // node4 differs from node3 only in its state, 1 instead of 2. createsAndSubmitsTasks
        // expects a task on node4 to be rejected as invalid.
        TestDeployEnv.ipmc("etc/sysconf/nodelists.json", "{\"nodeList\":{"
            + node("node1", "[\"MGR\"]", 2, false) + "," + node("node2", "[\"MGR\"]", 2, true) + ","
            + node("node3", "[\"APP\"]", 2, false) + "," + node("node4", "[\"APP\"]", 1, false) + "}}");
    }

    @Test
    void buildsStagesByRoleAndTargetType() {
        // The last argument matches the db prefix of the installed define files. The resources
        // mirror the node list: node1 is the active MGR, node2 the default-standby MGR and node3
        // an APP node.
        List<Stage> stages = StageFactory.createStage(new ArrayList<>(List.of(resource("node1", NodeRole.MGR, false),
            resource("node2", NodeRole.MGR, true), resource("node3", NodeRole.APP, false))), "upgrade", "db");
        assertEquals(2, stages.size());
        // In prepare, check goes to all three nodes. backup, which targets ACTIVE, reaches only
        // node1, the one MGR that is not the default standby.
        assertEquals(Map.of("node1", "[check, backup]", "node2", "[check]", "node3", "[check]"), actions(stages.get(0)));
        // In run, stopApp lands on node3 and sync on node2 alone. nosuch adds nothing, and node1
        // matches no action, so it gets no entry.
        assertEquals(Map.of("node2", "[sync]", "node3", "[stopApp]"), actions(stages.get(1)));
        assertEquals(2, stages.get(1).getSuccessFactor());
        // node1's second action in prepare is backup, which carries the timeout of 60 from its
        // definition.
        assertEquals(60, stages.get(0).getSubTasks().stream().filter(n -> n.getNodeID().equals("node1"))
            .findFirst().get().getActions().get(1).getTimeout());

        // This call returns a single named stage keyed by node ID. Each NodeAction takes the scene
        // name as its task name.
        Map<String, NodeAction> run = StageFactory.createTasks(List.of(resource("node3", NodeRole.APP, false)), "upgrade", "run");
        assertEquals("upgrade", run.get("node3").getTaskName());
        // An unknown scene yields an empty list, not an error.
        assertEquals(0, StageFactory.createStage(new ArrayList<>(), "nosuch").size());

        NodeResource other = resource("node1", NodeRole.MGR, false);
        other.setMaintainIP("127.0.0.1");
        // The maintain IP is part of equality, so two resources with the same ID and role but
        // different IPs are unequal.
        assertNotEquals(resource("node1", NodeRole.MGR, false), other);
        // TreeSet relies on compareTo, so both resources staying in the set shows that ordering
        // also tells them apart by IP.
        assertEquals(2, new TreeSet<>(List.of(resource("node1", NodeRole.MGR, false), other)).size());
    }

    @Test
    void createsAndSubmitsTasks() {
        IR.on("POST", NEW_TASK, 200, "{\"result\":0,\"masterTaskInstanceID\":\"m1\"}");
        assertEquals(Response.OK_STATUS, TaskUtils.createAndExcuteTask(args("upgrade", "node1", "node2", "node3")).getResult());
        String body = IR.calls(NEW_TASK).get(0).body;
        // taskNameI18n becomes the top-level taskName, while each per-node entry keeps the scene
        // name upgrade.
        assertTrue(body.contains("\"taskName\":\"Upgrade DB\""), body);
        assertTrue(body.contains("{\"nodeID\":\"node2\",\"taskName\":\"upgrade\",\"actions\":[{\"actionName\":\"sync\""), body);
        // The params map is sent as JSON and then Base64-encoded, so {"force":true} appears only
        // in encoded form.
        assertTrue(body.contains("\"params\":\"" + Base64.getEncoder().encodeToString("{\"force\":true}".getBytes()) + "\""), body);

        // An unknown node ID is rejected as an invalid parameter.
        assertEquals(TaskUtils.ERROR_CODE_PARAM_INVALID, TaskUtils.createAndExcuteTask(args("upgrade", "nodeX")).getMessage());
        assertEquals(TaskUtils.ERROR_CODE_PARAM_INVALID, TaskUtils.createAndExcuteTask(args("upgrade", "node4")).getMessage());
        // An unknown scene produces no stages and fails at task creation.
        assertEquals(TaskUtils.ERROR_CODE_CREAT_TASK, TaskUtils.createAndExcuteTask(args("nosuch", "node1")).getMessage());
        IR.on("POST", NEW_TASK, 200, "{\"result\":1}");
        // A reply whose result is not 0 counts as a submit failure even though the HTTP status is
        // 200.
        assertEquals(TaskUtils.ERROR_CODE_SUBMIT_TASK, TaskUtils.createAndExcuteTask(args("upgrade", "node1")).getMessage());
        // Only the first successful call and this result-1 call reached IR, so the three rejected
        // cases fail before any POST.
        assertEquals(2, IR.calls(NEW_TASK).size());
    }

    private static TaskArgs args(String scene, String... nodeIds) {
        TaskArgs args = new TaskArgs();
        args.setTenant("om");
        args.setTaskName(scene);
        args.setNodeIds(List.of(nodeIds));
        args.setParams(Map.of("force", true));
        args.setTaskNameI18n("Upgrade DB");
        return args;
    }

    /**
     * Flattens each node's action names into a string such as "[check, backup]", keyed by node ID.
     */
    private static Map<String, String> actions(Stage stage) {
        Map<String, String> actions = new TreeMap<>();
        for (NodeAction nodeAction : stage.getSubTasks()) {
            List<String> names = new ArrayList<>();
            nodeAction.getActions().forEach(action -> names.add(action.getActionName()));
            actions.put(nodeAction.getNodeID(), names.toString());
        }
        return actions;
    }

    private static NodeResource resource(String nodeId, NodeRole role, boolean defaultStandby) {
        NodeResource resource = new NodeResource();
        resource.setNodeID(nodeId);
        resource.addNodeRole(role);
        resource.setDefaultStandby(defaultStandby);
        return resource;
    }

    private static String node(String nodeId, String roles, int state, boolean defaultStandby) {
        return "\"" + nodeId + "\":{\"type\":\"vm\",\"hostname\":\"h-" + nodeId + "\",\"role\":" + roles + ",\"state\":" + state
            + ",\"assignedToTenancy\":\"om\",\"defaultStandby\":" + defaultStandby
            + ",\"IPAddresses\":[{\"IP\":\"127.0.0.1\",\"usage\":[\"maintenance\"]}]}";
    }

    private static void install(String file, String content) {
        TestHttpsServer.write(Paths.get(SYSCommonUtils.getAppPath("etc/install/" + file)), content);
    }
}
