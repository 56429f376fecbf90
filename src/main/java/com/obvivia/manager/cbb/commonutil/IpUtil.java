package com.obvivia.manager.cbb.commonutil;

/**
 * Address helpers.
 */
public final class IpUtil {
    private IpUtil() {
    }

    /**
     * Splits "host:port" at the last colon into {host, port}; with no colon the port is "".
     */
    public static String[] getIpAndPort(String address) {
        // Splits at the last colon, so "a:b:8080" gives {"a:b", "8080"}. A null address throws
        // NullPointerException.
        int index = address.lastIndexOf(':');
        if (index < 0) {
            return new String[] {address, ""};
        }
        return new String[] {address.substring(0, index), address.substring(index + 1)};
    }
}
