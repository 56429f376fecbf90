/*
 * Mutable holder for one alarm's fields, made of int codes plus string texts, with get/set pairs
 * and a one-line toString for logging. The string fields start as "" rather than null, and the int
 * fields default to 0.
 */
package com.obvivia.manager.cbb.alarm;

/**
 * dbm alarm info
 */
public class AlarmInfo {

    private int alarmId;

    private String productName = "";

    private int category;

    private String matchKey = "";

    private int clearType;

    private int severity;

    private int type;

    /**
     * Unlike the epoch-millis values elsewhere, this time is held as free text; no format is
     * enforced.
     */
    private String occurTime = "";

    /**
     * The name is used as it stands; the field is an ordinary string with an empty default like
     * the others.
     */
    private String reserved7 = "";

    private String hostName = "";

    private String location = "";

    private String appendInfo = "";

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getClearType() {
        return clearType;
    }

    public void setClearType(int clearType) {
        this.clearType = clearType;
    }

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAppendInfo() {
        return appendInfo;
    }

    public void setAppendInfo(String appendInfo) {
        this.appendInfo = appendInfo;
    }

    public String getReserved7() {
        return reserved7;
    }

    public void setReserved7(String reserved7) {
        this.reserved7 = reserved7;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output lists the fields as comma-separated name:value pairs. matchKey comes after
        // type here, not in declaration order, and string setters given null print as "null".
        sb.append("alarmId:").append(alarmId).append(",")
                .append("productName:").append(productName).append(",")
                .append("category:").append(category).append(",")
                .append("clearType:").append(clearType).append(",")
                .append("severity:").append(severity).append(",")
                .append("type:").append(type).append(",")
                .append("matchKey:").append(matchKey).append(",")
                .append("occurTime:").append(occurTime).append(",")
                .append("reserved7:").append(reserved7).append(",")
                .append("hostName:").append(hostName).append(",")
                .append("location:").append(location).append(",")
                .append("appendInfo:").append(appendInfo);

        return sb.toString();
    }
}
