// Stand-in server for the app's servers: the hosts the code names directly (Retrofit ApiService
// absolute URLs: banner-app.example, tk.{domain}, tk.world.deals.example, users.world.deals.example,
// and the unreferenced tracking pixel; the Directions service maps.googleapis.com that the store
// details' route asks), served under /_host/<hostname>/<path> on this server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class GalrobexHosts {

    private GalrobexHosts() {
    }

    static void register(StubServer s) {
        s.route("GET", "/_host/banner-app\\.example/responsive_banner\\.json", (req, m) -> banner(s, req));
        s.route("POST", "/_host/users\\.world\\.deals\\.example/post-v1/post-v1/?", (req, m) -> login(s, req));
        s.route("POST", "/_host/tk\\.([^/]+)/(externalview|geotracking|appevent|impressionevent)/?", (req, m) -> trackPost(s, req, m));
        s.route("GET", "/_host/tk\\.([^/]+)/geofences/(.+)", (req, m) -> trackSpot(s, req, m));
        s.route("GET", "/_host/maps\\.googleapis\\.com/maps/api/directions/xml", (req, m) -> directions(req));
        s.route("GET", "/_host/tracking\\.smartmeapp\\.com/tag_v2/sma_tag\\.php", (req, m) -> pixel(s, req));
    }

    /** Country of a tracking host: tk.deals-mx.example → mx; tk.world.deals.example and unknown → the request's. */
    private static Data.Country country(StubServer s, Req req, String domain) {
        Data.Country c = domain.startsWith("world.") ? null : s.data.countryOfHost(domain);
        return c != null ? c : req.country;
    }

    /** CustomBanner (responsive_banner.json) of the country given as ?country= (default es). */
    static Resp banner(StubServer s, Req req) {
        Data.Country c = s.data.country(req.q("country", req.country.code));
        if (c == null) c = req.country;
        Data.Banner b = c.banner;
        JsonObject o = new JsonObject();
        o.addProperty("banner_id", b.id);
        JsonObject version = new JsonObject();
        version.addProperty("min", 0);
        version.addProperty("max", Integer.MAX_VALUE);
        o.add("android_version_code", version);
        o.addProperty("background_color", "#" + b.color);
        o.addProperty("background_image", Data.image(req.host, "banner", c, String.valueOf(b.id), 720, 200));
        o.addProperty("display_days", b.displayDays);
        o.addProperty("taps_to_hide", b.tapsToHide);
        o.add("button_text", translations(c, b.button));
        o.add("open_url", translations(c, "http://" + req.host + "/" + c.code + "/page/app"));
        o.add("text", translations(c, b.text));
        return Resp.json(o);
    }

    private static JsonObject translations(Data.Country c, String text) {
        JsonObject t = new JsonObject();
        t.addProperty("es", text);
        t.addProperty("en", text);
        t.addProperty("sv", text);
        return t;
    }

    /** Login (UserLoginData: firstName, fullName, email, photo): remembered by email, echoed back with an id. */
    static Resp login(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String email = in.has("email") && !in.get("email").isJsonNull() ? in.get("email").getAsString() : "";
        if (email.isEmpty()) {
            JsonObject err = new JsonObject();
            err.addProperty("error", "email required");
            return Resp.json(err).status(400);
        }
        JsonObject user = in.deepCopy();
        user.addProperty("id", "user-" + Integer.toHexString(email.toLowerCase().hashCode()));
        user.addProperty("loggedInAt", System.currentTimeMillis());
        s.state.login(email.toLowerCase(), user);
        return Resp.json(user);
    }

    /** POST tk.{domain}/externalview|geotracking|appevent|impressionevent: the JSON body is recorded. */
    static Resp trackPost(StubServer s, Req req, Matcher m) {
        Data.Country c = country(s, req, m.group(1));
        JsonObject data = new JsonObject();
        data.addProperty("host", "tk." + m.group(1));
        data.add("body", req.jsonBody());
        s.state.track(m.group(2), c.code, data);
        return Resp.noContent();
    }

    /** GET tk.{domain}/geofences/{udid}/{geofenceId}/{type}/{transition}/{type}/{dwellTime}/{connection}/true/{timestamp}/{isOffline}. */
    static Resp trackSpot(StubServer s, Req req, Matcher m) {
        Data.Country c = country(s, req, m.group(1));
        String[] p = m.group(2).split("/");
        String[] names = {"udid", "geofenceId", "geofenceType", "transition", "geofenceType2", "dwellTime",
                "connectionType", "flag", "timestamp", "isOffline"};
        JsonObject data = new JsonObject();
        for (int i = 0; i < p.length; i++) data.addProperty(i < names.length ? names[i] : "extra" + i, Req.decode(p[i]));
        s.state.track("geofence", c.code, data);
        return Resp.noContent();
    }

    static Resp pixel(StubServer s, Req req) {
        s.state.track("smartme", req.country.code, req.queryJson());
        return Resp.bytes("image/png", Png.solid(1, 1, 0xffffff));
    }

    /**
     * Directions (XML) from ?origin=lat,lng to ?destination=lat,lng: a route along the streets of a
     * grid, first north or south, then east or west, as two steps with their distances and
     * encoded polylines; INVALID_REQUEST without both points.
     */
    static Resp directions(Req req) {
        double[] from = point(req.q("origin")), to = point(req.q("destination"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
        // Only a missing or malformed "lat,lng" pair gives INVALID_REQUEST here, because point()
        // parses nothing but two comma-separated numbers. The public Directions service also
        // accepts addresses and place names as origin and destination.
        if (from == null || to == null) {
            xml.append(" <status>INVALID_REQUEST</status>\n");
        } else {
            // The route always has exactly two straight legs through this corner point. The public
            // Directions service follows the road network instead and may return any number of
            // steps.
            double[][] points = {from, {to[0], from[1]}, to};
            xml.append(" <status>OK</status>\n <route>\n  <leg>\n");
            long total = 0;
            for (int i = 0; i < 2; i++) {
                long meters = Math.round(Data.distanceKm(points[i][0], points[i][1], points[i + 1][0], points[i + 1][1]) * 1000);
                total += meters;
                xml.append("   <step>\n    <travel_mode>").append(req.q("mode", "driving").toUpperCase())
                        .append("</travel_mode>\n    <start_location>").append(location(points[i]))
                        .append("</start_location>\n    <end_location>").append(location(points[i + 1]))
                        .append("</end_location>\n    <polyline><points>").append(encode(points[i], points[i + 1]).replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</points></polyline>\n    <distance><value>").append(meters).append("</value></distance>\n   </step>\n");
            }
            xml.append("   <distance><value>").append(total).append("</value></distance>\n  </leg>\n </route>\n");
        }
        xml.append("</DirectionsResponse>\n");
        return Resp.bytes("application/xml; charset=utf-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static double[] point(String latLng) {
        String[] p = latLng == null ? new String[0] : latLng.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String location(double[] p) {
        return "<lat>" + p[0] + "</lat><lng>" + p[1] + "</lng>";
    }

    /** Encoded Polyline Algorithm Format of the given points (1e-5 degrees, deltas, 5-bit chunks). */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            out.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        out.append((char) (s + 63));
    }
}
