/*
 * A local HTTPS server for tests. Each handler is stored under the key "METHOD path". handle
 * records every request in calls before the lookup, and an unmatched request gets 404 with an
 * empty body. The key store is generated once, beside the trust store, by three keytool runs:
 * generate, export, import. Later servers load the existing file. ir() lazily creates one shared
 * server per JVM, either at a fixed address from the environment or on a free port it writes into
 * a config file.
 */
package com.obvivia.manager.cbb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A local HTTPS server for the tests, with a self-signed certificate for 127.0.0.1 and 127.0.0.2
 * made by keytool. The clients trust it through javax.net.ssl.trustStore (set by Surefire). Routes
 * answer by method and path; every call is recorded.
 */
public final class TestHttpsServer {
    /**
     * The same password protects both the generated key store and the trust store import.
     */
    private static final String PASSWORD = "changeit";

    /**
     * Read and set only inside the synchronized ir().
     */
    private static TestHttpsServer ir;

    /** One recorded request. */
    public static final class Call {
        public final String method;

        public final String path;

        public final String query;

        public final String body;

        /**
         * Header names are lower-cased, and repeated values are joined with commas.
         */
        public final Map<String, String> headers;

        Call(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            // Left undecoded; null when the request has no query.
            this.query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            this.headers = exchange.getRequestHeaders().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().toLowerCase(), e -> String.join(",", e.getValue())));
        }
    }

    /** A reply: status and body. */
    public static final class Reply {
        final int status;

        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpsServer server;

    private final Map<String, Function<Call, Reply>> routes = new ConcurrentHashMap<>();

    public final List<Call> calls = new CopyOnWriteArrayList<>();

    /**
     * Port 0 binds a free port; port() reports the real one.
     */
    private TestHttpsServer(String ip, int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(ip, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // A single root context takes every path; routing happens in handle.
        server.createContext("/", this::handle);
        server.start();
    }

    public static TestHttpsServer start(String ip, int port) {
        try {
            return new TestHttpsServer(ip, port);
        } catch (Exception e) {
            // Wraps checked failures so static field initialisers can call start.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The IR server of this JVM: in FST mode at the last address of dbmentrypoint; in NCE mode on
     * a free port written into $APP_CONF_FILE for $PROCESS_INSTANCE_ID.
     */
    public static synchronized TestHttpsServer ir() {
        if (null == ir) {
            String entry = System.getenv("dbmentrypoint");
            if (null != entry && !entry.isEmpty()) {
                String[] last = entry.substring(entry.lastIndexOf(',') + 1).split(":");
                ir = start(last[0], Integer.parseInt(last[1]));
            } else {
                ir = start("127.0.0.1", 0);
                // Writes the IR address and a local address for the configured process id into the
                // file named by APP_CONF_FILE.
                write(Paths.get(System.getenv("APP_CONF_FILE")), "{\"processes\":{\"" + System.getenv("PROCESS_INSTANCE_ID")
                    + "\":{\"IR\":{\"ip\":\"127.0.0.1\",\"port\":\"" + ir.port() + "\"},"
                    + "\"local\":{\"ip\":\"127.0.0.1\",\"port\":\"8443\"}}}}");
            }
        }
        return ir;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public TestHttpsServer on(String method, String path, int status, String body) {
        return on(method, path, call -> new Reply(status, body));
    }

    public TestHttpsServer on(String method, String path, Function<Call, Reply> handler) {
        // A second registration for the same method and path replaces the first.
        routes.put(method + " " + path, handler);
        return this;
    }

    public List<Call> calls(String path) {
        // Matches on path only, for any method, in arrival order.
        return calls.stream().filter(call -> call.path.equals(path)).collect(Collectors.toList());
    }

    public void stop() {
        server.stop(0);
    }

    public static void write(Path file, String content) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Call call = new Call(exchange, body);
        // Recorded before routing, so unmatched requests also appear in calls.
        calls.add(call);
        Function<Call, Reply> handler = routes.get(call.method + " " + call.path);
        Reply reply = null == handler ? new Reply(404, "") : handler.apply(call);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        // -1 means no response body; 0 would switch the server to chunked encoding.
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static SSLContext sslContext() throws Exception {
        // Requires the javax.net.ssl.trustStore property. The key store is kept beside it as
        // server.p12.
        Path keyStore = Paths.get(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("server.p12");
        // The existence check and the creation share one lock, so concurrent starts in this JVM
        // run keytool once.
        synchronized (TestHttpsServer.class) {
            if (!Files.exists(keyStore)) {
                makeCertificate(keyStore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and random source take the defaults; the server asks for no client
        // certificate.
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void makeCertificate(Path keyStore) throws Exception {
        Files.createDirectories(keyStore.getParent());
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        Path cert = keyStore.resolveSibling("server.cer");
        keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
            "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,ip:127.0.0.2,dns:localhost",
            "-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "server", "-keystore", keyStore.toString(), "-storepass", PASSWORD,
            "-file", cert.toString());
        // Importing into the trust store is what lets clients in this JVM accept the server.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", cert.toString(), "-keystore", trustStore,
            "-storetype", "PKCS12", "-storepass", PASSWORD);
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        // inheritIO shows keytool's output in the test log. A non-zero exit aborts with the full
        // command line.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + command);
        }
    }
}
