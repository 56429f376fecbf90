/*
 * Exercises CommonHttpClientUtil's get, post, put and delete against a local TestHttpsServer, then
 * checks the method, query, headers and body that the server recorded. It also checks how a
 * non-200 status, and a port with nothing listening, become OSSException. The server starts once
 * for the class and is stopped after all tests.
 */
package com.obvivia.manager.cbb.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.manager.cbb.TestHttpsServer;
import com.obvivia.manager.cbb.TestHttpsServer.Call;
import com.obvivia.manager.cbb.exception.OSSException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class CommonHttpClientUtilTest {
    /**
     * Port 0 lets the system pick a free port, which the tests read back with port().
     */
    private static final TestHttpsServer SERVER = TestHttpsServer.start("127.0.0.1", 0);

    /**
     * Its public fields are serialized in declared order, giving {"name":"n","ids":[1,2]}.
     */
    public static class Body {
        public String name = "n";

        public List<Integer> ids = List.of(1, 2);
    }

    @AfterAll
    static void stop() {
        SERVER.stop();
    }

    @Test
    void sendsRequestsAndReadsReplies() throws OSSException {
        SERVER.on("GET", "/rest/a", 200, "{\"got\":1}").on("POST", "/rest/b", 200, "posted")
            .on("PUT", "/rest/c", 200, "put").on("DELETE", "/rest/d", 200, "deleted");
        int port = SERVER.port();

        assertEquals("{\"got\":1}", CommonHttpClientUtil.get("127.0.0.1", port, "/rest/a?x=1",
            Map.of("q", "a b"), Map.of("x-user-name", "u1"), true));
        Call get = SERVER.calls("/rest/a").get(0);
        // The params map is appended after the query already in the path, with the space
        // form-encoded: x=1 plus q "a b" becomes x=1&q=a+b.
        assertEquals("x=1&q=a+b", get.query);
        assertEquals("u1", get.headers.get("x-user-name"));
        // An Accept of application/json is sent even though the caller passed only x-user-name.
        assertEquals("application/json", get.headers.get("accept"));

        assertEquals("posted", CommonHttpClientUtil.post("127.0.0.1", port, "/rest/b", new Body(), null, true));
        Call post = SERVER.calls("/rest/b").get(0);
        // An object body is serialized to JSON and sent with a JSON content type.
        assertEquals("{\"name\":\"n\",\"ids\":[1,2]}", post.body);
        assertEquals("application/json", post.headers.get("content-type"));

        assertEquals("put", CommonHttpClientUtil.put("127.0.0.1", port, "/rest/c", "{\"raw\":true}",
            Map.of("p", "1"), Map.of("x-h", "v"), true));
        Call put = SERVER.calls("/rest/c").get(0);
        // A String body is sent as is, not serialized again.
        assertEquals("{\"raw\":true}", put.body);
        assertEquals("p=1", put.query);
        assertEquals("v", put.headers.get("x-h"));

        assertEquals("deleted", CommonHttpClientUtil.delete("127.0.0.1", port, "/rest/d", null, true));
    }

    @Test
    void otherStatusOrNoServerFails() {
        SERVER.on("GET", "/rest/missing", 404, "no");
        OSSException e = assertThrows(OSSException.class,
            () -> CommonHttpClientUtil.get("127.0.0.1", SERVER.port(), "/rest/missing", null, true));
        // A 404 reply becomes an OSSException with the REST-invoke-fail ID and the status code as
        // extra data.
        assertEquals(OSSException.REST_INVOKE_FAIL_EXCEPTION_ID, e.getId());
        assertEquals(404, e.getExtraData());

        SERVER.on("POST", "/rest/fail", 500, "");
        e = assertThrows(OSSException.class,
            () -> CommonHttpClientUtil.post("127.0.0.1", SERVER.port(), "/rest/fail", "{}", null, true));
        assertEquals(500, e.getExtraData());

        // A server is started and stopped at once to obtain a port that refuses connections. The
        // resulting failure message is expected to name the path.
        TestHttpsServer gone = TestHttpsServer.start("127.0.0.1", 0);
        int port = gone.port();
        gone.stop();
        assertTrue(assertThrows(OSSException.class,
            () -> CommonHttpClientUtil.get("127.0.0.1", port, "/rest/a", null, true)).getMessage().contains("/rest/a"));
    }
}
