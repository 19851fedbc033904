/*
 * Routes every request on one local HttpServer by path prefix: API calls run their endpoint while
 * holding the store lock and are wrapped in a code/data envelope, while Qiniu-style form and block
 * uploads land in the same Store that /files/ serves from.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own backend (every "/api/..." path the app calls) and for Qiniu's upload
 * server: a small in-memory server on 127.0.0.1 (JDK HttpServer) doing the work each endpoint
 * implies on its own data, answering {"code": "0", "data": {...}} or the app's error codes.
 * Uploaded files, the shipped pictures and the newest app package are served at GET /files/&lt;key&gt;;
 * H5 pages at /h5/...
 * The SMS gateway is replaced by a log line (and {@link #lastSmsCode}).
 */
public class BackendServer {

    /** One API path's work: returns the answer's data; other codes are thrown as Req.ApiError. */
    interface Endpoint {
        Map<String, Object> call(Req r) throws Exception;
    }

    static final String QINIU_ACCESS_KEY = "youyu-local";
    private static final String QINIU_BUCKET = "youyu";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final byte[] qiniuSecret;
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = new Store(baseUrl);
        qiniuSecret = Store.md5("qiniu" + System.nanoTime() + store.random.nextLong()).getBytes(StandardCharsets.UTF_8);
        AccountEndpoints.register(this);
        PostEndpoints.register(this);
        TopicEndpoints.register(this);
        DiscoverEndpoints.register(this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code "sent" to the phone (null if none), as the server's log shows it. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The id of the account of the phone, or null. */
    public String userIdOfPhone(String phone) {
        synchronized (store) {
            Store.User u = store.userByPhone(phone);
            return u == null ? null : u.id;
        }
    }

    /** Bans or unbans an account (an operator's action on the server). */
    public void setBanned(String userId, boolean banned) {
        synchronized (store) {
            Store.User u = store.user(userId);
            if (u != null) {
                u.banned = banned;
            }
        }
    }

    /** The account's current access token (as the server's session table shows it), or null. */
    public String sessionToken(String userId) {
        synchronized (store) {
            Store.User u = store.user(userId);
            return u == null ? null : u.token;
        }
    }

    /** The error reports apps pushed (errorMsgPush), oldest first, as the server's log shows them. */
    public List<String> errorReports() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> log : store.errorLogs) {
                out.add((String) log.get("errorMsg"));
            }
            return out;
        }
    }

    /** The devices (deviceToken) the account was reported logged in on (handleRemoteLogin), oldest first. */
    public List<String> loginDevices(String userId) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> login : store.remoteLogins) {
                if (userId.equals(login.get("id"))) {
                    out.add((String) login.get("deviceToken"));
                }
            }
            return out;
        }
    }

    /** Publishes a new app version: checkVersion then offers it to older apps. */
    public void publishVersion(String version, String notes) {
        synchronized (store) {
            try {
                store.version.put("version", version);
                store.version.put("content", notes == null ? "" : notes);
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** The reports users filed (JSON text each, oldest first), as the server's moderation table shows them. */
    public List<String> reports() {
        return rows(store.reports);
    }

    /** The shares the app recorded (JSON text each, oldest first), as the server's share table shows them. */
    public List<String> shares() {
        return rows(store.shares);
    }

    private List<String> rows(List<Map<String, Object>> table) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> row : table) {
                out.add(Json.write(row));
            }
            return out;
        }
    }

    void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    // ------------------------------------------------------------------ http

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/h5/")) {
                serveH5(ex, path.substring("/h5/".length()));
            } else if (path.startsWith("/mkblk/") || path.startsWith("/bput/") || path.startsWith("/mkfile/")) {
                resumableUpload(ex, path);
            } else if (path.equals("/") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                formUpload(ex);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json", Json.write(Json.obj("code", "-1", "msg", String.valueOf(t))).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Endpoint e = routes.get(path);
        if (e == null) {
            sendJson(ex, 404, Json.obj("code", "404", "msg", "no such path: " + path));
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), params);
        byte[] body = Store.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
            for (Map.Entry<String, Object[]> part : multipart(type, body).entrySet()) {
                if (part.getValue()[1] == null) {
                    params.put(part.getKey(), new String((byte[]) part.getValue()[0], StandardCharsets.UTF_8));
                }
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), params);
        }
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                headers.put(h.getKey().toLowerCase(Locale.US), h.getValue().get(0));
            }
        }
        Map<String, Object> answer;
        synchronized (store) {
            try {
                Map<String, Object> data = e.call(new Req(path, params, headers, store));
                answer = Json.obj("code", "0", "data", data == null ? Json.obj() : data);
            } catch (Req.ApiError err) {
                answer = Json.obj("code", err.code, "data", err.data == null ? Json.obj() : err.data);
            } catch (Exception err) {
                err.printStackTrace();
                answer = Json.obj("code", "-1", "msg", String.valueOf(err), "data", Json.obj());
            }
        }
        sendJson(ex, 200, answer);
    }

    private void serveFile(HttpExchange ex, String rawKey) throws IOException {
        Object[] f;
        synchronized (store) {
            f = store.file(rawKey);
        }
        if (f == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, (String) f[1], (byte[]) f[0]);
        }
    }

    private void serveH5(HttpExchange ex, String page) throws IOException {
        byte[] html;
        if (page.startsWith("share/")) {
            synchronized (store) {
                html = DiscoverEndpoints.sharePage(store, page.substring("share/".length())).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            html = page.contains("..") ? null : Store.resource("/backend/h5/" + page);
        }
        if (html == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", html);
        }
    }

    private static void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(k, v);
            }
        }
    }

    /** Parts of a multipart body: name -> {bytes, file content type (null for a plain field)}. */
    private static Map<String, Object[]> multipart(String contentType, byte[] body) {
        Map<String, Object[]> parts = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int next = text.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = text.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String name = null;
                String fileType = null;
                boolean isFile = false;
                for (String line : head.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.US);
                    if (lower.startsWith("content-disposition:")) {
                        name = attr(line, "name");
                        isFile = attr(line, "filename") != null;
                    } else if (lower.startsWith("content-type:")) {
                        fileType = line.substring(line.indexOf(':') + 1).trim();
                    }
                }
                if (name != null) {
                    byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                    parts.put(name, new Object[]{content, isFile ? (fileType == null ? "application/octet-stream" : fileType) : null});
                }
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String attr(String header, String name) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.startsWith(name + "=")) {
                String v = t.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ Qiniu stand-in

    /** A Qiniu upload token "ak:sign:policy", valid for an hour. */
    String upToken() {
        long deadline = System.currentTimeMillis() / 1000L + 3600L;
        String policy = Base64.getUrlEncoder().encodeToString(
                Json.write(Json.obj("scope", QINIU_BUCKET, "deadline", deadline)).getBytes(StandardCharsets.UTF_8));
        return QINIU_ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(qiniuSecret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks an upload token: our access key, our signature, deadline not passed. */
    private boolean tokenValid(String token) {
        if (token == null) {
            return false;
        }
        String[] parts = token.trim().split(":");
        // Only the access key, the HMAC-SHA1 signature and the deadline are checked, and the
        // policy's scope is never compared with the bucket or key; Qiniu also rejects an upload
        // that falls outside the token's scope.
        if (parts.length != 3 || !QINIU_ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return false;
        }
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            return policy.optLong("deadline") > System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            return false;
        }
    }

    private void formUpload(HttpExchange ex) throws IOException {
        byte[] body = Store.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object[]> parts = type == null ? new HashMap<>() : multipart(type, body);
        String token = field(parts, "token");
        if (!tokenValid(token)) {
            qiniuAnswer(ex, 401, Json.obj("error", "bad token"));
            return;
        }
        Object[] file = parts.get("file");
        if (file == null) {
            qiniuAnswer(ex, 400, Json.obj("error", "file is empty"));
            return;
        }
        byte[] data = (byte[]) file[0];
        String crc = field(parts, "crc32");
        if (crc != null && !crc.isEmpty()) {
            CRC32 c = new CRC32();
            c.update(data);
            if (!Long.toString(c.getValue()).equals(crc.trim())) {
                qiniuAnswer(ex, 406, Json.obj("error", "crc32 not match"));
                return;
            }
        }
        String hash = etag(data);
        String key = field(parts, "key");
        if (key == null) {
            key = hash;
        }
        storeUpload(key, data, (String) file[1]);
        qiniuAnswer(ex, 200, Json.obj("hash", hash, "key", key));
    }

    private void resumableUpload(HttpExchange ex, String path) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null;
        if (!tokenValid(token)) {
            qiniuAnswer(ex, 401, Json.obj("error", "bad token"));
            return;
        }
        byte[] body = Store.readAll(ex.getRequestBody());
        String[] seg = path.substring(1).split("/");
        // The block-size segment of Qiniu's mkblk path and the offset segment of its bput path are
        // both ignored here, and the body is appended whatever its length; Qiniu limits a block to
        // 4 MB and checks the chunk against those values.
        if (seg[0].equals("mkblk") || seg[0].equals("bput")) {
            ByteArrayOutputStream block;
            String ctx;
            synchronized (blocks) {
                if (seg[0].equals("mkblk")) {
                    ctx = Store.md5("blk" + System.nanoTime() + store.random.nextLong());
                    block = new ByteArrayOutputStream();
                    blocks.put(ctx, block);
                } else {
                    ctx = seg.length > 1 ? seg[1] : "";
                    block = blocks.get(ctx);
                }
            }
            if (block == null) {
                qiniuAnswer(ex, 701, Json.obj("error", "no such block"));
                return;
            }
            block.write(body);
            CRC32 c = new CRC32();
            c.update(body);
            // Each bput answers with the same ctx it was given, while Qiniu returns a new ctx for
            // every chunk; a client that always sends the newest ctx still reaches the same
            // in-memory block.
            qiniuAnswer(ex, 200, Json.obj("ctx", ctx, "checksum", etag(body), "crc32", c.getValue(),
                    "offset", block.size(), "host", baseUrl, "expired_at", System.currentTimeMillis() / 1000L + 86400L));
            return;
        }
        // mkfile/<size>[/key/<b64>][/mimeType/<b64>][/fname/<b64>][/x:..]; body = the block ctxs
        String key = null;
        String mime = null;
        for (int i = 2; i + 1 < seg.length; i += 2) {
            String v = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            if (seg[i].equals("key")) {
                key = v;
            } else if (seg[i].equals("mimeType")) {
                mime = v;
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
            ByteArrayOutputStream block;
            synchronized (blocks) {
                block = blocks.remove(ctx.trim());
            }
            if (block == null) {
                qiniuAnswer(ex, 701, Json.obj("error", "no such block"));
                return;
            }
            all.write(block.toByteArray());
        }
        byte[] data = all.toByteArray();
        String hash = etag(data);
        if (key == null) {
            key = hash;
        }
        storeUpload(key, data, mime);
        qiniuAnswer(ex, 200, Json.obj("hash", hash, "key", key));
    }

    private void storeUpload(String key, byte[] data, String type) {
        String t = type == null || type.startsWith("application/octet-stream") ? Store.contentType(key) : type;
        if (t.equals("application/octet-stream") && data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            t = "image/png";
        } else if (t.equals("application/octet-stream") && data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            t = "image/jpeg";
        }
        synchronized (store) {
            store.putFile(key, data, t);
        }
    }

    private static String field(Map<String, Object[]> parts, String name) {
        Object[] p = parts.get(name);
        return p == null ? null : new String((byte[]) p[0], StandardCharsets.UTF_8);
    }

    private static void qiniuAnswer(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, status, "application/json", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's etag of the data (sha1 per 4 MB block, url-safe base64). */
    static String etag(byte[] data) {
        try {
            int blockSize = 4 * 1024 * 1024;
            List<byte[]> sums = new ArrayList<>();
            for (int off = 0; off < data.length || sums.isEmpty(); off += blockSize) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(data, off, Math.min(blockSize, data.length - off));
                sums.add(sha1.digest());
            }
            byte[] out = new byte[21];
            if (sums.size() == 1) {
                out[0] = 0x16;
                System.arraycopy(sums.get(0), 0, out, 1, 20);
            } else {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                for (byte[] s : sums) {
                    sha1.update(s);
                }
                out[0] = (byte) 0x96;
                System.arraycopy(sha1.digest(), 0, out, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ paging

    /**
     * One page of a list sorted by a descending key: the items whose key is below the cursor
     * ("" = from the top), at most num. The next cursor is the last item's key.
     */
    static <T> List<T> pageDesc(List<T> sorted, ToLongFunction<T> key, String cursor, int num) {
        long below = Long.MAX_VALUE;
        if (cursor != null && !cursor.trim().isEmpty()) {
            try {
                below = Long.parseLong(cursor.trim());
            } catch (NumberFormatException e) {
                below = Long.MAX_VALUE;
            }
        }
        List<T> out = new ArrayList<>();
        for (T t : sorted) {
            if (key.applyAsLong(t) < below) {
                out.add(t);
                if (out.size() >= (num <= 0 ? 20 : num)) {
                    break;
                }
            }
        }
        return out;
    }

    /** The cursor to send back: the last item's key, or the one sent when the page is empty. */
    static <T> String nextCursor(List<T> page, ToLongFunction<T> key, String cursor) {
        return page.isEmpty() ? (cursor == null ? "" : cursor) : Long.toString(key.applyAsLong(page.get(page.size() - 1)));
    }

    /** Page number n (1-based) of size num. */
    static <T> List<T> pageNo(List<T> all, int page, int num) {
        int size = num <= 0 ? 20 : num;
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
