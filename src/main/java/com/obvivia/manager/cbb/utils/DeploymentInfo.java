/*
 * Answers two deployment questions without throwing. One asks whether a tenant has any apps: it
 * posts a query through IRHttpClientUtil and treats any top-level key in the JSON reply as a yes.
 * The other asks which node is the active manager: it checks the local node, then asks each other
 * manager's agent in turn. Request and parse failures become false or a fallback to the local
 * node.
 */
package com.obvivia.manager.cbb.utils;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.deploycontext.holder.DeployContext;
import com.obvivia.manager.cbb.deploycontext.holder.Node;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 部署相关工具类
 */
public class DeploymentInfo {

    private static final OssLog logger = OssLogFactory.getLog(SYSCommonUtils.class);

    private static final String EXPORT_APPS_BY_TENANT_URL = "/rest/plat/sysmgr/v1/main/resmgr/export/appversion";

    /**
     * 查询某个租户下面有没有部署应用
     * @param tenantName 租户名称
     * @return boolean
     */
    public static boolean checkAppByTenant(String tenantName) {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("tenant", tenantName);
            requestBody.put("status", "-1");
            requestBody.put("nodeIds", null);
            String response = IRHttpClientUtil.post(EXPORT_APPS_BY_TENANT_URL, requestBody, null);

            // A null parse result and an object with no keys both count as no apps.
            JSONObject jsonObj = SYSJsonUtils.loadJsonObjectFromString(response);
            if (null == jsonObj) {
                logger.warn("No apps directory!");
                return false;
            }
            Set<String> deploymentNameSet = jsonObj.keySet();
            if (deploymentNameSet.size() <= 0) {
                return false;
            }
            return true;
        } catch (JSONException e) {
            logger.error("write operate log meet json exception!", e);
            return false;
        } catch (OSSException e) {
            logger.error("write operate log meet service exception!", e);
            return false;
        }
    }

    /**
     * 获取active的manager
     *
     * @return 主active的manager主机
     */
    public static Node getActiveManagerNode() {
        List<Node> allNodes = DeployContext.getInstance().getAllNodes();
        Node local = DeployContext.getInstance().getLocalNode();
        if (null == local) {
            return null;
        }
        // A local node that is both a manager and global is taken as active without any remote
        // call.
        if (local.isManagerRole() && local.isGlobal()) {
            logger.warn("local node {} is active manager", local.getNodeId());
            return local;
        }
        String localID = local.getNodeId();
        // Sorting fixes the probe order to Node's natural order, so when several managers answer
        // true the first in that order wins.
        Collections.sort(allNodes);
        for (Node node : allNodes) {
            if (node.isManagerRole() && !localID.equals(node.getNodeId())) {
                try {
                    String rsp = DeployAgentProxy.get(node.getNodeId(),
                            "/rest/plat/sysmgr/v1/mcagent/common/isactivemgr", null);
                    // The agent reply must parse as true, ignoring case; null, "false" or any
                    // other text moves on to the next manager, as does an OSSException.
                    if (rsp == null || !Boolean.parseBoolean(rsp)) {
                        continue;
                    }
                    logger.warn("other node {} is manager", node.getNodeId());
                    return node;
                } catch (OSSException e) {
                    logger.error("get manager is active mgr fail");
                }
            }
        }
        // When no other manager confirms, the local node is returned even if it is not a manager.
        logger.warn("no manager node found, return local {}", local.getNodeId());
        return local;
    }
}
