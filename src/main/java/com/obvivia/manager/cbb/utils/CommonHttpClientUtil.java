package com.obvivia.manager.cbb.utils;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.huawei.bsp.log.OssLog;
import com.huawei.bsp.log.OssLogFactory;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.util.restclient.Restful;
import com.huawei.bsp.roa.util.restclient.RestfulAsyncCallback;
import com.huawei.bsp.roa.util.restclient.RestfulFactory;
import com.huawei.bsp.roa.util.restclient.RestfulOptions;
import com.huawei.bsp.roa.util.restclient.RestfulParametes;
import com.huawei.bsp.roa.util.restclient.RestfulResponse;
import com.obvivia.manager.cbb.commonutil.ObjectMapperUtil;
import com.obvivia.manager.cbb.exception.OSSException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * http工具类
 */
public class CommonHttpClientUtil {

    /**
     * 设置http连接超时，单位毫秒
     */
    private static final int CONNECTION_TIMEOUT = 3000;

    /**
     * 修改登录用户和密码socket超时, 单位毫秒
     */
    private static final int USERPWD_MODIFY_SOCKET_TIMEOUT = 300000;

    /**
     * 修改登录用户密码的url
     */
    private static final String USERPWD_MODIFY_URL = "/rest/plat/dbmgr/v1/main/resmgr/modify";

    /**
     * 设置http读取数据超时，单位毫秒,设置为3分钟
     */
    private static final int SOCKET_TIMEOUT = 180000;

    /**
     * 调用rest成功状态码
     */
    private static final int HTTP_STATUS_SUCCEED = 200;

    /**
     * This header value is read as ISO-8859-1 text and decoded again as UTF-8 in getUserName.
     */
    public static final String USERNAME_HEADER = "x-user-name";

    private static final Charset FIELD_ENC = Charset.forName("ISO-8859-1");

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final OssLog log = OssLogFactory.getLog(CommonHttpClientUtil.class);

    /**
     *
     * get方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String get(String ip, int port, String url, Map<String, String> paramMap, boolean isHttps)
        throws OSSException {
        return getAndDelete("GET", ip, port, url, paramMap, null, isHttps);
    }

    /**
     *
     * get方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String get(String ip, int port, String url, Map<String, String> paramMap,
        Map<String, String> headers, boolean isHttps) throws OSSException {
        return getAndDelete("GET", ip, port, url, paramMap, headers, isHttps);
    }

    /**
     * get请求
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param connectTimeout
     *        连接超时
     * @param socketTimeout
     *        读取超时
     * @param isHttps
     *        是否是https
     * @return 返回数据
     * @throws OSSException
     *         异常
     */
    public static String get(String ip, int port, String url, Map<String, String> paramMap, int connectTimeout,
        int socketTimeout, boolean isHttps) throws OSSException {
        // These options start from the default timeouts and are then overwritten by the caller's
        // values, in that order.
        RestfulOptions opt = getRestfulOptions(ip, port);

        opt.setOption("ConnectTimeout", connectTimeout);
        opt.setRestTimeout(socketTimeout);

        return getAndDelete("GET", ip, port, url, opt, paramMap, null, isHttps);
    }

