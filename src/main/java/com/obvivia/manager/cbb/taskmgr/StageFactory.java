/*
 * Turns a scene's stage and action metadata into per-node work for a list of nodes. createStage
 * sorts the node list, gets the scene's stage metas from a MetaInfoManager (the default one or one
 * picked by category), and builds one Stage per meta. For each stage, every action is matched to
 * nodes by role and target host type, and the matches are grouped into one NodeAction per node ID.
 * createTasks does the same for a single named stage and returns the node-ID map directly.
 */
package com.obvivia.manager.cbb.taskmgr;

import com.obvivia.manager.cbb.deploycontext.holder.DeployContext;
import com.obvivia.manager.cbb.deploycontext.holder.Node;
import com.obvivia.manager.cbb.utils.DeploymentInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StageFactory {
    
    private static Logger logger=LoggerFactory.getLogger(StageFactory.class);
	
	
	/**
	 * Uses the default MetaInfoManager instance.
	 */
	public static List<Stage> createStage(List<NodeResource> nodeList,String sceneName)
	{
	    MetaInfoManager metaInfoMgr = MetaInfoManagerImpl.getInstance();
	    return createStage(nodeList,sceneName,metaInfoMgr);
	}
	
	/**
	 * The catagory argument selects which MetaInfoManager instance supplies the metadata.
	 */
	public static List<Stage> createStage(List<NodeResource> nodeList,String sceneName,String catagory)
	{
	    MetaInfoManager metaInfoMgr = MetaInfoManagerImpl.getInstance(catagory);
	    return createStage(nodeList,sceneName,metaInfoMgr);
	}
	
	private static List<Stage> createStage(List<NodeResource> nodeList,String sceneName,MetaInfoManager metaInfoMgr)
	{
		// The node list is sorted in place below, so the caller's list is reordered and must be
		// modifiable, with NodeResource elements that are comparable.
		List<Stage> stages = new LinkedList<Stage>();
		
		//sort the nodelist
		Collections.sort(nodeList);
		List<StageMeta> stageInfos=metaInfoMgr.getStageInfos(sceneName);
		// A scene without stage metas yields an empty list, which TaskUtils reports as a
		// create-task failure.
		if(stageInfos == null)
		{
		    logger.error("can't find stage meta of scene {}",sceneName);
		    return stages;
		}
		// Each StageMeta becomes one Stage even when no action matches any node; that stage then
		// gets an empty subtask list.
		for(StageMeta stageInfo:stageInfos)
		{
			Stage stage = new Stage(stageInfo.getName(), stageInfo.getSuccessFactor());
			// Keying by node ID merges all actions for one node into a single NodeAction, in
			// actionNames order; for example, actions A and B both matching node n1 give one
			// NodeAction holding [A, B].
			Map<String,NodeAction> nodeRoleActionMap=new HashMap<String,NodeAction>();
			String[] actionNames = stageInfo.getActionName();
			if(actionNames != null){
			    for(String actionName:actionNames)
				{
			        // Action names without metadata are skipped without a log entry.
			        ActionMeta actionInfo = metaInfoMgr.getActionInfo(actionName);
				if(actionInfo != null){
				    createNodeActionMap(sceneName,actionInfo,nodeList,nodeRoleActionMap);
				}
				}
			}
			//transfer map value to nodeActionList
			List<NodeAction> list=new ArrayList<NodeAction>(nodeRoleActionMap.size());
			// HashMap value order is unspecified, so the subtask order does not follow the sorted
			// node order.
			for(NodeAction nodeRoleAction:nodeRoleActionMap.values())
			{
				list.add(nodeRoleAction);
			}
			stage.setSubTasks(list);
			stages.add(stage);
		}

		return stages;

	}
	
	/**
	 * Unlike createStage, this uses the default manager and does not sort nodeList; an unknown
	 * stage or a stage with no actions gives an empty map.
	 */
	public static  Map<String,NodeAction> createTasks(List<NodeResource> nodeList,String sceneName,String stageName)
	{
		Map<String,NodeAction> nodeActionMap=new HashMap<String,NodeAction>();
        MetaInfoManager metaInfoMgr = MetaInfoManagerImpl.getInstance();
		StageMeta stageInfo = metaInfoMgr.getStageMeta(sceneName,stageName);
		if(stageInfo == null){
		    logger.error("can't find stagemete {}_{}",sceneName,stageName);
		    return nodeActionMap;
		}
		String[] actionNames = stageInfo.getActionName();
		if(actionNames == null){
		    return nodeActionMap;
		}
		for(String actionName:actionNames)
		{
		    ActionMeta actionInfo = metaInfoMgr.getActionInfo(actionName);
			if(actionInfo != null){
			    createNodeActionMap(sceneName,actionInfo,nodeList,nodeActionMap);
			}
		}
		return nodeActionMap;
	}
	
	/**
	 * Creates a fresh Action from the meta for each matching node, so nodes never share an Action
	 * object. The map is read before it is written, so one map passed across several calls gathers
	 * every action for each node.
	 */
	private static void createNodeActionMap(String sceneName,ActionMeta actionInfo,Collection<NodeResource> nodeList,Map<String,NodeAction> nodeRoleActionMap)
	{
		for(NodeResource nodeInfo:nodeList)
		{
		    if(!matchNodeByRoleAndType(actionInfo,nodeInfo))
		    {
		        logger.warn("filter node {} for action {}",nodeInfo,actionInfo);
		        continue;
		    }
			Action action=new Action();
			action.setActionName(actionInfo.getActionName());
			action.setCommand(actionInfo.getCommand());
			action.setTimeout(actionInfo.getTimeout());
			action.setSuccessFactor(actionInfo.getSuccessFactor());
			NodeAction nodeRoleAction=nodeRoleActionMap.get(nodeInfo.getNodeID());
			if(nodeRoleAction==null)
			{
				nodeRoleAction=new NodeAction();
				nodeRoleAction.setNodeID(nodeInfo.getNodeID());
				// The NodeAction's task name is the scene name, not the stage name.
				nodeRoleAction.setTaskName(sceneName);
				nodeRoleActionMap.put(nodeInfo.getNodeID(), nodeRoleAction);
			}
			nodeRoleAction.addAction(action);
		}
	}
	
	/**
	 * A node matches only when both role and target type match; ALL on the action side, or an
	 * action without roles, matches any node for that check.
	 */
	private static boolean matchNodeByRoleAndType(ActionMeta actionInfo,NodeResource nodeInfo)
	{
	    Set<NodeRole> actionRoles = actionInfo.getRoles();
	    Set<NodeRole> nodeRoles = nodeInfo.getNodeRole();
	    // Example: action roles {MGR} and node roles {APP, MGR} intersect, so roleMatch is true;
	    // an action with roles that include ALL matches without checking the node.
	    boolean roleMatch = (!actionInfo.hasRoles() || actionRoles.contains(NodeRole.ALL)
	        || !Collections.disjoint(actionRoles, nodeRoles));
	    
	    TargetHostType actionTargetType = actionInfo.getTargetType();
	    Set<TargetHostType> nodeHostTypes = nodeInfo.getTargetTypes();
	    // nodeHostTypes must be non-null, because contains and isEmpty are called on it.
	    boolean targetTypeMatch = (actionTargetType == TargetHostType.ALL || nodeHostTypes.contains(actionTargetType));
	    
	    //MGR node without target types: match ACTIVE on the active manager node and STANDBY on the default standby node.
	    if(!targetTypeMatch && nodeHostTypes.isEmpty() && nodeRoles.contains(NodeRole.MGR)){
		    // The active manager ID is looked up anew for every node and action checked.
		    if(TargetHostType.ACTIVE.equals(actionTargetType) && nodeInfo.getNodeID().equals(getActiveMgrNodeID())){
			   targetTypeMatch = true;
		       }
		    if(TargetHostType.STANDBY.equals(actionTargetType) && nodeInfo.isDefaultStandby()){
			   targetTypeMatch = true;
		       }
	    	}
	    
	    return roleMatch && targetTypeMatch;
	}
	
	public static String getLocalNodeID(){
	    return DeployContext.getInstance().getLocalNodeId();
	 }
	
	/**
	 * Returns the active manager node's ID, or the local node ID when DeploymentInfo reports no
	 * active manager.
	 */
	public static String getActiveMgrNodeID(){
	        String nodeId; 	   
		Node managerNode = DeploymentInfo.getActiveManagerNode();
		if(null != managerNode){
		    //An active manager node exists.
		    nodeId = managerNode.getNodeId();
		}else{ 
		    //No active manager node, fall back to the local node id.	
		    nodeId = DeployContext.getInstance().getLocalNodeId();
		}	
	 	return nodeId;
	    }
}
