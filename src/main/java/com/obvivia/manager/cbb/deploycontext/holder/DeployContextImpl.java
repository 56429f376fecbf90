/*
 * Holds the current deployment model (nodes, tenants, apps, DB servers, app resources) in a
 * DeployContextHolder and answers queries on it under the read lock of one read-write lock.
 * initialize loads the model under the write lock and starts a periodic task whose runs reach
 * checkDeployChange through onTimedScheduled and reload. checkDeployChange builds a new holder,
 * swaps it in under the write lock and calls the listeners of each change type whose data differ.
 * Listeners are kept per single type in a map guarded by its own monitor. Query results are lists
 * copied under the lock, so a later swap leaves them unchanged.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.TaskExecutorUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployContextConstants;
import com.obvivia.manager.cbb.deploycontext.listner.DeployChangeListner;
import com.obvivia.manager.cbb.task.TaskBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeployContextImpl extends TaskBase
{

    private static final OssLog logger = OssLogFactory.getLog(DeployContextImpl.class);

    /**
     * The current model. initialize loads into this instance in place, while checkDeployChange
     * replaces the reference; both do so under the write lock, and every query reads it under the
     * read lock.
     */
    private DeployContextHolder deployContextHolder = new DeployContextHolder();

    /**
     * Readers share the read lock, so queries run in parallel; the write lock taken by initialize
     * and by the swap in checkDeployChange waits for current readers and keeps new ones out while
     * held.
     */
    private ReadWriteLock deployInfoLock = new ReentrantReadWriteLock();

    /**
     * Passed as both timing arguments to TaskExecutorUtils.execute when the reload task is
     * scheduled.
     */
    private static final int RELOAD_DEPLOYMENT_INTERVAL = 300000;

    /**
     * Null until the first initialize or successful reload schedules the task; both test and set
     * it under the write lock, so those paths schedule it at most once.
     */
    private ScheduledExecutorService taskExecutor = null;

    /**
     * Key is a single change type from DEPLOY_CHANGE_TYPE_LIST, value its listeners in
     * registration order; all access synchronizes on this map.
     */
    private Map<Integer, List<DeployChangeListner>> changeListnerMap = new HashMap<Integer, List<DeployChangeListner>>();

    public DeployContextImpl()
    {
        super(DeployContextImpl.class.getSimpleName());
    }

    /**
     * Loads the model from cacheParams into the current holder and returns the holder's result
     * code unchanged. The reload task is scheduled even when that code reports a failure, but only
     * if no task exists yet, so repeated calls reload the data without adding schedules.
     */
    public int initialize(DeployCacheParams cacheParams)
    {
        int iRet = 0;
        Lock writeLock = deployInfoLock.writeLock();
        writeLock.lock();
        try
        {
            iRet = deployContextHolder.initialize(cacheParams);
            if (null == taskExecutor)
            {
                taskExecutor = TaskExecutorUtils.execute(this, RELOAD_DEPLOYMENT_INTERVAL, RELOAD_DEPLOYMENT_INTERVAL);
            }
        }
        finally
        {
            writeLock.unlock();
        }
        return iRet;
    }

    /**
     * deployChangeType is a bit mask: the listener goes into the list of every type in
     * DEPLOY_CHANGE_TYPE_LIST whose bits are all set in it. If the list held 1 and 4, a mask of 5
     * registers it under both, while 2 registers it under neither and adds nothing. Registering
     * the same listener twice adds it twice, and it is then called twice per change.
     */
    public void registerDeployChangeListner(int deployChangeType, DeployChangeListner listner)
    {
        // A null listener is logged and ignored, so no null entry ever reaches the lists that
        // notifyDeployChange iterates.
        if (null == listner)
        {
            logger.error("Invalid listner to be registered, deployChangeType={}.", deployChangeType);
            return;
        }

        // Held across the whole loop so a listener registered for several types is in all of their
        // lists before any notification copies one.
        synchronized (changeListnerMap)
        {
            for (int iChangeType : DeployContextConstants.DEPLOY_CHANGE_TYPE_LIST)
            {
                // A mask of 0 matches no type; a type made of several bits needs all of them in
                // the mask.
                if ((iChangeType & deployChangeType) == iChangeType)
                {
                    addDeployChangeListner(iChangeType, listner);
                }
            }
        }
    }

    /**
     * Hook from TaskBase; each call does a full reload through checkDeployChange.
     */
    @Override
    protected void onTimedScheduled()
    {
        reload();
    }

    /**
     * Can be called directly to reload outside the schedule; the status code from
     * checkDeployChange is dropped.
     */
    public void reload()
    {
        checkDeployChange();
    }

    /**
     * The new holder is built outside the lock, so readers are blocked only for the reference swap
     * and not for the load. If the load fails, the current holder stays in place. The change types
     * whose compare strings differ between the old and the new holder are found under the lock,
     * since getCompareString sorts the lists that readers iterate; their listeners are called after
     * the unlock. The method returns 1 on both paths.
     */
    private int checkDeployChange()
    {
        DeployContextHolder newDeployContextHolder = new DeployContextHolder();
        // Any nonzero code from the no-argument initialize is a failure, and no listener is called
        // for this run.
        if (0 != newDeployContextHolder.initialize())
        {
            logger.error("Faild to reload res info");
            return 1;
        }

        int changedTypes = 0;
        Lock writeLock = deployInfoLock.writeLock();
        writeLock.lock();
        try
        {
            logger.info("deploy configuration changed, reload...");
            // All four comparisons always run, and OR-ing their results gives a mask of changed
            // types: if only the tenant and DB server data differ, changedTypes is TENANT |
            // DBSERVER. The app resource holder is swapped in as well but not compared, so it has
            // no change type here.
            changedTypes = changedType(DeployContextConstants.DEPLOY_CHANGE_TYPE_NODE,
                deployContextHolder.getNodeHolder(), newDeployContextHolder.getNodeHolder())
                | changedType(DeployContextConstants.DEPLOY_CHANGE_TYPE_TENANT,
                    deployContextHolder.getTenantHolder(), newDeployContextHolder.getTenantHolder())
                | changedType(DeployContextConstants.DEPLOY_CHANGE_TYPE_APP,
                    deployContextHolder.getAppHolder(), newDeployContextHolder.getAppHolder())
                | changedType(DeployContextConstants.DEPLOY_CHANGE_TYPE_DBSERVER,
                    deployContextHolder.getDBServerHolder(), newDeployContextHolder.getDBServerHolder());
            // From here each query sees the new holder as a whole; queries that held the read lock
            // had finished on the old holder before the write lock was granted.
            deployContextHolder = newDeployContextHolder;

            // Also covers a reload that runs before initialize, which then starts the schedule
            // itself.
            if (null == taskExecutor)
            {
                taskExecutor = TaskExecutorUtils.execute(this, RELOAD_DEPLOYMENT_INTERVAL, RELOAD_DEPLOYMENT_INTERVAL);
            }
        }
        finally
        {
            writeLock.unlock();
        }

        // A type is notified when any of its bits is set in changedTypes, in
        // DEPLOY_CHANGE_TYPE_LIST order; a listener registered under two changed types is called
        // once for each.
        for (int iChangeType : DeployContextConstants.DEPLOY_CHANGE_TYPE_LIST)
        {
            if ((iChangeType & changedTypes) != 0)
            {
                notifyDeployChange(iChangeType);
            }
        }
        return 1;
    }

    /**
     * Gives the change type when the old and the new sub-holder differ in their compare strings,
     * else 0.
     */
    private int changedType(int deployChangeType, DeployHolderBase oldHolder, DeployHolderBase newHolder)
    {
        // Equal compare strings give 0 and any difference gives the type itself, so the result can
        // be OR-ed straight into a mask. The old holder's compare string must not be null, as
        // equals is called on it.
        return oldHolder.getCompareString().equals(newHolder.getCompareString()) ? 0 : deployChangeType;
    }

    /**
     * Calls the listeners of the change type.
     */
    private void notifyDeployChange(int deployChangeType)
    {
        // The listeners are copied under the map's monitor and called outside it, so a listener
        // that registers another one during the call does not disturb this iteration; such a
        // registration takes effect from the next notification.
        List<DeployChangeListner> listners = new ArrayList<DeployChangeListner>();
        synchronized (changeListnerMap)
        {
            if (changeListnerMap.containsKey(deployChangeType))
            {
                listners.addAll(changeListnerMap.get(deployChangeType));
            }
        }
        logger.warn("deploy change type {} changed, notify {} listners.", deployChangeType, listners.size());
        for (DeployChangeListner listner : listners)
        {
            // An exception thrown by a listener leaves this method, so the listeners after it and
            // the remaining change types of this reload are not called.
            listner.onDeployChanged();
        }
    }

    /**
     * Callers must hold the changeListnerMap monitor; the list for a type is created on its first
     * listener.
     */
    private void addDeployChangeListner(int deployChangeType, DeployChangeListner listner)
    {
        if (!changeListnerMap.containsKey(deployChangeType))
        {
            changeListnerMap.put(deployChangeType, new ArrayList<DeployChangeListner>());
        }
        changeListnerMap.get(deployChangeType).add(listner);
    }

    /**
     * 获取MGR节点
     */
    public List<String> getNodeIdsByMGR()
    {
        // Node "0" is the reference: the result holds the ids of all nodes whose tenant name
        // equals its tenant, in getAllNodes order. With node "0" in tenant T and nodes 0(T), 1(U),
        // 2(T), the result is ["0", "2"]. Selection is by tenant, not by the MGR role that
        // getNonMgrNodeIds and getMgrNodeMaintenanceIPList test.
        List<Node> nodes = getAllNodes();
        List<String> mgrNodeIds = new ArrayList<String>();
        List<String> nonMgrNodeIds = new ArrayList<String>();

        Node mgrNode = getNodeByNodeId("0");
        // No node "0", or one whose tenant name is empty, gives an empty list.
        if (mgrNode != null && !"".equals(mgrNode.getTenantName()))
        {
            for (Node node : nodes)
            {
                if (mgrNode.getTenantName().equals(node.getTenantName()))
                {
                    mgrNodeIds.add(node.getNodeId());
                }
                else
                {
                    nonMgrNodeIds.add(node.getNodeId());
                }
            }
        }
        else
        {
            return new ArrayList<String>();
        }
        return mgrNodeIds;
    }

    /**
     * 获取非MGR节点的节点id
     */
    public List<String> getNonMgrNodeIds()
    {
        // Ids of nodes whose role list lacks MGR, in getAllNodes order; the node list is a copy,
        // so no lock is needed while looping.
        List<Node> nodes = getAllNodes();
        List<String> nonMgrNodeList = new ArrayList<String>();

        for (Node node : nodes)
        {
            if (!node.isManagerRole())
            {
                nonMgrNodeList.add(node.getNodeId());
            }
        }
        return nonMgrNodeList;
    }

    public String getLocalNodeId()
    {
        String nodeid = null;
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            nodeid = deployContextHolder.getLocalNodeId();
        }
        finally
        {
            readLock.unlock();
        }
        return nodeid;
    }

    public Node getNodeByNodeId(String nodeId)
    {
        Node node = null;
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            node = deployContextHolder.getNodeHolder().getNodeByNodeId(nodeId);
        }
        finally
        {
            readLock.unlock();
        }
        return node;
    }

    /**
     * Like every list query here, it returns a new list filled under the read lock; the caller may
     * change it freely, but its elements are the same objects the holder keeps.
     */
    public List<Tenant> getAllTenants()
    {
        List<Tenant> tenantList = new ArrayList<Tenant>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            tenantList.addAll(deployContextHolder.getTenantHolder().getAllTenants());
        }
        finally
        {
            readLock.unlock();
        }
        return tenantList;
    }

    public Tenant getTenantByName(String tenantName)
    {
        Tenant tenant = null;
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            tenant = deployContextHolder.getTenantHolder().getTenantByName(tenantName);
        }
        finally
        {
            readLock.unlock();
        }
        return tenant;
    }

    public List<Node> getNodesByTenant(String tenantName)
    {
        List<Node> nodeList = new ArrayList<Node>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            nodeList.addAll(deployContextHolder.getNodeHolder().getNodesByTenantName(tenantName));
        }
        finally
        {
            readLock.unlock();
        }
        return nodeList;
    }

    public List<Node> getNodesByRegion(String regionName)
    {
        List<Node> nodeList = new ArrayList<Node>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            nodeList.addAll(deployContextHolder.getNodeHolder().getNodesByRegionName(regionName));
        }
        finally
        {
            readLock.unlock();
        }
        return nodeList;
    }

    public List<Node> getAllNodes()
    {
        List<Node> nodelist = new ArrayList<Node>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            nodelist.addAll(deployContextHolder.getNodeHolder().getAllNodes());
        }
        finally
        {
            readLock.unlock();
        }
        return nodelist;
    }

    public App getAppByName(String appName, String appVersion, String tenantName)
    {
        App app = null;
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            app = deployContextHolder.getAppHolder().getAppByName(appName, appVersion, tenantName);
        }
        finally
        {
            readLock.unlock();
        }
        return app;
    }

    public List<App> getAppsByTenant(String tenantName)
    {
        List<App> appList = new ArrayList<App>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appList.addAll(deployContextHolder.getAppHolder().getAppsByTenant(tenantName));
        }
        finally
        {
            readLock.unlock();
        }
        return appList;
    }

    public List<App> getAllApps()
    {
        List<App> appList = new ArrayList<App>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appList.addAll(deployContextHolder.getAppHolder().getAllApps());
        }
        finally
        {
            readLock.unlock();
        }
        return appList;
    }

    public List<AppProcess> getAppProcessesByNode(String nodeId)
    {
        List<AppProcess> appprocessList = new ArrayList<AppProcess>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appprocessList.addAll(deployContextHolder.getAppHolder().getAppProcessesByNode(nodeId));
        }
        finally
        {
            readLock.unlock();
        }
        return appprocessList;
    }

    /**
     * The local node id and the lookup share one read-lock hold, so both come from the same
     * holder; calling getLocalNodeId and then getAppProcessesByNode could mix an old id with a new
     * model.
     */
    public List<AppProcess> getAppProcessesOfLocalNode()
    {
        List<AppProcess> appprocessList = new ArrayList<AppProcess>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appprocessList.addAll(deployContextHolder.getAppHolder().getAppProcessesByNode(deployContextHolder.getLocalNodeId()));
        }
        finally
        {
            readLock.unlock();
        }
        return appprocessList;
    }

    public List<AppProcess> getAppProcessesByTenant(String tenantName)
    {
        List<AppProcess> appprocesslist = new ArrayList<AppProcess>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appprocesslist.addAll(deployContextHolder.getAppHolder().getAppProcessesByTenant(tenantName));
        }
        finally
        {
            readLock.unlock();
        }
        return appprocesslist;
    }

    public List<AppProcess> getAppProcessesByAppNameVersion(String tenantName, String appName, String appVersion)
    {
        List<AppProcess> appprocesslist = new ArrayList<AppProcess>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appprocesslist.addAll(deployContextHolder.getAppHolder().getAppProcessesByAppNameVersion(tenantName, appName, appVersion));
        }
        finally
        {
            readLock.unlock();
        }
        return appprocesslist;
    }

    public List<AppProcess> getAppProcessesByAppName(String tenantName, String appName)
    {
        List<AppProcess> appprocesslist = new ArrayList<AppProcess>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            appprocesslist.addAll(deployContextHolder.getAppHolder().getAppProcessesByAppName(tenantName, appName));
        }
        finally
        {
            readLock.unlock();
        }
        return appprocesslist;
    }

    public List<DBServer> getAllDBServers()
    {
        List<DBServer> dbserverlist = new ArrayList<DBServer>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            dbserverlist.addAll(deployContextHolder.getDBServerHolder().getAllDBServers());
        }
        finally
        {
            readLock.unlock();
        }
        return dbserverlist;
    }

    public List<DBServer> getDBServersByTenant(String tenantName)
    {
        List<DBServer> dbserverlist = new ArrayList<DBServer>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            dbserverlist.addAll(deployContextHolder.getDBServerHolder().getDBServersByTenant(tenantName));
        }
        finally
        {
            readLock.unlock();
        }
        return dbserverlist;
    }

    public List<DBServer> getDBServersByNode(String nodeId)
    {
        List<DBServer> dbserverlist = new ArrayList<DBServer>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            dbserverlist.addAll(deployContextHolder.getDBServerHolder().getDBServersByNode(nodeId));
        }
        finally
        {
            readLock.unlock();
        }
        return dbserverlist;
    }

    /**
     * As in getAppProcessesOfLocalNode, the id and the lookup use one lock hold and so one holder.
     */
    public List<DBServer> getDBServersOfLocalNode()
    {
        List<DBServer> dbserverlist = new ArrayList<DBServer>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            dbserverlist.addAll(deployContextHolder.getDBServerHolder().getDBServersByNode(deployContextHolder.getLocalNodeId()));
        }
        finally
        {
            readLock.unlock();
        }
        return dbserverlist;
    }

    public List<Database> getDatabaseListByApp(String tenantName, String appName, String appVersion)
    {
        List<Database> databaseList = new ArrayList<Database>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            databaseList.addAll(deployContextHolder.getDBServerHolder().getDatabaseListByApp(tenantName, appName, appVersion));
        }
        finally
        {
            readLock.unlock();
        }
        return databaseList;
    }

    public List<DBServer> getRedisDBServerByApp(String tenantName, String appName, String appVersion)
    {
        List<DBServer> dbsvrList = new ArrayList<DBServer>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            dbsvrList.addAll(deployContextHolder.getDBServerHolder().getRedisDBServerListByApp(tenantName, appName, appVersion));
        }
        finally
        {
            readLock.unlock();
        }
        return dbsvrList;
    }

    public String getAppDescription(String tenantName, String appName, String appVersion, String language)
    {
        String description = "";
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            description = deployContextHolder.getAppResourceHolder().getAppDescription(tenantName, appName, appVersion, language);
        }
        finally
        {
            readLock.unlock();
        }
        return description;
    }

    /**
     * Maintenance IPs of MGR-role nodes only: each non-standby node is put at the front and each
     * standby one appended. Nodes A (active), B (standby), C (active) in that order give [C, A,
     * B], so active ones come first in reverse order of the node list.
     */
    public List<String> getMgrNodeMaintenanceIPList()
    {
        List<String> ipList = new ArrayList<String>();
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            List<Node> nodeList = deployContextHolder.getNodeHolder().getAllNodes();
            for (Node node : nodeList)
            {
                if (!node.isManagerRole())
                {
                    continue;
                }
                if (!node.isDefaultStandby())
                {
                    ipList.add(0, node.getMaintenanceIp());
                }
                else
                {
                    ipList.add(node.getMaintenanceIp());
                }
            }
        }
        finally
        {
            readLock.unlock();
        }
        return ipList;
    }

    /**
     * Linear search for the first node whose maintenance IP equals mgmtIP; null when none matches.
     * mgmtIP must not be null, since equals is called on it.
     */
    public Node getNodeByMgmtIP(String mgmtIP)
    {
        Node resultNode = null;
        Lock readLock = deployInfoLock.readLock();
        readLock.lock();
        try
        {
            List<Node> nodeList = deployContextHolder.getNodeHolder().getAllNodes();
            for (Node node : nodeList)
            {
                if (mgmtIP.equals(node.getMaintenanceIp()))
                {
                    resultNode = node;
                    break;
                }
            }
        }
        finally
        {
            readLock.unlock();
        }
        return resultNode;
    }

}
