/*
 * Describes one database container of a tenant: its ids, type and mode, node and port, user name
 * and dbPValue fields, replication fields, cluster name, sizing and the list of databases it
 * hosts. The constructor lowercases type and mode and sorts the database list, so two servers
 * built from the same data produce the same compare string. toCompareString covers the identity
 * fields, user name, dbPValue and each database's own compare string, and compareTo orders servers
 * by that string. toString is a shorter form without the user name and dbPValue. The static
 * isDBServerTypeSupported is the check the holder applies before building an instance.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DBServer implements Comparable<DBServer>
{
    /**
     * Type names are lowercase because both the constructor and isDBServerTypeSupported lowercase
     * their input before comparing. Only mysql, redis and gauss have instance checks.
     */
    private static final String DBSERVER_TYPE_MYSQL = "mysql";

    private static final String DBSERVER_TYPE_REDIS = "redis";

    private static final String DBSERVER_TYPE_GAUSS = "gauss";

    private static final String DBSERVER_TYPE_GREENPLUM = "greenplum";

    private static final String DBSERVER_TYPE_ORACLE = "oracle";

    private static final String DBSERVER_TYPE_SYBASE = "sybase";

    private static final String DBSERVER_TYPE_MONGODB = "mongodb";

    private String dbServerId;

    private String dbInstanceID;

    private String dbServerName;

    /**
     * parentID, classID, rplUser, rplPValue, memory, storage and owner are set only through
     * setters after construction, and none of them appears in toString or toCompareString.
     */
    private String parentID;

    private String classID;

    private String tenantName;

    private String dbType;

    private String dbMode;

    private String nodeId;

    private String dbServerPort;

    private String dbUserName;

    private String dbPValue;

    private String rplUser;

    private String rplPValue;

    private String dbClusterName;

    private int memory;

    private int storage;

    private String owner;

    private List<Database> databaseList;

    public DBServer(String dbServerId, String dbInstanceID, String dbServerName,
            String tenantName, String dbType, String dbMode, String nodeId,
            String dbServerPort, String dbUserName, String dbPValue, String dbClusterName,
            List<Database> databaseList)
    {
        super();
        this.dbServerId = dbServerId;
        this.dbInstanceID = dbInstanceID;
        this.dbServerName = dbServerName;
        this.tenantName = tenantName;
        // Locale.US keeps the lowercasing independent of the default locale, for example a Turkish
        // default would map "I" differently. A null type or mode throws NullPointerException.
        this.dbType = dbType.toLowerCase(Locale.US);
        this.dbMode = dbMode.toLowerCase(Locale.US);
        this.nodeId = nodeId;
        this.dbServerPort = dbServerPort;
        this.dbUserName = dbUserName;
        this.dbPValue = dbPValue;
        this.dbClusterName = dbClusterName;
        // Sorts the caller's list in place, which requires Database to be Comparable; that same
        // list object is then kept.
        Collections.sort(databaseList);
        this.databaseList = databaseList;
    }

    @Override
    public String toString()
    {
        return String.format(
                "dbserverid=%s, dbservername=%s, tenant=%s, type=%s, mode=%s, node=%s, port=%s, cluster=%s, databaselist=%s",
                getDBServerId(),
                getDBServerName(),
                getTenantName(),
                getDBType(),
                getDbMode(),
                getNodeId(),
                getDBServerPort(),
                getDBClusterName(),
                getDatabaseList().toString());
    }

    /**
     * Databases are joined with a trailing comma, so two databases give "[a,b,]" and none gives
     * "[]". This string, not toString, drives compareTo and the holder's compare string.
     */
    public String toCompareString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (Database database : databaseList)
        {
            sb.append(database.toCompareString()).append(",");
        }
        sb.append("]");
        
        // Unlike toString, this includes dbInstanceID, the user name and dbPValue, so a change to
        // any of them changes the comparison result.
        return String.format(
                "dbserverid=%s, dbInstanceID=%s, dbservername=%s, tenant=%s, type=%s, mode=%s, node=%s, port=%s, username=%s, pvalue=%s, cluster=%s, databaselist=%s",
                getDBServerId(),
                getDbInstanceID(),
                getDBServerName(),
                getTenantName(),
                getDBType(),
                getDbMode(),
                getNodeId(),
                getDBServerPort(),
                getDBUserName(),
                getDBPValue(),
                getDBClusterName(),
                sb.toString());
    }

    public String getDBServerId()
    {
        return dbServerId;
    }
    
    public String getDbInstanceID()
    {
        return dbInstanceID;
    }

	public void setDbInstanceID(String dbInstanceID) 
	{
		this.dbInstanceID = dbInstanceID;
	}

	public String getDBType()
    {
        return dbType;
    }

    public String getDbMode()
    {
        return dbMode;
    }

    public String getDBServerName()
    {
        return dbServerName;
    }

    public String getParentID()
	{
		return parentID;
	}

	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	public String getClassID()
	{
		return classID;
	}

	public void setClassID(String classID)
	{
		this.classID = classID;
	}

    public String getTenantName()
    {
        return tenantName;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    public String getDBServerPort()
    {
        return dbServerPort;
    }

    public String getDBUserName()
    {
        return dbUserName;
    }

    public void setDBUserName(String dbusername)
    {
        dbUserName = dbusername;
    }

    public String getRplUser()
    {
        return rplUser;
    }

    public void setRplUser(String rplUser)
    {
        this.rplUser = rplUser;
    }

    public String getDBPValue()
    {
        return dbPValue;
    }

    public void setDBPValue(String dbpvalue)
    {
        dbPValue = dbpvalue;
    }

    public String getRplPValue()
    {
        return rplPValue;
    }

    public void setRplPValue(String rplPValue)
    {
        this.rplPValue = rplPValue;
    }

    public List<Database> getDatabaseList()
    {
        return databaseList;
    }

    /**
     * Stores the list as given without sorting, so toCompareString follows whatever order that
     * list has. The holder passes a master's list here, which was already sorted when the master
     * was constructed.
     */
    public void setDatabaseList(List<Database> databaseList)
    {
        this.databaseList = databaseList;
    }

    public String getDBClusterName()
    {
        return dbClusterName;
    }

    public int getMemory()
    {
        return memory;
    }

    public void setMemory(int memory)
    {
        this.memory = memory;
    }

    public int getStorage()
    {
        return storage;
    }

    public void setStorage(int storage)
    {
        this.storage = storage;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public boolean isMysqlDBServer()
    {
        return dbType.equals(DBSERVER_TYPE_MYSQL);
    }

    public boolean isRedisDBServer()
    {
        return dbType.equals(DBSERVER_TYPE_REDIS);
    }

    public boolean isGaussDBServer()
    {
        return dbType.equals(DBSERVER_TYPE_GAUSS);
    }

    /**
     * Lowercases before matching, so "MySQL" or "MONGODB" are accepted. Seven type names pass, and
     * a null argument throws NullPointerException.
     */
    public static boolean isDBServerTypeSupported(String dbType)
    {
        String localDBType = dbType.toLowerCase(Locale.US);
        if (localDBType.equals(DBSERVER_TYPE_MYSQL)
                || localDBType.equals(DBSERVER_TYPE_REDIS)
                || localDBType.equals(DBSERVER_TYPE_GAUSS)
                || localDBType.equals(DBSERVER_TYPE_GREENPLUM)
                || localDBType.equals(DBSERVER_TYPE_ORACLE)
                || localDBType.equals(DBSERVER_TYPE_SYBASE)
                || localDBType.equals(DBSERVER_TYPE_MONGODB))
        {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(DBServer o)
    {
        // Uses plain String comparison of the compare strings, which begin with "dbserverid=", so
        // servers sort mainly by id text. For example, "c10" sorts before "c2" because '1'
        // precedes '2'.
        return this.toCompareString().compareTo(o.toCompareString());
    }
}
