/*
 * Contract for writing operation and system audit records, addressed either by explicit user name
 * and client IP or by an HTTP request. OperLogFst and OperLogNce return 0 when a record is written
 * and -1 when the write fails, and setToken hands a token map to the implementation.
 */
package com.obvivia.manager.cbb.operlog;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface OperLogApi {
    int writeSystemLog(String operName, String operDesc, AuditResult auditResult, String source);

    int writeOperLog(String operName, String operDesc, AuditResult auditResult, HttpServletRequest request, String source, String target);

    int writeOperLog(String operName, String operDesc, OptLogResult optLogResult, HttpServletRequest request);

    int writeOperLog(String operName, String operDesc, OptLogResult optLogResult, String userName, String clientIP);

    int writeOperLog(String operName, String operDesc, AuditResult auditResult, String userName, String clientIP, String source, String target);

    void setToken(Map<String, String> token);

}
