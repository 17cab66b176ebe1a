// Stand-in server for the app's servers: the hosts the code names directly (Retrofit ApiService
// absolute URLs: banner-app.example, tk.{domain}, tk.world.deals.example, users.world.deals.example,
// and the unreferenced tracking pixel), served under /_host/<hostname>/<path> on this server.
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
}
