// A stand-in for the vendor's server, for the tests and the example: a small HTTP server on 127.0.0.1.
// It answers only from what a test put into it (documents, bytes, pairing codes, queued commands) or
// what a client posted to it. Endpoints: POST /sync (long-poll), GET of put documents and bytes,
// GET /pairing, POST /records, POST /screenshots (JSON shots). Start: java -cp <android-all jar> StubServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request passes through handle, which counts it per path, answers 500 for a path given to
 * failPath, then dispatches by method and path; JSON or argument errors become 400 and other
 * runtime errors 500. A single lock guards all state: enqueue and stop call notifyAll on it, which
 * wakes sync requests waiting on it. A sync request gets a fresh session id ("s1", "s2", …) when
 * it sends none or one this server never gave. Its posted messages are stored with their kind from
 * kindOf. It then waits until a command is queued for that client, the server stops, or pollMillis
 * passes, and answers with every queued command. A GET finds a put document before put bytes at
 * the same path. Documents carry an ETag, the first 12 bytes of their SHA-256 in hex, and a
 * matching If-None-Match gives 304.
 */
public final class StubServer {
    /** Kinds of sync message, told apart by their JSON shape. */
    public static final String MESSAGE = "message", TIMESTAMP = "timestamp", EVENT = "event",
            BATCH = "batch", KEYS = "keys", VARIABLES = "variables", OTHER = "other";
    private static final int THREADS = 16;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Object lock = new Object(); // guards every field below; long-polls wait on it
    private long pollMillis = 1000;
    private boolean stopped;
    private int sessionCounter;
    private final Map<String, List<String>> sessions = new HashMap<>();
    private final Map<String, ArrayDeque<JSONObject>> commands = new HashMap<>();
    private final List<Object[]> messages = new ArrayList<>(); // {clientId, kind, message}
    private final Map<String, String> documents = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Set<String> pairingCodes = new HashSet<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final List<JSONObject> shots = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    /** Binds 127.0.0.1:port (0 picks a free port); call start() to serve. */
    public StubServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(THREADS, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) {
        StubServer server = new StubServer(port);
        server.start();
        return server;
    }

    public void start() { http.start(); }

    public void stop() {
        synchronized (lock) { stopped = true; lock.notifyAll(); }
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** How long a sync request waits for a command when none is queued (default 1000 ms). */
    public void setPollMillis(long millis) {
        if (millis < 0 || millis > 60_000) throw new IllegalArgumentException("0..60000 ms");
        synchronized (lock) { pollMillis = millis; }
    }

    // ---- what tests put in ----

    public void enqueue(String clientId, JSONObject command) {
        synchronized (lock) {
            commands.computeIfAbsent(clientId, k -> new ArrayDeque<>()).add(command);
            lock.notifyAll();
        }
    }

    public void putDocument(String path, JSONObject document) {
        synchronized (lock) { documents.put(path, document.toString()); }
    }

    public void putBytes(String path, byte[] bytes) {
        synchronized (lock) { files.put(path, bytes.clone()); }
    }

    /** Makes any path answer 500 until restorePath(path). */
    public void failPath(String path) { synchronized (lock) { failing.add(path); } }

    public void restorePath(String path) { synchronized (lock) { failing.remove(path); } }

    public void enterPairingCode(String appKey, String code) {
        synchronized (lock) { pairingCodes.add(appKey + "\n" + code); }
    }

    // ---- what was received ----

    /** The session ids given to a client, oldest first; a reset shows as one more. */
    public List<String> sessions(String clientId) {
        synchronized (lock) { return new ArrayList<>(sessions.getOrDefault(clientId, List.of())); }
    }

    /** The messages of one kind (see the constants) from every client, in arrival order. */
    public List<JSONObject> messages(String kind) { return messages(null, kind); }

    /** The messages of one kind from one client (null: any client), in arrival order. */
    public List<JSONObject> messages(String clientId, String kind) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (lock) {
            for (Object[] m : messages) {
                if ((clientId == null || clientId.equals(m[0])) && kind.equals(m[1])) out.add((JSONObject) m[2]);
            }
        }
        return out;
    }

    public List<JSONObject> records() { synchronized (lock) { return new ArrayList<>(records); } }

    /** The posted shots: {"session", "sequence", "hierarchy", "scale", "image": base64 JPEG}. */
    public List<JSONObject> shots() { synchronized (lock) { return new ArrayList<>(shots); } }

    /** The images of the posted shots. */
    public List<byte[]> screenshots() {
        List<byte[]> out = new ArrayList<>();
        for (JSONObject shot : shots()) out.add(Base64.getDecoder().decode(shot.optString("image")));
        return out;
    }

    public int requestCount(String path) { synchronized (lock) { return requestCounts.getOrDefault(path, 0); } }

