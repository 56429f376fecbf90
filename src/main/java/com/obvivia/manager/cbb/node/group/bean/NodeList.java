/*
 * Static helpers that read etc/sysconf/nodelists.json under the IPMC path and turn its "nodeList"
 * map into Node objects. Each query calls getAllNodes, which re-reads and re-parses the file, so
 * nothing is cached and results follow the current file content. getNodeByNodeId and
 * getManagerNodeIdsExceptSelf both scan that fresh list. The singleton instance holds no state.
 */
package com.obvivia.manager.cbb.node.group.bean;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NodeList
{
  private static final OssLog logger = OssLogFactory.getLog(NodeList.class);
  private static NodeList nodelist = new NodeList();
  
  public static NodeList getInstance()
  {
    return nodelist;
  }
  
  public static List<Node> getAllNodes()
  {
    String filepath = SYSCommonUtils.getIPMCPath("etc/sysconf/nodelists.json");
    if (SYSFileUtils.isFileExist(filepath))
    {
      String nodeListJson = SYSFileUtils.getFileContent(filepath);
      return parseAllNodes(nodeListJson);
    }
    // A missing file yields an empty list rather than null.
    return new ArrayList<>();
  }
  
  public static List<Node> parseAllNodes(String nodeListJson)
  {
    List<Node> nodes = new ArrayList<>();
    try
    {
      JSONObject root = JSONObject.fromObject(nodeListJson);
      Set<Map.Entry<String, JSONObject>> set = root.getJSONObject("nodeList").entrySet();
      for (Map.Entry<String, JSONObject> entry : set)
      {
        String nodeId = entry.getKey();
        // Each entry value is passed as a bare node object, so parseNode takes its unwrapped path.
        Node node = Node.parseNode(nodeId, entry.getValue().toString());
        if (node == null)
        {
          logger.error("parse node {} is null", nodeId);
          // One unparsable node aborts the loop; the catch below returns the nodes collected so
          // far, so the result can be partial.
          throw new OSSException();
        }
        nodes.add(node);
      }
    }
    catch (OSSException e)
    {
      logger.error("get nodelist catch an exception", e);
    }
    catch (JSONException e)
    {
      // A JSONException likewise returns whatever was collected, which is an empty list if the
      // root fails to parse.
      logger.error("get nodelist catch an exception", e);
    }
    return nodes;
  }
  
  /**
   * Linear scan over a freshly parsed list; null when no node has that id or the file is absent.
   */
  public static Node getNodeByNodeId(String nodeId)
  {
    List<Node> nodes = getAllNodes();
    for (Node node : nodes) {
      if (node.getNodeId().equals(nodeId)) {
        return node;
      }
    }
    return null;
  }
  
  public static List<String> getManagerNodeIdsExceptSelf()
  {
    List<String> result = new ArrayList<>();
    List<Node> nodes = getAllNodes();
    for (Node node : nodes) {
      // The local node is excluded by comparing each node's id with
      // SYSCommonUtils.getLocalNodeId(), called once per node.
      if ((node.isManagerNode()) && (!node.getNodeId().equals(SYSCommonUtils.getLocalNodeId()))) {
        result.add(node.getNodeId());
      }
    }
    return result;
  }
  
  /**
   * Private so only the eager static instance exists.
   */
  private NodeList() {}
}
