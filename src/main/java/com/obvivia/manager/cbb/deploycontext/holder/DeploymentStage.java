/*
 * Data holder for one deployment stage, filled by Jackson through its setters: scalar properties
 * bind by name, nodes and packages stay raw JSON trees, and unknown properties are skipped.
 */
package com.obvivia.manager.cbb.deploycontext.holder;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Without this, any input property lacking a setter here would make Jackson throw an
 * UnrecognizedPropertyException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeploymentStage {

    private String deployDesc;

    private String deployType;

    /**
     * Stays 0 when the property is absent, as does activateNum.
     */
    private int activateInterval;

    private String name;

    private int activateNum;

    private String jobId;

    private String currentDeployVersion;

    /**
     * Bound through setCleanUp; false when absent.
     */
    private boolean cleanUp;

    private String stageId;

    /**
     * Kept as an unparsed JsonNode so any structure in the input is preserved; null when the
     * property is absent. The same holds for packages.
     */
    private JsonNode nodes;

    private JsonNode packages;

    public String getDeployDesc()
    {
        return deployDesc;
    }

    public void setDeployDesc(String deployDesc)
    {
        this.deployDesc = deployDesc;
    }

    public String getDeployType()
    {
        return deployType;
    }

    public void setDeployType(String deployType)
    {
        this.deployType = deployType;
    }

    public int getActivateInterval()
    {
        return activateInterval;
    }

    public void setActivateInterval(int activateInterval)
    {
        this.activateInterval = activateInterval;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getActivateNum()
    {
        return activateNum;
    }

    public void setActivateNum(int activateNum)
    {
        this.activateNum = activateNum;
    }

    public String getJobId()
    {
        return jobId;
    }

    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }

    public String getCurrentDeployVersion()
    {
        return currentDeployVersion;
    }

    public void setCurrentDeployVersion(String currentDeployVersion)
    {
        this.currentDeployVersion = currentDeployVersion;
    }

    public boolean isCleanUp()
    {
        return cleanUp;
    }

    public void setCleanUp(boolean cleanUp)
    {
        this.cleanUp = cleanUp;
    }

    public String getStageId()
    {
        return stageId;
    }

    public void setStageId(String stageId)
    {
        this.stageId = stageId;
    }

    /**
     * Declared to return Object, so callers must cast to JsonNode to walk the tree; the same holds
     * for getPackages.
     */
    public Object getNodes()
    {
        return nodes;
    }

    public void setNodes(JsonNode nodes)
    {
        this.nodes = nodes;
    }

    public Object getPackages()
    {
        return packages;
    }

    public void setPackages(JsonNode packages)
    {
        this.packages = packages;
    }
}
