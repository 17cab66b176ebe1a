// Stand-in server, newer program (it.jalvatia): a device's push settings under
// /{country}/jv/v1/devices/{id}/push-settings — the bitmask of push types it receives and the
// country's categories with whether each sends it pushes; kept per device.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaPushSettings {

    /** Every push type on: shopping list reminders (1), favourite retailers (2), new flyers (4). */
    static final int ALL_TYPES = 7;

    private JalvatiaPushSettings() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/devices/([^/]+)/push-settings/?", (req, m) -> settings(s, req, GalrobexRest.seg(m, 1)));
        s.route("PUT", "/jv/v1/devices/([^/]+)/push-settings/?", (req, m) -> bitmask(s, req, GalrobexRest.seg(m, 1)));
        s.route("PUT", "/jv/v1/devices/([^/]+)/push-settings/categories/([^/]+)/?",
                (req, m) -> category(s, req, GalrobexRest.seg(m, 1), GalrobexRest.seg(m, 2)));
    }

    private static Resp missing(String field) {
        JsonObject err = new JsonObject();
        err.addProperty("error", "missing " + field);
        return Resp.json(err).status(400);
    }

    private static JsonObject stored(StubServer s, Req req, String device) {
        State.Device d = s.state.device(req.country.code, device);
        synchronized (s.state) {
            if (d.pushSettings == null) {
                d.pushSettings = new JsonObject();
                d.pushSettings.addProperty("bitmask", ALL_TYPES);
                d.pushSettings.add("disabledCategories", new JsonArray());
            }
            return d.pushSettings;
        }
    }

    static Resp settings(StubServer s, Req req, String device) {
        JsonObject stored = stored(s, req, device);
        JsonObject o = new JsonObject();
        JsonArray categories = new JsonArray();
        synchronized (s.state) {
            o.addProperty("bitmask", stored.get("bitmask").getAsInt());
            JsonArray disabled = stored.getAsJsonArray("disabledCategories");
            for (Data.Sector sector : req.country.sectors) {
                JsonObject c = Jalvatia.category(req, sector);
                c.addProperty("enabled", !disabled.contains(c.get("id")));
                categories.add(c);
            }
        }
        o.add("categories", categories);
        return Resp.json(o);
    }

    static Resp bitmask(StubServer s, Req req, String device) {
        JsonElement body = req.jsonBody();
        if (!body.isJsonObject() || !body.getAsJsonObject().has("bitmask")) return missing("bitmask");
        int bitmask = body.getAsJsonObject().get("bitmask").getAsInt() & ALL_TYPES;
        JsonObject stored = stored(s, req, device);
        synchronized (s.state) {
            stored.addProperty("bitmask", bitmask);
        }
        return settings(s, req, device);
    }

    static Resp category(StubServer s, Req req, String device, String id) {
        if (req.country.sector(id) == null) return Resp.notFound("category " + id);
        JsonElement body = req.jsonBody();
        if (!body.isJsonObject() || !body.getAsJsonObject().has("enabled")) return missing("enabled");
        boolean enabled = body.getAsJsonObject().get("enabled").getAsBoolean();
        JsonObject stored = stored(s, req, device);
        synchronized (s.state) {
            JsonArray disabled = stored.getAsJsonArray("disabledCategories");
            JsonArray kept = new JsonArray();
            for (JsonElement e : disabled) if (!e.getAsString().equals(id)) kept.add(e);
            if (!enabled) kept.add(Integer.parseInt(id));
            stored.add("disabledCategories", kept);
        }
        return settings(s, req, device);
    }
}
