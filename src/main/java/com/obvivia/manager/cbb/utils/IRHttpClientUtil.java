package com.obvivia.manager.cbb.utils;

import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;

/**
 * Static entry point for internal REST calls. All methods delegate to one client chosen by
 * deployment mode.
 */
public class IRHttpClientUtil {
    /**
     * The client is chosen once, in the static initializer, from ConditionUtil.isFstMode(). A
     * later change of mode is not picked up while this class stays loaded.
     */
    private static HttpClient client = null;
    static {
        // FST mode fails over across a pool of DBM addresses and handles special routing for audit
        // and Gauss. Any other mode uses the local process's single IR address.
        if (ConditionUtil.isFstMode()) {
            client = new HttpClientFst();
        } else {
            client = new HttpClientNce();
        }
    }

    /**
     * Http Client Get Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String get(String url, Map<String, String> paramMap) throws OSSException {
        return client.get(url, paramMap);
    }

    /**
     * Http Client Get Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String get(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        return client.get(url, paramMap, headers);
    }

    /**
     * Http Client Delete Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String delete(String url, Map<String, String> paramMap) throws OSSException {
        return client.delete(url, paramMap);
    }

    /**
     * Http Client Delete Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String delete(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        return client.delete(url, paramMap, headers);
    }

    /**
     * Http Client Post Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String post(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        return client.post(url, rawData, paramMap);
    }

    /**
     * Http Client Post Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String post(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        // The headers also steer address selection in FST mode, for example "x-forward-to-agent"
        // for the Gauss URL.
        return client.post(url, rawData, paramMap, headers);
    }

    /**
     * Http Client Put Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String put(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        return client.put(url, rawData, paramMap);
    }


    /**
     * Http Client Put Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    public static String put(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        return client.put(url, rawData, paramMap, headers);
    }

}
