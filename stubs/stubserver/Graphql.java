// Stand-in server for the app's servers: the GraphQL endpoint used through Apollo 2
// (es.galrobex.graphql.queries). Queries arrive as HTTP GET with query, operationName and variables
// (JSON) parameters, or as a POST JSON body; the operation is chosen by its name and answered from
// the seed data as {"data":{...}}, with __typename on every object and the field types Apollo reads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

/**
 * Answers each request by its operation name alone and never reads the query's selection set, so
 * every response carries the fixed field set built here, unlike a GraphQL server, which executes
 * the document and returns only the fields it selects.
 */
final class Graphql {

    private Graphql() {
    }

    private static final Pattern OPERATION = Pattern.compile("(?:query|mutation)\\s+(\\w+)");

    static void register(StubServer s) {
        s.route(null, "/graphql/?", (req, m) -> handle(s, req));
    }

    static Resp handle(StubServer s, Req req) {
        String query = req.q("query");
        String operation = req.q("operationName");
        // Variables that are not valid JSON, or not a JSON object, are read here as no variables
        // at all, where a GraphQL server would report a request error instead.
        JsonObject variables = parseObject(req.q("variables"));
        if ("POST".equals(req.method)) {
            JsonElement b = req.jsonBody();
            if (b.isJsonObject()) {
                JsonObject o = b.getAsJsonObject();
                if (o.has("query") && !o.get("query").isJsonNull()) query = o.get("query").getAsString();
                if (o.has("operationName") && !o.get("operationName").isJsonNull()) operation = o.get("operationName").getAsString();
                if (o.has("variables") && o.get("variables").isJsonObject()) variables = o.getAsJsonObject("variables");
            }
        }
        // Without an operationName, this takes the first named query or mutation in the text,
        // whereas GraphQL rejects such a request when the document holds more than one operation;
        // an anonymous operation written as a bare selection set matches nothing here and gets the
        // unknown-operation error, where GraphQL would run it.
        if ((operation == null || operation.isEmpty()) && query != null) {
            Matcher m = OPERATION.matcher(query);
            if (m.find()) operation = m.group(1);
        }
        JsonObject data = new JsonObject();
        V v = new V(variables);
        switch (operation == null ? "" : operation) {
            case "GetRecommendedBrochures":
                data.add("brochureRecommendationByRetailer", recommended(s, req, v));
                break;
            case "GetStores":
                data.add("stores", stores(req, v, query));
                break;
            case "GetTopRetailersQuery":
                data.add("topRetailers", topRetailers(req, v));
                break;
            case "GetExternalTrackFromBrochure":
                data.add("getExternalTrackFromBrochure", externalTrack(req, v));
                break;
            case "GetBrochuresQuery":
                data.add("feedBrochures", feedBrochures(req, v));
                break;
            default: {
                JsonObject err = new JsonObject();
                JsonArray errors = new JsonArray();
                JsonObject e = new JsonObject();
                e.addProperty("message", "Unknown operation: " + operation);
                errors.add(e);
                err.add("errors", errors);
                err.add("data", JsonNull.INSTANCE);
                return Resp.json(err);
            }
        }
        JsonObject root = new JsonObject();
        root.add("data", data);
        return Resp.json(root);
    }

