package com.obvivia.manager.cbb.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于部署环境的管理
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeployEnvUTO {
    /**
     * 非法字符
     */
    public static final String INVAIL_CHAR = "\\|<>\":*?";

    /**
     * judgeMorePkgSize uses this limit, and the check is true only above 50, so exactly 50
     * packages is allowed.
     */
    public static final int MAX_PKG_SIZE = 50;

    /**
     * checkConfigSize uses this limit, and the check is true only above 50 entries.
     */
    public static final int MAX_CONFIG_SIZE = 50;

    private String envId;

    private String envAlias;

    private String envDesc;

    /**
     * 环境名
     * */
    private String name;

    /**
     * 环境父ID
     * */
    private String parent;

    /**
     * 环境复制源ID
     * */
    private String copyFrom;

    // 权限
    private String owner;

    private String privilege;

    private boolean publicToAll;

    private List<String> visitors;

    /**部署路径*/
    private String deployPath;
    
    private ConfigInfo[] config;
    
    private String[] pkgs;
    /**运行用户*/
    private String runAs;
    
    private String createUser;
    
    private boolean managerService;
    
    private String serviceClass;
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the runAs
     */
    public String getRunAs() {
        return runAs;
    }

    /**
     * @param runAs
     *            the runAs to set
     */
    public void setRunAs(String runAs) {
        this.runAs = runAs;
    }


    /**
     * @return the envDesc
     */
    public String getEnvDesc() {
        return envDesc;
    }

    /**
     * @param envDesc the envDesc to set
     */
    public void setEnvDesc(String envDesc) {
        this.envDesc = envDesc;
    }

    /**
     * @param deployPath the deployPath to set
     */
    public void setDeployPath(String deployPath) {
        this.deployPath = deployPath;
    }

    
    
    /**
     * @return the deployPath
     */
    public String getDeployPath() {
        return deployPath;
    }

    /**
     * @param arrayPkg the pkgs to set
     */
    public void setPkgs(String[] arrayPkg) {
        this.pkgs = arrayPkg;
    }

    
    /**
     * @return the pkgs
     */
    public String[] getPkgs() {
        // A null pkgs array comes back as an empty array, which lets callers loop over it without
        // a null check. A non-null array is returned as is, and setPkgIds relies on that to edit
        // it in place.
        if(null == pkgs){
            return new String[0];
        }
        return pkgs;
    }

    /**
     * @return the config
     */
    public ConfigInfo[] getConfig() {
        // A null config comes back as an empty array. A non-null array is returned as is.
        if(null == config){
            return new ConfigInfo[0];
        }
        return config;
    }

    /**
     * @param config
     *            the config to set
     */
    public void setConfig(ConfigInfo[] config) {
        this.config = config;
    }

    /**
     * @return the envId
     */
    public String getEnvId() {
        return envId;
    }

    /**
     * @param envId
     *            the envId to set
     */
    public void setEnvId(String envId) {
        this.envId = envId;
    }

    /**
     * @return the envAlias
     */
    public String getEnvAlias() {
        return envAlias;
    }

    /**
     * @param envAlias
     *            the envAlias to set
     */
    public void setEnvAlias(String envAlias) {
        this.envAlias = envAlias;
    }

    public boolean judgeMorePkgSize() {
        return (this.getPkgs().length > MAX_PKG_SIZE);
    }

    /**
     * Order is not kept: the HashSet puts the packages in hash order, so their positions after
     * this call are not defined.
     */
    public void removeDupPkg() {
        Set<String> pkgsSet = new HashSet<String>();
        for(String pkg:getPkgs()){
            pkgsSet.add(pkg);
        }
        this.pkgs = pkgsSet.toArray(new String[0]);
    }

    public boolean checkConfigSize() {
        return (this.getConfig().length > MAX_CONFIG_SIZE);
    }
    
    /**
     * Returns true when two entries share an opKey. A null key counts too, so two null keys also
     * give true.
     */
    public boolean checkConfigKeyDup(){
        Set<String> keys = new HashSet<String>();
        ConfigInfo[] keyValuePair = this.getConfig();
        for( ConfigInfo kv: keyValuePair){
            if( keys.contains(kv.getOpKey()) ){
                return true;
            }
            keys.add(kv.getOpKey());
        }
        return false;
    }

    /**
     * @return the parent
     */
    public String getParent() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * @return the copyFrom
     */
    public String getCopyFrom() {
        return copyFrom;
    }

    /**
     * @param copyFrom the copyFrom to set
     */
    public void setCopyFrom(String copyFrom) {
        this.copyFrom = copyFrom;
    }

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
     * @return the visitors
     */
    public List<String> getVisitors() {
        return visitors;
    }

    /**
     * @param visitors the visitors to set
     */
    public void setVisitors(List<String> visitors) {
        this.visitors = visitors;
    }

    /**
     * @return the publicToAll
     */
    public boolean isPublicToAll() {
        return publicToAll;
    }

    /**
     * @param publicToAll the publicToAll to set
     */
    public void setPublicToAll(boolean publicToAll) {
        this.publicToAll = publicToAll;
    }

    /**
     * This rewrites the stored pkgs array in place through the array that getPkgs returns, and it
     * has no effect when pkgs is null. For "a-b-c-1.0.zip", lastidx is 4, the index just after the
     * second-to-last '-'. getPkgIdFromPath gives 7, so the name becomes "c-1.0". A name with no
     * '-' throws StringIndexOutOfBoundsException.
     */
    public void setPkgIds() {
        // cut each package name from after its second-to-last '-' up to the index given by getPkgIdFromPath
       String[] newPkgs=getPkgs();
       for (int i=0;i<newPkgs.length;i++){
    	   int lastidx=newPkgs[i].substring(0,newPkgs[i].lastIndexOf("-")).lastIndexOf("-")+1;
    	   int versionidx=PackageUtils.getPkgIdFromPath(newPkgs[i]);
    	   newPkgs[i]=newPkgs[i].substring(lastidx,versionidx);
       }
    }

	/**
	 * @return the createUser
	 */
	public String getCreateUser() {
		return createUser;
	}

	/**
	 * @param createUser the createUser to set
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getPrivilege() {
        return privilege;
    }
    
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

	/**
	 * @return the managerService
	 */
	public boolean isManagerService() {
		return managerService;
	}

	/**
	 * @param managerService the managerService to set
	 */
	public void setManagerService(boolean managerService) {
		this.managerService = managerService;
	}

	/**
	 * @return the serviceClass
	 */
	public String getServiceClass() {
		return serviceClass;
	}

	/**
	 * @param serviceClass the serviceClass to set
	 */
	public void setServiceClass(String serviceClass) {
		this.serviceClass = serviceClass;
	}
	
	
	

}
