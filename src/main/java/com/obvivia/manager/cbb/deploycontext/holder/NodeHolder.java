/*
 * Builds the deployment's node list from the nodelists.json file and keeps it in memory for
 * lookups. parseNodesFromJson reads the local node id from the agent config and parses that node
 * first. It then parses every node entry with parseNodeFromJson and keeps or drops each one by the
 * cache policy in DeployCacheParams. The query methods only read the stored nodeList and
 * localNode, so they see whatever the last parse or setter left. getCompareString sorts the list
 * in place, so the text it returns does not depend on the key order of the JSON file.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONArray;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.commonutil.SYSPropertyUtils;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParams;
import com.obvivia.manager.cbb.deploycontext.common.DeployCacheParamsMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class NodeHolder extends DeployHolderBase {
	private static final OssLog logger = OssLogFactory.getLog(NodeHolder.class);

	/**
	 * Replaced on every parse that gets as far as the local node, and set to null when the local
	 * entry cannot be parsed. TenantHolder reads it to decide which tenant counts as local.
	 */
	private Node localNode = null;
	private List<Node> nodeList = new ArrayList<Node>();

	public NodeHolder(DeployContextHolder deployContextHolder) {
		super(deployContextHolder);
	}

	/**
	 * Returns null, after logging, when any required field ("type", "hostname",
	 * "assignedToTenancy", "role", "IPAddresses", or an IP's "IP"/"usage") throws JSONException,
	 * so callers must check for null.
	 */
	public Node parseNodeFromJson(String nodeId, JSONObject nodesJson) {
		Node node = null;
		try {
			JSONObject nodejson = nodesJson.getJSONObject(nodeId);

			String nodeType = nodejson.getString("type").trim(); 
			String nodeName = nodejson.getString("hostname").trim();

			// -1 marks a node whose "state" key is absent or cannot be read as an int; the bad
			// value is logged and the parse continues.
			int state = -1;
			if (nodejson.containsKey("state")) {
				try {
					state = nodejson.getInt("state");
				} catch (JSONException e) {
					logger.error("state invalid : {}", e);
				}
			}

			String tenantname = nodejson.getString("assignedToTenancy").trim();

			String stagename = this.getStageName(nodejson);

			boolean defaultStandby = false;
			if (nodejson.containsKey("defaultStandby")) {
				defaultStandby = nodejson.getBoolean("defaultStandby");
			}

			boolean isGlobal=false;
			String regionName="";
			String azName="";
			// The three fields are read one after another inside one try block. If "isGlobal"
			// parses but "regionName" fails, isGlobal keeps the parsed value while regionName and
			// azName stay "".
			if (nodejson.containsKey("isGlobal")) {
				try {
					isGlobal = nodejson.getBoolean("isGlobal");
					regionName = nodejson.getString("regionName");
					azName = nodejson.getString("azName");
				} catch (JSONException e) {
					logger.error("state invalid : {}", e);
				}
			}
			
			List<String> rolelist = SYSJsonUtils.getStringListFromStringJsonArray(nodejson.getJSONArray("role"));

			String ipmaintenance = "";
			String ipaccess = "";
			String ipdata = "";

			// Each IP entry is assigned to one usage only, checked in the order maintenance,
			// access, data, and a later entry overwrites an earlier one of the same usage. For
			// example, [{IP A, usage [maintenance, data]}, {IP B, usage [access]}] gives
			// maintenance=A, access=B, data="".
			JSONArray iplistarray = nodejson.getJSONArray("IPAddresses");
			int iplistsize = iplistarray.size();
			for (int idx = 0; idx < iplistsize; ++idx) {
				JSONObject ipjson = iplistarray.getJSONObject(idx);

				String ip = ipjson.getString("IP");

				List<String> usagelist = SYSJsonUtils.getStringListFromStringJsonArray(ipjson.getJSONArray("usage"));

				if (usagelist.contains("maintenance")) {
					ipmaintenance = ip;
				} else if (usagelist.contains("access")) {
					ipaccess = ip;
				} else if (usagelist.contains("data")) {
					ipdata = ip;
				}
			}

			// An empty access or data address falls back to the maintenance address, so the
			// example above ends with data=A. If no maintenance entry exists either, all three
			// stay "".
			ipaccess = "".equals(ipaccess) ? ipmaintenance : ipaccess;
			ipdata = "".equals(ipdata) ? ipmaintenance : ipdata;
			
			node = new Node(nodeId, tenantname, nodeName, nodeType, rolelist, ipmaintenance, ipaccess, ipdata, state,azName,regionName,isGlobal);

			node.setStageName(stagename);
			node.setDefaultStandby(defaultStandby);
		} catch (JSONException e) {
			logger.error("parse node of manager plain catch an exception.", e);
		}
		return node;
	}
	
    private String getStageName(JSONObject nodejson){
        if(nodejson.containsKey("assignedToStage")){
            String stageName = nodejson.getString("assignedToStage");
            if(null != stageName) {
                return stageName.trim();
            }
        }
        
        return "";
    }

	/**
	 * Any earlier list is discarded, and nothing is kept if the file is missing or the local node
	 * fails to parse. This method must run before TenantHolder.parseTenantsFromJson, which needs
	 * localNode.
	 */
	public void parseNodesFromJson() {
		try {
			String mcagentidFilePath = SYSCommonUtils.getIPMCPath("var/agent/mcagentid.conf");
			String localNodeId = SYSPropertyUtils.getProperty(mcagentidFilePath, "localnodeid", "").trim();

			nodeList.clear();

			String nodelistsJsonFPath = SYSCommonUtils.getIPMCPath("etc/sysconf/nodelists.json");
			JSONObject jsonObject = SYSJsonUtils.loadJsonObjectFromFile(nodelistsJsonFPath);
			if (null == jsonObject) {
				logger.error("nodelists file not exist or invalid.");
				return;
			}

			JSONObject nodelistJson = jsonObject.getJSONObject("nodeList");
			// The local node is parsed ahead of the loop because the tenant policy check compares
			// every node's tenant with it. It is parsed again inside the loop, where it becomes a
			// separate Node object in nodeList.
			localNode = parseNodeFromJson(localNodeId,nodelistJson);
			if (null == localNode) {
				logger.error("get local node object from json file failed.", localNodeId);
				return;
			}

			DeployCacheParams cacheParams = DeployCacheParamsMgr.getCacheParams();

			Set<String> nodeIdList = nodelistJson.keySet();
			for (String nodeId : nodeIdList) {
				Node node = parseNodeFromJson(nodeId, nodelistJson);
				if (null == node) {
					continue;
				}

				// Manager-role nodes are kept under every policy. Other nodes are dropped when the
				// local-node policy is set and they are not the local node, or when the
				// local-tenant policy is set and their tenant differs from the local one.
				if (node.isManagerRole()) {
					nodeList.add(node);
				} else if (cacheParams.isCachePolicyLocalNode() && (!node.getNodeId().equals(localNodeId))) {
					continue;
				} else if (cacheParams.isCachePolicyLocalTenant() && (!node.getTenantName().equals(localNode.getTenantName()))) {
					continue;
				} else {
					nodeList.add(node);
				}
			}
		} catch (JSONException e) {
			logger.error("parse nodes catch an exception.", e);
		}
	}

	/**
	 * Returns the first node with the id, or null if none matches; a null nodeId throws
	 * NullPointerException.
	 */
	public Node getNodeByNodeId(String nodeId) {
		Node resultNode = null;
		for (Node node : nodeList) {
			if (nodeId.equals(node.getNodeId())) {
				resultNode = node;
				break;
			}
		}
		return resultNode;
	}

	public List<Node> getNodesByTenantName(String tenantName) {
		List<Node> tmpnodelist = new ArrayList<Node>();
		for (Node node : nodeList) {
			if (tenantName.equals(node.getTenantName())) {
				tmpnodelist.add(node);
			}
		}
		return tmpnodelist;
	}
	
	public List<Node> getNodesByRegionName(String regionName) {
		List<Node> tmpnodelist = new ArrayList<Node>();
		for (Node node : nodeList) {
			if (regionName.equals(node.getRegionName())) {
				tmpnodelist.add(node);
			}
		}
		return tmpnodelist;
	}


	/**
	 * Returns a new list, so callers can change its membership without touching nodeList, but the
	 * Node objects are shared.
	 */
	public List<Node> getAllNodes() {
		List<Node> tmpnodelist = new ArrayList<Node>();
		tmpnodelist.addAll(nodeList);
		return tmpnodelist;
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, so later getCompareString calls sort
	 * that same list.
	 */
	public void setAllNodes(List<Node> allNodeList) {
	    nodeList=allNodeList;
    }

	public Node getLocalNode() {
		return localNode;
	}
	public Node setLocalNode(Node node) {
	    localNode=node;
        return node;
    }

	@Override
	protected String getCompareString() {
		// Sorting in place changes the order that getAllNodes and the lookups see from then on.
		Collections.sort(nodeList);

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (Node node : nodeList) {
			sb.append(node.toCompareString()).append(",");
		}
		
		sb.append("]");
		return sb.toString();
	}

}