    private static JsonObject parseObject(String json) {
        if (json == null || json.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** Variables of the operation, null-tolerant. */
    private static final class V {
        final JsonObject o;

        V(JsonObject o) {
            this.o = o;
        }

        boolean has(String k) {
            return o.has(k) && !o.get(k).isJsonNull();
        }

        double d(String k, double def) {
            return has(k) ? o.get(k).getAsDouble() : def;
        }

        int i(String k, int def) {
            return has(k) ? o.get(k).getAsInt() : def;
        }

        String s(String k) {
            return has(k) ? o.get(k).getAsString() : null;
        }

        boolean b(String k) {
            return has(k) && o.get(k).getAsBoolean();
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            if (!has(k)) return out;
            JsonElement e = o.get(k);
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
            } else {
                out.add(e.getAsString());
            }
            return out;
        }

        double[] point(String k) {
            if (!has(k) || !o.get(k).isJsonArray() || o.getAsJsonArray(k).size() < 2) return null;
            JsonArray a = o.getAsJsonArray(k);
            return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
        }
    }

    private static JsonObject typed(String typename) {
        JsonObject o = new JsonObject();
        o.addProperty("__typename", typename);
        return o;
    }

    // ------------------------------------------------------------------------------- brochures

    private static JsonObject images(Req req, Data.Brochure b, int page) {
        JsonObject o = typed("BrochureImages");
        String[][] fields = {{"ipad", "768", "1075"}, {"iphone", "640", "896"}, {"normal", "600", "840"},
                {"small", "100", "140"}, {"w375", "375", "525"}};
        for (String[] f : fields) {
            int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            o.addProperty(f[0], Data.pageImage(req.host, req.country, b, page, w, h));
            if (!f[0].equals("small")) o.addProperty(f[0] + "Size", Data.size(w, h));
        }
        return o;
    }

    private static JsonObject brochureAction(String action) {
        JsonObject o = typed("BrochureAction");
        o.addProperty("action", action);
        o.add("url", JsonNull.INSTANCE);
        return o;
    }

    /** A brochure with every field GetRecommendedBrochures selects. */
    private static JsonObject brochure(Req req, Data.Brochure b, double lat, double lng) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(b.retailerId);
        JsonObject o = typed("Brochure");
        o.addProperty("id", b.id);
        o.add("brochureAction", brochureAction("BROCHURE_VIEW"));
        o.addProperty("expiration", Data.isoDate(b.validUntilMillis()));
        o.addProperty("folderName", r.normalizedName + "/" + b.id);
        JsonArray highlights = new JsonArray();
        for (Data.Product p : b.products) {
            JsonObject h = typed("BrochureHighlight");
            h.addProperty("brochurePageNum", p.page);
            h.addProperty("description", p.description);
            h.addProperty("id", p.id);
            h.addProperty("name", p.name);
            h.addProperty("price", p.price);
            highlights.add(h);
        }
        o.add("highlights", highlights);
        o.add("images", images(req, b, 1));
        o.addProperty("name", b.title);
        if (!b.products.isEmpty()) {
            Data.Product first = b.products.get(0);
            JsonObject pp = typed("ParentProduct");
            pp.add("brochurePageImages", images(req, b, first.page));
            pp.addProperty("brochurePageNum", first.page);
            pp.addProperty("countBrochureProducts", b.products.size());
            pp.addProperty("id", first.id);
            o.add("parentProduct", pp);
        } else {
            o.add("parentProduct", JsonNull.INSTANCE);
        }
        o.addProperty("popularity", b.popularity);
        o.addProperty("publication", Data.isoDate(b.validFromMillis()));
        JsonObject ret = typed("Retailer");
        ret.addProperty("id", r.id);
        ret.addProperty("image", Data.image(req.host, "logo", c, r.id, 200, 200));
        ret.addProperty("name", r.name);
        ret.addProperty("normalizedName", r.normalizedName);
        o.add("retailer", ret);
        JsonObject sec = typed("Sector");
        Data.Sector s = c.sector(r.sectorId);
        sec.addProperty("id", r.sectorId);
        sec.addProperty("name", s == null ? "" : s.name);
        o.add("sector", sec);
        o.addProperty("validFrom", Data.isoDate(b.validFromMillis()));
        o.addProperty("validTo", Data.isoDate(b.validUntilMillis()));
        Data.Store st = c.nearestStore(r.id, lat, lng);
        JsonObject closest = typed("ClosestStore");
        closest.addProperty("distance", st == null ? null : String.valueOf(Data.round(Data.distanceKm(lat, lng, st.lat, st.lng), 3)));
        o.add("closestStore", closest);
        return o;
    }

    /**
     * Recommendations grouped by retailer: the user's followed retailers (alerts of that device
     * id) first, then by distance of the retailer's closest store.
     */
    static JsonObject recommended(StubServer s, Req req, V v) {
        Data.Country c = req.country;
        double lat = v.d("latitude", c.baseLocation.lat), lng = v.d("longitude", c.baseLocation.lng);
        String userId = v.s("userId");
        List<String> followed = new ArrayList<>();
        if (userId != null) {
            State.Device d = s.state.device(c.code, userId);
            synchronized (s.state) {
                for (State.Watcher w : d.watchers) if (!"0".equals(w.objectId)) followed.add(w.objectId);
            }
        }
        Map<String, List<Data.Brochure>> byRetailer = new LinkedHashMap<>();
        for (Data.Brochure b : c.activeBrochures()) byRetailer.computeIfAbsent(b.retailerId, k -> new ArrayList<>()).add(b);
        List<String> retailers = new ArrayList<>(byRetailer.keySet());
        retailers.sort(Comparator.<String, Boolean>comparing(id -> !followed.contains(id))
                .thenComparingDouble(id -> c.retailerDistance(id, lat, lng)));
        JsonArray result = new JsonArray();
        int total = 0;
        for (String id : retailers) {
            JsonObject group = typed("BrochureRecommendationByRetailer");
            JsonArray bs = new JsonArray();
            List<Data.Brochure> list = byRetailer.get(id);
            list.sort(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed());
            for (Data.Brochure b : list) bs.add(brochure(req, b, lat, lng));
            total += list.size();
            group.add("brochures", bs);
            result.add(group);
        }
        JsonObject o = typed("BrochureRecommendationResult");
        o.addProperty("took", 1);
        o.addProperty("total", total);
        o.add("result", result);
        return o;
    }

