// Stand-in for Google Drive's server: the Drive v2 REST calls the app makes (list with a simple
// q, insert of metadata, resumable upload), kept in memory, on 127.0.0.1.
package drive;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DriveServer {

    private static final Pattern TERM =
            Pattern.compile("(\\w+)\\s*=\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(\\w+))");
    private static final Pattern RANGE = Pattern.compile("bytes [-\\d*]+/(\\d+)");

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final String root;
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, Map<String, Object>> uploadMeta = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadBytes = new HashMap<>();
    private int nextId;

    private DriveServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                send(ex, e instanceof IllegalArgumentException ? 400 : 500, "" + e);
            } finally {
                ex.close();
            }
        });
    }

    public static DriveServer start() throws IOException {
        DriveServer s = new DriveServer();
        s.http.start();
        System.setProperty("drive.root.url", s.root);
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Map<String, Object>> files() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            list.add(new LinkedHashMap<>(f));
        }
        return list;
    }

    public synchronized byte[] content(String id) {
        return contents.get(id);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // No Authorization header is checked, so every request is served, whereas Drive answers
        // 401 without a valid token.
        String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            query.put(p[0], URLDecoder.decode(p.length < 2 ? "" : p[1], UTF_8));
        }
        InputStream in = ex.getRequestBody();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        byte[] body = in.readAllBytes();
        String upload = query.get("upload_id");
        if (call.equals("GET /drive/v2/files")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> f : files.values()) {
                if (matches(f, query.get("q"))) {
                    items.add(f);
                }
            }
            // All matches come back in one page with no nextPageToken, whereas Drive v2 pages its
            // results.
            send(ex, 200, Map.of("kind", "drive#fileList", "items", items));
        } else if (call.equals("POST /drive/v2/files")) {
            send(ex, 200, store(meta(body), null));
        } else if (call.equals("POST /upload/drive/v2/files")
                && "resumable".equals(query.get("uploadType"))) {
            upload = "" + ++nextId;
            uploadMeta.put(upload, meta(body));
            uploadBytes.put(upload, new ByteArrayOutputStream());
            ex.getResponseHeaders().add("Location",
                    root + "upload/drive/v2/files?uploadType=resumable&upload_id=" + upload);
            send(ex, 200, null);
        } else if (call.equals("PUT /upload/drive/v2/files") && uploadBytes.containsKey(upload)) {
            ByteArrayOutputStream buf = uploadBytes.get(upload);
            // The start offset in Content-Range is never checked against the bytes already held,
            // as Drive does; chunks are simply appended in arrival order.
            buf.writeBytes(body);
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            Matcher m = RANGE.matcher(range == null ? "" : range);
            if (range == null || m.matches() && buf.size() >= Long.parseLong(m.group(1))) {
                uploadBytes.remove(upload);
                send(ex, 200, store(uploadMeta.remove(upload), buf.toByteArray()));
            } else {
                // Not all there yet (e.g. "bytes 0-N/*"): ask for the next chunk.
                if (buf.size() > 0) {
                    ex.getResponseHeaders().add("Range", "bytes=0-" + (buf.size() - 1));
                }
                send(ex, 308, null);
            }
        } else {
            send(ex, 404, call + " is not supported here");
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> meta(byte[] body) {
        Map<String, Object> m = gson.fromJson(new String(body, UTF_8), Map.class);
        return m == null ? new LinkedHashMap<>() : m;
    }

    private Map<String, Object> store(Map<String, Object> meta, byte[] bytes) {
        Map<String, Object> f = new LinkedHashMap<>(meta);
        String id = "file" + ++nextId;
        f.put("kind", "drive#file");
        f.put("id", id);
        // A file inserted without parents gets an empty list here, whereas Drive puts it in the
        // root folder and lists that as its parent.
        f.putIfAbsent("parents", List.of());
        f.put("labels", Map.of("trashed", false));
        if (bytes != null) {
            f.put("fileSize", "" + bytes.length);
            contents.put(id, bytes);
        }
        files.put(id, f);
        return f;
    }

    // q: terms like title = 'x', mimeType='y' or trashed = false, joined by "and".
    private static boolean matches(Map<String, Object> f, String q) {
        for (String term : q == null || q.isBlank() ? new String[0] : q.trim().split("\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            // Anything else, such as an "in parents", "contains" or "or" term, gets a 400 here,
            // though Drive v2 accepts those.
            if (!m.matches()) {
                throw new IllegalArgumentException("unsupported q term: " + term);
            }
            Object v = m.group(1).equals("trashed")
                    ? ((Map<?, ?>) f.get("labels")).get("trashed") : f.get(m.group(1));
            String want = m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3);
            if (!want.equals(String.valueOf(v))) {
                return false;
            }
        }
        return true;
    }

    // A String is sent as a Drive error body.
    private void send(HttpExchange ex, int code, Object json) throws IOException {
        if (json instanceof String) {
            json = Map.of("error", Map.of("code", code, "message", json));
        }
        byte[] b = json == null ? null : gson.toJson(json).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b == null ? -1 : b.length);
        if (b != null) {
            ex.getResponseBody().write(b);
        }
    }
}
