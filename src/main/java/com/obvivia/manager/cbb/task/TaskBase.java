/*
 * Base for named periodic jobs: run delegates to onTimedScheduled and logs any Exception it
 * throws, together with the task name, instead of letting it escape.
 */
package com.obvivia.manager.cbb.task;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

/**
 * 该文件定义抽象类TaskBase
 *
 */
public abstract class TaskBase implements Runnable {
    private static final OssLog logger = OssLogFactory.getLog(TaskBase.class);
    private String taskName = null;

    public TaskBase(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return this.taskName;
    }

    @Override
    public void run() {
        // Catching here stops a failed run from reaching the executor, where a scheduled executor
        // would cancel later runs; Errors are still not caught.
        try {
            onTimedScheduled();
        } catch (Exception e) {
            logger.error("execute task {} catch an exception.", this.taskName, e);
        }
    }

    protected abstract void onTimedScheduled();
}
