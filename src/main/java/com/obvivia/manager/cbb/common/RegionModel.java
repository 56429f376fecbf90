package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegionModel {
    private String azName;

    private String azDesc;

    private String region;
    
    private String azLabel;
    
    private String owner;
    
    private String privilege;
    
    private String creator;
    /**
     * @return the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the privilege
     */
    public String getPrivilege() {
        return privilege;
    }

    /**
     * @param privilege the privilege to set
     */
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * @return the creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * @param creator the creator to set
     */
    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * @return the azName
     */
    public String getAzName() {
        return azName;
    }

    /**
     * @param azName the azName to set
     */
    public void setAzName(String azName) {
        this.azName = azName;
    }

    /**
     * @return the region
     */
    public String getRegion() {
        return region;
    }

    /**
     * @param region the region to set
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * @return the azDesc
     */
    public String getAzDesc() {
        return azDesc;
    }

    /**
     * @param azDesc the azDesc to set
     */
    public void setAzDesc(String azDesc) {
        this.azDesc = azDesc;
    }
    
    /**
     * Only the text after the last '-' is removed, so "a-b-1" gives "a-b". A null name, or one
     * with no '-', comes back unchanged.
     */
    public static String getRegionByAzName(String azName){
    	//for azName like CommonController-1, region should be CommonController
        if(null != azName && azName.contains("-")) {
        	return azName.substring(0, azName.lastIndexOf("-"));
        }
        return azName;
    }

	public String getAzLabel() {
		return azLabel;
	}

	public void setAzLabel(String azLabel) {
		this.azLabel = azLabel;
	}
    
}
