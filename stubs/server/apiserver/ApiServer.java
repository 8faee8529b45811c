package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the GameShow app's API server, which can't be had: serves every path the client
 * calls (com.ixsatro.gameshow.http.RequestType, the com.dordero.core upload, token and SDK paths,
 * the Qiniu replacement's mkblk/bput/mkfile), the files it holds under /files/ and plain web pages
 * under /wap. The data lives in {@link Api}; this class is the HTTP side.
 */
public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private ApiServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the data of the seed file. */
    public static ApiServer start(int port) throws IOException {
        Api api = new Api(Seed.load());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool();
        ApiServer server = new ApiServer(http, pool, api);
        api.port = http.getAddress().getPort();
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        System.out.println("[apiserver] listening on http://127.0.0.1:" + api.port);
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for this phone number, or null when none was made. */
    public String smsCode(String mobile) {
        return api.smsCode(mobile);
    }

    /** The crash-log files uploaded for this uid (0: no user), oldest first. */
    public java.util.List<byte[]> errorLogs(int uid) {
        return api.errorLogs(uid);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gameshow.port", "8089"));
        start(port);
    }

    /** One request: path, form/multipart fields, file parts, raw body and headers. */
    static final class Req {
        String method, path, query, base, auth;
        byte[] body;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new HashMap<>();

        /** The field, or null when it is missing, "" or the text "null" (the client sends all three). */
        String str(String name) {
            String v = p.get(name);
            return v == null || v.isEmpty() || v.equals("null") ? null : v;
        }

        int num(String name, int def) {
            String v = str(name);
            if (v == null) return def;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static final class Part {
        String filename, type;
        byte[] data;
    }

    /** A reply that is not the JSON envelope: a file, a page, or Qiniu's bare JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] data;

        Raw(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        static Raw json(int status, Object o) {
            return new Raw(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Raw html(String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req r = read(ex);
            Object reply = api.handle(r);
            out = reply instanceof Raw ? (Raw) reply : Raw.json(200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("result_code", 500);
            env.put("result_mag", String.valueOf(e));
            out = Raw.json(200, env);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.data);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath();
        r.query = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        if (r.query != null) form(r.query, r.p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(r, type);
        } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(r.body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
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

    /** Splits a multipart/form-data body: text parts become fields, parts with a filename become files. */
    private static void multipart(Req r, String type) {
        String boundary = null;
        for (String seg : type.split(";")) {
            seg = seg.trim();
            if (seg.startsWith("boundary=")) boundary = seg.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = null, filename = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) {
                    Part part = new Part();
                    part.filename = filename;
                    part.type = ctype;
                    part.data = data;
                    r.files.put(name, part);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String seg : line.split(";")) {
            seg = seg.trim();
            if (seg.startsWith(key + "=")) return seg.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] concat(Iterable<byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts) out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
