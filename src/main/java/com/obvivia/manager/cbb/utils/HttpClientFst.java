/*
 * Sends internal HTTPS requests with failover. Each verb asks getIRIPAndPort for candidate
 * addresses, tries them in order through CommonHttpClientUtil and returns the first response. It
 * throws OSSException once every candidate has failed. Audit URLs go to one address on the hosting
 * node, and the GAUSS URL goes to the agent named in a request header. All other URLs share a
 * lazily built static pool of data-management addresses, and after a success updateAddress
 * publishes a reordered copy with that address first.
 */
package com.obvivia.manager.cbb.utils;

import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.obvivia.manager.cbb.commonutil.IpUtil;
import com.obvivia.manager.cbb.commonutil.SYSCommonUtils;
import com.obvivia.manager.cbb.commonutil.SYSFileUtils;
import com.obvivia.manager.cbb.deploycontext.holder.DeployContext;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HttpClientFst implements HttpClient {
    private static final OssLog log = OssLogFactory.getLog(HttpClientFst.class);

    // 可用的数据库管理服务器地址池,请求成功后会将本次使用的地址调到该列表头部
    private static List<String[]> avalDBMServerAddress = new ArrayList<String[]>();
    /**
     * Calls to this path are routed by the x-forward-to-agent header rather than the pool, and
     * updateAddress leaves the pool alone for them.
     */
    private static final String GAUSS_POST_URL = "/rest/plat/dbmgr/v1/main/resmgr/gauss";

    @Override
    public String get(String url, Map<String, String> paramMap) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        // isHttps is always true because getIRProtocol returns a constant. Addresses are tried in
        // list order; the first success returns at once and later addresses are not contacted.
        String response = null;
        for (String[] addr : address) {
            try {
                // addr[1] must be a decimal port; a NumberFormatException here is not an
                // OSSException, so it escapes the loop instead of moving to the next address.
                response = CommonHttpClientUtil.get(addr[0], Integer.parseInt(addr[1]), url, paramMap, isHttps);
                // Recording the success before returning keeps the working address first for later
                // calls; for example, with pool [A, B], A failing and B succeeding leaves the pool
                // as [B, A].
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("GET {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        // Reached when every address failed or the list was empty; the individual failures show
        // only as log lines naming each address.
        throw new OSSException("Http GET catch exception.");
    }

    @Override
    public String get(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        String response = null;
        for (String[] addr : address) {
            try {
                response = CommonHttpClientUtil.get(addr[0], Integer.parseInt(addr[1]), url, paramMap, headers, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("GET {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http GET catch exception.");
    }

    @Override
    public String delete(String url, Map<String, String> paramMap) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");
        String response = null;
        for (String[] addr : address) {
            try {
                response = CommonHttpClientUtil.delete(addr[0], Integer.parseInt(addr[1]), url, paramMap, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("DELETE {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http DELETE catch exception.");
    }

    @Override
    public String delete(String url, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        String response = null;
        for (String[] addr : address) {
            try {
                response = CommonHttpClientUtil.delete(addr[0], Integer.parseInt(addr[1]), url, paramMap, headers, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("DELETE {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http DELETE catch exception.");
    }

    @Override
    public String post(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        String response = null;
        for (String[] addr : address) {
            try {
                response = CommonHttpClientUtil.post(addr[0], Integer.parseInt(addr[1]), url, rawData, paramMap, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("POST {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http POST catch exception.");
    }

    /**
     * Unlike the other overloads, this one passes headers to getIRIPAndPort, which is how a
     * GAUSS_POST_URL request finds its target agent.
     */
    @Override
    public String post(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url, headers);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        for (String[] addr : address) {
            try {
                String response = CommonHttpClientUtil.post(addr[0], Integer.parseInt(addr[1]), url, rawData, paramMap,
                        headers, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("POST {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http POST catch exception.");
    }

    @Override
    public String put(String url, Object rawData, Map<String, String> paramMap) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        String response = null;
        for (String[] addr : address) {
            try {
                response = CommonHttpClientUtil.put(addr[0], Integer.parseInt(addr[1]), url, rawData, paramMap, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("PUT {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http PUT catch exception.");
    }

    @Override
    public String put(String url, Object rawData, Map<String, String> paramMap, Map<String, String> headers) throws OSSException {
        // 获取可用的服务器地址
        List<String[]> address = getIRIPAndPort(url);
        // 获取当前配置，是否采用安全协议访问
        boolean isHttps = getIRProtocol().equalsIgnoreCase("https");

        String response = null;
        for (String[] addr : address) {
            try {
                // The other header-taking overloads resolve addresses without the headers, so on
                // GAUSS_POST_URL they get an empty list and end in the exception below.
                response = CommonHttpClientUtil.put(addr[0], Integer.parseInt(addr[1]), url, rawData, paramMap, headers, isHttps);
                updateAddress(addr, url);
                return response;
            } catch (OSSException e) {
                log.error("PUT {} failed, address: {}:{}.", new Object[]{url, addr[0], addr[1]});
            }
        }
        throw new OSSException("Http PUT catch exception.");
    }

    /**
     * 获取内部http协议
     */
    private static String getIRProtocol() {
        // Constant, so every request in this class is sent with the HTTPS flag set.
        return "https";
    }

    private static List<String[]> getIRIPAndPort(String url) {
        return getIRIPAndPort(url, null);
    }

    /**
     * 获取可用的服务器地址列表
     * 优先从环境变量获取DBM的服务地址，多个dbm地址以","分隔
     */
    private static List<String[]> getIRIPAndPort(String url, Map<String, String> headers) {
        // Audit paths bypass the pool: a fresh one-element list is built on every call and never
        // cached, always with port 32018.
        if (url.startsWith("/rest/plat/audit/")) {
            List<String[]> avalAuditServerAddress = new ArrayList<>();
            String serverIP = SYSCommonUtils.getEnv("HOSTING_SERVER_IP");
            if (serverIP.isEmpty()) {
                String root = SYSCommonUtils.getEnv("APP_ROOT");
                String path = SYSFileUtils.getFormatPath(root, "etc", "sysconf", "kubeletcfg");
                String content = SYSFileUtils.getFileContent(path);
                int start = content.indexOf("--node-ip=");
                int end = content.indexOf("--address");
                serverIP = content.substring(start, end).trim().replace("--node-ip=", "");
            }
            log.warn("serverIP: {}", serverIP);
            avalAuditServerAddress.add(new String[]{serverIP, "32018"});
            return avalAuditServerAddress;
        }

        if (GAUSS_POST_URL.equals(url)) {
            List<String[]> address = new ArrayList<>();
            if (headers == null || !headers.containsKey("x-forward-to-agent")) {
                log.error("getIRIPAndPort for {} failed, header:{}", url, headers);
                return address;
            }

            try {
                // The header value is "nodeId:port"; "node1:8443" becomes nodeId "node1" and port
                // "8443", and the IP is that node's maintenance IP from DeployContext.
                String[] forwardAgent = headers.get("x-forward-to-agent").split(":");
                String nodeId = forwardAgent[0];
                String port = forwardAgent[1];
                String ip = DeployContext.getInstance().getNodeByNodeId(nodeId).getMaintenanceIp();
                log.warn("getIRIPAndPort for node ip:{} port:{}", ip, port);
                address.add(new String[] {ip, port});
            } catch (Exception e) {
                log.error("getIRIPAndPort {} failed, headers:{}, Exception: ", new Object[]{url, headers.get("x-forward-to-agent"), e});
            }

            return address;
        }

        // The pool is built only while empty; once filled it is reused for the life of the class
        // and only reordered by updateAddress.
        if (avalDBMServerAddress.isEmpty()) {
            // dataEndpoint=datamgmtservice.data.svc.cluster.local:31806,datamgmtservice.data.svc.cluster.local:31806
            String dataEndpoint = SYSCommonUtils.getEnv("dbmentrypoint");

            // Endpoint precedence: dbmentrypoint, then NAMESPACE giving
            // datamgmtservice.<ns>.svc.cluster.local:31806, then omnamespace with default "om".
            if (dataEndpoint.isEmpty()) {
                String namespace = SYSCommonUtils.getEnv("NAMESPACE");
                log.warn("namespace: {}", namespace);
                if (!namespace.isEmpty()) {
                    dataEndpoint = String.format("datamgmtservice.%s.svc.cluster.local:31806", namespace);
                } else {
                    String strOmNamespace = SYSCommonUtils.getEnv("omnamespace", "om");
                    dataEndpoint = "datamgmtservice." + strOmNamespace + ".svc.cluster.local:31806";
                }
            }

            log.warn("First init dataEndpoint: {}", dataEndpoint);
            // The pool is built aside and then published, so first requests on several threads
            // never add to the same list.
            List<String[]> serverAddress = new ArrayList<String[]>();
            // Each comma-separated entry becomes one pair read by callers as [0] host and [1]
            // port; "a:1,b:2" yields two candidates in that order.
            for (String addr : dataEndpoint.split(",")) {
                serverAddress.add(IpUtil.getIpAndPort(addr));
            }
            avalDBMServerAddress = serverAddress;
        }
        // Callers iterate this list directly; it stays stable under them because updateAddress
        // replaces the field instead of editing the list.
        return avalDBMServerAddress;
    }

    /**
     * http请求成功后，将可用地址更新到地址池
     *
     * @param address 本次http请求成功所使用的地址
     * @param url     请求路径
     */
    private static void updateAddress(String[] address, String url) {
        // Audit and GAUSS addresses are not in the pool, so there is nothing to promote for them.
        if (url.startsWith("/rest/plat/audit/")) {
            return;
        }

        if (GAUSS_POST_URL.equals(url)) {
            return;
        }

        // Already first means no copy is made. get(0) needs a non-empty pool, which holds because
        // the address just used came from it.
        if (Arrays.equals(avalDBMServerAddress.get(0), address)) {
            return;
        }
        List<String[]> serverAddress = new ArrayList<String[]>(avalDBMServerAddress);
        // remove compares arrays by identity and finds the entry because the address is the same
        // array object the pool handed out; e.g. [A, B, C] with success on C becomes [C, A, B].
        serverAddress.remove(address);
        serverAddress.add(0, address);
        // 读写分离,avalDBMServerAddress不直接修改
        avalDBMServerAddress = serverAddress;
        log.warn("update available DBM server address succesfully.");
    }
}
