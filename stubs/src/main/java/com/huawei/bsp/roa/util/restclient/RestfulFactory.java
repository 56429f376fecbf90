/*
 * Stand-in for the vendor platform's REST client factory, which cannot be had: one client per
 * scheme, "http" or "https".
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RestfulFactory {
    private static final Map<String, Restful> INSTANCES = new ConcurrentHashMap<>();

    private RestfulFactory() {
    }

    public static Restful getRestInstance(String protocol) {
        return INSTANCES.computeIfAbsent(protocol, Restful::new);
    }
}
