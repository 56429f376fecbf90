/*
 * Operations of a task service client. A TaskRequest is submitted for a TaskResponse, then job
 * state and progress are queried by job ID, task instance ID or job and action pair, all returned
 * as strings.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.obvivia.manager.cbb.exception.OSSException;

import java.io.IOException;

public interface TaskClient {
    
    public TaskResponse createTask(TaskRequest request) throws OSSException,IOException;
    
    public  String getJobState(String jobId) throws OSSException,IOException;
    
    public String getJobProgress(String jobId) throws OSSException;
    
    public String getTaskProgressDetail(String taskInstanceId) throws OSSException;
    
    public String queryTaskProgressByJobAction(String jobId,String action) throws OSSException;

}
