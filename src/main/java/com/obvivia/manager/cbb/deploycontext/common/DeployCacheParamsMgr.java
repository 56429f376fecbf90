/*
 * Keeps one process-wide DeployCacheParams behind a read-write lock. Writers merge into it rather
 * than replace it, so its values only widen over time. Readers get a fresh copy, so editing what
 * they receive leaves the shared settings untouched.
 */
package com.obvivia.manager.cbb.deploycontext.common;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeployCacheParamsMgr {
    private static DeployCacheParams cacheParams = null;
    private static ReentrantReadWriteLock cacheParamsLock = null;
    
    static {
        cacheParams = new DeployCacheParams();
        cacheParamsLock = new ReentrantReadWriteLock();
    }
    
    /**
     * Holds the write lock for the whole merge so no reader copies the three fields while only
     * some of them have changed.
     */
    public static void setCacheParams(DeployCacheParams newCacheParams) {
        Lock writeLock = cacheParamsLock.writeLock();
        writeLock.lock();
        try {
            cacheParams.mergeCacheParams(newCacheParams);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Returns a copy taken under the read lock, so callers never see a merge half done.
     */
    public static DeployCacheParams getCacheParams() {
        Lock readLock = cacheParamsLock.readLock();
        readLock.lock();
        try {
            return new DeployCacheParams(cacheParams.getCachePolicy(), cacheParams.getCacheType(),
                cacheParams.isCheckDeployChange());
        } finally {
            readLock.unlock();
        }
    }
}
