/*
 * Stand-in for the vendor platform's REST client, which cannot be had. It sends real HTTP or HTTPS
 * requests with the JDK's HttpClient to scheme://host:port + url, with the query parameters,
 * headers, body and both timeouts of the call. HTTPS trusts what the JDK's standard
 * javax.net.ssl.trustStore settings trust. An I/O failure becomes a ServiceException.
 */
package com.huawei.bsp.roa.util.restclient;

import com.huawei.bsp.remoteservice.exception.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds each request from the scheme, the options' host and port, the URL and the encoded query
 * parameters, and appends them with '&' if the URL already holds a '?'. A malformed URI or header
 * becomes a ServiceException. HttpClients are cached and shared, one per connect timeout, where
 * zero or less means no connect timeout. The asynchronous calls ignore their callback and discard
 * the response, so the caller never learns the outcome.
 */
public class Restful {
    private final String protocol;

    private final Map<Integer, HttpClient> clients = new ConcurrentHashMap<>();

    Restful(String protocol) {
        this.protocol = protocol;
    }

    public RestfulResponse get(String url, RestfulParametes param, RestfulOptions opt) throws ServiceException {
        return send("GET", url, param, opt);
    }

    public RestfulResponse delete(String url, RestfulParametes param, RestfulOptions opt) throws ServiceException {
        return send("DELETE", url, param, opt);
    }

    public RestfulResponse post(String url, RestfulParametes param, RestfulOptions opt) throws ServiceException {
        return send("POST", url, param, opt);
    }

    public RestfulResponse put(String url, RestfulParametes param, RestfulOptions opt) throws ServiceException {
        return send("PUT", url, param, opt);
    }

    public void asyncPost(String url, RestfulParametes param, RestfulOptions opt, RestfulAsyncCallback callback)
        throws ServiceException {
        sendAsync("POST", url, param, opt);
    }

    public void asyncPut(String url, RestfulParametes param, RestfulOptions opt, RestfulAsyncCallback callback)
        throws ServiceException {
        sendAsync("PUT", url, param, opt);
    }

    private RestfulResponse send(String method, String url, RestfulParametes param, RestfulOptions opt)
        throws ServiceException {
        try {
            HttpResponse<String> rsp = client(opt).send(request(method, url, param, opt),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new RestfulResponse(rsp.statusCode(), rsp.body());
        } catch (IOException e) {
            throw new ServiceException("restful.io.error", method + " " + url + " failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException("restful.io.error", method + " " + url + " interrupted");
        }
    }

    private void sendAsync(String method, String url, RestfulParametes param, RestfulOptions opt)
        throws ServiceException {
        client(opt).sendAsync(request(method, url, param, opt), HttpResponse.BodyHandlers.discarding());
    }

    private HttpClient client(RestfulOptions opt) {
        return clients.computeIfAbsent(opt.getConnectTimeout(), timeout -> {
            HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
            if (timeout > 0) {
                builder.connectTimeout(Duration.ofMillis(timeout));
            }
            return builder.build();
        });
    }

    private HttpRequest request(String method, String url, RestfulParametes param, RestfulOptions opt)
        throws ServiceException {
        StringBuilder uri = new StringBuilder(protocol).append("://").append(opt.getHost()).append(':')
            .append(opt.getPort()).append(url);
        Map<String, String> query = param.getParamMap();
        if (query != null && !query.isEmpty()) {
            char separator = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> entry : query.entrySet()) {
                uri.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
        }
        String body = param.getRawData();
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(uri.toString())).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody()
                    : HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
            if (opt.getRestTimeout() > 0) {
                builder.timeout(Duration.ofMillis(opt.getRestTimeout()));
            }
            param.getHeaders().forEach(builder::header);
            return builder.build();
        } catch (IllegalArgumentException e) {
            throw new ServiceException("restful.bad.request", method + " " + uri + " is not a valid request: " + e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}
