/*
 * Loads the database servers of tenants from each tenant's containerlist.json and serves filtered
 * views of them. parseDBServersFromJson clears the list and parses every tenant. For each
 * container entry, parseDBServerFromJsonObject builds a DBServer and records it as master or
 * standby of its cluster, and the local-node cache policy may then drop it. Afterwards, every
 * standby whose cluster has a master takes over the master's user name, dbPValue and database
 * list. The lookups read the shared dbServerList, and getCompareString sorts that list in place
 * before rendering it.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParamsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DBServerHolder extends DeployHolderBase
{
    private static final OssLog logger = OssLogFactory.getLog(DBServerHolder.class);

    /**
     * Rebuilt by parseDBServersFromJson. The query methods return new lists holding the same
     * DBServer objects, so changes made through those objects reach this list.
     */
    private List<DBServer> dbServerList;

    public DBServerHolder(DeployContextHolder deployContextHolder)
    {
        super(deployContextHolder);
        dbServerList = new ArrayList<>();
    }

    /**
     * Each key under "dbList" is a database name, and its object supplies dbUser, dbUserPasswd, an
     * optional appName and sizes. dataSize, logSize and memory default to -1 when absent, and
     * appVersion is always empty here.
     */
    private List<Database> parseDatabseListFromJsonObject(JSONObject containerJson)
    {
        List<Database> databaseList = new ArrayList<>();
        try
        {
            if (containerJson.containsKey("dbList"))
            {
                JSONObject dblistJson = containerJson.getJSONObject("dbList");
                Set<String> dbnamelist = dblistJson.keySet();
                for (String dbname : dbnamelist)
                {
                    JSONObject dbJson = dblistJson.getJSONObject(dbname);
                    String dbUserName = dbJson.getString("dbUser").trim();
                    String dbPValue = dbJson.getString("dbUserPasswd").trim();
                    String appName = SYSJsonUtils.getStringValueFromJsonObject(dbJson, "appName", "").trim();
                    String appVersion = "";
                    int dbDataSize = SYSJsonUtils.getIntValueFromJsonObject(dbJson, "dataSize", -1);
    				int dbLogSize  = SYSJsonUtils.getIntValueFromJsonObject(dbJson, "logSize", -1);
    				int dbMemSize  = SYSJsonUtils.getIntValueFromJsonObject(dbJson, "memory", -1);
                    databaseList.add(new Database(dbname,
                            dbUserName,
                            dbPValue,
                            appName,
                            appVersion,
                            dbDataSize,
    						dbLogSize,
    						dbMemSize));
                }
            }
        } catch (JSONException e)
        {
            // On a JSONException the databases already added are still returned, so a bad entry
            // cuts the list off at that point in key-set order.
            logger.error("parse databaselist catch an exception.");
        }

        return databaseList;
    }

    private DBServer parseDBServerFromJsonObject(String containerId, String tenantName,
            JSONObject containerJson, Map<String, DBServer> tenantMasterDBServerMap,
            Map<String, DBServer> tenantStandbyDBServerMap)
    {
        DBServer dbServer = null;
        try
        {
            String containerType = (containerJson.getString("containerType")).trim();
            // Containers whose type is not a supported database type yield null, which the caller
            // skips.
            if (!DBServer.isDBServerTypeSupported(containerType))
            {
                return null;
            }
            String dbMode = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "containerMode", "");
            String dbServerName = containerId;
            String dbInstanceID = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "dbInstanceID", "");
            String dbClusterName = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "clusterName", "");
            // "master" ,"standby" and ""
            String dbRole = "";
            // An empty clusterName means no role. Otherwise a container with "accessPort" is the
            // master and one without is a standby; for example, clusterName "c1" plus an
            // accessPort key makes it master of c1.
            if (dbClusterName.length() > 0)
            {
                dbRole = containerJson.containsKey("accessPort") ? "master": "standby";
            }
            
            // The port is read as an int and rendered back to text, so 3306 becomes "3306".
            String dbServerPort = String.format("%d", containerJson.getInt("port"));
            String nodeId = (containerJson.getString("nodeID")).trim();
            String dbAdmUserName = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "adminUser", "");
            String dbAdmPValue = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "adminPassword", "");
            String rplUser = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "rplUser", "");
            String rplPValue = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "rplPassword", "");
            int memory = SYSJsonUtils.getIntValueFromJsonObject(containerJson, "memory", 0);
            int storage = SYSJsonUtils.getIntValueFromJsonObject(containerJson, "storage", 0);
            String parentID = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "parentID", "");
        	String classID = SYSJsonUtils.getStringValueFromJsonObject(containerJson, "classID", "");
    		
            List<Database> databaseList = parseDatabseListFromJsonObject(containerJson);            
            // containerId serves both as the server id and as the server name.
            dbServer = new DBServer(containerId,
            						dbInstanceID,
                                    dbServerName,
                                    tenantName,
                                    containerType,
                                    dbMode,
                                    nodeId,
                                    dbServerPort,
                                    dbAdmUserName,
                                    dbAdmPValue,
                                    dbClusterName,
                                    databaseList);
            dbServer.setMemory(memory);
            dbServer.setStorage(storage);
            dbServer.setRplUser(rplUser);
            dbServer.setRplPValue(rplPValue);
			dbServer.setParentID(parentID);
			dbServer.setClassID(classID);
			
            // The role maps are filled here, before the caller applies the local-node filter, so a
            // master on another node can still pass its values to a standby kept locally. A second
            // master or standby of the same cluster replaces the first in its map.
            if ("master".equals(dbRole))
            {
                tenantMasterDBServerMap.put(dbClusterName, dbServer);
            }
            else if ("standby".equals(dbRole))
            {
                tenantStandbyDBServerMap.put(dbClusterName, dbServer);
            }

        } catch (JSONException e)
        {
            // A JSONException can only arise before construction, so it leaves dbServer null and
            // the caller skips the container.
            logger.error("parse dbserver catch an exception.");
        }

        return dbServer;
    }

    private void parseDBServersOfTenant(String tenantName)
    {
        try
        {
            // A local node is required even when the cache policy is not local-node; without one,
            // none of this tenant's servers are loaded.
            Node localNode = getDeployContextHolder().getNodeHolder().getLocalNode();
            if (null == localNode)
            {
                logger.error("get local node failed, skip to parse dbservers.");
                return;
            }

            // dbcluster name -> master dbserver
            Map<String, DBServer> tenantMasterDBServerMap = new HashMap<>();
            // dbcluster name -> standby dbserver
            Map<String, DBServer> tenantStandbyDBServerMap = new HashMap<>();

            String containerListFPath = SYSCommonUtils.getIPMCPath(String.format(
                    "var/tenants/%s/containerlist.json",
                    tenantName));
            // Each top-level key of this file is a container id mapped to that container's
            // settings.
            JSONObject containerListJson = SYSJsonUtils.loadJsonObjectFromFile(containerListFPath);
            if (null == containerListJson)
            {
                logger.error("containerlist file {} not exist or invalid.", tenantName);
                return;
            }
            DeployCacheParams cacheParams = DeployCacheParamsMgr.getCacheParams();
            Set<String> containerIdList = containerListJson.keySet();
            for (String containerId : containerIdList)
            {
                JSONObject containerJson = containerListJson.getJSONObject(containerId);
                DBServer dbServer = parseDBServerFromJsonObject(containerId,
                        tenantName,
                        containerJson,
                        tenantMasterDBServerMap,
                        tenantStandbyDBServerMap);
                if (null == dbServer)
                {
                    continue;
                }

                // Under the local-node policy, only servers whose nodeId equals the local node's
                // id are kept; under other policies all parsed servers are kept.
                if (cacheParams.isCachePolicyLocalNode())
                {
                    if (!dbServer.getNodeId().equals(localNode.getNodeId()))
                        continue;
                }

                dbServerList.add(dbServer);
            }

            // Standbys in a cluster without a master keep their own values. For cluster "c1" with
            // master M and standby S, S gets M's user name and dbPValue and the same database list
            // object, so later changes to that list show in both.
            for(Map.Entry<String, DBServer> entry : tenantStandbyDBServerMap.entrySet())
            {
                if (!tenantMasterDBServerMap.containsKey(entry.getKey()))
                    continue;

                DBServer standbyDBServer = entry.getValue();
                DBServer masterDBServer = tenantMasterDBServerMap.get(entry.getKey());
                if (null == standbyDBServer || null == masterDBServer)
                    continue;

                standbyDBServer.setDBUserName(masterDBServer.getDBUserName());
                standbyDBServer.setDBPValue(masterDBServer.getDBPValue());
                standbyDBServer.setDatabaseList(masterDBServer.getDatabaseList());
            }
        } catch (JSONException e)
        {
            // Ends this tenant: servers added so far stay in the list, but the standby copy step
            // is skipped.
            logger.error("parse dbservers of " + tenantName + " catch an exception.");
        }
    }

    public void parseDBServersFromJson(List<String> tenantNameList)
    {
        // Tenants are processed in list order and their servers appended; an empty tenant list
        // leaves the holder empty.
        dbServerList.clear();

        for (String tenantName : tenantNameList)
        {
            parseDBServersOfTenant(tenantName);
        }
    }

    public List<DBServer> getAllDBServers()
    {
        // Returns a copy, so callers can add or remove entries without touching the holder; the
        // DBServer objects themselves are shared.
        List<DBServer> tmpdbserverlist = new ArrayList<>();
        tmpdbserverlist.addAll(dbServerList);
        return tmpdbserverlist;
    }

    /**
     * Exact match on tenant name; a null argument throws NullPointerException.
     */
    public List<DBServer> getDBServersByTenant(String tenantName)
    {
        List<DBServer> tmpDBServerList = new ArrayList<>();
        for (DBServer dbServer : dbServerList)
        {
            if (tenantName.equals(dbServer.getTenantName()))
            {
                tmpDBServerList.add(dbServer);
            }
        }

        return tmpDBServerList;
    }
    
    public List<DBServer> getDBServersByNode(String nodeId)
    {
        List<DBServer> tmpDBServerList = new ArrayList<>();
        for (DBServer dbServer : dbServerList)
        {
            if (nodeId.equals(dbServer.getNodeId()))
            {
                tmpDBServerList.add(dbServer);
            }
        }

        return tmpDBServerList;
    }


    /**
     * appVersion is not used. Every database on the tenant's servers whose appName matches is
     * returned, whatever the server type.
     */
    public List<Database> getDatabaseListByApp(String tenantName, String appName,
            String appVersion)
    {
        List<Database> databaseList = new ArrayList<>();

        for (DBServer dbServer : dbServerList)
        {
            if (!tenantName.equals(dbServer.getTenantName()))
            {
                continue;
            }

            List<Database> tmpDatabaseList = dbServer.getDatabaseList();
            for (Database database : tmpDatabaseList)
            {
                // only compare appname
                if (!appName.equals(database.getAppName()))
                {
                    continue;
                }

                databaseList.add(database);
            }
        }

        return databaseList;
    }

    /**
     * Only Redis servers of the tenant are considered, and only the appName of each server's first
     * database is checked. Servers with no databases are skipped, and appVersion is not used.
     */
    public List<DBServer> getRedisDBServerListByApp(String tenantName, String appName,
            String appVersion)
    {
        List<DBServer> dbsvrList = new ArrayList<>();

        for (DBServer dbServer : dbServerList)
        {
            if (!tenantName.equals(dbServer.getTenantName()))
            {
                continue;
            }

            if (!dbServer.isRedisDBServer())
            {
                continue;
            }

            List<Database> tmpDatabaseList = dbServer.getDatabaseList();
            if (tmpDatabaseList.size() <= 0)
            {
                continue;
            }

            Database database = tmpDatabaseList.get(0);
            // only compare appname
            if (!appName.equals(database.getAppName()))
            {
                continue;
            }

            dbsvrList.add(dbServer);
        }

        return dbsvrList;
    }

    @Override
    protected String getCompareString()
    {
        // Sorting in place makes the result independent of file and tenant order, but it also
        // changes the order later returned by the getters. The result looks like "[s1,s2,]", with
        // a trailing comma.
        Collections.sort(dbServerList);
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (DBServer dbserver : dbServerList)
        {
            sb.append(dbserver.toCompareString()).append(",");
        }
        sb.append("]");

        return sb.toString();
    }
}
