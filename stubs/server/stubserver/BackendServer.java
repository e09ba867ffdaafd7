/* Backend replacement (stand-in for the app's server, not shipped): JDK HttpServer/HttpsServer on 127.0.0.1:80/443,
 * one store for every host, routed by path. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Keeps one path-to-Route table for every host and scheme, and starts the plain and TLS listeners
 * at most once. Each handler runs while holding the Store's lock, so no two handlers ever run at
 * the same time. A reply wraps the handler's data as {code, msg, data}, and a Raw result is sent
 * as it is.
 */
public class BackendServer {
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
    private static final Gson GSON = new Gson();
    private static boolean started;
    /** Every request as "scheme METHOD target", in arrival order, for the tests to see how the app sent it. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    public static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    public static synchronized void start() {
        if (started) return;
        started = true;
        AccountRoutes.register();
        UserRoutes.register();
        SiteRoutes.register();
        ContentRoutes.register();
        ShopRoutes.register();
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-backend");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        try {
            InetAddress lo = InetAddress.getByName(System.getProperty("stub.host", "127.0.0.1"));
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
                http.createContext("/", handler);
                http.setExecutor(pool);
                http.start();
            } catch (BindException e) {
                System.out.println("[stub-backend] port 80 taken, using the running server");
            }
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", handler);
                https.setExecutor(pool);
                https.start();
            } catch (BindException e) {
                System.out.println("[stub-backend] port 443 taken, using the running server");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
        try {
            ks.load(in, pass);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void serve(HttpExchange ex) throws IOException {
        try {
            String path = path(ex.getRequestURI().toString());
            LOG.add((ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestMethod() + " " + ex.getRequestURI());
            Route r = ROUTES.get(path);
            if (r == null && path.startsWith("img/")) r = ROUTES.get("img/");
            if (r == null) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request req = new Request(ex, path);
            JsonObject reply = new JsonObject();
            Object data;
            try {
                synchronized (Store.get()) {
                    data = r.handle(req);
                }
                reply.addProperty("code", "000000");
                reply.addProperty("msg", req.msg);
                if (data instanceof Raw) {
                    send(ex, 200, ((Raw) data).contentType, ((Raw) data).body);
                    return;
                }
                if (data != null) reply.add("data", GSON.toJsonTree(data));
            } catch (ApiException e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
            }
            send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The route of a request target: no scheme/host, query or repeated slashes ("//topic/delete" -> "topic/delete"). */
    static String path(String target) throws IOException {
        String p = target.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*", "");
        return java.net.URLDecoder.decode(p.replace("+", "%2B"), "UTF-8").replaceAll("/+", "/").replaceFirst("^/", "");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The rows of page {@code page} (1-based), {@code pagesize}/{@code pageSize}/{@code num} rows each (10 if absent). */
    public static List<JsonObject> page(List<JsonObject> rows, Request req) {
        int size = req.intParam("pagesize", req.intParam("pageSize", req.intParam("num", 10)));
        // For example, page 3 with size 10 starts at row 20. A page past the end gives an empty
        // list.
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * size;
        return new ArrayList<JsonObject>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[stub-backend] listening on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
