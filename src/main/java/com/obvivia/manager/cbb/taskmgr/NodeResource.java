package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 类描述： A Node resource can be one of its type. One node resource can be used to provision only one node role. And
 * execute scenarios on a host only
 */
public class NodeResource implements Comparable<NodeResource> {

    private static OssLog logger = OssLogFactory.getLog(NodeResource.class);

    /**
     * 主机ID
     */
    private String nodeID;
    /**
     * 主机类型
     */
    private String nodeType;
    /**
     * 主机名字
     */
    private String nodeName;
    /**
     * 运维IP地址
     */
    private String maintainIP;

    /**
     * 所有的角色
     */
    private Set<NodeRole> roles = new HashSet<NodeRole>();
    /**
     * 是否默认的备机
     */
    private boolean defaultStandby;

    /**
     * 放置任务的类型
     */
    private Set<TargetHostType> targetTypes = new HashSet<TargetHostType>();

    /**
     * <p>
     * This method indicates the nodeID
     * </p>
     * 
     * @return nodeID
     */
    public String getNodeID() {
        return nodeID;
    }

    /**
     * <p>
     * This method sets the value of nodeID.
     * </p>
     * 
     * @param nodeId
     *            nodeId
     */
    public void setNodeID(String nodeId) {
        this.nodeID = nodeId;
    }

    /**
     * <p>
     * This method indicates the nodeType
     * </p>
     * 
     * @return nodeType
     */
    public String getNodeType() {
        return nodeType;
    }

    /**
     * <p>
     * This method sets the value of nodeType.
     * </p>
     * 
     * @param nodeType
     *            nodeType
     */
    public void setNodeType(String nodeType) {
        this.nodeType = (nodeType == null) ? null : nodeType;
    }

    /**
     * <p>
     * This method indicates the nodeName
     * </p>
     * 
     * @return nodeName
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * <p>
     * This method sets nodeName information.
     * </p>
     * 
     * @param nodeName
     *            nodeName
     */
    public void setNodeName(String nodeName) {
        this.nodeName = (nodeName == null) ? null : nodeName;
    }

    /**
     * <p>
     * This method indicates the maintainIP
     * </p>
     * 
     * @return maintainIP
     */
    public String getMaintainIP() {
        return maintainIP;
    }

    /**
     * <p>
     * This method sets maintainIP information.
     * </p>
     * 
     * @param maintainIP
     *            maintainIP
     */
    public void setMaintainIP(String maintainIP) {
        this.maintainIP = (maintainIP == null) ? null : maintainIP;
    }

    /**
     * <p>
     * This method indicates whether the node is the default standby
     * </p>
     * 
     * @return defaultStandby information
     */
    public boolean isDefaultStandby() {
        return defaultStandby;
    }

    /**
     * <p>
     * This method sets defaultStandby information.
     * </p>
     * 
     * @param defaultStandby
     *            defaultStandby
     */
    public void setDefaultStandby(boolean defaultStandby) {
        this.defaultStandby = defaultStandby;
        // Setting false only clears the flag; a STANDBY target type added earlier stays in the
        // set.
        if (defaultStandby) {
            addTargetType(TargetHostType.STANDBY);
        }
    }

    /**
     * <p>
     * This method adds the role for nodeRole.
     * </p>
     * 
     * @param role
     *            role
     */
    public void addNodeRole(NodeRole role) {
        this.roles.add(role);
    }

    /**
     * <p>
     * This method removes the role from nodeRole.
     * </p>
     * 
     * @param role
     *            role
     */
    public void deleteNodeRole(NodeRole role) {
        this.roles.remove(role);
    }

    /**
     * <p>
     * This method returns true if collection contains specified NodeRole otherwise False.
     * </p>
     * 
     * @param role
     *            NodeRole
     * @return true if collection contains specified NodeRole otherwise False
     */
    public boolean containRole(NodeRole role) {
        return roles.contains(role);
    }

    /**
     * <p>
     * This method returns the collection of roles
     * </p>
     * 
     * @return roles role collection
     */
    public Set<NodeRole> getNodeRole() {
        return roles;
    }

    /**
     * Hash uses only nodeID while equals also compares maintainIP; equal objects still share a
     * hash. nodeID must be non-null; maintainIP may be unset.
     */
    @Override
    public int hashCode() {
        return this.nodeID.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof NodeResource)) {
            return false;
        }
        NodeResource other = (NodeResource) obj;

        // Two nodes with the same ID but different maintenance IPs are unequal, and compareTo
        // orders them by maintenance IP, so sorted sets and maps keep both.
        return this.nodeID.equals(other.nodeID) && Objects.equals(this.maintainIP, other.maintainIP);
    }

    @Override
    public String toString() {
        try {
            return StageUtils.jaxbToString(this);
        } catch (IOException ex) {
            logger.error("Exception in json conversion: " + ex.getMessage());
        }
        return "Exception in json conversion";
    }

    /***
     * <p>
     * This method provides compareTo for NodeResource to achieve a stable order for hosts.
     * </p>
     * 
     * @param o
     *            NodeResource
     * @return int
     */
    @Override
    public int compareTo(NodeResource o) {
        // Ordering is by ID string, then by maintenance IP (unset first), giving a stable host
        // order that agrees with equals.
        int result = nodeID.compareTo(o.nodeID);
        return result != 0 ? result
            : Objects.compare(maintainIP, o.maintainIP, Comparator.nullsFirst(Comparator.naturalOrder()));
    }

    public Set<TargetHostType> getTargetTypes() {
        return targetTypes;
    }

    public void addTargetType(TargetHostType targetType) {
        this.targetTypes.add(targetType);
    }

    /**
     * Sets the targetTypes
     * <p>
     * You can use getTargetTypes() to get the value of targetTypes
     * </p>
     *
     * @param targetTypes
     *            targetTypes
     */
    public void setTargetTypes(Set<TargetHostType> targetTypes) {
        // Replaces the set reference itself; a null argument makes later addTargetType calls throw
        // NullPointerException.
        this.targetTypes = targetTypes;
    }

    /**
     * Either way the node gains the MGR role; the flag only picks ACTIVE or STANDBY as the target
     * type, and an earlier type is never removed.
     */
    public void setActiveMgr(boolean active) {
        if (active) {
            addNodeRole(NodeRole.MGR);
            addTargetType(TargetHostType.ACTIVE);
        } else {
            addNodeRole(NodeRole.MGR);
            addTargetType(TargetHostType.STANDBY);
        }
    }
}
