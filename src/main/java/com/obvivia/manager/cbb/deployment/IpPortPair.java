package com.obvivia.manager.cbb.deployment;

/**
 * One named address of a process in the app-version deploy file.
 */
public class IpPortPair {
    private final String ip;

    private final String port;

    public IpPortPair(String ip, String port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    @Override
    public String toString() {
        // Uses the "ip:port" form that IpUtil.getIpAndPort splits at the last colon. Null fields
        // print as "null".
        return ip + ":" + port;
    }
}
