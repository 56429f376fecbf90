package com.obvivia.manager.cbb.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the caller's identity from the request headers set by the gateway.
 */
public final class HttpUtil {
    /**
     * The caller's comma-separated team list.
     */
    public static final String USER_TEAM_HEADER = "x-user-team";

    /**
     * The caller's own address, as the gateway saw it.
     */
    public static final String REMOTE_ADDR_HEADER = "x-real-client-addr";

    private HttpUtil() {
    }

    public static String getUserName(HttpServletRequest request) {
        // Goes through CommonHttpClientUtil, unlike the two direct header reads below.
        return CommonHttpClientUtil.getUserName(request);
    }

    public static String getRemoteAddr(HttpServletRequest request) {
        // Null when the header is absent. The value comes back as sent, without parsing.
        return request.getHeader(REMOTE_ADDR_HEADER);
    }

    /**
     * Null when the header is absent.
     */
    public static String getUserTeam(HttpServletRequest request) {
        return request.getHeader(USER_TEAM_HEADER);
    }
}
