/*
 * Sends internal HTTPS requests to a single address. Every verb looks up the local process
 * instance's internal address through AppVersionUtil, then hands host, port and the HTTPS flag to
 * CommonHttpClientUtil. Nothing is cached: each call resolves the address afresh, and any
 * OSSException from the request reaches the caller unchanged.
 */
package com.obvivia.manager.cbb.utils;

import com.obvivia.manager.cbb.deployment.AppVersionUtil;
import com.obvivia.manager.cbb.deployment.IpPortPair;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.Map;

public class HttpClientNce implements HttpClient{

    @Override
    public String get(String url, Map<String, String> paramMap) throws OSSException {
        // The address is looked up twice, once in getIRIP and once in getIRPort, so each call does
        // two AppVersionUtil lookups.
        String ip = getIRIP();
        int port = getIRPort();
        // Always true, because getIRProtocol returns a constant.
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        // A single attempt: unlike HttpClientFst there is no address list, so one failing request
        // fails the call.
        return CommonHttpClientUtil.get(ip, port, url, paramMap, isHttps);
    }

    @Override
    public String get(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.get(ip, port, url, paramMap, headers, isHttps);
    }

    @Override
    public String delete(String url, Map<String, String> paramMap) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.delete(ip, port, url, paramMap, isHttps);
    }

    @Override
    public String delete(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.delete(ip, port, url, paramMap, headers, isHttps);
    }

    @Override
    public String post(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.post(ip, port, url, rawData, paramMap, isHttps);
    }

    @Override
    public String post(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        // Headers are forwarded but play no part in choosing the address, unlike the GAUSS route
        // in HttpClientFst.
        return CommonHttpClientUtil.post(ip, port, url, rawData, paramMap, headers, isHttps);
    }

    @Override
    public String put(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.put(ip, port, url, rawData, paramMap, isHttps);
    }

    @Override
    public String put(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        String ip = getIRIP();
        int port = getIRPort();
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        return CommonHttpClientUtil.put(ip, port, url, rawData, paramMap, headers, isHttps);
    }

    /**
     * 获取内部http服务的ip
     */
    private static String getIRIP() {
        final IpPortPair ipPort = AppVersionUtil.getInstance()
                .getProcessIRAddress(AppVersionUtil.getLocalProcessInstanceId());
        // With no registered address the IP is null, and the request is still attempted with it.
        if (ipPort != null) {
            return ipPort.getIp();
        }
        return null;
    }

    /**
     * 获取内部http服务的端口
     */
    private static int getIRPort() {
        IpPortPair ipPort = AppVersionUtil.getInstance().getProcessIRAddress(AppVersionUtil.getLocalProcessInstanceId());
        if (ipPort != null) {
            // The port is stored as text; a non-numeric value throws NumberFormatException, and a
            // missing address gives -1.
            return Integer.parseInt(ipPort.getPort());
        }
        return -1;
    }

    /**
     * 获取内部http协议
     */
    private static String getIRProtocol() {
        return "https";
    }
}