    /** feedBrochures: newest first, "limit" of them (default 20). */
    static JsonObject feedBrochures(Req req, V v) {
        Data.Country c = req.country;
        List<Data.Brochure> list = c.activeBrochures();
        list.sort(Comparator.comparingLong(Data.Brochure::validFromMillis).reversed());
        int limit = v.i("limit", 20);
        JsonArray result = new JsonArray();
        for (Data.Brochure b : list.subList(0, Math.min(list.size(), Math.max(0, limit)))) {
            JsonObject full = brochure(req, b, c.baseLocation.lat, c.baseLocation.lng);
            JsonObject o = typed("Brochure");
            for (String k : new String[]{"id", "name", "validFrom", "validTo", "closestStore", "retailer", "images", "brochureAction"}) {
                o.add(k, full.get(k));
            }
            result.add(o);
        }
        JsonObject o = typed("BrochureResult");
        o.add("result", result);
        return o;
    }

    /** External tracking URLs of the brochures (they point back at this server's track endpoint). */
    static JsonObject externalTrack(Req req, V v) {
        JsonArray result = new JsonArray();
        for (String id : v.list("brochureId")) {
            Data.Brochure b = req.country.brochure(id);
            if (b == null) continue;
            JsonObject o = typed("Brochure");
            JsonArray urls = new JsonArray();
            urls.add(req.base() + "/api/v1/track/external/" + b.id);
            o.add("externalTracking", urls);
            result.add(o);
        }
        JsonObject o = typed("BrochureResult");
        o.add("result", result);
        return o;
    }

    /** topRetailers: by popularity, at most 40, with id, image and name. */
    static JsonObject topRetailers(Req req, V v) {
        Data.Country c = req.country;
        List<Data.Retailer> list = new ArrayList<>(c.retailers);
        list.sort(Comparator.comparingInt((Data.Retailer r) -> r.popularity).reversed());
        JsonArray result = new JsonArray();
        for (Data.Retailer r : list.subList(0, Math.min(40, list.size()))) {
            JsonObject o = typed("Retailer");
            o.addProperty("id", r.id);
            o.addProperty("image", Data.image(req.host, "logo", c, r.id, 200, 200));
            o.addProperty("name", r.name);
            result.add(o);
        }
        JsonObject o = typed("RetailerResult");
        o.addProperty("took", 1);
        o.addProperty("total", result.size());
        o.add("result", result);
        return o;
    }

    // ---------------------------------------------------------------------------------- stores

