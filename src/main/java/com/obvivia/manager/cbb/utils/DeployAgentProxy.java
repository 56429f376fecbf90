/*
 * Calls the deploy agent on a cluster node, chosen by node id, over HTTPS on a fixed port through
 * CommonHttpClientUtil. Before each attempt the node's maintenance IP is looked up in
 * DeployContext. When a call fails with HTTP status 801, a cache reload is requested and the call
 * is tried once more. Any other failure, or a second 801, is rethrown to the caller. The GET, POST
 * and PUT methods share this retry loop, and handleInvokeFailException decides whether a retry
 * happens.
 */
package com.obvivia.manager.cbb.utils;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.deploycontext.holder.DeployContext;
import com.obvivia.manager.cbb.deploycontext.holder.Node;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;

public class DeployAgentProxy {

    private static final OssLog log = OssLogFactory.getLog(DeployAgentProxy.class);
    /**
     * The agent status that starts a reload and a retry.
     */
    private static final int ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE = 801;
    private static final int DEPLOY_AGENT_SERV_PORT = 32040;

    /**
     * Returns 801 only when the exception carries the rest-invoke-fail id, its extra data parses
     * to 801, and the reload request does not throw. Otherwise it returns 0, which tells callers
     * to rethrow. CommonHttpClientUtil stores the HTTP status as that extra data.
     */
    private static int handleInvokeFailException(String nodeId, OSSException e) {
        int cause = 0;
        String extraData = "";
        if (null != e.getExtraData()) {
            extraData = e.getExtraData().toString();
        }
        log.error("invoke agent {} catch an exception of type {}, extraData {}.", nodeId, e.getId(), extraData);
        if (e.getId().equals("com.obvivia.manager.exception.rest.invoke.fail")) {
            int status = Integer.parseInt(extraData);
            if (ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE == status) {
                log.error("invoke agent {} failed with status {}, reload node to redis cache.", nodeId, status);
                try {
                    // Asks for the node cache to be reloaded, with no body and no parameters. If
                    // this request fails, the failure is only logged and cause stays 0, so no
                    // retry follows.
                    IRHttpClientUtil.post("/rest/plat/sysmgr/v1/main/resmgr/rediscache/nodecache/reload", null, null);
                    cause = ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE;
                } catch (OSSException ex) {
                    log.error("notify deployconf to reload redis cache catch an exception.", ex);
                }
            }
        }
        return cause;
    }

    /**
     * An unknown node id throws here, inside the callers' try block, so the failure goes through
     * the same catch as a failed HTTP call.
     */
    private static String getDeployAgentAddr(String nodeId) throws OSSException {
        Node node = DeployContext.getInstance().getNodeByNodeId(nodeId);
        if (null != node) {
            return node.getMaintenanceIp();
        }
        throw new OSSException("Failed to get node info of id={" + nodeId + "}");
    }


    public static String get(String nodeId, String url, Map<String, String> paramMap) throws OSSException {
        return get(nodeId, url, paramMap, null);
    }

    /**
     * For example, if the first attempt gets 801 and the reload succeeds, counter becomes 1 and
     * the loop runs again. A second 801 raises counter to 2 and the exception is thrown, so there
     * are at most two attempts.
     */
    public static String get(String nodeId, String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String nodeIP, result = null;
        int counter = 0; // 最多调用2次
        while (true) {
            try {
                // The address is looked up again on every attempt, not cached between passes.
                nodeIP = getDeployAgentAddr(nodeId);
                result = CommonHttpClientUtil.get(nodeIP, DEPLOY_AGENT_SERV_PORT, url, paramMap, headers, true);
                break;
            } catch (OSSException e) {
                int cause = handleInvokeFailException(nodeId, e);
                if (ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE == cause) {
                    log.error("invoke failed for node node found in redis cache, invoke GET again.");
                    counter++;
                    if (counter >= 2) {
                        throw e;
                    }
                    if (counter < 2) {
                        continue;
                    }
                }
                // Failures that are not 801, or whose reload failed, leave the loop at once.
                throw e;
            }
        }
        return result;
    }

    public static String post(String nodeId, String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        return post(nodeId, url, rawData, paramMap, null);
    }

    public static String post(String nodeId, String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String result = null;
        int counter = 0; // 最多调用2次
        while (true) {
            // Reset to empty on each pass, so if the node lookup fails the log below shows an
            // empty IP.
            String nodeIP = "";
            try {
                nodeIP = getDeployAgentAddr(nodeId);
                result = CommonHttpClientUtil.post(nodeIP, DEPLOY_AGENT_SERV_PORT,
                        url, rawData, paramMap, headers, true);
                break;
            } catch (OSSException e) {
                log.error("invoke failed: IP:{}, nodeId:{}, url:{}.", nodeIP, nodeId, url);
                int cause = handleInvokeFailException(nodeId, e);
                if (ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE == cause) {
                    log.error("invoke failed for node node found in redis cache, invoke POST again.");
                    counter++;
                    if (counter >= 2) {
                        throw e;
                    }
                    if (counter < 2) {
                        continue;
                    }
                }
                throw e;
            }
        }
        return result;
    }

    public static String put(String nodeId, String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        return put(nodeId, url, rawData, paramMap, null);
    }

	/**
	 * Same two-attempt loop as get, using PUT and passing rawData as the body.
	 */
	public static String put(String nodeId, String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
		String nodeIP, result = null;
		int counter = 0; // 最多调用2次
		while (true) {
			try {
				nodeIP = getDeployAgentAddr(nodeId);
				result = CommonHttpClientUtil.put(nodeIP, DEPLOY_AGENT_SERV_PORT, url, rawData, paramMap, headers, true);
				break;
			} catch (OSSException e) {
				int cause = handleInvokeFailException(nodeId, e);
				if (ERROR_CODE_NODE_NOT_FOUND_IN_REDIS_CACHE == cause) {
					log.error("invoke failed for node node found in redis cache, invoke PUT again.");
					counter++;
					if (counter >= 2) {
						throw e;
					}
					if (counter < 2) {
						continue;
					}
				}
				throw e;
			}
		}
		return result;
    }
}
