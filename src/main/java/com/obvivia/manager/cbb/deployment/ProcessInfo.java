/*
 * Mutable holder for one process: its name and a map from child key, such as "local" or "IR", to
 * an ip and port pair.
 */
package com.obvivia.manager.cbb.deployment;

import java.util.HashMap;
import java.util.Map;

public class ProcessInfo {
    private String name;
    private Map<String, IpPortPair> value = new HashMap<String, IpPortPair>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, IpPortPair> getValue() {
        return value;
    }

    /**
     * Replaces the whole map; later three-argument setValue calls write into the new map.
     */
    public void setValue(Map<String, IpPortPair> value) {
        this.value = value;
    }

    /**
     * Overwrites any pair already stored under the same key.
     */
    public void setValue(String key, String ip, String port) {
        value.put(key, new IpPortPair(ip, port));
    }
}
