/*
 * JSON-mapped progress report that pairs a TaskMaster with its client Task list, an overall
 * progress number, and success, failure and total counts. All values are plain stored fields.
 * Nothing here computes them or checks them against each other, so the total need not equal
 * succeeded plus failed.
 */
package com.obvivia.manager.cbb.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * 该文件定义类TaskMasterProgress
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskMasterProgress {
    @Valid @JsonProperty("taskMaster") private TaskMaster taskMaster = null;
    /**
     * Stored as given, with no range enforced here.
     */
    @Valid @JsonProperty("taskMasterProgress") private int taskMasterProgress = 0;
    /**
     * Starts as an empty list, so JSON without taskClients still gives a non-null list, though
     * setTaskClients can replace it with null.
     */
    @Valid @JsonProperty("taskClients") private List<Task> taskClients = new ArrayList<Task>();
    @Valid @JsonProperty("succeedTaskCount") private int succeedTaskCount = 0;
    @Valid @JsonProperty("failureTaskCount") private int failureTaskCount = 0;
    @Valid @JsonProperty("totalTaskCount") private int totalTaskCount = 0;

    public TaskMaster getTaskMaster() {
        return taskMaster;
    }

    public void setTaskMaster(TaskMaster taskMaster) {
        this.taskMaster = taskMaster;
    }

    public int getTaskMasterProgress() {
        return taskMasterProgress;
    }

    public void setTaskMasterProgress(int taskMasterProgress) {
        this.taskMasterProgress = taskMasterProgress;
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this object.
     */
    public List<Task> getTaskClients() {
        return taskClients;
    }

    public void setTaskClients(List<Task> taskClients) {
        this.taskClients = taskClients;
    }

    public int getSucceedTaskCount() {
        return succeedTaskCount;
    }

    public void setSucceedTaskCount(int succeedTaskCount) {
        this.succeedTaskCount = succeedTaskCount;
    }

    public int getFailureTaskCount() {
        return failureTaskCount;
    }

    public void setFailureTaskCount(int failureTaskCount) {
        this.failureTaskCount = failureTaskCount;
    }

    public int getTotalTaskCount() {
        return totalTaskCount;
    }

    public void setTotalTaskCount(int totalTaskCount) {
        this.totalTaskCount = totalTaskCount;
    }
}
