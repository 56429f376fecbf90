/*
 * Groups one node id and task name with an ordered list of Action values. Actions are appended one
 * at a time through addAction.
 */
package com.obvivia.manager.cbb.taskmgr;

import java.util.ArrayList;
import java.util.List;

/**
 * One node's actions within a stage, sent inside the task-creation request.
 */
public class NodeAction {
    private String nodeID;

    private String taskName;

    /**
     * Starts empty so addAction needs no setup. getActions returns this live list, and actions
     * keep the order in which they were added.
     */
    private List<Action> actions = new ArrayList<Action>();

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<Action> getActions() {
        return actions;
    }

    public void addAction(Action action) {
        actions.add(action);
    }
}
