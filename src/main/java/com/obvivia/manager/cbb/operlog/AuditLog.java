/*
 * Holds the six fields of one audit record. They are written together by setAttribute and read
 * through getters. There is no per-field setter, so a record changes as a whole. OperationLog
 * extends it with terminal, user and target fields.
 */
package com.obvivia.manager.cbb.operlog;

/**
 * A system log record as posted to the audit service.
 */
public class AuditLog {
    private String operation;

    private AuditResult result;

    private String detail;

    /**
     * 0 until setAttribute runs.
     */
    private int level;

    private String source;

    private long time;

    /**
     * Overwrites all six fields at once; null is accepted for the object fields.
     */
    public void setAttribute(String operation, AuditResult result, String detail, int level, String source, long time) {
        this.operation = operation;
        this.result = result;
        this.detail = detail;
        this.level = level;
        this.source = source;
        this.time = time;
    }

    public String getOperation() {
        return operation;
    }

    public AuditResult getResult() {
        return result;
    }

    public String getDetail() {
        return detail;
    }

    public int getLevel() {
        return level;
    }

    public String getSource() {
        return source;
    }

    public long getTime() {
        return time;
    }
}
