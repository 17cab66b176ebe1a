// Stand-in server for the app's servers (per-country configuration server, REST API, Retrofit
// ApiService, GraphQL endpoint, tracking/login/banner hosts, image hosts). It binds 127.0.0.1 only,
// answers from the seed data in data.json and the request, and keeps per-device state in memory.
package stubserver;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final Data data;
    final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService pool;

    private StubServer(HttpServer server, Data data) {
        this.server = server;
        this.data = data;
        this.pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        GalrobexConfig.register(this);
        GalrobexRest.register(this);
        GalrobexHosts.register(this);
        Graphql.register(this);
        Zenrorix.register(this);
        Jalvatia.register(this);
        JalvatiaUser.register(this);
        Png.register(this);
        route(null, "/_stub/state", (req, m) -> Resp.json(state.snapshot()));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1. Port 0 picks a free port; ports whose number contains "123"
     * are skipped, because the app strips every "123" from the configuration URLs it builds.
     */
    public static StubServer start(int port) {
        Data data = Data.load();
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            for (int attempt = 0; ; attempt++) {
                HttpServer s = HttpServer.create(new InetSocketAddress(loopback, port), 32);
                if (port == 0 && String.valueOf(s.getAddress().getPort()).contains("123") && attempt < 20) {
                    s.stop(0);
                    continue;
                }
                return new StubServer(s, data);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Every request line received, in order, as "METHOD path?query". */
    public List<String> hits() {
        return state.hits();
    }

    /** Forgets all recorded state, as for a server that has just started. */
    public void reset() {
        state.clear();
    }

    /** All recorded state (devices, alerts, inbox, tracking, logins, polls, SDK calls). */
    public JsonObject state() {
        return state.snapshot();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = start(port);
        System.out.println(s.url());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------ routing

    interface Handler {
        Resp handle(Req req, Matcher m) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /**
     * Adds a route. The pattern is matched against the path after the optional country segment
     * (/es/api/v1/sectors is matched as /api/v1/sectors); method null matches any method.
     */
    void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req(this, ex);
            state.hit(req.method + " " + ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : ""));
            resp = dispatch(req);
        } catch (Exception e) {
            JsonObject err = new JsonObject();
            err.addProperty("error", String.valueOf(e));
            resp = Resp.json(err).status(500);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            if (resp.body.length == 0 && (resp.status == 204 || "HEAD".equals(ex.getRequestMethod()))) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                ex.sendResponseHeaders(resp.status, resp.body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(resp.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Resp dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (r.method != null && !r.method.equals(req.method)) continue;
            return r.handler.handle(req, m);
        }
        JsonObject err = new JsonObject();
        err.addProperty("error", pathKnown ? "method not allowed" : "not found");
        err.addProperty("path", req.path);
        return Resp.json(err).status(pathKnown ? 405 : 404);
    }

    // ---------------------------------------------------------------------------------- request

    static final class Req {
        final String method;
        /** Path after the country segment, still raw (percent-encoded). */
        final String path;
        /** Country of the request: the first path segment when it is a country code, else es. */
        final Data.Country country;
        /** host[:port] the client used, for absolute URLs back to this server. */
        final String host;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String body;
        final Map<String, List<String>> headers;

        Req(StubServer server, HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null && !h.isEmpty() ? h : "127.0.0.1:" + server.port();
            headers = ex.getRequestHeaders();
            String raw = ex.getRequestURI().getRawPath();
            if (raw == null || raw.isEmpty()) raw = "/";
            String[] segs = raw.split("/", 3);
            Data.Country c = segs.length > 1 ? server.data.country(segs[1]) : null;
            if (c != null) {
                country = c;
                path = segs.length > 2 ? "/" + segs[2] : "/";
            } else {
                country = server.data.country("es");
                path = raw;
            }
            parseQuery(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toString(StandardCharsets.UTF_8);
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseQuery(body);
        }

        private void parseQuery(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = decode(i < 0 ? pair : pair.substring(0, i));
                String v = i < 0 ? "" : decode(pair.substring(i + 1));
                query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        /** Base of this country's URLs on this server, e.g. http://127.0.0.1:8089/es */
        String base() {
            return "http://" + host + "/" + country.code;
        }

        /** First value of a query parameter, or null. */
        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String q(String name, String def) {
            String v = q(name);
            return v == null || v.isEmpty() ? def : v;
        }

        double qd(String name, double def) {
            String v = q(name);
            if (v == null) return def;
            try {
                double d = Double.parseDouble(v.trim());
                return Double.isNaN(d) ? def : d;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int qi(String name, int def) {
            String v = q(name);
            if (v == null) return def;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String name) {
            String v = q(name);
            return v != null && !v.isEmpty();
        }

        /** Comma-separated list parameter (empty list when absent). */
        List<String> list(String name) {
            List<String> out = new ArrayList<>();
            List<String> all = query.get(name);
            if (all == null) return out;
            for (String v : all) for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
            return out;
        }

        /** The location sent with the request (lat/lng), else the country's base location. */
        double lat() {
            return qd("lat", country.baseLocation.lat);
        }

        double lng() {
            return qd("lng", qd("lon", country.baseLocation.lng));
        }

        JsonElement jsonBody() {
            if (body == null || body.isBlank()) return new JsonObject();
            try {
                return com.google.gson.JsonParser.parseString(body);
            } catch (RuntimeException e) {
                JsonObject o = new JsonObject();
                o.addProperty("raw", body);
                return o;
            }
        }

        JsonObject queryJson() {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, List<String>> e : query.entrySet()) o.addProperty(e.getKey(), e.getValue().get(0));
            return o;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    // --------------------------------------------------------------------------------- response

    static final class Resp {
        int status = 200;
        String contentType;
        byte[] body;

        private Resp(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        Resp status(int s) {
            status = s;
            return this;
        }

        static Resp json(JsonElement e) {
            return new Resp("application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                    + esc(title) + "</h1>" + bodyHtml + "</body></html>";
            return new Resp("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }

        static Resp bytes(String contentType, byte[] b) {
            return new Resp(contentType, b);
        }

        static Resp noContent() {
            return new Resp("text/plain", new byte[0]).status(204);
        }

        static Resp notFound(String what) {
            JsonObject o = new JsonObject();
            o.addProperty("error", "not found");
            o.addProperty("what", what);
            return json(o).status(404);
        }

        static String esc(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }
}
