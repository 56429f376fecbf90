package com.obvivia.manager.cbb.taskmgr;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.common.StageUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class indicates stage details.
 */
public class Stage {
    private static final OssLog logger = OssLogFactory.getLog(Stage.class);

    private String stageName;

    private List<NodeAction> subTasks = new ArrayList<NodeAction>();

    private int successFactor;

    /**
     * <p>
     * This is a Stage parameterized constructor
     * </p>
     * 
     * @param stageName
     *            stageName
     * @param successFactor
     *            successFactor
     */
    public Stage(String stageName, int successFactor) {
        this.stageName = stageName;
        // The constructor stores the value as given; only setSuccessFactor changes values of 0 or
        // less to 1.
        this.successFactor = successFactor;
    }

    /**
     * <p>
     * This method return stage name
     * </p>
     * 
     * @return stage name
     */
    public String getStageName() {
        return stageName;
    }

    /**
     * <p>
     * This method sets stage name
     * </p>
     * 
     * @param stageName
     *            stageName
     */
    public void setStageName(String stageName) {
        // A null name is ignored, so the current name is kept.
        if (stageName != null) {
            this.stageName = stageName;
        }
    }

    /**
     * <p>
     * This method returns the NodeActions
     * </p>
     * 
     * @return subTask
     */
    public List<NodeAction> getSubTasks() {
        return subTasks;
    }

    /**
     * <p>
     * This method adds the given subTasks
     * </p>
     * 
     * @param subTasks
     *            List of NodeAction object
     */
    public void setSubTasks(Collection<NodeAction> subTasks) {
        // Tasks are appended to the existing list, not swapped in; null or empty input changes
        // nothing.
        if (subTasks != null && !subTasks.isEmpty()) {
            this.subTasks.addAll(subTasks);
        }
    }

    /**
     * <p>
     * This method indicates the success mode for a stage
     * </p>
     * 
     * @return successFactor
     */
    public int getSuccessFactor() {
        return successFactor;
    }

    /**
     * @param successFactor
     *            successFactor
     */
    public void setSuccessFactor(int successFactor) {
        this.successFactor = (successFactor <= 0) ? 1 : successFactor;
    }

    /**
     * Identity comes from the stage name only, so it must not be null while the stage is in a hash
     * set or map.
     */
    @Override
    public int hashCode() {
        return this.stageName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Stage)) {
            return false;
        }
        Stage other = (Stage) obj;

        return this.stageName.equals(other.stageName);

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

}