    /** The kind of a sync message, by shape: an envelope {"": {"": x}} or a direct {"": [..]}. */
    public static String kindOf(JSONObject message) {
        Object value = message.opt("");
        if (value instanceof JSONObject) {
            Object inner = ((JSONObject) value).opt("");
            if (inner instanceof String) return MESSAGE;
            if (inner instanceof Number) return TIMESTAMP;
            if (inner instanceof JSONObject) return EVENT;
            if (inner instanceof JSONArray) return BATCH;
            return OTHER;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            boolean strings = true, objects = true;
            for (int i = 0; i < array.length(); i++) {
                strings &= array.opt(i) instanceof String;
                objects &= array.opt(i) instanceof JSONObject;
            }
            return strings ? KEYS : objects ? VARIABLES : OTHER; // an empty array counts as keys
        }
        return OTHER;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            synchronized (lock) {
                requestCounts.merge(path, 1, Integer::sum);
                if (failing.contains(path)) { send(ex, 500, "text/plain", "failing on purpose"); return; }
            }
            if (method.equals("POST") && path.equals("/sync")) sync(ex);
            else if (method.equals("POST") && path.equals("/records")) records(ex);
            else if (method.equals("POST") && path.equals("/screenshots")) screenshot(ex);
            else if (method.equals("GET") && path.equals("/pairing")) pairing(ex);
            else if (method.equals("GET")) download(ex, path);
            else send(ex, 405, "text/plain", "method not allowed");
        } catch (JSONException | IllegalArgumentException e) {
            send(ex, 400, "text/plain", "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void sync(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.get("clientId");
        if (clientId == null || clientId.isEmpty()) throw new IllegalArgumentException("no clientId");
        JSONArray posted = new JSONArray(form.getOrDefault("messages", "[]"));
        List<JSONObject> received = new ArrayList<>();
        for (int i = 0; i < posted.length(); i++) received.add(posted.getJSONObject(i));
        JSONArray answer = new JSONArray();
        String session;
        synchronized (lock) {
            List<String> known = sessions.computeIfAbsent(clientId, k -> new ArrayList<>());
            session = form.get("session");
            if (session == null || !known.contains(session)) { // no session, or one this server never gave
                session = "s" + (++sessionCounter);
                known.add(session);
            }
            for (JSONObject m : received) messages.add(new Object[] {clientId, kindOf(m), m});
            ArrayDeque<JSONObject> queue = commands.computeIfAbsent(clientId, k -> new ArrayDeque<>());
            long deadline = System.currentTimeMillis() + pollMillis;
            try {
                for (long left = pollMillis; queue.isEmpty() && !stopped && left > 0;
                        left = deadline - System.currentTimeMillis()) {
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            while (!queue.isEmpty()) answer.put(queue.poll());
        }
        ex.getResponseHeaders().set("X-Session", session);
        send(ex, 200, "application/json", answer.toString());
    }

    private void records(HttpExchange ex) throws IOException, JSONException {
        JSONArray posted = new JSONArray(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<JSONObject> received = new ArrayList<>();
        for (int i = 0; i < posted.length(); i++) received.add(posted.getJSONObject(i));
        JSONArray accepted = new JSONArray();
        synchronized (lock) {
            for (JSONObject record : received) {
                records.add(record);
                if (record.has("id")) accepted.put(record.get("id"));
            }
        }
        send(ex, 200, "application/json", new JSONObject().put("accepted", accepted).toString());
    }

    private void screenshot(HttpExchange ex) throws IOException, JSONException {
        JSONObject shot = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Base64.getDecoder().decode(shot.getString("image"));
        int id;
        synchronized (lock) { shots.add(shot); id = shots.size(); }
        send(ex, 200, "application/json", new JSONObject().put("id", id).toString());
    }

    private void pairing(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String appKey = query.get("appKey"), code = query.get("code");
        if (appKey == null || code == null) throw new IllegalArgumentException("needs appKey and code");
        boolean started;
        synchronized (lock) { started = pairingCodes.contains(appKey + "\n" + code); }
        send(ex, 200, "application/json", new JSONObject().put("started", started).toString());
    }

    private void download(HttpExchange ex, String path) throws IOException {
        String document;
        byte[] bytes;
        synchronized (lock) { document = documents.get(path); bytes = files.get(path); }
        if (document != null) {
            byte[] body = document.getBytes(StandardCharsets.UTF_8);
            String etag = etagOf(body);
            ex.getResponseHeaders().set("ETag", etag);
            if (matches(ex.getRequestHeaders().getFirst("If-None-Match"), etag)) {
                ex.sendResponseHeaders(304, -1);
                return;
            }
            send(ex, 200, "application/json", body);
        } else if (bytes != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            send(ex, 200, type != null ? type : "application/octet-stream", bytes);
        } else {
            send(ex, 404, "text/plain", "nothing put at " + path);
        }
    }

    private static boolean matches(String ifNoneMatch, String etag) {
        if (ifNoneMatch == null) return false;
        for (String tag : ifNoneMatch.split(",")) {
            tag = tag.trim();
            if (tag.startsWith("W/")) tag = tag.substring(2);
            if (tag.equals("*") || tag.equals(etag) || ("\"" + tag + "\"").equals(etag)) return true;
        }
        return false;
    }

    private static String etagOf(byte[] body) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(body);
            StringBuilder hex = new StringBuilder("\"");
            for (int i = 0; i < 12; i++) hex.append(String.format("%02x", digest[i]));
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
        Thread.currentThread().join(); // until killed
    }
}
