/*
 * Holds a stage definition: its name, timeout, success factor and ordered action names. Identity
 * is by name alone. The setters replace non-positive timeout and success factor values with
 * defaults.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;

public class StageMeta {
    
    /**
     * These key names are not referenced within this class.
     */
    final static String NAME="name";
    final static String ACTIONS="actions";
    final static String TIMEOUT="timeout";
    final static String SUCCESSFACTOR="successFactor";
    
    private  final static OssLog logger=OssLogFactory.getLog(StageMeta.class);
    
    private String name;
    private int timeout;
    private int successFactor;
    private String[] actionName;
    
    /**
     * Only the name is set here, so timeout and successFactor stay 0 until their setters apply the
     * defaults.
     */
    public StageMeta(String name){
	    this.name = name ;
           }
    
    public String getName()
    {
    	return name;
    }
    public void setName(String name) {
        this.name = name == null ? null : name;
    }

	public int getTimeout() {
		return timeout;
	}
	
	public void setTimeout(int timeout) {
		// Example: setTimeout(0) and setTimeout(-5) both store 180, while setTimeout(30) stores
		// 30.
		this.timeout = timeout <= 0 ? 180 : timeout;
	}
	
	public int getSuccessFactor() {
		return successFactor;
	}
	
	public void setSuccessFactor(int successFactor) {
		// Example: setSuccessFactor(0) stores 1.
		this.successFactor = successFactor <= 0 ? 1 : successFactor;
	}
 
    public String[] getActionName() {
        return actionName;
    }

    public void setActionName(String[] actionName) {
        this.actionName = actionName == null ? null : actionName;
    }

    /**
     * Hashing and equality use only the name, so both throw NullPointerException when name is
     * null.
     */
    @Override
   	public int hashCode() {
   		return name.hashCode();
   	}

   	@Override
   	public boolean equals(final Object obj) {

   		if (this == obj)
   		{
   			return true;
   		}

   		if (!(obj instanceof StageMeta))
   		{
   			return false;
   		}

   		StageMeta other = (StageMeta) obj;
   		return name.equals(other.name);

   	}
   	
   	@Override
   	public String toString()
   	{
   		// Serializes through StageUtils.jaxbToString; on IOException it logs the message and
   		// returns a fixed text instead of throwing.
   		try
   		{
   			return StageUtils.jaxbToString(this);
		}
		catch(IOException ex)
		{
			logger.error("Exception in json conversion: " + ex.getMessage());
			return "Exception in json conversion";
		}
   	}

}
