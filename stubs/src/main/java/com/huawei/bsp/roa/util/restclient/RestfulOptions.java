/*
 * Stand-in for the vendor platform's REST client options, which cannot be had: the target host
 * and port, the "ConnectTimeout" option and the read timeout, both in milliseconds.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.HashMap;
import java.util.Map;

public class RestfulOptions {
    private String host;

    private int port;

    private int restTimeout;

    private final Map<String, Object> options = new HashMap<>();

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }

    public void setRestTimeout(int restTimeout) {
        this.restTimeout = restTimeout;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    int getRestTimeout() {
        return restTimeout;
    }

    int getConnectTimeout() {
        Object value = options.get("ConnectTimeout");
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
