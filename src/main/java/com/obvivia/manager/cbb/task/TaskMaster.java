package com.obvivia.manager.cbb.task;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The job-level record of a task progress reply; nothing reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskMaster {
}
