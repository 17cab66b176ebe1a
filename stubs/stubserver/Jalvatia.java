// Stand-in server for the app's servers: the backends of the newer program (it.jalvatia) and its
// com.melmerio SDKs — Engage configuration/installation/heartbeat/advertising, StreamFully event
// upload and the Splunk logging endpoints — and the program's own API (/{country}/jv/v1/...: countries,
// retailers with search and by id, categories, flyers near a place, one flyer's pages and products, the user's position, a device's preferred retailers). Their Retrofit interfaces and base URLs are not in the
// tree, so these paths are this server's own; the DTO field names are the ones in com.melmerio.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
        s.route("GET", "/engage/v1/adv/impression/([^/]+)/?", (req, m) -> impression(s, GalrobexRest.seg(m, 1)));
        s.route("POST", "/engage/v1/devices/network/?", (req, m) -> deviceNetwork(s, req));
        s.route("POST", "/streamfully/v1/events/?", (req, m) -> events(s, req));
        s.route("POST", "/splunk/(flyerView|privacyPolicy)/?", (req, m) -> splunk(s, req, m.group(1)));
        s.route("GET", "/jv/v1/countries/?", (req, m) -> countries(s));
        s.route("GET", "/jv/v1/retailers/?", (req, m) -> retailers(req));
        s.route("GET", "/jv/v1/retailers/([^/]+)/?", (req, m) -> retailer(req, GalrobexRest.seg(m, 1)));
        s.route("GET", "/jv/v1/categories/?", (req, m) -> categories(req));
        s.route("GET", "/jv/v1/categories/([^/]+)/?", (req, m) -> category(req, GalrobexRest.seg(m, 1)));
        s.route("GET", "/jv/v1/flyers/?", (req, m) -> flyers(req));
        s.route("GET", "/jv/v1/position/?", (req, m) -> position(s, req));
        s.route("GET", "/jv/v1/gdpr/?", (req, m) -> gdpr(req));
        s.route("PUT", "/jv/v1/devices/([^/]+)/preferred-retailers/?", (req, m) -> preferredRetailers(s, req, GalrobexRest.seg(m, 1)));
        JalvatiaSearch.register(s);
        JalvatiaRetailers.register(s);
        JalvatiaStories.register(s);
        JalvatiaPlaces.register(s);
        JalvatiaPushSettings.register(s);
        JalvatiaViewer.register(s);
    }

    /** The countries the data holds: code, name, language. */
    static Resp countries(StubServer s) {
        JsonArray a = new JsonArray();
        for (Data.Country c : s.data.countries) {
            JsonObject o = new JsonObject();
            o.addProperty("code", c.code);
            o.addProperty("name", c.name);
            o.addProperty("language", c.language);
            a.add(o);
        }
        return Resp.json(a);
    }

    static JsonObject retailer(Req req, Data.Retailer r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(r.id));
        o.addProperty("name", r.name);
        o.addProperty("slug", r.normalizedName);
        o.addProperty("categoryId", Integer.parseInt(r.sectorId));
        o.addProperty("logoUrl", Data.image(req.host, "logo", req.country, r.id, 120, 120));
        return o;
    }

    /** Retailers of the country, most popular first; q keeps those whose name matches, limit cuts the list. */
    static Resp retailers(Req req) {
        List<Data.Retailer> list = new ArrayList<>(req.country.retailers);
        list.sort(Comparator.comparingInt((Data.Retailer r) -> r.popularity).reversed());
        JsonArray a = new JsonArray();
        String q = req.q("q", "");
        for (Data.Retailer r : list) {
            if (!q.isBlank() && !Data.matches(r.name, q)) continue;
            if (a.size() >= req.qi("limit", Integer.MAX_VALUE)) break;
            a.add(retailer(req, r));
        }
        return Resp.json(a);
    }

    static Resp retailer(Req req, String id) {
        Data.Retailer r = req.country.retailer(id);
        return r == null ? Resp.notFound("retailer " + id) : Resp.json(retailer(req, r));
    }

    static JsonObject category(Req req, Data.Sector sector) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(sector.id));
        o.addProperty("name", sector.name);
        o.addProperty("slug", sector.normalizedName);
        int flyers = 0;
        for (Data.Brochure b : req.country.activeBrochures()) if (req.country.retailer(b.retailerId).sectorId.equals(sector.id)) flyers++;
        o.addProperty("flyerCount", flyers);
        return o;
    }

    static Resp categories(Req req) {
        JsonArray a = new JsonArray();
        for (Data.Sector sector : req.country.sectors) a.add(category(req, sector));
        return Resp.json(a);
    }

    static Resp category(Req req, String id) {
        Data.Sector sector = req.country.sector(id);
        return sector == null ? Resp.notFound("category " + id) : Resp.json(category(req, sector));
    }

    /**
     * Flyers valid now, nearest retailer store first (then the most popular): all of them, or those
     * of one category (categoryId) or of some retailers (retailerIds, comma-separated).
     */
    static Resp flyers(Req req) {
        Data.Country c = req.country;
        double lat = req.lat(), lng = req.lng();
        List<String> retailerIds = req.list("retailerIds");
        List<Data.Brochure> list = new ArrayList<>();
        for (Data.Brochure b : c.activeBrochures()) {
            Data.Retailer r = c.retailer(b.retailerId);
            if (req.has("categoryId") && !r.sectorId.equals(req.q("categoryId"))) continue;
            if (req.query.containsKey("retailerIds") && !retailerIds.contains(r.id)) continue;
            list.add(b);
        }
        list.sort(Comparator.comparingDouble((Data.Brochure b) -> c.retailerDistance(b.retailerId, lat, lng))
                .thenComparing(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed()));
        JsonArray a = new JsonArray();
        for (Data.Brochure b : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(b.id));
            o.addProperty("title", b.title);
            o.add("retailer", retailer(req, c.retailer(b.retailerId)));
            o.addProperty("validUntil", Data.isoDate(b.validUntilMillis()));
            o.addProperty("pageCount", b.pageCount);
            double d = c.retailerDistance(b.retailerId, lat, lng);
            if (d != Double.MAX_VALUE) o.addProperty("distanceKm", Data.round(d, 1));
            a.add(o);
        }
        return Resp.json(a);
    }

    /** The user's position: the locality nearest to lat/lng and the country it lies in when sent, else the country's base location. */
    /** The privacy (GDPR) information of the request's country: where its privacy policy page is. */
    static Resp gdpr(Req req) {
        JsonObject o = new JsonObject();
        o.addProperty("privacyUrl", req.base() + "/page/privacy");
        return Resp.json(o);
    }

    static Resp position(StubServer s, Req req) {
        Data.Country c = req.country;
        JsonObject o = new JsonObject();
        if (req.has("lat") && req.has("lng")) {
            Data.Locality best = c.localities.get(0);
            for (Data.Locality l : c.localities) {
                if (Data.distanceKm(req.lat(), req.lng(), l.lat, l.lng) < Data.distanceKm(req.lat(), req.lng(), best.lat, best.lng)) best = l;
            }
            o.addProperty("displayName", best.name);
            // The country of the nearest town of all countries: where the position is.
            Data.Country at = c;
            double nearest = Double.MAX_VALUE;
            for (Data.Country country : s.data.countries) {
                for (Data.Locality l : country.localities) {
                    double d = Data.distanceKm(req.lat(), req.lng(), l.lat, l.lng);
                    if (d < nearest) {
                        nearest = d;
                        at = country;
                    }
                }
            }
            o.addProperty("countryCode", at.code);
            o.addProperty("latitude", req.lat());
            o.addProperty("longitude", req.lng());
        } else {
            o.addProperty("displayName", c.baseLocation.locality);
            o.addProperty("zip", c.baseLocation.zip);
            o.addProperty("latitude", c.baseLocation.lat);
            o.addProperty("longitude", c.baseLocation.lng);
        }
        return Resp.json(o);
    }

    /** A device's preferred retailers ({retailerIds, push}): only ids of the country's retailers are kept. */
    static Resp preferredRetailers(StubServer s, Req req, String device) {
        JsonElement body = req.jsonBody();
        JsonArray kept = new JsonArray();
        if (body.isJsonObject() && body.getAsJsonObject().has("retailerIds")) {
            for (JsonElement id : body.getAsJsonObject().getAsJsonArray("retailerIds")) {
                if (req.country.retailer(id.getAsString()) != null) kept.add(id.getAsInt());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("device", device);
        data.addProperty("country", req.country.code);
        data.add("retailerIds", kept);
        data.addProperty("push", body.isJsonObject() && body.getAsJsonObject().has("push") && body.getAsJsonObject().get("push").getAsBoolean());
        s.state.sdkCall("jv.preferredRetailers", data);
        return Resp.json(data);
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

    /** An ad's impression (trackingUrlBase + tagData.impressionUrl): recorded per ad. */
    static Resp impression(StubServer s, String adId) {
        JsonObject data = new JsonObject();
        data.addProperty("ad", adId);
        s.state.sdkCall("impression", data);
        return Resp.noContent();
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
