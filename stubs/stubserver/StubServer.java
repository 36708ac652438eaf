// Stand-in for the SDK's servers (login, online config, statistics, ads): one small HTTP server
// on 127.0.0.1 (com.sun.net.httpserver) in the same JVM. Each area's endpoints live in their own
// file and are installed by one line in start().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    /** An endpoint: returns the body (String or byte[]; null = empty); may set req.status/contentType. */
    public interface Route {
        Object handle(StubRequest req) throws Exception;
    }

    private static StubServer server;
    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StubServer() throws java.io.IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server once per JVM and sets the system property "sdk.host" to its base URL
     * (and "sdk.host.oldevent", "sdk.host.userlogin" to two more ports of the same server).
     */
    public static synchronized StubServer start() {
        if (server == null) {
            try {
                StubServer s = new StubServer();
                // Each area installs its endpoints here, one line each.
                ConfigEndpoints.install(s);
                StatEndpoints.install(s);
                VastEndpoints.install(s);
                LoginEndpoints.install(s);
                s.http.start();
                server = s;
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sdk.host", baseUrl());
            // The login and statistics hosts get their own ports, so a URL tells its tag.
            for (String tag : new String[]{"oldevent", "userlogin"}) {
                try {
                    HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    h.setExecutor(server.http.getExecutor());
                    h.createContext("/", server::serve);
                    h.start();
                    System.setProperty("sdk.host." + tag, "http://127.0.0.1:" + h.getAddress().getPort());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return server;
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + start().http.getAddress().getPort();
    }

    /** Adds an endpoint for every path that starts with the prefix (the longest prefix wins). */
    public StubServer route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
        return this;
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        StubRequest req = new StubRequest();
        byte[] out;
        try {
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
            req.params.putAll(StubRequest.decodeForm(ex.getRequestURI().getRawQuery()));
            req.body = read(ex.getRequestBody());
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded") || (type.isEmpty() && req.body.contains("="))) {
                req.params.putAll(StubRequest.decodeForm(req.body));
            }
            Route route = null;
            int longest = -1;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (req.path.startsWith(e.getKey()) && e.getKey().length() > longest) {
                    route = e.getValue();
                    longest = e.getKey().length();
                }
            }
            Object result;
            if (route == null) {
                req.status = 404;
                result = "no endpoint " + req.path;
            } else {
                result = route.handle(req);
            }
            out = result == null ? new byte[0]
                    : result instanceof byte[] ? (byte[]) result : result.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            req.status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", req.contentType);
        ex.sendResponseHeaders(req.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
