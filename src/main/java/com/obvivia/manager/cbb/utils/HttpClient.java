package com.obvivia.manager.cbb.utils;

import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;

/**
 * A request-style client. Every method returns the response body as text and throws OSSException
 * when the request cannot be completed. IRHttpClientUtil picks the implementation once, when the
 * class loads.
 */
public interface HttpClient {
    /**
     * Http Client Get Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String get(String url, Map<String, String> paramMap) throws OSSException;




    /**
     * Http Client Get Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String get(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException;

    /**
     * Http Client Delete Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String delete(String url, Map<String, String> paramMap) throws OSSException;




    /**
     * Http Client Delete Request
     *
     * @param url      请求地址
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String delete(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException;

    /**
     * Http Client Post Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String post(String url, Object rawData, Map<String, String> paramMap) throws OSSException;




    /**
     * Http Client Post Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String post(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException;

    /**
     * Http Client Put Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String put(String url, Object rawData, Map<String, String> paramMap) throws OSSException;


    /**
     * Http Client Put Request
     *
     * @param url      请求地址
     * @param rawData  请求参数，支持任意Java对象
     * @param paramMap 请求参数
     * @return Http响应的内容
     * @throws OSSException SDK内置异常
     */
    String put(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException;
}
