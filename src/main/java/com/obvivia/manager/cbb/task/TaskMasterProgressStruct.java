/*
 * JSON wrapper that pairs an integer result code with a TaskMasterProgress payload and ignores
 * unknown fields.
 */
package com.obvivia.manager.cbb.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;

/**
 * 该文件定义类TaskMasterProgressStruct
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskMasterProgressStruct {
    @Valid @JsonProperty("result") private int result = 0;
    /**
     * Stays null when the JSON has no progress field, so callers must check it before use.
     */
    @Valid @JsonProperty("progress") private TaskMasterProgress progress = null;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public TaskMasterProgress getProgress() {
        return progress;
    }

    public void setProgress(TaskMasterProgress progress) {
        this.progress = progress;
    }
}
