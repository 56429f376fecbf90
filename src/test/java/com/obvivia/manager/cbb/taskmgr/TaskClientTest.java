/*
 * Checks TaskClient as a bean built by a Spring context that scans the taskmgr package, with its
 * HTTP calls answered by the TestHttpsServer stub in IR. A separate test parses a job progress
 * reply with StageUtils. Both tests use the same PROGRESS text: the client must return it
 * unchanged, and the parser must read its counts and task list from it.
 */
package com.obvivia.manager.cbb.taskmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.common.StageUtils;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.task.Task;
import com.obvivia.manager.cbb.task.TaskMasterProgressStruct;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class TaskClientTest {
    private static final TestHttpsServer IR = TestHttpsServer.ir();

    private static final String TASKMGR = "/rest/plat/sysmgr/v1/main/taskmgr";

    /**
     * The task entry carries an extra field that the parser must tolerate.
     */
    private static final String PROGRESS = "{\"result\":0,\"progress\":{\"taskMaster\":{\"id\":\"m7\",\"state\":1},"
        + "\"taskMasterProgress\":50,\"taskClients\":[{\"taskID\":\"t1\",\"taskName\":\"upgrade\",\"taskMasterID\":\"m7\","
        + "\"nodeID\":\"node1\",\"state\":2,\"actionNum\":3,\"extra\":true}],\"succeedTaskCount\":1,\"totalTaskCount\":2}}";

    @Test
    void talksToTheTaskManagerAsASpringBean() throws OSSException, IOException {
        // Every route the client calls is registered before the context is built, each answering
        // 200 with a fixed body.
        IR.on("POST", TASKMGR + "/new", 200, "{\"result\":0,\"masterTaskInstanceID\":\"m7\"}")
            .on("GET", TASKMGR + "/jobs/m7/state", 200, "running").on("GET", TASKMGR + "/jobs/m7", 200, PROGRESS)
            .on("GET", TASKMGR + "/tasks/t1/progress", 200, "{\"progress\":80}")
            .on("GET", TASKMGR + "/jobs/m7/actions/backup/progress", 200, "{\"progress\":10}");
        // try-with-resources closes the Spring context when the test ends, even if an assertion
        // fails.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
            "com.obvivia.manager.cbb.taskmgr")) {
            TaskClient client = context.getBean(TaskClient.class);
            TaskRequest request = new TaskRequest();
            request.setTaskName("Upgrade DB");
            // createTask posts the request as JSON and reads masterTaskInstanceID from the reply.
            assertEquals("m7", client.createTask(request).getMasterTaskInstanceID());
            // The request body must carry the task name as set on the TaskRequest.
            assertTrue(IR.calls(TASKMGR + "/new").get(0).body.contains("\"taskName\":\"Upgrade DB\""));
            assertEquals("running", client.getJobState("m7"));
            // Job progress is handed back as the raw reply text, not parsed.
            assertEquals(PROGRESS, client.getJobProgress("m7"));
            assertEquals("{\"progress\":80}", client.getTaskProgressDetail("t1"));
            assertEquals("{\"progress\":10}", client.queryTaskProgressByJobAction("m7", "backup"));
        }
    }

    @Test
    void readsTaskProgressReplies() throws IOException {
        // Parsing must succeed despite the extra field, and the counts below come from the nested
        // progress object.
        TaskMasterProgressStruct struct = StageUtils.fromJson(PROGRESS, TaskMasterProgressStruct.class);
        assertEquals(50, struct.getProgress().getTaskMasterProgress());
        assertEquals(2, struct.getProgress().getTotalTaskCount());
        List<Task> tasks = struct.getProgress().getTaskClients();
        assertEquals(1, tasks.size());
        assertEquals("node1", tasks.get(0).getNodeID());
        assertEquals(3, tasks.get(0).getActionNum());
    }
}
