package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 类描述： Action的元数据定义
 */
public class ActionMeta {
    /**
     * Keys of one action entry in the action definition JSON, read by
     * MetaInfoManagerImpl.addAction.
     */
    static final String ROLE = "roles", COMMAND = "command", TIMEOUT = "timeout", SUCCESSFACTOR = "successFactor",
            TARGETTYPE = "targetType";

    private static OssLog logger = OssLogFactory.getLog(ActionMeta.class);
    /**
     * action名字
     */
    private String actionName;
    /**
     * 目标主机类型，不配置的话为all
     */
    private TargetHostType targetType = TargetHostType.ALL;
    /**
     * 部署在这个action上的角色限制。不配置就是all
     */
    private Set<NodeRole> roles = new HashSet<NodeRole>();

    /**
     * 该组专属命令
     */
    private String[] command;

    /**
     * 超时时间
     */
    private int timeout;
    /**
     * 成功因子
     */
    private int successFactor;

    /**
     * 命令参数
     */
    private Map<String, String> commandParams = new HashMap<String, String>();

    /**
     * 构造函数
     * 
     * @param actionName
     */
    public ActionMeta(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Gets the value of actionName
     *
     * @return the value of actionName
     */

    public String getActionName() {
        return actionName;
    }

    /**
     * Sets the actionName
     * <p>
     * You can use getActionName() to get the value of actionName
     * </p>
     *
     * @param actionName
     *            actionName
     */
    public void setActionName(String actionName) {
        this.actionName = (actionName == null) ? null : actionName;
    }

    /**
     * Gets the value of command
     *
     * @return the value of command
     */

    public String[] getCommand() {
        return command;
    }

    /**
     * Sets the command
     * <p>
     * You can use getCommand() to get the value of command
     * </p>
     *
     * @param command
     *            command
     */
    public void setCommand(String[] command) {
        this.command = (command == null) ? null : command;
    }

    /**
     * Gets the value of roles
     *
     * @return the value of roles
     */

    public Set<NodeRole> getRoles() {
        return roles;
    }

    /**
     * An empty role set means no role restriction, which callers treat as all roles.
     */
    public boolean hasRoles() {
        return !roles.isEmpty();
    }

    public void addRole(NodeRole role) {
        // Null roles are skipped so the set never holds null.
        if (null != role) {
            roles.add(role);
        }
    }

    /**
     * Equality and hash use only the action name; a null name makes equals and hashCode throw
     * NullPointerException.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ActionMeta)) {
            return false;
        }
        ActionMeta o = (ActionMeta) other;
        return actionName.equals(o.actionName);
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

    @Override
    public int hashCode() {
        return actionName.hashCode();
    }

    /**
     * <p>
     * This method sets the commandParams map
     * </p>
     * 
     * @param commandParams
     *            commandParams
     */
    public void setCommandParams(Map<String, String> commandParams) {
        // Null or empty input leaves the current parameters untouched, and entries are merged into
        // the existing map rather than replacing it, so keys set earlier survive unless
        // overwritten.
        if (commandParams == null || commandParams.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> iter : commandParams.entrySet()) {
            this.commandParams.put(iter.getKey(), iter.getValue());
        }
    }

    /**
     * <p>
     * This method indicates the commandParams map
     * </p>
     * 
     * @return commandParams
     */
    public Map<String, String> getCommandParams() {
        return commandParams;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Unlike Action, zero is also replaced here: any timeout of 0 or less becomes 180.
        this.timeout = (timeout <= 0) ? 180 : timeout;
    }

    public int getSuccessFactor() {
        return successFactor;
    }

    public void setSuccessFactor(int successFactor) {
        // Any success factor of 0 or less becomes 1, so the stored value is always at least 1 once
        // set.
        this.successFactor = (successFactor <= 0) ? 1 : successFactor;
    }

    /**
     * Gets the value of targetType
     *
     * @return the value of targetType
     */
    public TargetHostType getTargetType() {
        return targetType;
    }

    /**
     * Sets the targetType
     * <p>
     * You can use getTargetType() to get the value of targetType
     * </p>
     *
     * @param targetType
     *            targetType
     */
    public void setTargetType(TargetHostType targetType) {
        this.targetType = targetType;
    }

}
