/*
 * STAND-IN, NOT THE REAL SERVICE. The app's HTTP API server cannot be had here, so this small
 * working replacement, written from the app's own calls (src/main/java/com/miritra/api/*.kt and
 * /work/shared/inventory/api.md), plays its part in tests and manual runs. It keeps its state in
 * memory, seeded from stub-seed.json, and applies the rules of each call; nothing is a canned
 * answer. Steps that no app endpoint makes (merchant reviews, settlements) come from the seed.
 *
 * Transport: one JDK HttpServer context on 127.0.0.1 with a dispatcher on method + path.
 *   /app/api/<path>            the 75 API paths, answered {statusCode, msg, data} with HTTP 200;
 *                              "84512" when a call needs a session and has none. The session
 *                              comes only from "Cookie: JSESSIONID=<sid>".
 *   /app/upload/media/<path>   uploaded pictures (and drawn placeholders for the seed's "seed/...")
 *   /app/example/<key>.html    the example pages behind getByType.htm's URLs
 *   /app/h5/...                the invite-link landing page
 *   an app version's url       the update file (for setLatestVersion's url)
 *   demo paths (DemoApi.kt), with or without the /app prefix: project/list/<n>/json,
 *   user/register, register.
 *
 * Start: new ApiStubServer(0).start(); server.baseUrl() is "http://127.0.0.1:<port>/app/".
 * Manual run: java -cp gson.jar:classes:stubs/server/resources stubserver.ApiStubServer [port]
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ApiStubServer {

    /** Handles one API call. */
    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    private static final int MAX_BODY = 64 * 1024 * 1024;

    private final int requestedPort;
    private final String seedJson;
    private Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final boolean quiet = Boolean.getBoolean("stubserver.quiet");
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastServed;
    private final Map<String, String> lastUris = new ConcurrentHashMap<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    /** A stand-in seeded from stub-seed.json. Port 0 picks a free port. */
    public ApiStubServer(int port) {
        this(port, Store.defaultSeedJson());
    }

    /** A stand-in seeded from the given seed text (see defaultSeedJson() to start from). */
    public ApiStubServer(int port, String seedJson) {
        this.requestedPort = port;
        this.seedJson = seedJson;
        seed();
    }

    private void seed() {
        store = new Store(seedJson);
        routes.clear();
        AccountHandlers.register(this, store);
        ContentHandlers.register(this, store);
        MoneyHandlers.register(this, store);
        BindHandlers.register(this, store);
        FlowHandlers.register(this, store);
        PaymentHandlers.register(this, store);
        AskReviewHandlers.register(this, store);
    }

    private static ApiStubServer shared;

    /**
     * The one stand-in of a test JVM, started on a free loopback port; the system properties
     * miritra.baseUrl (the app's API) and miritra.demoHost (the demo screens' hosts) point the app at it.
     */
    public static synchronized ApiStubServer shared() {
        if (shared == null) {
            shared = new ApiStubServer(0);
            try {
                shared.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("miritra.baseUrl", shared.baseUrl());
            System.setProperty("miritra.demoHost", shared.rootUrl());
        }
        return shared;
    }

    /** Back to the seed, so that each test starts from the same state. */
    public void reset() {
        synchronized (store) {
            seed();
        }
        failing.clear();
    }

    /** The text of stub-seed.json, for a test that edits the seed before it starts the stand-in. */
    public static String defaultSeedJson() {
        return Store.defaultSeedJson();
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stub-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                inFlight.incrementAndGet();
                try {
                    serve(ex);
                } finally {
                    lastServed = System.currentTimeMillis();
                    inFlight.decrementAndGet();
                }
            }
        });
        server.start();
    }

    /** How long no request has been under way (0 while one is), so that a test can let its replies land. */
    public long quietMillis() {
        return inFlight.get() > 0 ? 0 : System.currentTimeMillis() - lastServed;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/app/", the app's BASE_URL (ends in "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    /** "http://127.0.0.1:<port>/", where the demo's outside host and fixed address are pointed. */
    public String rootUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---------------------------------------------------------------- helpers for tests

    /** The URI (path and query, as sent) of the last request to that raw path, e.g. "/app/api/...", or null. */
    public String lastUri(String path) {
        return lastUris.get(path);
    }

    /** The last SMS code "sent" to that mobile (any type), or null. It is also printed to System.out. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            return store.lastSms.get(mobile);
        }
    }

    /**
     * Publishes a newer app version: getUpdateInfoMsg then offers it to any app whose versionCode
     * is lower. A url not starting with "http" is taken relative to the base URL.
     */
    public void setLatestVersion(int ver, String url) {
        setLatestVersion(ver, String.valueOf(ver), "新版本 " + ver + "：修复已知问题，提升稳定性。", url);
    }

    public void setLatestVersion(int ver, String verShow, String desc, String url) {
        synchronized (store) {
            JsonObject v = new JsonObject();
            v.addProperty("id", store.newId());
            v.addProperty("key", "android");
            v.addProperty("name", verShow);
            v.addProperty("ver", ver);
            v.addProperty("verShow", verShow);
            v.addProperty("desc", desc);
            v.addProperty("url", url);
            v.addProperty("createTime", store.now());
            store.appVersions.add(v);
        }
    }

    /** Sets a config value (#17), as an operator would; e.g. autoReviewTaskSwitch "0" turns auto-order off. */
    public void setConfig(String key, String content) {
        synchronized (store) {
            JsonObject c = new JsonObject();
            c.addProperty("key", key);
            c.addProperty("name", key);
            c.addProperty("content", content);
            store.configs.put(key, c);
        }
    }

    /** Moves the stand-in's clock forward (deadlines, day windows and re-audits follow it). */
    public void advanceClock(long millis) {
        synchronized (store) {
            store.advanceClock(millis);
        }
    }

    /**
     * From now until reset(), every call of that API path (as in the routes, e.g.
     * "api/biz/gl/v1/glRecommends/list.htm") is answered HTTP 500, as by a server in trouble.
     */
    public void failCalls(String apiPath) {
        failing.add(apiPath);
    }

    // ---------------------------------------------------------------- routing

    void on(String method, String apiPath, boolean needsSession, Handler h) {
        routes.put(method + " " + apiPath, new Route(needsSession, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        lastUris.put(path, ex.getRequestURI().toString());
        Reply reply;
        try {
            byte[] body = readBody(ex.getRequestBody());
            if (body == null) {
                reply = Reply.raw(413, "text/plain", "Request too large".getBytes(StandardCharsets.UTF_8));
            } else {
                reply = dispatch(ex, method, decode(path), body);
            }
        } catch (Exception e) {
            System.out.println("[ApiStubServer] " + method + " " + path + " failed: " + e);
            e.printStackTrace(System.out);
            reply = Reply.raw(500, "text/plain;charset=UTF-8", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        if (!quiet) {
            System.out.println("[ApiStubServer] " + method + " " + path + " -> " + reply.http
                    + (reply.http == 200 && reply.contentType.startsWith("application/json") ? " " + reply.statusCode : ""));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.http, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } else {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex, String method, String path, byte[] body) throws Exception {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        String rootUrl = "http://" + host + "/";
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String sid = sessionId(ex.getRequestHeaders().getFirst("Cookie"));

        synchronized (store) {
            store.tick();
            JsonObject user = store.userBySid(sid);
            Req r = new Req(method, p, params, sid, user, rootUrl);
            if (p.startsWith("app/api/")) {
                String apiPath = p.substring("app/".length());
                Route route = routes.get(method + " " + apiPath);
                if (route == null) {
                    return routeExistsForOtherMethod(apiPath)
                            ? Reply.raw(405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8))
                            : Reply.notFound();
                }
                if (route.needsSession && user == null) {
                    return Reply.notLoggedIn();
                }
                if (failing.contains(apiPath)) {
                    return Reply.raw(500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
                }
                return route.handler.handle(r);
            }
            if (p.startsWith("app/upload/media/") && "GET".equals(method)) {
                return ContentHandlers.image(store, p.substring("app/upload/media/".length()));
            }
            if (p.startsWith("app/example/")) {
                return ContentHandlers.examplePage(store, r, p.substring("app/example/".length()));
            }
            if (p.startsWith("app/h5/")) {
                return ContentHandlers.invitePage(r);
            }
            Reply update = ContentHandlers.updateFile(store, r, p);
            if (update != null) {
                return update;
            }
            Reply demo = DemoHandlers.handle(store, r, p.startsWith("app/") ? p.substring(4) : p);
            return demo != null ? demo : Reply.notFound();
        }
    }

    private boolean routeExistsForOtherMethod(String apiPath) {
        return routes.containsKey("GET " + apiPath) || routes.containsKey("POST " + apiPath);
    }

    /** The JSESSIONID value of the Cookie header ("" before login). */
    static String sessionId(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String kv = part.trim();
            if (kv.startsWith("JSESSIONID=")) {
                return kv.substring("JSESSIONID=".length()).trim();
            }
        }
        return null;
    }

    static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String decode(String rawPath) {
        try {
            return URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return rawPath;
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) {
                return null;
            }
        }
        return out.toByteArray();
    }

    /** Manual run: starts on the given port (default 8089) and prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final ApiStubServer s = new ApiStubServer(port);
        s.start();
        System.out.println("API stand-in listening: " + s.baseUrl());
        System.out.println("Demo root: " + s.rootUrl() + "  (seed user 13800000000 / abc12345)");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                s.stop();
            }
        }));
        Thread.currentThread().join();
    }
}
