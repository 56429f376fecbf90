/*
 * Defines the shared alarm constants: numeric alarm IDs, category, severity, type and clear-type
 * codes, format templates for match keys and alarm names, fixed descriptive texts, and the string
 * keys of the alarm field map. AlarmHelper fills a Map<String, String> under the AlarmJSONKy keys
 * with these values. AlarmReporterPyNce also reuses those keys as command-line flag names.
 */
package com.obvivia.manager.cbb.alarm;

public class AlarmConstant {

    /**
     * Alarm IDs 31000 to 31003 are turned into decimal text and stored under AlarmJSONKy.ALARMID,
     * and the non-FST match keys end with them.
     */
    public static final int BACK_UP_FAIL_ALARMID = 31000;

    public static final int SYNC_ALARM_ID = 31001;

    public static final int ZK_UNAVAILABLE_ALARM_ID = 31002;

    public static final int FAILOVER_ALARM_ID = 31003;

    /**
     * ALARM (1) raises an alarm and CLEAR (2) clears one; the backup raise and clear maps differ
     * only in this value and the event time.
     */
    public final class AlarmCategory {

        public static final int ALARM = 1;

        public static final int CLEAR = 2;
    }

    public final class AlarySevrity {

        public static final int MAJOR = 2;
    }

    public final class AlarmType {

        public static final int SOFTWARE = 6;
    }

    /**
     * The ZooKeeper and backup alarms use ADAC (1), while the failover alarm uses ADMC (2).
     */
    public final class AlarmClearType {

        public static final int ADAC = 1;

        public static final int ADMC = 2;
    }

    public static final class LocationInfo {

        /**
         * The %s slots are filled in order by String.format, three for ZK_UNAVAILABLE and five for
         * FAILOVER, with the ALARMNAME result always last.
         */
        public static final String ZK_UNAVAILABLE =
                        "deploymentName=%s;nameSpace=%s;alarmName"
                                        + "=%s";

        public static final String FAILOVER =
                        "dbInstanceName=%s;dbType=%s;hostIP=%s;nameSpace"
                                        + "=%s;alarmName=%s";
    }

    public static final class ALARMNAME {

        /**
         * Each template has one %s; for example, ZkInfo.ZK_SERVICENAME turns the first into
         * "DBM-DBHASWITCH-TO-ZK-dbm-zk-connectionFailed".
         */
        public static final String DBINSTANCE_ZK_UNAVAILABLE_ALARM =
                        "DBM-DBHASWITCH-TO-ZK-%s-connectionFailed";

        public static final String DBINSTANCE_FAILOVER_ALARM =
                        "DBM-DBINSTANCE-%s-failoverOccurred";
    }

    /**
     * Stored as the moi value in the FST branches only; the other branches build moi from the host
     * name.
     */
    public static final class AdditionalInfo {

        public static final String ZK_UNAVAILABLE = "Failed to connect ZooKeeper.";

        public static final String FAILOVER = "Database instance failover occurred.";
    }

    /**
     * ZK_NAMESPACE is passed to SYSCommonUtils.getEnv together with the NAMESPACE variable name
     * when the ZooKeeper match key is built.
     */
    public final class ZkInfo {

        public static final String ZK_SERVICENAME = "dbm-zk";

        public static final String ZK_NAMESPACE = "om";
    }

    public enum LocationInfoKey {
        /**
         * 数据库实例
         */
        DBINSTANCE,

        /**
         * 主机信息
         */
        HOST,

        /**
         * 产品名称
         */
        PRODUCT_NAME,

        /**
         * 告警ID
         */
        ALARM_ID
    }

    /**
     * 告警信息中使用的key
     */
    public final class AlarmJSONKy {

        /**
         * These keys name the alarm map entries, and with a leading "-" they also serve as the
         * Python script's flag names, e.g. "-alarmId".
         */
        public static final String ALARMID = "alarmId";

        public static final String EVENTTYPE = "eventType";

        public static final String CLEARCATEGORY = "clearCategory";

        public static final String MATCHKY = "matchKey";

        public static final String ALARMNME = "alarmName";

        public static final String MOI = "moi";

        public static final String CATEGORY = "category";

        public static final String SEVERITY = "severity";

        public static final String NENAME = "neName";

        public static final String NEDN = "neDN";

        public static final String EVENTTIME = "eventTime";

        public static final String OCCURUTC = "occurUtc";
    }
}
