/*
 * Writes audit records as JSON text into a local audit log, which the constructor sets up from the
 * AUDIT_PATH environment variable, the AUDIT_PATH system property or a default directory. Each
 * write first normalises names with handleString. It then builds the JSON text in createAudit and
 * passes its UTF-8 bytes to the audit trail library's AuditLog.record. Request-based overloads
 * take the user and address from HttpUtil and delegate to the string-based ones, and a client IP
 * of the literal "NULL" turns an operation record into a system record. The uid, did and pid
 * fields come from a per-thread token map set through setToken.
 */
package com.obvivia.manager.cbb.operlog;

import com.huawei.bsp.biz.trail.AuditItem;
import com.huawei.bsp.biz.trail.AuditItemEx;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.alarm.FortifyTool;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class OperLogFst implements OperLogApi{
    private static final OssLog log = OssLogFactory.getLog(OperLogUtils.class);
    private static final String AUDIT_PATH = "AUDIT_PATH";
    private static final String OPERATION = "OPERATION";
    private static final String SYSTEM = "SYSTEM";
    private static final String UID = "uid";
    private static final String DID = "did";
    private static final String PID = "pid";
    /**
     * Per-thread token map that createAudit reads for the keys userId, domainId and projectId. The
     * default map holds only uid, did and pid, so a thread that never calls setToken writes empty
     * strings for all three fields. A map set here stays with its thread until it is replaced,
     * including when a pooled thread later serves other work.
     */
    public static final ThreadLocal<Map<String, String>> TOKEN_INFO_THRLOCAL = new ThreadLocal<Map<String, String>>() {

        @Override
        protected Map<String, String> initialValue() {
            Map<String, String> initial = new HashMap<>();
            initial.put(UID, "");
            initial.put(DID, "");
            initial.put(PID, "");
            return initial;
        }

    };

    /**
     * The environment variable wins over the system property, which wins over the fixed default,
     * and an empty variable counts as unset; the audit file name is always "audit".
     */
    public OperLogFst() {
        String fileName = "audit";
        String path = SYSCommonUtils.getEnv(AUDIT_PATH);
        if (StringUtils.isEmpty(path)) {
            path = System.getProperty(AUDIT_PATH, "/var/paas/sys/log/default");
        }
        com.huawei.bsp.biz.trail.AuditLog.init(path, fileName);
    }

    @Override
    public int writeOperLog(String operName, String operDesc, AuditResult result, String userName, String clientIP, String source, String target) {
        // The source argument is ignored, so every record from this overload carries "dbm".
        // operName is camel-cased with a lower-case first letter and target with an upper-case
        // one, so a target of "Vm list" becomes "VmList".
        source = "dbm";
        operName = handleString(operName, "operName");
        target = handleString(target, "target");
        // A client IP equal to the exact string "NULL" writes a system record instead and drops
        // userName and target. operName is already normalised here, and a single word such as
        // "addNewUser" comes through the second handleString pass unchanged.
        if ("NULL".equals(clientIP)) {
            return writeSystemLog(operName, operDesc, result, source);
        }
        try {
            String itemEx = createAudit(operName, operDesc, result, userName, clientIP, source, target, OPERATION);
            // UTF-8 encoding keeps non-ASCII operation names and details intact in the byte
            // record.
            com.huawei.bsp.biz.trail.AuditLog.record(itemEx.getBytes("UTF-8"));
            return 0;
        } catch (Throwable e) {
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
            log.error("Write operate log failed", e);
            return -1;
        }
    }

    @Override
    public int writeSystemLog(String operName, String operDesc, AuditResult result, String source) {
        // System records also always carry source "dbm", with an empty user name, terminal and
        // target and the event type SYSTEM.
        source = "dbm";
        operName = handleString(operName, "operName");
        try {
            String itemEx = createAudit(operName, operDesc, result, "", "", source, "", SYSTEM);
            com.huawei.bsp.biz.trail.AuditLog.record(itemEx.getBytes("UTF-8"));
            return 0;
        } catch (Throwable e) {
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
            log.error("", e);
            return -1;
        }
    }

    @Override
    public int writeOperLog(String operName, String operDesc, AuditResult result, HttpServletRequest request, String source, String target) {
        // User and address come from HttpUtil, so they still pass through the "NULL" check of the
        // string overload.
        String clientIP = HttpUtil.getRemoteAddr(request);
        String userName = HttpUtil.getUserName(request);
        return writeOperLog(operName, operDesc, result, userName, clientIP, source, target);
    }

    @Override
    public int writeOperLog(String operName, String operDesc, OptLogResult result, HttpServletRequest request) {
        String clientIP = HttpUtil.getRemoteAddr(request);
        String userName = HttpUtil.getUserName(request);
        return writeOperLog(operName, operDesc, result, userName, clientIP);
    }

    @Override
    public int writeOperLog(String operName, String operDesc, OptLogResult optLogResult, String userName, String clientIP) {
        // Unlike the AuditResult overload, this one writes an empty source and target into
        // operation records. The "DBM" passed on for system records is replaced by "dbm" inside
        // writeSystemLog.
        operName = handleString(operName, "operName");
        if ("NULL".equals(clientIP)) {
            return writeSystemLog(operName, operDesc, toAuditResult(optLogResult), "DBM");
        }
        try {
            AuditResult auditResult = toAuditResult(optLogResult);
            String itemEx = createAudit(operName, operDesc, auditResult, userName, clientIP, "", "", OPERATION);
            com.huawei.bsp.biz.trail.AuditLog.record(itemEx.getBytes("UTF-8"));
            return 0;
        } catch (Throwable e) {
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
            log.error("", e);
            return -1;
        }
    }

    private static AuditItemEx createAuditItemEx(String operName, String operDesc, AuditResult result, String userName, String clientIP, String source,
            String target, String eventType) {

        AuditItem item = new AuditItem();
        switch (result) {
        case SUCCESSFUL:
            item.result = AuditItem.AuditResult.SUCCESS;
            break;
        case FAILURE:
            item.result = AuditItem.AuditResult.FAILURE;
            break;
        case PARTIAL_SUCCESS:
            item.result = AuditItem.AuditResult.PARTIAL_SUCCESS;
            break;
        default:
            break;
        }

        item.operation = operName;
        item.detail = operDesc;
        item.level = AuditItem.LogSeverity.WARNING;
        item.targetObj = target;
        item.userName = userName;
        item.domainName = "";
        item.userId = userName;
        item.terminal = clientIP;
        item.eventType = eventType;
        AuditItemEx itemEx = new AuditItemEx(item);
        itemEx.src = source;

        return itemEx;
    }

    private static String createAudit(String operName, String operDesc, AuditResult result,
                                                 String userName, String clientIP,
                                                 String source, String target, String eventType) {
        JSONObject jsonObject = new JSONObject();
        // Reads the calling thread's token map. userId, domainId and projectId fill uid, did and
        // pid, and an absent key is written as an empty string.
        Map<String, String> input = TOKEN_INFO_THRLOCAL.get();
        String uid = input.get("userId");
        jsonObject.put(UID, null == uid ? "" : uid);

        String did = input.get("domainId");
        jsonObject.put(DID, null == did ? "" : did);

        String pid = input.get("projectId");
        jsonObject.put(PID, null == pid ? "" : pid);

        // Caller values go under the keys un, ter, op, evnt and tobj. opl is always WARN, and dn
        // and pn are always empty.
        jsonObject.put("un", userName);
        jsonObject.put("ter", clientIP);
        jsonObject.put("op", operName);
        jsonObject.put("opl", "WARN");
        jsonObject.put("dn", "");   //domain name
        jsonObject.put("pn", "");   //project name
        jsonObject.put("evnt", eventType);
        jsonObject.put("tobj", target);
        // Under res, SUCCESSFUL becomes SUCCESS, FAILURE becomes FAIL and PARTIAL_SUCCESS becomes
        // PART_SUCCESS.
        switch (result) {
        case SUCCESSFUL:
            jsonObject.put("res", "SUCCESS");
            break;
        case FAILURE:
            jsonObject.put("res", "FAIL");
            break;
        case PARTIAL_SUCCESS:
            jsonObject.put("res", "PART_SUCCESS");
            break;
        default:
            break;
        }
        jsonObject.put("dtl", operDesc);
        jsonObject.put("src", source);
        // Epoch milliseconds taken at the moment the record is built.
        jsonObject.put("ts", System.currentTimeMillis());

        return jsonObject.toString();
    }

    /**
     * Maps SUCCESS to SUCCESSFUL, FAILED to FAILURE and PARTSUCCESS to PARTIAL_SUCCESS.
     */
    private static AuditResult toAuditResult(OptLogResult result) {
        AuditResult auditResult = null;
        switch (result) {
            case SUCCESS:
                auditResult = AuditResult.SUCCESSFUL;
                break;
            case FAILED:
                auditResult = AuditResult.FAILURE;
                break;
            case PARTSUCCESS:
                auditResult = AuditResult.PARTIAL_SUCCESS;
                break;
            default:
                break;
        }
        return auditResult;
    }

    // Joins space-separated words into camel case; the first word of an operName starts lower case
    private static String handleString(String str, String handle) {
        // Null or empty input returns null, so an absent target reaches the JSON object as null
        // and not as an empty string.
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        String[] strings = str.split(" ");
        String newStr = "";
        for (int i = 0; i < strings.length; i++) {
            // Empty words, from a leading space or two spaces in a row, are skipped. "Add new
            // user" becomes "addNewUser" for operName and "AddNewUser" for any other handle.
            if (strings[i].isEmpty()) {
                continue;
            }
            // Only spaces split words, and the letters after the first keep their case: "VM list"
            // as an operName gives "v" + "M" + "List" = "vMList".
            String firstStr = strings[i].substring(0, 1);
            String remainStr = strings[i].substring(1);
            // The lower-case rule holds only while nothing has been appended, so it applies to the
            // first non-empty word alone.
            if (newStr.isEmpty() && StringUtils.equals(handle, "operName")) {
                newStr += firstStr.toLowerCase() + remainStr;
            } else {
                newStr += firstStr.toUpperCase() + remainStr;
            }
        }
        return newStr;
    }

    @Override
    public void setToken(Map<String, String> token) {
        // Replaces only the calling thread's map; other threads keep their own.
        TOKEN_INFO_THRLOCAL.set(token);
    }

}
