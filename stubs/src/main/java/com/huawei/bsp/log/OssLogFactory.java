/*
 * Stand-in for the vendor platform's log factory, which cannot be had: hands out OssLog
 * instances backed by slf4j loggers.
 */
package com.huawei.bsp.log;

import org.slf4j.LoggerFactory;

public final class OssLogFactory {
    private OssLogFactory() {
    }

    public static OssLog getLog(Class<?> clazz) {
        return new OssLog(LoggerFactory.getLogger(clazz));
    }

    public static OssLog getLogger(Class<?> clazz) {
        return getLog(clazz);
    }
}
