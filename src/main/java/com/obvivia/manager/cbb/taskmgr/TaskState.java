/*
 * Integer task state codes 0 to 5: disabled, initialized, executing, success, failure and
 * terminated.
 */
package com.obvivia.manager.cbb.taskmgr;

public class TaskState {
    public static final int TASK_STATE_DISABLE = 0;
    public static final int TASK_STATE_INIT = 1;
    public static final int TASK_STATE_EXECUTING = 2;
    public static final int TASK_STATE_SUCCESS = 3;
    public static final int TASK_STATE_FAILURE = 4;
    public static final int TASK_STATE_TERMINATED = 5;
}
