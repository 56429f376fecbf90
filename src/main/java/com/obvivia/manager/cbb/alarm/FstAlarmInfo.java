/*
 * Holds one alarm in the FST field layout. The per-alarm values (id, notification type, location,
 * name, severity, additional text, event type, clear type and event time) are set through setters.
 * The network-element and managed-object identity fields come with fixed defaults. toString
 * renders the per-alarm values plus neName and neDN as comma-separated name:value pairs for
 * logging.
 */
package com.obvivia.manager.cbb.alarm;

/**
 * FST告警信息
 */
public class FstAlarmInfo {
    /**
     * 报警id
     */
    private int alarmId;

    /**
     * 通知类型
     */
    private int notificationType;

    /**
     * 报警定位信息
     */
    private String objectInstance;

    /**
     * 报警名称
     */
    private String alarmName;

    /**
     * 参考告警级别枚举
     */
    private String perceivedSeverity;

    /**
     * 告警附加信息
     */
    private String additionalInformation;

    /**
     * 报警事件类型
     */
    private int eventType;

    /**
     * 清除类型
     */
    private int clearedType;

    /**
     * 分组ID 默认10000
     */
    private int groupId = 10000;

    /**
     * neName and neDN are the only defaulted fields with setters, so they can be overridden per
     * alarm; the others stay at their initial values for the object's lifetime.
     */
    private String neName = "PAAS";

    private String neDN = "PAAS=1";

    /**
     * neType, moDN, moName, objectClass, userId and source have getters only, so every instance
     * reports the same fixed values.
     */
    private String neType = "service";

    private String moDN = "DBM";

    private String moName = "DBM";

    private String objectClass = "service";

    private String userId = "00000000000000000000000000000000";

    private String source = "DBM";

    /**
     * 产生告警的时间
     */
    private Long eventTime;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    /**
     * The notification type starts at 0 until set, like the other int fields.
     */
    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getObjectInstance() {
        return objectInstance;
    }

    public void setObjectInstance(String objectInstance) {
        this.objectInstance = objectInstance;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getPerceivedSeverity() {
        return perceivedSeverity;
    }

    /**
     * Severity is held as text here, while the map built by AlarmHelper stores severity as the
     * decimal text of an int code.
     */
    public void setPerceivedSeverity(String perceivedSeverity) {
        this.perceivedSeverity = perceivedSeverity;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getClearedType() {
        return clearedType;
    }

    public void setClearedType(int clearedType) {
        this.clearedType = clearedType;
    }

    /**
     * groupId has no setter, so it is always 10000.
     */
    public int getGroupId() {
        return groupId;
    }

    public void setNeName(String neName) {
        this.neName = neName;
    }

    public String getNeName() {
        return neName;
    }

    public void setNeDN(String neDN) {
        this.neDN = neDN;
    }

    public String getNeDN() {
        return neDN;
    }

    public String getNeType() {
        return neType;
    }

    public String getMoDN() {
        return moDN;
    }

    public String getMoName() {
        return moName;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public String getUserId() {
        return userId;
    }

    public String getSource() {
        return source;
    }

    /**
     * eventTime is a boxed Long, so it is null until set and toString then prints "null".
     */
    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    @Override
    public String toString() {
        // Only the per-alarm fields plus neName and neDN are printed; groupId, neType, moDN,
        // moName, objectClass, userId and source are left out.
        StringBuilder sb = new StringBuilder();
        sb.append("alarmId:").append(alarmId).append(",")
                .append("notificationType:").append(notificationType).append(",")
                .append("objectInstance:").append(objectInstance).append(",")
                .append("alarmName:").append(alarmName).append(",")
                .append("perceivedSeverity:").append(perceivedSeverity).append(",")
                .append("additionalInformation:").append(additionalInformation).append(",")
                .append("eventType:").append(eventType).append(",")
                .append("clearedType:").append(clearedType).append(",")
                .append("eventTime:").append(eventTime).append(",")
                .append("neName:").append(neName).append(",")
                .append("neDN:").append(neDN);

        return sb.toString();
    }
}
