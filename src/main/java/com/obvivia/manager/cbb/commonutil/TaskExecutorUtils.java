package com.obvivia.manager.cbb.commonutil;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Task Timer
 *
 */
public class TaskExecutorUtils {
    private static OssLog logger = OssLogFactory.getLog(TaskExecutorUtils.class);

    /**
     * execute the task with the delay time and interval time
     *
     * @param task to execute task
     * @param delay  delay time
     * @param interval interval time
     * @return a scheduled executor service
     */
    public static ScheduledExecutorService execute(Runnable task, long delay, long interval) {
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

        try {
            service.scheduleAtFixedRate(task, delay, interval, TimeUnit.MILLISECONDS);
            return service;
        } catch (IllegalArgumentException e) {
            logger.error("delay and interval not valid", e);
        } catch (RejectedExecutionException e) {
            logger.error("task cannot be scheduled", e);
        }

        return null;
    }

    /**
     * execute the task with single thread
     *
     * @param task to execute task
     * @return pool
     */
    public static ExecutorService execute(Runnable task) {
        if (task == null) {
            return null;
        }
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.submit(task);
        return service;
    }
}
