/*
 * Sends audit records to REST endpoints through IRHttpClientUtil instead of writing a local file.
 * Operation records with an AuditResult go to the audit logs path as OperationLog objects, and
 * system records go to the system logs path as this package's AuditLog objects. Records with an
 * OptLogResult go to a separate sysmgr path as an OperLogStruct. Request-based overloads read the
 * user and client address from request headers and delegate to the string-based ones. Each write
 * returns 0 after the post and -1 when the post throws OSSException.
 */
package com.obvivia.manager.cbb.operlog;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class OperLogNce implements OperLogApi{
    private static final OssLog log = OssLogFactory.getLog(OperLogUtils.class);
    private static final String OPERATION_LOG_PATH = "/rest/plat/audit/v1/logs";
    private static final String SYSTEM_LOG_PATH = "/rest/plat/audit/v1/systemlogs";
    /**
     * Passed as the fourth setAttribute argument for every operation and system record.
     */
    private static final int MINOR = 1;

    @Override
    public int writeOperLog(String operName, String operDesc, AuditResult result, String userName, String clientIP, String source, String target) {
        // userName fills the user id and clientIP the terminal; source and target pass through
        // unchanged, and there is no "NULL" redirect as in OperLogFst.
        OperationLog operLog = new OperationLog();
        operLog.setAttribute(operName, result, operDesc, MINOR, source, System.currentTimeMillis());
        operLog.setTerminal(clientIP);
        operLog.setUserId(userName);
        operLog.setTargetObj(target);
        try {
            IRHttpClientUtil.post(OPERATION_LOG_PATH, operLog, null);
            return 0;
        } catch (OSSException e) {
            log.error("", e);
            return -1;
        }
    }

    @Override
    public int writeSystemLog(String operName, String operDesc, AuditResult result, String source) {
        // System records get no user, terminal or target, only the attributes set here.
        AuditLog syslog = new AuditLog();
        syslog.setAttribute(operName, result, operDesc, MINOR, source, System.currentTimeMillis());
        try {
            IRHttpClientUtil.post(SYSTEM_LOG_PATH, syslog, null);
            return 0;
        } catch (OSSException e) {
            log.error("", e);
            return -1;
        }
    }

    @Override
    public int writeOperLog(String operName, String operDesc, AuditResult result, HttpServletRequest request, String source, String target) {
        // Only headers are read here, so a missing header passes null on.
        String clientIP = request.getHeader("x-real-client-addr");
        String userName = request.getHeader("x-user-name");
        return writeOperLog(operName, operDesc, result, userName, clientIP, source, target);
    }

    @Override
    public int writeOperLog(String operName, String operDesc, OptLogResult result, HttpServletRequest request) {
        String clientIP = request.getHeader("x-real-client-addr");
        // This overload falls back to request attributes of the same name, so values stored as
        // attributes are used when the headers are missing.
        if (null == clientIP) {
            clientIP = (String) request.getAttribute("x-real-client-addr");
        }
        String userName = request.getHeader("x-user-name");
        if (null == userName) {
            userName = (String) request.getAttribute("x-user-name");
        }
        return writeOperLog(operName, operDesc, result, userName, clientIP);
    }

    @Override
    public int writeOperLog(String operName, String operDesc, OptLogResult result, String userName, String clientIP) {
        String url = "/rest/plat/sysmgr/v1/main/log";
        OperLogStruct struct = new OperLogStruct();
        struct.setOpName(operName);
        // The result is sent as its enum name, for example "PARTSUCCESS", not as a numeric code.
        // result must not be null.
        struct.setOpResult(result.toString());
        struct.setOpDesc(operDesc);
        struct.setRealClientIP(clientIP);
        struct.setUserName(userName);
        try {
            IRHttpClientUtil.post(url, struct, null);
            return 0;
        } catch (OSSException e) {
            log.error("", e);
            return -1;
        }
    }

    @Override
    public void setToken(Map<String, String> token) {

    }


    /**
     * Request body for the sysmgr log path, filled field by field by the five-argument write.
     */
    private static class OperLogStruct {
        private String opName;
        private String opResult;
        private String opDesc;
        private String userName;
        private String realClientIP;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getRealClientIP() {
            return realClientIP;
        }

        public void setRealClientIP(String realClientIP) {
            this.realClientIP = realClientIP;
        }

        public String getOpName() {
            return opName;
        }

        public void setOpName(String opName) {
            this.opName = opName;
        }

        public String getOpResult() {
            return opResult;
        }

        public void setOpResult(String opResult) {
            this.opResult = opResult;
        }

        public String getOpDesc() {
            return opDesc;
        }

        public void setOpDesc(String opDesc) {
            this.opDesc = opDesc;
        }

    }
}
