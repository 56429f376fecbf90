/*
 * Describes one deployment node: id, tenant, stage, name, type, role list, maintenance, access and
 * data IPs, standby flag, state, azName, region, global flag and labels. Roles are sorted at
 * construction and tested by exact, case-sensitive match against the NODE_ROLE constants. Ordering
 * uses only the node id, through toCompareString, so two nodes with the same id compare as equal
 * whatever their other fields.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Node implements Comparable<Node> {
    public static final String NODE_ROLE_MANAGER = "MGR";
    public static final String NODE_ROLE_APP     = "APP";
    public static final String NODE_ROLE_DATA    = "DATA";
    public static final String NODE_ROLE_ACCESS  = "ACCESS";
    public static final String NODE_ROLE_SINGLE  = "SINGLE";
    /**
     * Unlike the other role names this one is mixed case, and isProxyRole matches it
     * case-sensitively, so a role "PROXY" does not count.
     */
    public static final String NODE_ROLE_PROXY   = "Proxy";

    private String nodeId       = null;
    private String tenantName   = null;
    private String stageName    = null;
    private String nodeName      = null;
    private String nodeType     = null;
    /**
     * The caller's list object, sorted in place by the constructor and not copied, so later
     * changes made through that list show here.
     */
    private List<String> nodeRolelist = null;

    private String ipMaintenance = null;
    private String ipAccess = null;
    private String ipData = null;

    /**
     * Not a constructor argument: false until setDefaultStandby is called.
     */
    private boolean defaultStandby = false;

    private int state = -1;

    private String azName;

    private boolean isGlobal;

    private String regionName;

    /**
     * Null until setLables or the first addLabel.
     */
    private Map<String, String> lables;


    /**
     * noderolelist must be non-null with non-null string entries, or Collections.sort throws. It
     * is sorted in place, so a caller passing ["MGR", "APP"] sees its own list become ["APP",
     * "MGR"].
     */
    public Node(String nodeid, String tenantname, String nodeName, String nodeType, List<String> noderolelist, String ipmaintenance,
                String ipaccess, String ipdata, int state, String azName, String regionName, boolean isGlobal) {
        this.nodeId = nodeid;
        this.tenantName = tenantname;
        this.nodeName = nodeName;
        this.nodeType = nodeType;
        Collections.sort(noderolelist);
        this.nodeRolelist = noderolelist;
        this.ipMaintenance = ipmaintenance;
        this.ipAccess = ipaccess;
        this.ipData = ipdata;
        this.state = state;
        this.isGlobal = isGlobal;
        this.azName = azName;
        this.regionName = regionName;
    }

    @Override
    public String toString() {
        // Leaves out stage, azName, region, global flag and labels.
        return String.format("nodeid=%s, tenant=%s, name=%s, type=%s, roles=%s, ipmaintenance=%s, ipaccess=%s, ipdata=%s, defaultStandby=%s, state=%d", getNodeId(),
                             getTenantName(),
                             getNodeName(), getNodeType(), getNodeRolelist().toString(), getMaintenanceIp(), getAccessIp(), getDataIp(),
                             isDefaultStandby(),
                             getState());
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Only the node id takes part, so compareTo ignores all other fields; a null id makes
     * compareTo throw NullPointerException.
     */
    public String toCompareString() {
        return nodeId;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public List<String> getNodeRolelist() {
        return this.nodeRolelist;
    }

    public String getMaintenanceIp() {
        return this.ipMaintenance;
    }

    public String getAccessIp() {
        return this.ipAccess;
    }

    public String getDataIp() {
        return this.ipData;
    }

    /**
     * contains uses equals, so matching is exact; a node may hold several roles, so ["APP", "MGR"]
     * makes both isAppRole and isManagerRole true.
     */
    public boolean isManagerRole() {
        return this.nodeRolelist.contains(NODE_ROLE_MANAGER);
    }

    public boolean isAppRole() {
        return this.nodeRolelist.contains(NODE_ROLE_APP);
    }

    public boolean isDataRole() {
        return this.nodeRolelist.contains(NODE_ROLE_DATA);
    }

    public boolean isAccessRole() {
        return this.nodeRolelist.contains(NODE_ROLE_ACCESS);
    }

    public boolean isSingleRole() {
        return this.nodeRolelist.contains(NODE_ROLE_SINGLE);
    }

    public boolean isProxyRole() {
        return this.nodeRolelist.contains(NODE_ROLE_PROXY);
    }

    /**
     * String order, not numeric: ids "10" and "9" give a negative result, so "10" sorts first.
     */
    @Override
    public int compareTo(Node o) {
        return this.toCompareString().compareTo(o.toCompareString());
    }

    public boolean isDefaultStandby() {
        return defaultStandby;
    }

    public void setDefaultStandby(boolean defaultStandby) {
        this.defaultStandby = defaultStandby;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public void setGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    public String getAzName() {
        return azName;
    }

    public void setAzName(String azName) {
        this.azName = azName;
    }

    public Map<String, String> getLables() {
        return lables;
    }

    public void setLables(Map<String, String> lables) {
        this.lables = lables;
    }

    /**
     * Creates a TreeMap on first use, so labels added this way iterate in key order and a repeated
     * key replaces the old value. A map given to setLables is used as it is, so then order and
     * whether put is allowed depend on that map.
     */
    public void addLabel(String key, String value) {
        if (lables == null) {
            lables = new TreeMap<>();
        }
        lables.put(key, value);
    }

}
