/*
 * Stand-in for the voice API server (https://api.example) and the update host
 * (https://app.vendor.example), which cannot be had here. It is a small HTTPS server on the JDK's
 * com.sun.net.httpserver, bound to this machine; the test JVM reaches it by the app's own URLs
 * through -Djdk.net.hosts.file=stubs/hosts and a trust store made with keytool at build time.
 * Its licence gate always refuses: no token or trial passes it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One handler serves both hosts. Requests whose Host header starts with the update host's name
 * skip body parsing and rate limiting. All others have their body parsed as JSON, where an empty
 * body becomes an empty object, and are counted per x-device-id before routing. The count keeps
 * only the last 60 seconds and includes refused requests, so the 21st request within a minute gets
 * 429 whatever its path. Requests without that header all share the key "null". An exception
 * thrown before a reply is sent becomes a 500 carrying its message, and the exchange is closed in
 * every case. Handlers run on a cached thread pool, so handle locks events and the request counts
 * before touching them.
 */
public final class VoiceServerStub {
    /** Requests a device may make in one minute before it is answered 429. */
    public static final int RATE_LIMIT = 20;
    /** Longest text that one /tts request may carry. */
    public static final int MAX_TEXT = 1200;

    public static final int UPDATE_BUILD = 303;
    public static final String UPDATE_VERSION = "3.0.3";

    /** Every status report received on /api/v1/voice/event, oldest first. */
    public static final List<JSONObject> events = new ArrayList<>();

    static HttpsServer server;
    static final Map<String, List<Long>> requests = new HashMap<>();
    static final byte[] updatePackage = ("PNe Voice " + UPDATE_VERSION + " package").getBytes(StandardCharsets.UTF_8);

    private VoiceServerStub() {
    }

    /** Starts the server on port 443 of this machine; a second call does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", VoiceServerStub::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        synchronized (requests) {
            requests.clear();
        }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            if (host.startsWith("app.vendor.example")) {
                update(ex, path);
                return;
            }
            JSONObject body = new JSONObject();
            byte[] raw = read(ex.getRequestBody());
            if (raw.length > 0) body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
            String device = String.valueOf(ex.getRequestHeaders().getFirst("x-device-id"));
            if (limited(device)) {
                error(ex, 429, "Quá nhiều yêu cầu, thử lại sau ít giây");
                return;
            }
            switch (path) {
                case "/api/v1/voice/status":
                    refuse(ex, body);
                    return;
                case "/api/v1/voice/tts": {
                    String text = body.optString("text", "").trim();
                    if (text.isEmpty()) {
                        error(ex, 400, "Thiếu văn bản cần đọc");
                    } else if (text.length() > MAX_TEXT) {
                        error(ex, 413, "Đoạn văn quá dài (tối đa " + MAX_TEXT + " ký tự)");
                    } else {
                        refuse(ex, body);
                    }
                    return;
                }
                case "/api/v1/voice/voices": {
                    JSONArray voices = new JSONArray();
                    voices.put(new JSONObject().put("id", "vi-north-female").put("name", "Miền Bắc – Nữ"));
                    voices.put(new JSONObject().put("id", "vi-north-male").put("name", "Miền Bắc – Nam"));
                    voices.put(new JSONObject().put("id", "vi-south-female").put("name", "Miền Nam – Nữ"));
                    send(ex, 200, "application/json", voices.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "/api/v1/voice/extract": {
                    String url = body.optString("url", "");
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        error(ex, 400, "Địa chỉ trang không hợp lệ");
                        return;
                    }
                    String html;
                    try {
                        html = fetch(url);
                    } catch (IOException e) {
                        error(ex, 502, "Không tải được trang");
                        return;
                    }
                    json(ex, 200, new JSONObject().put("url", url).put("text", readableText(html)));
                    return;
                }
                case "/api/v1/voice/event":
                    synchronized (events) {
                        events.add(body);
                    }
                    json(ex, 200, new JSONObject().put("ok", true));
                    return;
                default:
                    error(ex, 404, "Không có " + path);
            }
        } catch (Exception e) {
            error(ex, 500, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    /** The licence gate: no device here holds a licence, so every request is refused. */
    static void refuse(HttpExchange ex, JSONObject body) throws IOException {
        if (body.optString("token", "").isEmpty()) {
            error(ex, 402, "Đã hết thời gian dùng thử");
        } else {
            error(ex, 403, "Token không hợp lệ hoặc đã hết hạn");
        }
    }

    /** The update host: the manifest, the package it names, nothing else. */
    static void update(HttpExchange ex, String path) throws Exception {
        String name = "/voice/pnevoice-" + UPDATE_BUILD + ".apk";
        if (path.equals("/voice/update.json")) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(updatePackage);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) hex.append(String.format("%02x", b));
            // No key of the maker's is to be had here, so the signature cannot be a valid one.
            byte[] signature = MessageDigest.getInstance("SHA-512").digest(updatePackage);
            JSONObject manifest = new JSONObject()
                    .put("version", UPDATE_VERSION)
                    .put("build", UPDATE_BUILD)
                    .put("url", name)
                    .put("sha256", hex.toString())
                    .put("signature", Base64.getEncoder().encodeToString(signature))
                    .put("notes", "Sửa lỗi và cải thiện tốc độ đọc.")
                    .put("mandatory", false);
            send(ex, 200, "application/json", manifest.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(name)) {
            send(ex, 200, "application/vnd.android.package-archive", updatePackage);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean limited(String device) {
        long now = System.currentTimeMillis();
        synchronized (requests) {
            List<Long> times = requests.computeIfAbsent(device, k -> new ArrayList<>());
            times.removeIf(t -> now - t > 60_000);
            times.add(now);
            return times.size() > RATE_LIMIT;
        }
    }

    static String fetch(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        try (InputStream in = c.getInputStream()) {
            return new String(read(in), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** The text a reader hears: scripts, styles and tags dropped, entities and spaces tidied. */
    public static String readableText(String html) {
        String s = html.replaceAll("(?is)<(script|style|noscript|nav|header|footer)\\b.*?</\\1>", " ");
        s = s.replaceAll("(?i)<(br|/p|/div|/h[1-6]|/li)\\b[^>]*>", "\n");
        s = s.replaceAll("<[^>]*>", " ");
        s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        s = s.replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" ?\\n[ \\n]*", "\n");
        return s.trim();
    }

    static void json(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, "application/json; charset=utf-8",
                ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
