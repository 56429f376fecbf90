/*
 * Builds alarm field maps and hands them to a reporter. For ZooKeeper connection trouble and
 * database failover, ConditionUtil.isFstMode picks between two map layouts. The FST layout goes to
 * FstAlarmReporter and the other goes to the Python-based AlarmReporterPyNce. The backup raise and
 * clear alarms always go to FstAlarmReporter. Every map uses the AlarmJSONKy names, and
 * setAlarmMap adds the time and host fields that only the FST-bound maps carry.
 */
package com.obvivia.manager.cbb.alarm;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmCategory;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmClearType;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmJSONKy;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarmType;
import com.obvivia.manager.cbb.alarm.AlarmConstant.AlarySevrity;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.utils.ConditionUtil;

import java.util.HashMap;
import java.util.Map;

public final class AlarmHelper {
    private static final OssLog LOGGER = OssLogFactory.getLog(AlarmHelper.class);

    // 工具类
    private AlarmHelper() {

    }

    /**
     * Writes eventTime (current epoch milliseconds as decimal text), neDN (host name) and neName
     * (APP_NAME value) into the caller's map. These keys differ from all other keys put by
     * callers, so it can be called before or after the rest.
     */
    private static final void setAlarmMap(Map<String, String> alarmInfo) {
        Long currentTime = System.currentTimeMillis();
        String neName = SYSCommonUtils.getEnv("APP_NAME");
        String neDn = SYSCommonUtils.getHostName();

        alarmInfo.put(AlarmConstant.AlarmJSONKy.EVENTTIME, String.valueOf(currentTime));
        alarmInfo.put(AlarmConstant.AlarmJSONKy.NEDN, neDn);
        alarmInfo.put(AlarmConstant.AlarmJSONKy.NENAME, neName);
    }

