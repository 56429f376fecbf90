/*
 * Static facade that picks one OperLogApi implementation when the class loads and forwards every
 * call to it unchanged. It uses OperLogFst when ConditionUtil.isFstMode() is true and OperLogNce
 * otherwise. In the OperLogFst case, loading this class also initialises the local audit file.
 */
package com.obvivia.manager.cbb.operlog;

import com.obvivia.manager.cbb.utils.ConditionUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class OperLogUtils {
    private static OperLogApi client = null;

    static {
        // Evaluated once, so a later change of mode does not switch the client.
        client = ConditionUtil.isFstMode() ? new OperLogFst() : new OperLogNce();
    }

    public static int writeOperLog(String operName, String operDesc, AuditResult result, String userName, String clientIP, String source, String target) {
        return client.writeOperLog(operName, operDesc, result, userName, clientIP, source, target);
    }

    public static int writeSystemLog(String operName, String operDesc, AuditResult result, String source) {
        return client.writeSystemLog(operName, operDesc, result, source);
    }

    public static int writeOperLog(String operName, String operDesc, AuditResult result, HttpServletRequest request, String source, String target) {
        return client.writeOperLog(operName, operDesc, result, request, source, target);
    }

    public static int writeOperLog(String operName, String operDesc, OptLogResult result, HttpServletRequest request) {
        return client.writeOperLog(operName, operDesc, result, request);
    }

    public static int writeOperLog(String operName, String operDesc, OptLogResult optLogResult, String userName, String clientIP) {
        return client.writeOperLog(operName, operDesc, optLogResult, userName, clientIP);
    }
    
    /**
     * OperLogFst keeps the forwarded token for the calling thread only.
     */
    public static void setToken(Map<String, String> token) {
        client.setToken(token);
    }
}
