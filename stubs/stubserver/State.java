// Stand-in server for the app's servers: the in-memory state it keeps per device id (alerts and
// favourites, inbox read/deleted, polls answered, user updates), tracking hits, logins and SDK calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final class Device {
        final String country, udid;
        final long createdAt = System.currentTimeMillis();
        JsonObject init;
        JsonElement user;
        /** The newer program's push settings: {bitmask, disabledCategories}. */
        JsonObject pushSettings;
        final List<Watcher> watchers = new ArrayList<>();
        final Set<String> inboxRead = new LinkedHashSet<>();
        final Set<String> inboxDeleted = new LinkedHashSet<>();
        final List<JsonObject> polls = new ArrayList<>();
        final List<JsonObject> brochureViews = new ArrayList<>();

        Device(String country, String udid) {
            this.country = country;
            this.udid = udid;
        }

        Watcher watcher(String id) {
            for (Watcher w : watchers) if (w.id.equals(id)) return w;
            return null;
        }
    }

    /** One alert ("watcher"): a search text or a retailer the device follows. */
    static final class Watcher {
        String id, type, value, subject, objectId;
        double lat, lng;
        long createdAt;
        /** Result items already read, as "brochureId/page". */
        final Set<String> read = new LinkedHashSet<>();
    }

    private final List<String> hits = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> tracking = new ArrayList<>();
    private final Map<String, JsonObject> logins = new LinkedHashMap<>();
    private final Map<String, JsonObject> installations = new LinkedHashMap<>();
    private final List<JsonObject> sdkCalls = new ArrayList<>();
    private int nextId = 1;

    /** Forgets every device, hit, tracking event, login and SDK call. */
    synchronized void clear() {
        hits.clear();
        devices.clear();
        tracking.clear();
        logins.clear();
        installations.clear();
        sdkCalls.clear();
        nextId = 1;
    }

    synchronized void hit(String line) {
        hits.add(line);
    }

    synchronized List<String> hits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }

    synchronized Device device(String country, String udid) {
        String key = country + ":" + (udid == null ? "" : udid);
        return devices.computeIfAbsent(key, k -> new Device(country, udid == null ? "" : udid));
    }

    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    synchronized void track(String type, String country, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("country", country);
        o.addProperty("time", System.currentTimeMillis());
        o.add("data", data);
        tracking.add(o);
    }

    synchronized List<JsonObject> tracking(String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : tracking) if (o.get("type").getAsString().equals(type)) out.add(o);
        return out;
    }

    synchronized void login(String key, JsonObject user) {
        logins.put(key, user);
    }

    synchronized JsonObject login(String key) {
        return logins.get(key);
    }

    synchronized JsonObject installation(String id) {
        return installations.get(id);
    }

    synchronized void installation(String id, JsonObject o) {
        installations.put(id, o);
    }

    synchronized void sdkCall(String type, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("time", System.currentTimeMillis());
        o.add("data", data);
        sdkCalls.add(o);
    }

    synchronized JsonObject snapshot() {
        JsonObject root = new JsonObject();
        JsonArray h = new JsonArray();
        for (String s : hits) h.add(s);
        root.add("hits", h);
        JsonObject devs = new JsonObject();
        for (Map.Entry<String, Device> e : devices.entrySet()) {
            Device d = e.getValue();
            JsonObject o = new JsonObject();
            o.addProperty("country", d.country);
            o.addProperty("udid", d.udid);
            if (d.init != null) o.add("init", d.init);
            if (d.user != null) o.add("user", d.user);
            if (d.pushSettings != null) o.add("pushSettings", d.pushSettings);
            JsonArray ws = new JsonArray();
            for (Watcher w : d.watchers) {
                JsonObject wo = new JsonObject();
                wo.addProperty("id", w.id);
                wo.addProperty("type", w.type);
                wo.addProperty("value", w.value);
                wo.addProperty("subject", w.subject);
                wo.addProperty("objectId", w.objectId);
                wo.addProperty("lat", w.lat);
                wo.addProperty("lng", w.lng);
                JsonArray read = new JsonArray();
                for (String r : w.read) read.add(r);
                wo.add("read", read);
                ws.add(wo);
            }
            o.add("alerts", ws);
            o.add("inboxRead", strings(d.inboxRead));
            o.add("inboxDeleted", strings(d.inboxDeleted));
            JsonArray polls = new JsonArray();
            for (JsonObject p : d.polls) polls.add(p);
            o.add("polls", polls);
            JsonArray views = new JsonArray();
            for (JsonObject v : d.brochureViews) views.add(v);
            o.add("brochureViews", views);
            devs.add(e.getKey(), o);
        }
        root.add("devices", devs);
        JsonArray t = new JsonArray();
        for (JsonObject o : tracking) t.add(o);
        root.add("tracking", t);
        JsonObject l = new JsonObject();
        for (Map.Entry<String, JsonObject> e : logins.entrySet()) l.add(e.getKey(), e.getValue());
        root.add("logins", l);
        JsonObject inst = new JsonObject();
        for (Map.Entry<String, JsonObject> e : installations.entrySet()) inst.add(e.getKey(), e.getValue());
        root.add("sdkInstallations", inst);
        JsonArray calls = new JsonArray();
        for (JsonObject o : sdkCalls) calls.add(o);
        root.add("sdkCalls", calls);
        return root.deepCopy();
    }

    private static JsonArray strings(Iterable<String> it) {
        JsonArray a = new JsonArray();
        for (String s : it) a.add(s);
        return a;
    }
}