    /**
     * stores: inside topLeft/bottomRight ([lat,lng] corners) when both are given, else within
     * maxDistance km of latitude/longitude; filtered by retailerId(s), sectorIds, normalizedName,
     * productIds, excludedStoreId and (hasOffers / hasOffersAndroid) valid brochures; nearest first,
     * "from" and "length" paging.
     */
    static JsonObject stores(Req req, V v, String query) {
        Data.Country c = req.country;
        double lat = v.d("latitude", c.baseLocation.lat), lng = v.d("longitude", c.baseLocation.lng);
        double maxDistance = v.d("maxDistance", Double.MAX_VALUE);
        double[] tl = v.point("topLeft"), br = v.point("bottomRight");
        List<String> retailerIds = v.list("retailerIds");
        if (v.has("retailerId")) retailerIds.add(v.s("retailerId"));
        List<String> sectorIds = v.list("sectorIds");
        List<String> productIds = v.list("productIds");
        String normalizedName = v.s("normalizedName");
        String excluded = v.s("excludedStoreId");
        // hasOffersAndroid counts only when it is written literally as true in the query text,
        // whereas a GraphQL server resolves it from the parsed argument, including when it comes
        // from a variable.
        boolean offersOnly = v.b("hasOffers") || (query != null && query.replace(" ", "").contains("hasOffersAndroid:true"));
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store s : c.stores) {
            Data.Retailer r = c.retailer(s.retailerId);
            if (tl != null && br != null) {
                double minLat = Math.min(tl[0], br[0]), maxLat = Math.max(tl[0], br[0]);
                double minLng = Math.min(tl[1], br[1]), maxLng = Math.max(tl[1], br[1]);
                if (s.lat < minLat || s.lat > maxLat || s.lng < minLng || s.lng > maxLng) continue;
            } else if (Data.distanceKm(lat, lng, s.lat, s.lng) > maxDistance) {
                continue;
            }
            if (!retailerIds.isEmpty() && !retailerIds.contains(r.id)) continue;
            if (!sectorIds.isEmpty() && !sectorIds.contains(r.sectorId)) continue;
            if (normalizedName != null && !normalizedName.isEmpty() && !Data.matches(r.normalizedName + " " + r.name, normalizedName.replace('-', ' '))) continue;
            if (s.id.equals(excluded)) continue;
            if (!productIds.isEmpty()) {
                boolean carries = false;
                for (String pid : productIds) {
                    Data.Brochure b = c.brochureOfProduct.get(pid);
                    if (b != null && b.isActive() && b.retailerId.equals(r.id)) carries = true;
                }
                if (!carries) continue;
            }
            if (offersOnly && c.activeBrochuresOf(r.id).isEmpty()) continue;
            list.add(s);
        }
        list.sort(Comparator.comparingDouble(s -> Data.distanceKm(lat, lng, s.lat, s.lng)));
        int from = Math.max(0, v.i("from", 0));
        int size = v.i("length", 10);
        JsonArray result = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) result.add(store(req, list.get(i), lat, lng));
        JsonObject o = typed("StoreResult");
        o.add("result", result);
        return o;
    }

    private static JsonObject store(Req req, Data.Store s, double lat, double lng) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(s.retailerId);
        JsonObject o = typed("Store");
        JsonObject address = typed("Address");
        address.addProperty("locality", s.city);
        address.addProperty("location", s.street);
        address.addProperty("postCode", s.zip);
        o.add("address", address);
        List<Data.Brochure> bs = c.activeBrochuresOf(r.id);
        if (bs.isEmpty()) {
            o.add("brochure", JsonNull.INSTANCE);
        } else {
            bs.sort(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed());
            JsonObject b = typed("Brochure");
            b.add("brochureAction", brochureAction("BROCHURE_VIEW"));
            b.addProperty("id", bs.get(0).id);
            b.addProperty("name", bs.get(0).title);
            o.add("brochure", b);
        }
        o.addProperty("distance", String.valueOf(Data.round(Data.distanceKm(lat, lng, s.lat, s.lng), 3)));
        o.addProperty("hasOpeningHours", String.valueOf(s.openingHours != null && !s.openingHours.isEmpty()));
        o.addProperty("id", s.id);
        JsonObject images = typed("StoreImages");
        images.addProperty("largeLogoUrl", Data.image(req.host, "logo", c, r.id, 200, 200));
        images.addProperty("markerHeight", 80);
        images.addProperty("markerHighResUrl", Data.image(req.host, "marker", c, r.id, 64, 80));
        images.addProperty("markerShadowHeight", 20);
        images.addProperty("markerShadowUrl", Data.image(req.host, "marker", c, r.id, 40, 20));
        images.addProperty("markerShadowWidth", 40);
        images.addProperty("markerUrl", Data.image(req.host, "marker", c, r.id, 32, 40));
        images.addProperty("markerWidth", 64);
        images.addProperty("mobileHighResLogoUrl", Data.image(req.host, "logo", c, r.id, 240, 240));
        images.addProperty("mobileLogoUrl", Data.image(req.host, "logo", c, r.id, 120, 120));
        images.addProperty("smallLogoUrl", Data.image(req.host, "logo", c, r.id, 60, 60));
        images.addProperty("xlargeLogoUrl", Data.image(req.host, "logo", c, r.id, 400, 400));
        o.add("images", images);
        o.addProperty("isOpen", true);
        o.addProperty("latitude", s.lat);
        o.addProperty("longitude", s.lng);
        Data.Locality loc = GalrobexJson.nearestLocality(c, s.lat, s.lng);
        JsonObject mun = typed("Municipality");
        mun.addProperty("id", c.code + "-" + Data.norm(loc.name).replace(' ', '-'));
        mun.addProperty("name", loc.name);
        mun.addProperty("normalizedName", Data.norm(loc.name).replace(' ', '-'));
        o.add("municipality", mun);
        o.addProperty("normalizedName", r.normalizedName);
        o.addProperty("phone", s.phone);
        JsonObject ret = typed("Retailer");
        ret.addProperty("active", !bs.isEmpty());
        ret.addProperty("folder", r.normalizedName);
        ret.addProperty("id", r.id);
        ret.addProperty("image", Data.image(req.host, "logo", c, r.id, 200, 200));
        ret.addProperty("isBrand", false);
        ret.addProperty("name", r.name);
        ret.addProperty("normalizedName", r.normalizedName);
        ret.addProperty("sectorId", r.sectorId);
        Data.Sector sec = c.sector(r.sectorId);
        ret.addProperty("sectorName", sec == null ? "" : sec.name);
        ret.addProperty("sectorNormalizedName", sec == null ? "" : sec.normalizedName);
        o.add("retailer", ret);
        return o;
    }
}