    /**
     * 客户端和Zookeeper交互告警上报
     *
     * @param iAlarmCategory iAlarmCategory
     * @param alarmName alarmName
     * @return 结果
     */
    public static boolean sendZookeeperAlarm(int iAlarmCategory, String alarmName) {
        try {
            String appName = SYSCommonUtils.getEnv("APP_NAME");
            // With the literal first, an unset APP_NAME (null) compares false instead of throwing,
            // so any process other than DBHASwitchService sends nothing and gets false.
            if (!"DBHASwitchService".equalsIgnoreCase(appName)) {
                LOGGER.error("sendZookeeperAlarm@report failed! appName:{}", appName);
                return false;
            }

            LOGGER.warn("sendZookeeperAlarm@report appName:{}", appName);

            Map<String, String> alarmInfo = new HashMap<String, String>();
            boolean ret = false;
            // Both branches share alarmId 31002, severity 2, eventType 6, clearCategory 1, the
            // caller's alarmName and category. Only the FST branch adds eventTime, neName and neDN
            // and uses the semicolon location format.
            if (ConditionUtil.isFstMode()) {
                // FST方式上报告警，定义key和value的值
                setAlarmMap(alarmInfo);
                alarmInfo.put(AlarmJSONKy.ALARMNME, alarmName);
                // 告警ID
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMID,
                                String.valueOf(AlarmConstant.ZK_UNAVAILABLE_ALARM_ID));

                // 构造FST格式要求的MatchKey
                String name = String.format(AlarmConstant.ALARMNAME.DBINSTANCE_ZK_UNAVAILABLE_ALARM,
                                AlarmConstant.ZkInfo.ZK_SERVICENAME);
                // Example: with NAMESPACE resolving to "om" the key is
                // "deploymentName=dbm-zk;nameSpace=om;alarmName=DBM-DBHASWITCH-TO-ZK-dbm-zk-connectionFailed";
                // the alarmName entry still holds the caller's own name.
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MATCHKY,
                                String.format(AlarmConstant.LocationInfo.ZK_UNAVAILABLE, AlarmConstant.ZkInfo.ZK_SERVICENAME,
                                                SYSCommonUtils.getEnv("NAMESPACE", AlarmConstant.ZkInfo.ZK_NAMESPACE),
                                                name));
                // 告警级别
                alarmInfo.put(AlarmConstant.AlarmJSONKy.SEVERITY,
                                String.valueOf(AlarmConstant.AlarySevrity.MAJOR));
                // 告警类型
                alarmInfo.put(AlarmConstant.AlarmJSONKy.EVENTTYPE,
                                String.valueOf(AlarmConstant.AlarmType.SOFTWARE));
                // 告警清除类型
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CLEARCATEGORY,
                                String.valueOf(AlarmConstant.AlarmClearType.ADAC));
                // 告警定位和附加信息
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MOI,
                                AlarmConstant.AdditionalInfo.ZK_UNAVAILABLE);

                // The category is passed through unchecked, so one method both raises
                // (AlarmCategory.ALARM, 1) and clears (AlarmCategory.CLEAR, 2) with an otherwise
                // identical map.
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CATEGORY, String.valueOf(iAlarmCategory));
                // 告警上报
                ret = FstAlarmReporter.sendAlarmWithRetry(alarmInfo, 2);
            } else {
                // 非FST方式，通过Python脚本上报告警
                alarmInfo.put(AlarmJSONKy.ALARMNME, alarmName);
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMID,
                        String.valueOf(AlarmConstant.ZK_UNAVAILABLE_ALARM_ID));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.SEVERITY,
                        String.valueOf(AlarmConstant.AlarySevrity.MAJOR));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.EVENTTYPE,
                        String.valueOf(AlarmConstant.AlarmType.SOFTWARE));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CLEARCATEGORY,
                        String.valueOf(AlarmConstant.AlarmClearType.ADAC));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CATEGORY, String.valueOf(iAlarmCategory));
                // The service text is the fixed "MCZKService", not ZkInfo.ZK_SERVICENAME, so the
                // two branches identify the service differently.
                String moi = new StringBuilder()
                        .append("Host=").append(SYSCommonUtils.getHostName())
                        .append(", Zookeeper service=").append("MCZKService")
                        .toString();
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MOI, moi);

                // Example: on host "h1" this gives "OSS:Host=h1, Zookeeper
                // service=MCZKService:31002".
                String matchkey = "OSS:" + moi + ":"
                        + AlarmConstant.ZK_UNAVAILABLE_ALARM_ID;
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MATCHKY, matchkey);

                // With retryTimes 2 the Python reporter makes up to three attempts 3 seconds
                // apart, so a persistent failure blocks for at least 6 seconds.
                ret = AlarmReporterPyNce.sendAlarmWithRetry(alarmInfo, 2);
            }

            if (ret) {
                LOGGER.warn("sendZookeeperAlarm@report success! iAlarmCategory:{}",
                                iAlarmCategory);
                return true;
            } else {
                LOGGER.error("sendZookeeperAlarm@report failed! iAlarmCategory:{}",
                                iAlarmCategory);
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("sendZookeeperAlarm>> send service alarm exception:{}", e.getMessage());
            // A caught exception is never null, so notAvoidFortify returns false here, nothing is
            // rethrown and the method returns false.
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
        }
        return false;
    }

    /**
     * Failover告警上报，不需要返回值
     *
     * @param dbInstanceId 数据库实例
     * @param dbType 数据库类型
     * @param ip 主机IP
     * @param nameSpace 命名空间
     * @param alarmName 具体告警名称
     */
    public static void sendDBFailoverAlarm(String dbInstanceId, String dbType, String ip,
                    String nameSpace, String alarmName) {
        // Unlike sendZookeeperAlarm, this method has no APP_NAME check and returns nothing, so
        // callers learn of failure only from the log.
        LOGGER.warn("sendDBFailoverAlarm@report dbInstanceId:{}", dbInstanceId);

        try {
            Map<String, String> alarmInfo = new HashMap<String, String>();
            boolean ret = false;
            // Compared with the ZooKeeper alarm, the category is fixed at ALARM (1), the clear
            // type is ADMC (2) and the retry count is 0.
            if (ConditionUtil.isFstMode()) {
                // FST方式上报告警，定义key和value的值
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMNME, alarmName);
                setAlarmMap(alarmInfo);
                // 告警ID
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMID,
                                String.valueOf(AlarmConstant.FAILOVER_ALARM_ID));
                // 构造FST格式要求的MatchKey
                String name = String.format(AlarmConstant.ALARMNAME.DBINSTANCE_FAILOVER_ALARM,
                                dbInstanceId);
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MATCHKY,
                                String.format(AlarmConstant.LocationInfo.FAILOVER, dbInstanceId,
                                         dbType, ip, nameSpace, name));
                // 告警级别
                alarmInfo.put(AlarmConstant.AlarmJSONKy.SEVERITY,
                                String.valueOf(AlarmConstant.AlarySevrity.MAJOR));
                // 告警类型
                alarmInfo.put(AlarmConstant.AlarmJSONKy.EVENTTYPE,
                                String.valueOf(AlarmConstant.AlarmType.SOFTWARE));
                // 告警清除类型
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CLEARCATEGORY,
                                String.valueOf(AlarmConstant.AlarmClearType.ADMC));
                // 告警定位和附加信息
                alarmInfo.put(AlarmConstant.AlarmJSONKy.MOI,
                                AlarmConstant.AdditionalInfo.FAILOVER);
                alarmInfo.put(AlarmJSONKy.CATEGORY,
                        String.valueOf(AlarmConstant.AlarmCategory.ALARM));
                // 告警上报
                ret = FstAlarmReporter.sendAlarmWithRetry(alarmInfo, 0);

            } else {
                // 非FST方式，通过Python脚本上报告警
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMNME, alarmName);
                alarmInfo.put(AlarmConstant.AlarmJSONKy.ALARMID,
                        String.valueOf(AlarmConstant.FAILOVER_ALARM_ID));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.SEVERITY,
                        String.valueOf(AlarmConstant.AlarySevrity.MAJOR));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.EVENTTYPE,
                        String.valueOf(AlarmConstant.AlarmType.SOFTWARE));
                alarmInfo.put(AlarmConstant.AlarmJSONKy.CLEARCATEGORY,
                        String.valueOf(AlarmConstant.AlarmClearType.ADMC));
                alarmInfo.put(AlarmJSONKy.CATEGORY,
                        String.valueOf(AlarmConstant.AlarmCategory.ALARM));

                String moi = "Host=" + SYSCommonUtils.getHostName()
                        + ", Database service=" + dbInstanceId
                        + ", DB type=" + dbType;

                alarmInfo.put(AlarmConstant.AlarmJSONKy.MOI, moi);

                // Example: host "h1", instance "db1", type "pg" gives "OSS:Host=h1, Database
                // service=db1, DB type=pg:31003"; the IP and namespace play no part here.
                String matchkey = "OSS:" + moi + ":"
                        + AlarmConstant.FAILOVER_ALARM_ID;
                alarmInfo.put(AlarmJSONKy.MATCHKY, matchkey);

                // With retryTimes 0 the Python reporter makes exactly one attempt and never
                // sleeps.
                ret = AlarmReporterPyNce.sendAlarmWithRetry(alarmInfo, 0);
            }

            if (ret) {
                LOGGER.warn(
                                "sendDBFailoverAlarm@failover success! clusterName:{};dbType:{};nameSpace:{}",
                                dbInstanceId, dbType, nameSpace);
            } else {
                LOGGER.error(
                                "sendDBFailoverAlarm@failover failed! clusterName:{};dbType:{};nameSpace:{}",
                                dbInstanceId, dbType, nameSpace);
            }
        } catch (Exception e) {
            LOGGER.error(
                            "sendDBFailoverAlarm>>sendAlarmWithRetry exception,"
                            + "clusterName:{},exception:{}",
                            dbInstanceId, e.getMessage());
            // As in sendZookeeperAlarm, the caught exception is non-null, so nothing is rethrown.
            if (FortifyTool.notAvoidFortify(e)) {
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Always sends through FstAlarmReporter whatever isFstMode returns. The alarmName, moi and
     * matchKey entries are copied from resMap, and a missing key stores null. There is no
     * try/catch here, so a null resMap's NullPointerException or any reporter exception reaches
     * the caller.
     */
    public static boolean sendBackupFailAlarm(Map<String, String> resMap) {
        Map<String, String> alarmInfo = new HashMap<String, String>();
        alarmInfo.put(AlarmJSONKy.ALARMNME, resMap.get(AlarmJSONKy.ALARMNME));

        setAlarmMap(alarmInfo);
        alarmInfo.put(AlarmJSONKy.MOI, resMap.get(AlarmJSONKy.MOI));
        alarmInfo.put(AlarmJSONKy.MATCHKY, resMap.get(AlarmJSONKy.MATCHKY));
        // String.format("%s", 31000) yields "31000", the same text String.valueOf would give.
        alarmInfo.put(AlarmJSONKy.ALARMID,
                String.format("%s", AlarmConstant.BACK_UP_FAIL_ALARMID));
        alarmInfo.put(AlarmJSONKy.CATEGORY, String.valueOf(AlarmCategory.ALARM));
        alarmInfo.put(AlarmJSONKy.SEVERITY, String.valueOf(AlarySevrity.MAJOR));
        alarmInfo.put(AlarmJSONKy.EVENTTYPE, String.valueOf(AlarmType.SOFTWARE));
        alarmInfo.put(AlarmJSONKy.CLEARCATEGORY, String.valueOf(AlarmClearType.ADAC));

        return FstAlarmReporter.sendAlarmWithRetry(alarmInfo, 2);
    }

    /**
     * Builds the same map as sendBackupFailAlarm except that category is CLEAR (2), so a clear
     * carries whatever alarmName, moi and matchKey the caller supplies in resMap.
     */
    public static boolean sendBackupClearFailAlarm(Map<String, String> resMap) {
        Map<String, String> alarmInfo = new HashMap<String, String>();
        alarmInfo.put(AlarmJSONKy.ALARMNME, resMap.get(AlarmJSONKy.ALARMNME));
        setAlarmMap(alarmInfo);
        alarmInfo.put(AlarmJSONKy.MOI, resMap.get(AlarmJSONKy.MOI));
        alarmInfo.put(AlarmJSONKy.MATCHKY, resMap.get(AlarmJSONKy.MATCHKY));
        alarmInfo.put(AlarmJSONKy.ALARMID,
                String.format("%s", AlarmConstant.BACK_UP_FAIL_ALARMID));
        alarmInfo.put(AlarmJSONKy.CATEGORY, String.valueOf(AlarmCategory.CLEAR));
        alarmInfo.put(AlarmJSONKy.SEVERITY, String.valueOf(AlarySevrity.MAJOR));
        alarmInfo.put(AlarmJSONKy.EVENTTYPE, String.valueOf(AlarmType.SOFTWARE));
        alarmInfo.put(AlarmJSONKy.CLEARCATEGORY, String.valueOf(AlarmClearType.ADAC));

        return FstAlarmReporter.sendAlarmWithRetry(alarmInfo, 2);
    }

}
