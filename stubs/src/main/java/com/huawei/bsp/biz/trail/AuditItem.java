/*
 * Stand-in for the vendor platform's audit item, which cannot be had: the public fields that the
 * code sets.
 */
package com.huawei.bsp.biz.trail;

public class AuditItem {
    public AuditResult result;

    public String operation;

    public String detail;

    public LogSeverity level;

    public String targetObj;

    public String userName;

    public String domainName;

    public String userId;

    public String terminal;

    public String eventType;

    /** Outcome of the audited operation. */
    public enum AuditResult {
        SUCCESS, FAILURE, PARTIAL_SUCCESS
    }

    /** Severity of the audited operation. */
    public enum LogSeverity {
        WARNING
    }
}
