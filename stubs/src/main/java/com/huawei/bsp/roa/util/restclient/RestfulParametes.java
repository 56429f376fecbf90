/*
 * Stand-in for the vendor platform's REST client request parameters, which cannot be had: query
 * parameters, headers and the raw body.
 */
package com.huawei.bsp.roa.util.restclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestfulParametes {
    private Map<String, String> paramMap = new LinkedHashMap<>();

    private final Map<String, String> headers = new LinkedHashMap<>();

    private String rawData;

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public void putHttpContextHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    Map<String, String> getParamMap() {
        return paramMap;
    }

    Map<String, String> getHeaders() {
        return headers;
    }

    String getRawData() {
        return rawData;
    }
}
