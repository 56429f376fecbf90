/*
 * Exposes deployment runtime data through one shared instance: nodes, tenants, apps, app
 * processes, DB servers and databases. Every query and the initialize, reload and listener calls
 * end in the single DeployContextImpl built by the private constructor. getInstance holds a lock
 * while it checks whether any nodes are loaded, and it reloads the impl when the list is empty.
 * Every other method adds no state of its own.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.listner.DeployChangeListner;

import java.util.List;

public final class DeployContext {
    private final static OssLog logger = OssLogFactory.getLog(DeployContext.class);
    /**
     * Created eagerly when the class loads, so the private constructor and its DeployContextImpl
     * run once per class loader.
     */
    private static volatile DeployContext instance = new DeployContext();
    /**
     * Guards getInstance so that the empty-node check and the reload that may follow run for one
     * caller at a time.
     */
    private static volatile Object lock = new Object();
    /**
     * Receives every call this class forwards. It is assigned only in the constructor.
     */
    private DeployContextImpl deployContextImpl = null;

    private DeployContext() {
        deployContextImpl = new DeployContextImpl();
    }

    public static DeployContext getInstance() {
        synchronized (lock) {
            // Reloads whenever the impl reports no nodes. While the node list stays empty, each
            // getInstance call triggers another reload under the lock.
            if (instance.getAllNodes().size() == 0) {
                instance.reload();
            }
            return instance;
        }
    }

    /**
     * 初始化运行态
     *
     * @param bCheckDeployChange true表示检查运行态变更，并生效
     * @return 处理结果，0：成功；非0：失败
     */
    public int initialize(boolean bCheckDeployChange) {
        // Wraps the flag in a new DeployCacheParams. Every other parameter keeps the default that
        // DeployCacheParams sets.
        DeployCacheParams cacheParams = new DeployCacheParams();
        cacheParams.setCheckDeployChange(bCheckDeployChange);
        return initialize(cacheParams);
    }


    /**
     * 初始化运行态。
     * 使用前请仔细阅读参数，根据具体业务场景进行配置。
     *
     * @param cacheParams Cache参数
     * @return 处理结果，0：成功；非0：失败
     */
    public int initialize(DeployCacheParams cacheParams) {
        // The region name is only logged here, at warn level, and is not passed to the impl.
        String regionName = SYSCommonUtils.getEnv("REGION_NAME");
        logger.warn(" REGION_NAME={}", regionName);

        int iRet = this.deployContextImpl.initialize(cacheParams);
        // A non-zero result is logged and still returned, so the caller decides how to react. A
        // result of 0 passes through without logging.
        if (0 != iRet) {
            logger.error("deploycontext initialize failed, ret={}.", iRet);
        }
        return iRet;
    }


    /**
     * 重加载运行态
     */
    public void reload() {
        // Runs outside the lock that getInstance holds around its own reload.
        deployContextImpl.reload();
    }

    /**
     * 注册运行态变更监听类
     *
     * @param deployChangeType 变更类型
     * @param listner          监听类
     */
    public void registerDeployChangeListner(int deployChangeType, DeployChangeListner listner) {
        // The impl interprets deployChangeType values; this method adds no checks of its own.
        this.deployContextImpl.registerDeployChangeListner(deployChangeType, listner);
    }

    /**
     * 获取本地节点ID
     *
     * @return 本地节点ID
     */
    public String getLocalNodeId() {
        return deployContextImpl.getLocalNodeId();
    }

    /**
     * 根据nodeId查找Node信息
     *
     * @param nodeId 交付ID
     * @return 交付ID对应的Node信息
     */
    public Node getNodeByNodeId(String nodeId) {
        return deployContextImpl.getNodeByNodeId(nodeId);
    }

    /**
     * 获取本地Node信息
     *
     * @return 本地Node信息
     */
    public Node getLocalNode() {
        // Makes two impl calls: it first fetches the local node id, then resolves that id through
        // getNodeByNodeId. The result therefore depends on the local id being present in the
        // loaded node data.
        return getNodeByNodeId(deployContextImpl.getLocalNodeId());
    }

    /**
     * 获取所有租户合集
     *
     * @return 所有租户合集
     */
    public List<Tenant> getAllTenants() {
        return deployContextImpl.getAllTenants();
    }

    /**
     * 获取所有MGR节点ID
     *
     * @return MGR节点ID合集
     */
    public List<String> getNodeIdsOfMGR() {
        // Forwards to the impl's getNodeIdsByMGR, whose name differs from this method's name.
        return deployContextImpl.getNodeIdsByMGR();
    }

    /**
     * 获取所有非MGR节点ID
     *
     * @return 非MGR节点ID合集
     */
    public List<String> getNonMgrNodeIds() {
        return deployContextImpl.getNonMgrNodeIds();
    }

    /**
     * 获取指定租户信息
     *
     * @param tenantName 租户名称
     * @return 指定租户信息
     */
    public Tenant getTenantByName(String tenantName) {
        return deployContextImpl.getTenantByName(tenantName);
    }

    /**
     * 获取租户中的节点信息
     *
     * @param tenantName 指定租户名称
     * @return 该租户下的所有节点信息
     */
    public List<Node> getNodesByTenant(String tenantName) {
        return deployContextImpl.getNodesByTenant(tenantName);
    }

    /**
     * 获取大区中的节点信息
     *
     * @param regionName 指定的大区名称
     * @return 该大区下的所有节点信息
     */
    public List<Node> getNodesByRegion(String regionName) {
        return deployContextImpl.getNodesByRegion(regionName);
    }

    /**
     * 获取所有节点信息
     *
     * @return 所有节点合集
     */
    public List<Node> getAllNodes() {
        // Also serves as the emptiness test in getInstance that decides whether to reload.
        return deployContextImpl.getAllNodes();
    }

    /**
     * 获取应用信息
     *
     * @param appName    应用名称
     * @param appVersion 应用版本
     * @param tenantName 租户名称
     * @return 应用信息
     */
    public App getAppByName(String appName, String appVersion, String tenantName) {
        // The lookup is keyed on all three values: app name, app version and tenant name.
        return deployContextImpl.getAppByName(appName, appVersion, tenantName);
    }

    public List<App> getAppsByTenant(String tenantName) {
        return deployContextImpl.getAppsByTenant(tenantName);
    }

    public List<App> getAllApps() {
        return deployContextImpl.getAllApps();
    }

    /**
     * 获取指定节点上的应用进程
     *
     * @param nodeId 节点ID
     * @return 该节点上的应用进程信息
     */
    public List<AppProcess> getAppProcessesByNode(String nodeId) {
        return deployContextImpl.getAppProcessesByNode(nodeId);
    }

    /**
     * 获取本节点上的应用进程
     *
     * @return 应用进程信息
     */
    public List<AppProcess> getAppProcessesOfLocalNode() {
        return deployContextImpl.getAppProcessesOfLocalNode();
    }

    /**
     * 获取租户下的应用进程
     *
     * @param tenantName 租户名称
     * @return 应用进程信息
     */
    public List<AppProcess> getAppProcessesByTenant(String tenantName) {
        return deployContextImpl.getAppProcessesByTenant(tenantName);
    }

    /**
     * 获取租户下指定应用的进程
     *
     * @param tenantName 租户名称
     * @param appName    应用名称
     * @param appVersion 应用版本
     * @return 应用进程信息
     */
    public List<AppProcess> getAppProcessesByAppNameVersion(String tenantName, String appName, String appVersion) {
        return this.deployContextImpl.getAppProcessesByAppNameVersion(tenantName, appName, appVersion);
    }

    /**
     * @param tenantName : 租户名称
     * @param appName : 应用名称
     * @description: 获取租户下指定应用的所有部署节点上的进程信息
     * @return: java.util.List<com.obvivia.manager.cbb.deploycontext.holder.AppProcess>
     */
    public List<AppProcess> getAppProcessesByAppName(String tenantName, String appName) {
        // Unlike getAppProcessesByAppNameVersion, this method takes no version argument.
        return this.deployContextImpl.getAppProcessesByAppName(tenantName, appName);
    }

    /**
     * The DB server, database, description and IP queries from here on have no Javadoc. Each
     * forwards its arguments unchanged to the impl.
     */
    public List<DBServer> getAllDBServers() {
        return deployContextImpl.getAllDBServers();
    }

    public List<DBServer> getDBServersByTenant(String tenantName) {
        return deployContextImpl.getDBServersByTenant(tenantName);
    }

    public List<DBServer> getDBServersByNode(String nodeId) {
        return deployContextImpl.getDBServersByNode(nodeId);
    }

    public List<DBServer> getDBServersOfLocalNode() {
        return deployContextImpl.getDBServersOfLocalNode();
    }

    public List<Database> getDatabaseListByApp(String tenantName, String appName, String appVersion) {
        return deployContextImpl.getDatabaseListByApp(tenantName, appName, appVersion);
    }

    /**
     * Returns DBServer entries, not Database entries, for an app identified by tenant, name and
     * version.
     */
    public List<DBServer> getRedisDBServerByApp(String tenantName, String appName, String appVersion) {
        return deployContextImpl.getRedisDBServerByApp(tenantName, appName, appVersion);
    }

    /**
     * Passes language through as given; the impl decides how it uses it to pick the description.
     */
    public String getAppDescription(String tenantName, String appName, String appVersion, String language) {
        return deployContextImpl.getAppDescription(tenantName, appName, appVersion, language);
    }

    public List<String> getMgrNodeMaintenanceIPList() {
        return deployContextImpl.getMgrNodeMaintenanceIPList();
    }

    public Node getNodeByMgmtIP(String mgmtIP) {
        // Looks a node up by management IP instead of by node id.
        return deployContextImpl.getNodeByMgmtIP(mgmtIP);
    }

}
