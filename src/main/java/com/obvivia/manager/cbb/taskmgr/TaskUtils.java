/*
 * Creates and submits a task for chosen nodes. createAndExcuteTask loads all nodes, checks the
 * requested IDs against nodes in state 2 for the tenant, and converts the requested nodes to
 * NodeResource. It then builds stages with StageFactory, using the task name as the scene, posts a
 * TaskRequest to the task manager REST path and parses the TaskResponse. Each failure returns
 * Response.error with one of the string codes declared here.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.Response;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.node.group.bean.Node;
import com.obvivia.manager.cbb.node.group.bean.NodeList;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TaskUtils {
    public static final String ERROR_CODE_PARAM_INVALID="101";
    public static final String ERROR_CODE_GET_NODELIST_FAILED="102";
    public static final String ERROR_CODE_CREAT_TASK="103";
    public static final String ERROR_CODE_SUBMIT_TASK="104";
    public static final String ERROR_CODE_OTHERS="105";
    private static final OssLog logger=OssLogFactory.getLog(TaskUtils.class);
    public static Response createAndExcuteTask(TaskArgs requestArgs){
	    String tenantName = requestArgs.getTenant();
	    String taskName = requestArgs.getTaskName();
	    List<String> nodeIdList = requestArgs.getNodeIds();
	    Map<String, Object> params = requestArgs.getParams();
	    String dispTaskName = requestArgs.getTaskNameI18n();
	    // An empty node list gives code 102 before any ID check.
	    List<Node> nodes = NodeList.getAllNodes();
	    if(nodes.isEmpty()){
		return Response.error(ERROR_CODE_GET_NODELIST_FAILED);
	       }
	    if(!checkNodeList(nodes,nodeIdList,tenantName)){
		return Response.error(ERROR_CODE_PARAM_INVALID);
	       }
	    List<NodeResource> nodeResourceList = getNodeResource(nodeIdList,nodes);
	    // The task name is the scene name; missing scene metadata yields an empty stage list and
	    // code 103.
	    List<Stage> stages = StageFactory.createStage(nodeResourceList, taskName);
	    if(stages.isEmpty()){
		logger.error("create task {} stage failed",taskName);
		return Response.error(ERROR_CODE_CREAT_TASK);
	       }
		
	    try {
		TaskRequest request = new TaskRequest();
		request.setStages(stages);
		// The display name becomes the request's task name; params go to JSON here and are then
		// Base64-encoded in setParams.
		request.setTaskName(dispTaskName);
		request.setCreateUser("system");
		request.setOwner("system");
		request.setParams(SYSJsonUtils.writeObjectAsJsonString(params));
		String retContent = IRHttpClientUtil.post("/rest/plat/sysmgr/v1/main/taskmgr/new", request, null);
		TaskResponse taskResp = SYSJsonUtils.readObjectFromJsonString(retContent, TaskResponse.class);
		// A reply that parses to null or carries a non-zero result gives code 104.
		if(taskResp == null || taskResp.getResult() != 0){
		   return Response.error(ERROR_CODE_SUBMIT_TASK);
		  }
	    	} catch (OSSException e) {
		logger.error("createAndExcuteTask",e);
		return Response.error(ERROR_CODE_SUBMIT_TASK);		
	    	} catch (JSONException e) {
		logger.error("JSON Exception",e);		
		return Response.error(ERROR_CODE_OTHERS);		    
	       	}
	    return Response.ok();
        }
    
    /**
     * Keeps only nodes whose ID was requested, in node-list order, then sorts them. Role strings
     * go through NodeRole.valueOf, so an unknown role name throws IllegalArgumentException, which
     * createAndExcuteTask does not catch.
     */
    private static List<NodeResource> getNodeResource(List<String> nodeIdList,List<Node> nodes){
	List<NodeResource> nodeResourceList = new ArrayList<NodeResource>();
	for(Node node: nodes){
	    if(!nodeIdList.contains(node.getNodeId())){
		continue;
	       }
	    NodeResource nodeResource = new NodeResource();
	    nodeResource.setMaintainIP(node.getMaintenanceIp());
	    nodeResource.setNodeID(node.getNodeId());
	    nodeResource.setNodeName(node.getHostname());
	    nodeResource.setNodeType(node.getType());
	    nodeResource.setDefaultStandby(node.getDefaultStandby());
	    List<String> roles=node.getRole();
	    for(String r: roles){
		nodeResource.addNodeRole(NodeRole.valueOf(r));
	       }
	    nodeResourceList.add(nodeResource);
	    }
	Collections.sort(nodeResourceList);
	return nodeResourceList;
        }
    
    /**
     * Only nodes with state 2 count as existing. When tenantName is non-empty, a node must also be
     * assigned to that tenant. Example: tenant "t1" and a state-2 node assigned to "t2" means that
     * node's ID is rejected.
     */
    private static boolean checkNodeList(List<Node> nodes,List<String> nodeIdList,String tenantName){
	if(nodes == null || nodes.isEmpty()){
	    return false;
	   }
	List<String> existNodeIds = new ArrayList<String>();
	for(Node node: nodes) {
	    if(node.getState() == 2){
		// This changes the shared Node objects: any state-2 node without a tenancy gets its roles
		// replaced with APP before the tenant filter runs.
		if(node.getAssignedToTenancy() == null || "".equals(node.getAssignedToTenancy())){
		    node.updateNodeRoles(new String[]{"APP"});
		   }
		if((tenantName != null && !"".equals(tenantName)) && !tenantName.equals(node.getAssignedToTenancy())){
		    continue;
		   }
		existNodeIds.add(node.getNodeId());
	       }
	   }
	
	// Every requested ID must exist, or the check fails on the first missing one; an empty request
	// list passes.
	for(String nodeId: nodeIdList){
	    if(!existNodeIds.contains(nodeId)){
		logger.error("input nodeId {} is invalid, tenantName = {}",nodeId,tenantName);
		return false;
	       }
	   }
        return true;
        }
}
