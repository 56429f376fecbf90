/*
 * Task submission payload that TaskUtils builds and posts. It holds a display name, Base64-encoded
 * parameters, the stage list and execution settings. Equality and hashing use taskName only, and
 * toString serializes the object.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class TaskRequest {
    
    private static final OssLog logger=OssLogFactory.getLog(TaskRequest.class);
    
    private String taskName;
    
    /**
     * Stores the Base64 form of the UTF-8 bytes, not the raw parameter text.
     */
    private String params;
    
    private List<Stage> stages;
    
    private int taskExeMode=0;
    
    private String createUser;
    
    private String owner;
    
    private int timeout;
    
    private int taskExcuteType=0;

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName == null ? null : taskName;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        try {
	       // A null argument throws NullPointerException from getBytes. UTF-8 is a charset every
	       // JVM must support, so the catch branch, which would leave params unchanged, is not
	       // reached.
	       this.params = StageUtils.encodeBase64String(params.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
		logger.error("base64 encode error: " + e.getMessage());
		}
    }

	public List<Stage> getStages()
	{
		return stages;
	}

	public void setStages(List<Stage> stages)
	{
		// A null list is ignored, so an earlier stage list is kept.
		if(stages != null){
		    this.stages=stages;
		}
	}
	
	public void setTaskExeMode(int taskExeMode)
	{
		this.taskExeMode=taskExeMode;
	}
	
	public int getTaskExeMode()
	{
		return taskExeMode;
	}

	/**
	 * Both methods throw NullPointerException when taskName has not been set.
	 */
	@Override
	public int hashCode() {
		return taskName.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof TaskRequest))
		{
			return false;
		}

		TaskRequest other = (TaskRequest) obj;
		return taskName.equals(other.taskName);

	}

	@Override
	public String toString() {

		try
		{
			// On IOException it logs and returns a fixed text, the same as StageMeta.
			return StageUtils.jaxbToString(this);
		}
		catch(IOException ex)
		{
			logger.error("Exception in json conversion: " + ex.getMessage());
			return "Exception in json conversion";
		}
	}

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTaskExcuteType() {
        return taskExcuteType;
    }

    public void setTaskExcuteType(int taskExcuteType) {
        this.taskExcuteType = taskExcuteType;
    }
}