    /**
     * delete方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String delete(String ip, int port, String url, Map<String, String> paramMap, boolean isHttps)
        throws OSSException {
        return getAndDelete("DELETE", ip, port, url, paramMap, null, isHttps);
    }

    /**
     * delete方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String delete(String ip, int port, String url, Map<String, String> paramMap,
        Map<String, String> headers, boolean isHttps) throws OSSException {
        return getAndDelete("DELETE", ip, port, url, paramMap, headers, isHttps);
    }

    /**
     * get或delete方法
     *
     * @param method
     *        get或者delete
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param opt
     *        操作参数
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    private static String getAndDelete(String method, String ip, int port, String url, RestfulOptions opt,
        Map<String, String> paramMap, Map<String, String> headers, boolean isHttps) throws OSSException {
        // If the factory returns no instance for the scheme, no request is sent and the method
        // returns null instead of throwing.
        Restful restful;
        if (isHttps) {
            restful = RestfulFactory.getRestInstance("https");
        } else {
            restful = RestfulFactory.getRestInstance("http");
        }
        if (restful != null) {

            RestfulParametes param = new RestfulParametes();

            // The query map is applied only when non-null; Accept is always set first, so a caller
            // header with the same name is set after it.
            if (paramMap != null) {
                param.setParamMap(paramMap);
            }

            // get和delete请求只设置Accept头，不设置Content-Type
            param.putHttpContextHeader("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    param.putHttpContextHeader(entry.getKey(), entry.getValue());
                }
            }
            try {
                log.info("http {} for: {}:{}{}", method, ip, port, url);
                RestfulResponse rsp = null;
                if ("GET".equalsIgnoreCase(method)) {
                    rsp = restful.get(url, param, opt);
                } else {
                    rsp = restful.delete(url, param, opt);
                }
                // Only exactly 200 counts as success; any other code, including 201 or 204, throws
                // an OSSException whose extra data holds the status, which DeployAgentProxy reads
                // back.
                int status = rsp.getStatus();
                log.info("http response status is: {}", status);
                if (status != HTTP_STATUS_SUCCEED) {
                    String errorMsg = String.format("http %s for: %s:%s%s failed, status code: %s", method, ip, port,
                        url, status);
                    OSSException exception = new OSSException("com.obvivia.manager.exception.rest.invoke.fail", errorMsg);
                    exception.setExtraData(status);
                    throw exception;
                }
                return rsp.getResponseContent();
            } catch (ServiceException e) {
                log.error("http get exception.", e);
                throw new OSSException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * get或delete方法
     *
     * @param method
     *        get或者delete
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    private static String getAndDelete(String method, String ip, int port, String url, Map<String, String> paramMap,
        Map<String, String> headers, boolean isHttps) throws OSSException {

        // This overload uses the default 3 s connect and 3 min read timeouts.
        RestfulOptions opt = getRestfulOptions(ip, port);
        return getAndDelete(method, ip, port, url, opt, paramMap, headers, isHttps);
    }

    /**
     * post方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param rawData
     *        入参
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String post(String ip, int port, String url, Object rawData, Map<String, String> paramMap,
        Map<String, String> headers, boolean isHttps) throws OSSException {

        return putAndPost(ip, port, url, "POST", rawData, paramMap, headers, isHttps);
    }

    /**
     * 异步post
     *
     * @param ip 目标ip
     * @param port 目标端口
     * @param url 地址
     * @param rawData 数据
     * @param paramMap 参数
     * @param headers 请求头
     * @param isHttps 是否使用isHttps
     * @param callback 回调
     *
     * @throws OSSException
     */
    public static void asyncPost(String ip, int port, String url, Object rawData, Map<String, String> paramMap,
            Map<String, String> headers, boolean isHttps, RestfulAsyncCallback callback) throws OSSException {

        asyncPutAndPost(ip, port, url, "POST", rawData, paramMap, headers, isHttps, callback);
    }

