/*
 * Bean for one cluster node, built from node-list JSON, that can push role changes over REST.
 * parseNode accepts either a whole document with a "nodeList" map or a single node object. It maps
 * the plain fields through SYSJsonUtils and then rebuilds ipAddresses by hand from the
 * "IPAddresses" array. While doing so it sets the maintenance and access IPs from each address's
 * usage list. updateNodeRoles checks roles against a fixed set and sends them as a comma-separated
 * query through IRHttpClientUtil.put. It updates the local role list only when the response result
 * is "OK".
 */
package com.obvivia.manager.cbb.node.group.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.Response;
import com.obvivia.manager.cbb.commonutil.JSONException;
import com.obvivia.manager.cbb.commonutil.JSONObject;
import com.obvivia.manager.cbb.commonutil.SYSJsonUtils;
import com.obvivia.manager.cbb.exception.OSSException;
import com.obvivia.manager.cbb.utils.IRHttpClientUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes Jackson skip JSON keys that have no matching property instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Node
{
  /**
   * Roles that updateNodeRoles accepts; "MGR", which isManagerNode checks, is not among them.
   */
  private static final List<String> VALID_ROLES = Arrays.asList("APP", "DATA", "ACCESS");
  private static final OssLog logger = OssLogFactory.getLog(Node.class);
  private String nodeId;
  private String regionName;
  private String assignedToTenancy;
  private String assignedToStage;
  private String azName;
  private String type;
  private String hostname;
  private String isGlobal;
  private int state;
  private List<String> role;
  private List<IPAddresses> ipAddresses;
  /**
   * Set by parseNode from the address list, never from a plain JSON field of this name.
   */
  private String accessIp;
  private String maintenanceIp;
  private boolean defaultStandby;
  
  /**
   * Returns null when the text does not parse, the id is absent from a wrapped list, bean mapping
   * fails, or reading the addresses throws JSONException.
   */
  public static Node parseNode(String nodeId, String nodeListsStr)
  {
    JSONObject nodeListObj = SYSJsonUtils.loadJsonObjectFromString(nodeListsStr);
    if (nodeListObj == null)
    {
      logger.error("parse node id {} return null", nodeId);
      return null;
    }
    // A wrapped document is narrowed to the entry for nodeId; otherwise the whole string is taken
    // as the node object, which is how NodeList calls this.
    if (nodeListObj.containsKey("nodeList"))
    {
      nodeListObj = nodeListObj.getJSONObject("nodeList");
      if (!nodeListObj.containsKey(nodeId))
      {
        logger.error("parse node id {} return null", nodeId);
        return null;
      }
      nodeListObj = nodeListObj.getJSONObject(nodeId);
    }
    // The narrowed object is written back to text so the generic mapper can fill the bean fields.
    Node node = SYSJsonUtils.readObjectFromJsonString(nodeListObj.toString(), Node.class);
    if (node == null)
    {
      logger.error("parse node id {} return null", nodeId);
      return null;
    }
    try
    {
      // Addresses are built by hand and replace whatever the mapper set for ipAddresses.
      if (nodeListObj.containsKey("IPAddresses"))
      {
        JSONObject[] ipsList = 
          SYSJsonUtils.readObjectFromJsonString(nodeListObj.getString("IPAddresses"), JSONObject[].class);
        List<IPAddresses> ips = new ArrayList<>();
        if (ipsList != null) {
          for (JSONObject ipObj : ipsList)
          {
            // "usage" holds a JSON array in string form, so it is parsed a second time into
            // String[].
            List<String> usage = 
              Arrays.asList(SYSJsonUtils.readObjectFromJsonString(ipObj.getString("usage"), String[].class));
            Object ifaceObj = ipObj.get("iface");
            Object maskObj = ipObj.get("mask");
            Object aliasObj = ipObj.get("alias");
            // Missing iface, mask or alias values become empty strings rather than null.
            String iface = ifaceObj != null ? ifaceObj.toString() : "";
            String mask = maskObj != null ? maskObj.toString() : "";
            String alias = aliasObj != null ? aliasObj.toString() : "";
            IPAddresses ip = new IPAddresses(ipObj.getString("IP"), usage, iface, mask, alias);
            ips.add(ip);
            // Maintenance wins over access: usage ["maintenance","access"] sets only
            // maintenanceIp. When several addresses match, the last one processed wins.
            if (usage.contains("maintenance")) {
              node.setMaintenanceIp(ip.getIp());
            } else if (usage.contains("access")) {
              node.setAccessIp(ip.getIp());
            }
          }
        }
        // Set even when the array yields nothing, giving an empty list instead of the mapped
        // value.
        node.setIpAddresses(ips);
      }
    }
    catch (JSONException e)
    {
      logger.error("parse node id {} return null", nodeId);
      return null;
    }
    // The argument overrides any node id found in the JSON body.
    node.setNodeId(nodeId);
    
    return node;
  }
  
  public boolean isManagerNode()
  {
    return this.role.contains("MGR");
  }
  
  /**
   * For node "n1" and roles {"APP","DATA"} the request path becomes ".../nodes/n1?roles=APP,DATA".
   * Any role outside VALID_ROLES returns false before a request is sent.
   */
  public boolean updateNodeRoles(String[] roles)
  {
    String url = "/rest/plat/sysmgr/v1/main/resmgr/nodes/" + getNodeId() + "?roles=";
    StringBuilder stringBuilder = new StringBuilder(url);
    for (String roletmp : roles)
    {
      if (!VALID_ROLES.contains(roletmp))
      {
        logger.error("invalid role {} when setNodeRoles", roletmp);
        return false;
      }
      stringBuilder.append(roletmp);
      stringBuilder.append(",");
    }
    url = stringBuilder.toString();
    // Only an empty roles array leaves no trailing comma; then no request is sent and true is
    // returned with role unchanged.
    if (url.endsWith(","))
    {
      url = url.substring(0, url.length() - 1);
      String responseStr = null;
      try
      {
        responseStr = IRHttpClientUtil.put(url, null, null);
      }
      catch (OSSException e)
      {
        logger.error("", e);
        return false;
      }
      if (responseStr != null)
      {
        Response response = SYSJsonUtils.readObjectFromJsonString(responseStr, Response.class);
        if (response != null)
        {
          logger.error("append node {} roles: {}", getNodeId(), Arrays.deepToString(roles));
          if ("OK".equals(response.getResult()))
          {
            // The new list is a fixed-size view backed by the caller's array.
            setRole(Arrays.asList(roles));
            return true;
          }
        }
      }
      // A null response, an unparsable body or a result other than "OK" all end here, with role
      // unchanged.
      logger.error("append node {} roles failed", getNodeId());
      return false;
    }
    return true;
  }
  
  @Override
  public String toString()
  {
    return "[Node] id=" + this.nodeId + ";" + "role=" + this.role.toString() + ";" + "IPAddresses=" + this.ipAddresses.toString();
  }
  
  public String getNodeId()
  {
    return this.nodeId;
  }
  
  public void setNodeId(String nodeId)
  {
    this.nodeId = nodeId;
  }
  
  public String getRegionName()
  {
    return this.regionName;
  }
  
  public void setRegionName(String regionName)
  {
    this.regionName = regionName;
  }
  
  public String getAssignedToTenancy()
  {
    return this.assignedToTenancy;
  }
  
  public void setAssignedToTenancy(String assignedToTenancy)
  {
    this.assignedToTenancy = assignedToTenancy;
  }
  
  public String getAzName()
  {
    return this.azName;
  }
  
  public void setAzName(String azName)
  {
    this.azName = azName;
  }
  
  public String getType()
  {
    return this.type;
  }
  
  public void setType(String type)
  {
    this.type = type;
  }
  
  public String getHostname()
  {
    return this.hostname;
  }
  
  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }
  
  public String getIsGlobal()
  {
    return this.isGlobal;
  }
  
  public void setIsGlobal(String isGlobal)
  {
    this.isGlobal = isGlobal;
  }
  
  public int getState()
  {
    return this.state;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public List<String> getRole()
  {
    return this.role;
  }
  
  public void setRole(List<String> role)
  {
    this.role = role;
  }
  
  public List<IPAddresses> getIpAddresses()
  {
    return this.ipAddresses;
  }
  
  public void setIpAddresses(List<IPAddresses> ipAddresses)
  {
    this.ipAddresses = ipAddresses;
  }
  
  public boolean getDefaultStandby()
  {
    return this.defaultStandby;
  }
  
  public void setDefaultStandby(boolean defaultStandby)
  {
    this.defaultStandby = defaultStandby;
  }
  
  public String getAccessIp()
  {
    return this.accessIp;
  }
  
  public void setAccessIp(String accessIp)
  {
    this.accessIp = accessIp;
  }
  
  public String getMaintenanceIp()
  {
    return this.maintenanceIp;
  }
  
  public void setMaintenanceIp(String maintenanceIp)
  {
    this.maintenanceIp = maintenanceIp;
  }
  
  public String getAssignedToStage()
  {
    return this.assignedToStage;
  }
  
  public void setAssignedToStage(String assignedToStage)
  {
    this.assignedToStage = assignedToStage;
  }
}
