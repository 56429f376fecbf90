/*
 * Carries the outcome of a task deletion: an overall result, a message, and the succeeded and
 * failed ids.
 */
package com.obvivia.manager.cbb.common;

public class TaskDeleteResult {
    private String result;
    private String message;
    /**
     * Both id lists are each held as one String and are not split or parsed here.
     */
    private String successIdList;
    private String failedIdList;
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    public String getSuccessIdList() {
        return successIdList;
    }
    public void setSuccessIdList(String successIdList) {
        this.successIdList = successIdList;
    }
    public String getFailedIdList() {
        return failedIdList;
    }
    public void setFailedIdList(String failedIdList) {
        this.failedIdList = failedIdList;
    }
    
    
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
