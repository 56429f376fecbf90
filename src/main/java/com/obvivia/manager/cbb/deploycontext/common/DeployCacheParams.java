/*
 * Carries three cache settings (a policy code, a bit set of cache types and a flag) and answers
 * whether a given policy or type bit is set. mergeCacheParams folds another instance in so the
 * settings only widen: the policy keeps the larger number, type bits are OR-ed together, and the
 * flag stays true once either side has it.
 */
package com.obvivia.manager.cbb.deploycontext.common;

public class DeployCacheParams {
    public static final int CACHE_POLICY_LOCAL_NODE = 1;
    /**
     * Evaluates to 10 (bit 3 plus bit 1); the policy checks use equality, so only exactly 10
     * counts as this policy.
     */
    public static final int CACHE_POLICY_LOCAL_TENENT = 1 << 3 | 1 << 1;
    public static final int CACHE_POLICY_ALL = 0x63;

    public static final int CACHE_TYPE_NODE = 1;
    public static final int CACHE_TYPE_TENANT = 1 << 1;
    public static final int CACHE_TYPE_DATABASE = 1 << 2;
    public static final int CACHE_TYPE_APP = 1 << 3;
    public static final int CACHE_TYPE_APPRESOURCE = 1 << 4;
    /**
     * Each type is a single bit so several can be combined with OR; 0xFF has all of them set.
     */
    public static final int CACHE_TYPE_ALL = 0xFF;
    
    private int cachePolicy = CACHE_POLICY_ALL;
    private int cacheType = CACHE_TYPE_ALL;
    private boolean checkDeployChange = false;
    
    public DeployCacheParams() {
    }
    
    public DeployCacheParams(int cachePolicy, int cacheType, boolean checkDeployChange) {
        this.cachePolicy = cachePolicy;
        this.cacheType = cacheType;
        this.checkDeployChange = checkDeployChange;
    }
    
    /**
     * newCacheParams must not be null. Merging type 8 into type 2 gives 10, while merging policy 1
     * or 10 into the default 0x63 keeps 0x63 because neither is larger.
     */
    public void mergeCacheParams(DeployCacheParams newCacheParams) {
        if (newCacheParams.getCachePolicy() > cachePolicy) {
            cachePolicy = newCacheParams.getCachePolicy();
        }
        if (newCacheParams.getCacheType() != cacheType) {
            cacheType |= newCacheParams.getCacheType();
        }
        if (newCacheParams.isCheckDeployChange() && !checkDeployChange) {
            checkDeployChange = true;
        }
    }
    
    public int getCachePolicy() {
        return cachePolicy;
    }
    
    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }
    
    public int getCacheType() {
        return cacheType;
    }
    
    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }
    
    public boolean isCachePolicyLocalNode() {
        return (cachePolicy == CACHE_POLICY_LOCAL_NODE);
    }
    
    public boolean isCachePolicyLocalTenant() {
        return (cachePolicy == CACHE_POLICY_LOCAL_TENENT);
    }

    /**
     * Tests a single bit, so any value with that bit set passes, including the default 0xFF.
     */
    public boolean needCacheApp() {
        return ((cacheType & CACHE_TYPE_APP) == CACHE_TYPE_APP);
    }

    public boolean needCacheAppResources() {
        return ((cacheType & CACHE_TYPE_APPRESOURCE) == CACHE_TYPE_APPRESOURCE);
    }

    public boolean needCacheDatabase() {
        return ((cacheType & CACHE_TYPE_DATABASE) == CACHE_TYPE_DATABASE);
    }
    
    public boolean isCheckDeployChange() {
        return checkDeployChange;
    }
    
    public void setCheckDeployChange(boolean checkDeployChange) {
        this.checkDeployChange = checkDeployChange;
    }
    
    public String toString() {
        return String.format("cachePolicy=%d, cacheType=%d, checkDeployChange=%s.", 
                cachePolicy, cacheType, checkDeployChange);
    }
}
