/*
 * Plain bean that Jackson maps to and from a task JSON object, with each field bound to the
 * property of the same name. JSON fields with no matching property are ignored instead of failing
 * deserialization.
 */
package com.obvivia.manager.cbb.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * 该文件定义类Task
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {
    @Valid @JsonProperty("taskID") private String taskID = null;
    @Valid @JsonProperty("taskName") private String taskName = null;
    @Valid @JsonProperty("taskMasterID") private String taskMasterID = null;
    /**
     * Fields absent from the JSON keep these defaults: nodeID "0", state and actionNum 0, and null
     * for the id and name strings.
     */
    @Valid @JsonProperty("nodeID") private String nodeID = "0";
    /**
     * state is a bare int, and no allowed values are defined or checked here.
     */
    @Valid @JsonProperty("state") private int state = 0;
    @Valid @JsonProperty("actionNum") private int actionNum = 0;

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskMasterID() {
        return taskMasterID;
    }

    public void setTaskMasterID(String taskMasterID) {
        this.taskMasterID = taskMasterID;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }
}