    /**
     * post方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param rawData
     *        入参
     * @param paramMap
     *        入参
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String post(String ip, int port, String url, Object rawData, Map<String, String> paramMap,
        boolean isHttps) throws OSSException {
        return putAndPost(ip, port, url, "POST", rawData, paramMap, null, isHttps);
    }

    /**
     *
     * put方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param rawData
     *        数据
     * @param paramMap
     *        入参
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String put(String ip, int port, String url, Object rawData, Map<String, String> paramMap,
        boolean isHttps) throws OSSException {
        return putAndPost(ip, port, url, "PUT", rawData, paramMap, null, isHttps);
    }

    /**
     *
     * put方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param rawData
     *        数据
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    public static String put(String ip, int port, String url, Object rawData, Map<String, String> paramMap,
        Map<String, String> headers, boolean isHttps) throws OSSException {
        return putAndPost(ip, port, url, "PUT", rawData, paramMap, headers, isHttps);
    }

    /**
     * put和post方法
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @param url
     *        url
     * @param method
     *        方法值put和post中的一个
     * @param rawData
     *        数据
     * @param paramMap
     *        入参
     * @param headers
     *        头参数
     * @param isHttps
     *        是否是https
     * @return 执行结果
     * @throws OSSException
     *         异常
     */
    private static String putAndPost(String ip, int port, String url, String method, Object rawData,
        Map<String, String> paramMap, Map<String, String> headers, boolean isHttps) throws OSSException {
        Restful restful;
        if (isHttps) {
            restful = RestfulFactory.getRestInstance("https");
        } else {
            restful = RestfulFactory.getRestInstance("http");
        }
        if (restful != null) {

            RestfulOptions opt = getRestfulOptions(ip, port);

            // Only this exact URL gets the 5-minute read timeout; any query string or other path
            // keeps the 3-minute default.
            if (USERPWD_MODIFY_URL.equals(url)) {
                opt.setRestTimeout(USERPWD_MODIFY_SOCKET_TIMEOUT);
            }

            RestfulParametes param = new RestfulParametes();

            // The JSON Content-Type and Accept headers are set only when no query map is given;
            // with a map they must come in through headers.
            if (paramMap != null) {
                param.setParamMap(paramMap);
            } else {
                param.putHttpContextHeader("Content-Type", "application/json");
                param.putHttpContextHeader("Accept", "application/json");
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    param.putHttpContextHeader(entry.getKey(), entry.getValue());
                }
            }

            try {
                log.info("http {} for: {}:{}{}", method, ip, port, url);
                // The body is serialised inside the try block, so a JSON failure surfaces as the
                // OSSException from translateJsonObj.
                if (rawData != null) {
                    param.setRawData(translateJsonObj(rawData));
                }
                RestfulResponse rsp = null;
                // Any method other than POST, compared ignoring case, is sent as PUT.
                if (method.equalsIgnoreCase("POST")) {
                    rsp = restful.post(url, param, opt);
                } else {
                    rsp = restful.put(url, param, opt);
                }

                int status = rsp.getStatus();
                log.info("http response status is: {}", status);
                if (status != HTTP_STATUS_SUCCEED) {
                    String errorMsg = String.format("http %s for: %s:%s%s failed, status code: %s", method, ip, port,
                        url, status);
                    OSSException exception = new OSSException("com.obvivia.manager.exception.rest.invoke.fail", errorMsg);
                    exception.setExtraData(status);
                    throw exception;
                }
                return rsp.getResponseContent();
            } catch (ServiceException e) {
                log.error("http post exception.", e);
                throw new OSSException(e.getMessage());
            }
        }
        return null;
    }

    /**
     * put和post方法
     *
     * @param ip 目标ip
     * @param port 目标端口
     * @param url 地址
     * @param method 请求类型
     * @param rawData 数据
     * @param paramMap 参数
     * @param headers 头
     * @param isHttps 是否https
     * @param callback 回调
     *
     * @throws OSSException
     */
    private static void asyncPutAndPost(String ip, int port, String url, String method, Object rawData,
            Map<String, String> paramMap, Map<String, String> headers, boolean isHttps,
            RestfulAsyncCallback callback) throws OSSException {
        Restful restful;
        if (isHttps) {
            restful = RestfulFactory.getRestInstance("https");
        } else {
            restful = RestfulFactory.getRestInstance("http");
        }
        if (restful != null) {

            RestfulOptions opt = getRestfulOptions(ip, port);

            RestfulParametes param = new RestfulParametes();

            if (paramMap != null) {
                param.setParamMap(paramMap);
            } else {
                param.putHttpContextHeader("Content-Type", "application/json");
                param.putHttpContextHeader("Accept", "application/json");
            }

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    param.putHttpContextHeader(entry.getKey(), entry.getValue());
                }
            }

            // Errors before sending are logged and thrown as OSSException; later failures reach
            // the caller through the callback.
            try {

                log.info("async http {} for: {}:{}{}", method, ip, port, url);
                if (rawData != null) {
                    param.setRawData(translateJsonObj(rawData));
                }
                if (method.equalsIgnoreCase("POST")) {
                    restful.asyncPost(url, param, opt, callback);
                } else {
                    restful.asyncPut(url, param, opt, callback);
                }
            } catch (ServiceException e) {
                log.error("http post exception.", e);
                throw new OSSException(e.getMessage());
            } catch (OSSException e) {
                log.error("http post exception.", e);
                throw e;
            }
        }
    }

    /**
     * 拼装操作参数
     *
     * @param ip
     *        ip
     * @param port
     *        port
     * @return 操作参数
     */
    private static RestfulOptions getRestfulOptions(String ip, int port) {
        RestfulOptions opt = new RestfulOptions();
        opt.setHost(ip);
        opt.setPort(port);
        opt.setOption("ConnectTimeout", CONNECTION_TIMEOUT);
        opt.setRestTimeout(SOCKET_TIMEOUT);
        return opt;
    }

    /**
     * 转成json字符串
     *
     * @param obj
     *        要转成json的对象
     * @return json字符串
     * @throws OSSException
     *         异常
     */
    private static String translateJsonObj(Object obj) throws OSSException {
        // A String is sent as is, assumed to be JSON already; any other object goes through the
        // shared ObjectMapper. A null gives an empty string.
        if (obj != null) {
            if (obj instanceof String) {
                return (String) obj;
            }
            try {
                return ObjectMapperUtil.getObjectMapper().writeValueAsString(obj);
            } catch (JsonGenerationException e) {
                throw new OSSException(e);
            } catch (JsonMappingException e) {
                throw new OSSException(e);
            } catch (IOException e) {
                throw new OSSException(e);
            }
        }
        return "";
    }

    /**
     * The header arrives decoded as ISO-8859-1; re-encoding to those bytes and decoding as UTF-8
     * restores non-ASCII names. If the header is absent, null is returned.
     */
    public static String getUserName(HttpServletRequest req) {
        String userName = req.getHeader(USERNAME_HEADER);
        if (userName != null) {
            userName = new String(userName.getBytes(FIELD_ENC), UTF_8);
        }
        return userName;
    }

}
