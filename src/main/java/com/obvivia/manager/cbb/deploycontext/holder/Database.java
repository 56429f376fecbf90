/*
 * Holds one database's name, user name, dbPValue, owning app name and version, and its data, log
 * and memory sizes. All of these are set once in the constructor and only read afterward.
 * Instances are ordered by comparing the text built by toCompareString.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

public class Database implements Comparable<Database> {
    private String dbName;
    private String dbUserName;
    private String dbPValue;
    private String appName;
    private String appVersion;
    private int dbDataSize;
    private int dbLogSize;
    private int dbMemSize;

    public Database(String dbName, String dbUserName, String dbPValue, String appName, String appVersion, int dbDataSize,
        int dbLogSize, int dbMemSize) {
        super();
        this.dbName = dbName;
        this.dbUserName = dbUserName;
        this.dbPValue = dbPValue;
        this.appName = appName;
        this.appVersion = appVersion;
        this.dbDataSize = dbDataSize;
        this.dbLogSize = dbLogSize;
        this.dbMemSize = dbMemSize;
    }

    @Override
    public String toString() {
        // Leaves out the user name and dbPValue. Null string fields print as "null".
        return String.format("dbname=%s, appname=%s, appversion=%s, datasize=%d, logsize=%d, memsize=%d",
            getDBName(), getAppName(), getAppVersion(), getDbDataSize(), getDbLogSize(), getDbMemSize());
    }

    public String toCompareString() {
        // Appends dbusername and dbpvalue after the sizes, so two instances that differ only in
        // those fields still compare as unequal.
        return String.format(
            "dbname=%s, appname=%s, appversion=%s, datasize=%d, logsize=%d, memsize=%d, dbusername=%s, dbpvalue=%s",
            getDBName(), getAppName(), getAppVersion(), getDbDataSize(), getDbLogSize(), getDbMemSize(),
            getDBUserName(), getDBPValue());
    }

    public String getDBName() {
        return dbName;
    }

    public String getDBUserName() {
        return dbUserName;
    }

    public String getDBPValue() {
        return dbPValue;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getDbDataSize() {
        return dbDataSize;
    }

    public int getDbLogSize() {
        return dbLogSize;
    }

    public int getDbMemSize() {
        return dbMemSize;
    }

    @Override
    public int compareTo(Database o) {
        // Compares the two strings character by character, so sizes are ordered as text. For
        // example, when the earlier fields match, datasize=10 sorts before datasize=9 because '1'
        // < '9'. A null argument throws NullPointerException when toCompareString is called on it.
        return this.toCompareString().compareTo(o.toCompareString());
    }
}
