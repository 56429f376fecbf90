package com.obvivia.manager.cbb.operlog;

/**
 * An operation log record: a system log record plus who did it, from where, and on what.
 */
public class OperationLog extends AuditLog {
    /**
     * Set separately from setAttribute. Each stays null until its setter runs.
     */
    private String terminal;

    private String userId;

    private String targetObj;

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTargetObj() {
        return targetObj;
    }

    public void setTargetObj(String targetObj) {
        this.targetObj = targetObj;
    }
}
