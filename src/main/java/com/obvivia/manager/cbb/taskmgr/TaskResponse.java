/*
 * Reply to a task creation: the master task instance ID and an integer result, which TaskUtils
 * treats as success only when it is 0.
 */
package com.obvivia.manager.cbb.taskmgr;

public class TaskResponse {
    
    private String masterTaskInstanceID;
    
    private int result;

    public String getMasterTaskInstanceID() {
        return masterTaskInstanceID;
    }

    public void setMasterTaskInstanceID(String masterTaskInstanceID) {
        this.masterTaskInstanceID = masterTaskInstanceID;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

   

}
