/*
 * Implements TaskClient on top of the platform's task manager REST paths, and is registered only
 * when NceCondition matches. Each method fills one of the path templates below with String.format
 * and hands it to IRHttpClientUtil, always passing null as the last argument. createTask posts the
 * request object and parses the reply into a TaskResponse. Every other method returns the response
 * body as a plain string, leaving parsing to the caller.
 */
package com.obvivia.manager.cbb.taskmgr.impl;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;
import com.obvivia.manager.cbb.condition.NceCondition;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.taskmgr.TaskClient;
import com.obvivia.manager.cbb.taskmgr.TaskRequest;
import com.obvivia.manager.cbb.taskmgr.TaskResponse;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.io.IOException;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

/**
 * Spring creates this bean only when NceCondition matches, so TaskClient may have no bean from
 * this class in other environments.
 */
@Component
@Conditional(NceCondition.class)
public class TaskClientRestImpl implements TaskClient {

  private static final OssLog logger = OssLogFactory.getLog(TaskClientRestImpl.class);

  /**
   * Protected rather than private, so subclasses in this package can reuse the submit path.
   */
  protected static final String URI_REQUEST_SUBMIT_TASK = "/rest/plat/sysmgr/v1/main/taskmgr/new";
  private static final String URI_REQUEST_GET_JOB_STATE = "/rest/plat/sysmgr/v1/main/taskmgr/jobs/%s/state";
  private static final String URI_REQUEST_JOB_PROGRESS = "/rest/plat/sysmgr/v1/main/taskmgr/jobs/%s";
  private static final String URI_REQUEST_TASK_PROGRESS_DETAIL = "/rest/plat/sysmgr/v1/main/taskmgr/tasks/%s/progress";
  /**
   * Takes two placeholders, filled in order with the job id and then the action name.
   */
  private static final String URI_REQUEST_ACTION_PROGRESS = "/rest/plat/sysmgr/v1/main/taskmgr/jobs/%s/actions/%s/progress";

  @Override
  public TaskResponse createTask(TaskRequest request) throws OSSException, IOException {
    String uri = URI_REQUEST_SUBMIT_TASK;
    String ret = IRHttpClientUtil.post(uri, request, null);
    // The reply body is parsed as JSON into a TaskResponse.
    return StageUtils.fromJson(ret, TaskResponse.class);
  }

  @Override
  public String getJobState(String jobId) throws OSSException, IOException {
    String uri = URI_REQUEST_GET_JOB_STATE;
    // The id is inserted verbatim, so jobId "42" gives
    // /rest/plat/sysmgr/v1/main/taskmgr/jobs/42/state, and a null id becomes the text "null".
    String formatUrl = String.format(uri, jobId);
    return IRHttpClientUtil.get(formatUrl, null);
  }

  @Override
  public String getJobProgress(String jobId) throws OSSException {
    String uri = URI_REQUEST_JOB_PROGRESS;
    String formatUrl = String.format(uri, jobId);
    return IRHttpClientUtil.get(formatUrl, null);
  }

  @Override
  public String getTaskProgressDetail(String taskId) throws OSSException {
    String uri = URI_REQUEST_TASK_PROGRESS_DETAIL;
    String formatUrl = String.format(uri, taskId);
    return IRHttpClientUtil.get(formatUrl, null);
  }

  @Override
  public String queryTaskProgressByJobAction(String jobID, String actionNme) throws OSSException {
    String uri = URI_REQUEST_ACTION_PROGRESS;
    // The argument order must match the template: job id first, action name second.
    String formatUrl = String.format(uri, jobID, actionNme);
    return IRHttpClientUtil.get(formatUrl, null);
  }

}
