/*
 * A mutable holder for the five inputs of a task creation: tenant, task name, node ids, parameter
 * map and display name. Every field is null until its setter is called, and setters keep the list
 * and map objects they are given.
 */
package com.obvivia.manager.cbb.taskmgr;

import java.util.List;
import java.util.Map;

/**
 * What a caller hands to TaskUtils.createAndExcuteTask: the tenant, the scene (task name), the
 * nodes, the task parameters and the display name.
 */
public class TaskArgs {
    private String tenant;

    private String taskName;

    /**
     * The list is stored and returned as the caller passed it.
     */
    private List<String> nodeIds;

    /**
     * Values are Objects, so any type the task parameters need can be passed through unchanged.
     */
    private Map<String, Object> params;

    /**
     * Display name of the task, separate from the taskName that selects the scene.
     */
    private String taskNameI18n;

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getTaskNameI18n() {
        return taskNameI18n;
    }

    public void setTaskNameI18n(String taskNameI18n) {
        this.taskNameI18n = taskNameI18n;
    }
}
