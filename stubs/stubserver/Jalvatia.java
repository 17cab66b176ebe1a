// Stand-in server for the app's servers: the backends of the newer program (it.jalvatia) and its
// com.melmerio SDKs — Engage configuration/installation/heartbeat/advertising, StreamFully event
// upload and the Splunk logging endpoints. Their Retrofit interfaces and base URLs are not in the
// tree, so these paths are this server's own; the DTO field names are the ones in com.melmerio.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Jalvatia {

    private Jalvatia() {
    }

    static void register(StubServer s) {
        s.route("GET", "/engage/v1/apps/([^/]+)/configuration/?", (req, m) -> configuration(s, req, GalrobexRest.seg(m, 1)));
        s.route("POST", "/engage/v1/installations/?", (req, m) -> createInstallation(s, req));
        s.route(null, "/engage/v1/installations/([^/]+)/?", (req, m) -> installation(s, req, GalrobexRest.seg(m, 1)));
        s.route("POST", "/engage/v1/heartbeat/([^/]+)/?", (req, m) -> heartbeat(s, req, GalrobexRest.seg(m, 1)));
        s.route("POST", "/engage/v1/adv/?", (req, m) -> advertising(s, req));
        s.route("POST", "/engage/v1/devices/network/?", (req, m) -> deviceNetwork(s, req));
        s.route("POST", "/streamfully/v1/events/?", (req, m) -> events(s, req));
        s.route("POST", "/splunk/(flyerView|privacyPolicy)/?", (req, m) -> splunk(s, req, m.group(1)));
    }

    /** ConfigurationDTO of an app id: tracking of sessions on, advertising display and proximity push off. */
    static Resp configuration(StubServer s, Req req, String appId) {
        s.state.sdkCall("configuration", req.queryJson());
        String now = Data.isoDate(System.currentTimeMillis());
        JsonObject o = new JsonObject();
        o.addProperty("createdAt", Data.isoDate(Data.startOfToday() - 30 * Data.DAY));
        o.addProperty("updatedAt", now);
        o.addProperty("publisherKey", "pk-" + appId);
        o.addProperty("type", 1);
        o.addProperty("appID", appId);
        o.addProperty("bundleID", req.q("bundleID", "es.galrobex.android"));
        o.addProperty("retryInterval", 3600);
        o.addProperty("whiteLabelingEnabled", false);
        o.addProperty("firebaseEnabled", true);
        o.addProperty("llEnabled", false);
        o.addProperty("deviceTrackingEnabled", false);
        o.addProperty("displayOfferEnabled", false);
        o.addProperty("sessionTrackingEnabled", true);
        o.addProperty("pushProximityEnabled", false);
        o.addProperty("pushBehavioralEnabled", false);
        o.add("adUnits", new JsonObject());
        JsonObject extras = new JsonObject();
        for (String k : new String[]{"disableDeduplicator", "pushDropEventEnabled", "stEventTypeDisabled", "upEventTypeDisabled",
                "tlEnabled", "forceSendEventsTL", "shouldBypassTL", "prxCampaignOnline", "tlRawLocEnabled", "tlGeotrigEnabled"}) {
            extras.addProperty(k, false);
        }
        o.add("extras", extras);
        JsonObject logging = new JsonObject();
        logging.addProperty("errors", true);
        logging.addProperty("warnings", false);
        logging.addProperty("methods", false);
        o.add("logging", logging);
        JsonObject ll = new JsonObject();
        ll.addProperty("bridgeEnabled", false);
        ll.addProperty("dependentFromUserPermissions", true);
        o.add("ll", ll);
        o.add("rdr", JsonNull.INSTANCE);
        JsonObject cap = new JsonObject();
        cap.addProperty("daily", 1);
        cap.addProperty("weekly", 3);
        cap.addProperty("monthly", 8);
        o.add("pushProximityFrequencyCap", cap);
        return Resp.json(o);
    }

    /** CreateInstallationRequestDTO in, InstallationResponseDTO out (the request plus ids and dates). */
    static Resp createInstallation(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        if (!body.isJsonObject() || !body.getAsJsonObject().has("deviceIdentifier")) {
            JsonObject err = new JsonObject();
            err.addProperty("message", "deviceIdentifier required");
            err.addProperty("code", 400);
            return Resp.json(err).status(400);
        }
        JsonObject o = body.getAsJsonObject().deepCopy();
        String now = Data.isoDate(System.currentTimeMillis());
        String id = s.state.newId("inst-");
        o.addProperty("createdAt", now);
        o.addProperty("updatedAt", now);
        o.addProperty("installationID", id);
        o.addProperty("networkID", "net-" + Integer.toHexString(o.get("deviceIdentifier").getAsString().hashCode()));
        o.addProperty("locationAccuracy", o.has("locationPermissionExtended") ? o.get("locationPermissionExtended").getAsString() : "none");
        s.state.installation(id, o);
        return Resp.json(o);
    }

    /** GET an installation, or PUT/PATCH new permission values into it. */
    static Resp installation(StubServer s, Req req, String id) {
        JsonObject o = s.state.installation(id);
        if (o == null) return Resp.notFound("installation " + id);
        if (req.method.equals("PUT") || req.method.equals("PATCH") || req.method.equals("POST")) {
            JsonElement body = req.jsonBody();
            if (body.isJsonObject()) for (String k : body.getAsJsonObject().keySet()) o.add(k, body.getAsJsonObject().get(k));
            o.addProperty("updatedAt", Data.isoDate(System.currentTimeMillis()));
            s.state.installation(id, o);
        }
        return Resp.json(o);
    }

    /** Heartbeat of an installation (cid): empty answer on success, {message, code} when unknown. */
    static Resp heartbeat(StubServer s, Req req, String cid) {
        if (s.state.installation(cid) == null) {
            JsonObject err = new JsonObject();
            err.addProperty("message", "unknown installation " + cid);
            err.addProperty("code", 404);
            return Resp.json(err).status(404);
        }
        JsonObject data = new JsonObject();
        data.addProperty("cid", cid);
        s.state.sdkCall("heartbeat", data);
        return Resp.noContent();
    }

    /** Ad request (AdFormRequestDTO): recorded; the answer never carries an ad. */
    static Resp advertising(StubServer s, Req req) {
        s.state.sdkCall("adv", req.jsonBody());
        JsonObject serving = new JsonObject();
        serving.addProperty("version", "1.0");
        serving.add("ad", JsonNull.INSTANCE);
        JsonObject o = new JsonObject();
        o.add("adServing", serving);
        return Resp.json(o);
    }

    static Resp deviceNetwork(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        s.state.sdkCall("deviceNetwork", body);
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject().deepCopy() : new JsonObject();
        o.addProperty("updatedAt", Data.isoDate(System.currentTimeMillis()));
        return Resp.json(o);
    }

    /** StreamFully GroupOfEvents {v, h, e:[{et, ts, ei, at}]}: recorded with its event count. */
    static Resp events(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        int count = body.isJsonObject() && body.getAsJsonObject().has("e") && body.getAsJsonObject().get("e").isJsonArray()
                ? body.getAsJsonObject().getAsJsonArray("e").size() : 0;
        JsonObject data = new JsonObject();
        data.addProperty("events", count);
        data.add("group", body);
        s.state.sdkCall("streamfully", data);
        return Resp.noContent();
    }

    static Resp splunk(StubServer s, Req req, String kind) {
        JsonObject data = new JsonObject();
        data.add("body", req.jsonBody());
        String auth = req.headers.containsKey("Authorization") ? req.headers.get("Authorization").get(0) : null;
        if (auth != null) data.addProperty("authorization", auth);
        s.state.sdkCall("splunk." + kind, data);
        return Resp.noContent();
    }
}
