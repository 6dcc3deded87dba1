package com.pelvarex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: an in-memory HTTP server on loopback. It keeps what it is sent
 * (accounts, tokens and each module's records) and answers from that, in the envelope
 * {"code":200,"message":…,"enMsg":…,"data":…} that the app's CommonEntity reads. Each area of the
 * API is a {@link Module}; all of them are listed in {@link #modules()}. The helpers at the end
 * (MACs, JSON fields, paging, ids, times) serve every module.
 */
public class StubServer {
    /** One area of the API: registers its routes and keeps its records. */
    public interface Module {
        void register(StubServer server);
    }

    /** Answers one request; returns the body to send (an Envelope, or raw bytes via Raw). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static Module[] modules() {
        return new Module[]{new UserApi(), new AppUpdateApi(), new BadgeStatusApi(), new TemplateApi(), new MeetingApi(), new DeviceApi(), new CloudRefreshApi()};
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Module> moduleMap = new HashMap<>();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::dispatch);
        for (Module m : modules()) {
            moduleMap.put(m.getClass(), m);
            m.register(this);
        }
    }

    /** Starts a server on the given loopback port; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    /** The address that the app's UrlConstants.getBaseUrl() must name. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @SuppressWarnings("unchecked")
    public <M extends Module> M module(Class<M> type) {
        return (M) moduleMap.get(type);
    }

    public UserApi users() {
        return module(UserApi.class);
    }

    /** Adds a route; a path segment written {name} matches any one segment. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            Object result = null;
            boolean found = false;
            for (Route route : routes) {
                Matcher m = route.match(exchange.getRequestMethod(), path);
                if (m != null) {
                    Request req = new Request(this, exchange, route, m);
                    result = route.handler.handle(req);
                    found = true;
                    break;
                }
            }
            if (!found) {
                send(exchange, 404, "application/json", GSON.toJson(Envelope.fail("接口不存在", "no such call")).getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(exchange, raw.status, raw.contentType, raw.bytes);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "application/json", GSON.toJson(Envelope.fail("服务器错误", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder re = new StringBuilder();
            for (String part : path.split("/")) {
                if (re.length() > 0) re.append('/');
                if (part.startsWith("{") && part.endsWith("}")) {
                    names.add(part.substring(1, part.length() - 1));
                    re.append("([^/]+)");
                } else {
                    re.append(Pattern.quote(part));
                }
            }
            pattern = Pattern.compile(re.toString());
        }

        Matcher match(String method, String path) {
            if (!this.method.equalsIgnoreCase(method)) return null;
            Matcher m = pattern.matcher(path);
            return m.matches() ? m : null;
        }
    }

    /** The server's answer {"code","message","enMsg","data"}. */
    public static final class Envelope {
        public int code;
        public String message;
        public String enMsg;
        public Object data;

        public static Envelope ok(Object data) {
            Envelope e = new Envelope();
            e.code = 200;
            e.message = "成功";
            e.enMsg = "success";
            e.data = data;
            return e;
        }

        public static Envelope fail(String message, String enMsg) {
            Envelope e = new Envelope();
            e.code = 400;
            e.message = message;
            e.enMsg = enMsg;
            return e;
        }
    }

    /** A body sent as it is (a file, a page). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] bytes;

        public Raw(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request: path parameters, query, form fields, JSON or multipart body, token. */
    public static final class Request {
        public final StubServer server;
        public final Map<String, String> query;
        private final Map<String, String> pathParams = new HashMap<>();
        private final byte[] body;
        private final String contentType;
        final String token;

        Request(StubServer server, HttpExchange exchange, Route route, Matcher m) throws IOException {
            this.server = server;
            for (int i = 0; i < route.names.size(); i++) {
                pathParams.put(route.names.get(i), decode(m.group(i + 1)));
            }
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type;
            token = exchange.getRequestHeaders().getFirst("token");
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        private String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public Map<String, String> form() {
            return parseForm(text());
        }

        public JsonObject json() {
            return GSON.fromJson(text(), JsonObject.class);
        }

        /** Multipart parts by field name; each holds its file name and bytes. */
        public Map<String, List<Part>> parts() {
            Map<String, List<Part>> parts = new LinkedHashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!b.find()) return parts;
            byte[] boundary = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String sep = new String(boundary, StandardCharsets.ISO_8859_1);
            for (String chunk : all.split(Pattern.quote(sep))) {
                int headerEnd = chunk.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                String headers = chunk.substring(0, headerEnd);
                String content = chunk.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) continue;
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                Part part = new Part(file.find() ? file.group(1) : null, content.getBytes(StandardCharsets.ISO_8859_1));
                parts.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(part);
            }
            return parts;
        }

        /** The signed-in account of this request's token, or null. */
        public UserApi.Account account() {
            return server.users().accountOf(token);
        }
    }

    public static final class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.put(decode(pair), "");
            else map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers of the modules

    private static long clock;

    /** A MAC in one form for comparing: colons and spaces dropped, upper case ("" for null). */
    static String normalMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").replace(" ", "").toUpperCase();
    }

    /** A field of a JSON object as text; null when the object, the field or its value is missing. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int num(String s, int def) {
        try {
            return s == null || s.trim().isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page of a list by the query's size and current: size &lt;= 0 or missing means all, current counts from 1. */
    static <T> List<T> page(List<T> all, Request req) {
        int size = num(req.query.get("size"), 0);
        int current = Math.max(1, num(req.query.get("current"), 1));
        if (size <= 0) return all;
        List<T> page = new ArrayList<>();
        for (long i = (long) (current - 1) * size; i < all.size() && i < (long) current * size; i++) {
            page.add(all.get((int) i));
        }
        return page;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A creation time: the clock, but later than every time given before. */
    static synchronized long nextTime() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }
}
