/*
 * STAND-IN, NOT THE REAL SERVICE. The analytics collector that the app's bundled analytics SDK
 * uploads to cannot be had here, so this small local HTTP server plays its part in tests. Point
 * the SDK at it with the system property
 *     miritra.statsUrl = collector.baseUrl()
 * (read by the SDK's MobileConfig.uploadUrl).
 *
 * It accepts POST /mmsdk/mmsdk?func=mmsdk:<name>&appkey=..&channel=..&code=106 for any <name>
 * (the SDK uses posteventlog, posterrlog, postsessionlog, and postactlog, postsyslog and
 * postfeedback), undoes the upload encoding of HttpUtil.Convert (gzip of the Base64 text of
 * AES/CBC/PKCS5Padding ciphertext), keeps each decoded JSON string per func, and answers 200 with
 * an empty body. HttpUtil counts an upload as successful on status 200 alone and never reads the
 * body. setFailing(true) makes it answer 500 instead, which HttpUtil treats as a failed upload.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CollectorStub implements AutoCloseable {

    /** The key placeholder and IV exactly as HttpUtil.Convert has them. */
    public static final String DEFAULT_AES_KEY = "YOUR_AES_KEY_HERE";
    public static final String AES_IV = "0102030405060708";

    public static final String PATH = "/mmsdk/mmsdk";
    private static final String FUNC_PREFIX = "mmsdk:";

    /** One decoded upload. */
    public static final class Upload {
        public final String func;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String json;

        Upload(String func, Map<String, String> query, Map<String, String> headers, String json) {
            this.func = func;
            this.query = query;
            this.headers = headers;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecretKeySpec key;
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    private volatile boolean failing = false;

    /** Starts on a free port of 127.0.0.1. */
    private static CollectorStub shared;

    /** The one collector of a test JVM, on a free loopback port; the system property miritra.statsUrl points the SDK at it. */
    public static synchronized CollectorStub shared() {
        if (shared == null) {
            try {
                shared = new CollectorStub(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("miritra.statsUrl", shared.baseUrl());
        }
        return shared;
    }

    public CollectorStub() throws IOException {
        this(0);
    }

    /** Starts on 127.0.0.1:port; 0 picks a free port. */
    public CollectorStub(int port) throws IOException {
        this(port, DEFAULT_AES_KEY);
    }

    /** For when HttpUtil.Convert gets a real key in place of the placeholder. */
    public CollectorStub(int port, String aesKey) throws IOException {
        this.key = aesKey(aesKey);
        this.server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "collector-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(PATH, new Handler());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the miritra.statsUrl system property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** true: answer every upload with HTTP 500 (nothing is recorded); false: 200 again. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Decoded JSON strings received for a func, oldest first. Accepts "posteventlog" or
     * "mmsdk:posteventlog". Uploads answered with 500 are not included.
     */
    public List<String> received(String func) {
        List<String> list = received.get(normalize(func));
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    /** Every accepted upload with its query and headers, oldest first. */
    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Requests that could not be read or decoded, with the reason. */
    public List<String> errors() {
        return new ArrayList<>(errors);
    }

    /** Waits until at least count uploads for func arrived; returns what arrived by then. */
    public List<String> awaitReceived(String func, int count, long timeoutMillis)
            throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        List<String> list = received(func);
        while (list.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            list = received(func);
        }
        return list;
    }

    public void clear() {
        received.clear();
        uploads.clear();
        errors.clear();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reverses HttpUtil.Convert.encryptProgram: gunzip, Base64, AES/CBC/PKCS5Padding. */
    public String decode(byte[] body) throws Exception {
        String base64;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            base64 = new String(readAll(in), StandardCharsets.UTF_8);
        }
        // The MIME decoder skips the line breaks the SDK's encoder puts every 76 characters.
        byte[] encrypted = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                byte[] body = readAll(exchange.getRequestBody());
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    respond(exchange, 405);
                    return;
                }
                if (failing) {
                    respond(exchange, 500);
                    return;
                }
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String func = normalize(query.get("func"));
                if (func.isEmpty()) {
                    errors.add("missing func: " + exchange.getRequestURI());
                    respond(exchange, 400);
                    return;
                }
                String json;
                try {
                    json = decode(body);
                } catch (Exception e) {
                    errors.add(func + ": cannot decode body: " + e);
                    respond(exchange, 400);
                    return;
                }
                received.computeIfAbsent(func, f -> new CopyOnWriteArrayList<>()).add(json);
                uploads.add(new Upload(func, query, headers(exchange.getRequestHeaders()), json));
                respond(exchange, 200);
            } catch (RuntimeException e) {
                errors.add("handler: " + e);
                respond(exchange, 500);
            } finally {
                exchange.close();
            }
        }
    }

    private static void respond(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    private static String normalize(String func) {
        if (func == null) {
            return "";
        }
        func = func.trim();
        return func.startsWith(FUNC_PREFIX) ? func.substring(FUNC_PREFIX.length()) : func;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(name, value);
            }
        }
        return map;
    }

    private static Map<String, String> headers(Headers headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (!e.getValue().isEmpty()) {
                map.put(e.getKey(), e.getValue().get(0));
            }
        }
        return map;
    }

    /** Same key derivation as HttpUtil.Convert.aesgetKey: the key's bytes, cut or zero-padded to 16. */
    private static SecretKeySpec aesKey(String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] keyStart = new byte[16];
        System.arraycopy(keyBytes, 0, keyStart, 0, Math.min(keyBytes.length, keyStart.length));
        return new SecretKeySpec(keyStart, "AES");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
