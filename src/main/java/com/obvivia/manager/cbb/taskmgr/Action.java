package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;

/**
 * This class indicates the timeout and success mode for an element in a stage
 */
public class Action {
    private static final OssLog logger = OssLogFactory.getLog(Action.class);

    private String actionName;
    private String[] command;
    private int timeout;
    private int successFactor;
    private boolean exclusive;

    /**
     * <p>
     * This method indicates the action name
     * </p>
     * 
     * @return action name
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * <p>
     * This method sets the action name.
     * </p>
     * 
     * @param actionName
     *            actionName
     */
    public void setActionName(String actionName) {
        this.actionName = (actionName == null) ? null : actionName;
    }

    /**
     * <p>
     * This method indicates the command list
     * </p>
     * 
     * @return command list
     */
    public String[] getCommand() {
        return command;
    }

    /**
     * <p>
     * This method sets the command list.
     * </p>
     * 
     * @param command
     *            command
     */
    public void setCommand(String[] command) {
        this.command = (command == null) ? null : command;
    }

    /**
     * <p>
     * This method indicates the timeout for an action
     * </p>
     * 
     * @return timeout value
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * <p>
     * This method sets the value for timeout
     * </p>
     * 
     * @param timeout
     *            timeout
     */
    public void setTimeout(int timeout) {
        // A negative timeout is replaced by 180; zero is kept as given, so 0 stays a valid value
        // here.
        this.timeout = timeout < 0 ? 180 : timeout;
    }

    /**
     * <p>
     * This method indicates the success mode for an element
     * </p>
     * 
     * @return success mode
     */
    public int getSuccessFactor() {
        return successFactor;
    }

    /**
     * <p>
     * This method sets the success mode for an element
     * </p>
     * 
     * @param successFactor
     *            successFactor
     */
    public void setSuccessFactor(int successFactor) {
        // A negative success factor becomes 1; zero is stored unchanged.
        this.successFactor = successFactor < 0 ? 1 : successFactor;
    }

    /**
     * Hash and equality use only the action name, so two actions with the same name but different
     * commands or timeouts count as the same element; the name must be set before use in a hash
     * set or map.
     */
    @Override
    public int hashCode() {
        return this.actionName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Action)) {
            return false;
        }
        Action other = (Action) obj;

        // Throws NullPointerException when this action's name is null; a null name on the other
        // side simply yields false.
        return this.actionName.equals(other.actionName);
    }

    @Override
    public String toString() {
        // If JSON conversion fails, the error is logged and a fixed message is returned instead of
        // throwing, so toString never propagates the IOException.
        try {
            return StageUtils.jaxbToString(this);
        } catch (IOException ex) {
            logger.error("Exception in json conversion: " + ex.getMessage());
        }
        return "Exception in json conversion";
    }

	/**
	 * @return exclusive
	 */
	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * @param exclusive the exclusive to set
	 */
	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

}
