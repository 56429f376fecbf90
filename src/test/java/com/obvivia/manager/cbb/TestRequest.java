/*
 * Builds fake HttpServletRequest objects for tests by wrapping a header map in a JDK dynamic
 * proxy. The proxy answers getHeader and getAttribute from the same map, so a name set once
 * answers both calls. Every other method throws UnsupportedOperationException carrying the
 * method's name.
 */
package com.obvivia.manager.cbb;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request for the tests: answers getHeader and getAttribute from the given pairs.
 */
public final class TestRequest {
    private TestRequest() {
    }

    /**
     * Arguments are read as alternating name and value. An odd count makes the loop read past the
     * end and throw ArrayIndexOutOfBoundsException. A repeated name keeps its last value, so
     * of("a", "1", "a", "2") answers getHeader("a") with "2". A name never given answers null.
     */
    public static HttpServletRequest of(String... headerPairs) {
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < headerPairs.length; i += 2) {
            headers.put(headerPairs[i], headerPairs[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(TestRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
                if (method.getName().equals("getHeader") || method.getName().equals("getAttribute")) {
                    return headers.get(args[0]);
                }
                throw new UnsupportedOperationException(method.getName());
            });
    }
}
