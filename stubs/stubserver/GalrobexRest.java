// Stand-in server for the app's servers: the REST API behind the configuration URLs and the
// relative paths of the Retrofit ApiService (es.galrobex.android.data.api): brochure lists and
// details, pages, stores, malls, search and suggestions, alerts/favourites, inbox, polls, tracking.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class GalrobexRest {

    private GalrobexRest() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/v2/brochures/(new|near|popular)/?", (req, m) -> brochures(req, m.group(1)));
        s.route("GET", "/api/v1/brochure/lastPage/?", (req, m) -> lastPage(req));
        s.route("GET", "/api/v1/brochure/([^/]+)/page/([^/]+)/?", (req, m) -> page(req, seg(m, 1), seg(m, 2)));
        s.route("GET", "/api/v1/brochure/([^/]+)/?", (req, m) -> brochure(req, seg(m, 1)));
        s.route("GET", "/api/v2/stores/?", (req, m) -> stores(req));
        s.route("GET", "/api/v1/store/([^/]+)/?", (req, m) -> store(req, seg(m, 1)));
        s.route("GET", "/api/v1/malls/?", (req, m) -> malls(req));
        s.route("GET", "/api/v1/mall/([^/]+)/brochures/?", (req, m) -> mallBrochures(req, seg(m, 1)));
        s.route("GET", "/api/v1/mall/([^/]+)/stores/?", (req, m) -> mallStores(req, seg(m, 1)));
        s.route("GET", "/api/v1/suggest/retailers/?", (req, m) -> suggestRetailers(req));
        s.route("GET", "/api/v1/suggest/localities/?", (req, m) -> suggestLocalities(req));
        s.route("GET", "/api/v2/suggest/products/?", (req, m) -> suggestProductsV2(req));
        s.route("GET", "/api/v1/suggest/cards/?", (req, m) -> suggestCards(req));
        s.route("GET", "/api/v1/retailers/top/?", (req, m) -> topRetailers(req));
        s.route("GET", "/retailer-suggestions/?", (req, m) -> cardRetailers(req));
        s.route("GET", "/api/v1/geofences/store/list/([^/]+)/([^/]+)/([^/]+)/?", (req, m) -> geofences(req, seg(m, 1), seg(m, 2), seg(m, 3)));
        s.route("GET", "/api/v1/sectors/?", (req, m) -> sectors(req));
        s.route("GET", "/api/v[12]/product/search/?", (req, m) -> productSearch(req));
        s.route(null, "/api/v1/track/search/?", (req, m) -> trackSearch(s, req));
        s.route(null, "/api/v1/track/view/?", (req, m) -> trackView(s, req));
        s.route(null, "/api/v1/track/event/([^/]*)/([^/]*)/([^/]*)/([^/]*)/?", (req, m) -> trackEvent(s, req, m));
        s.route(null, "/api/v1/track/(installationCampaign|pushOpening|additional/[^/]+|external/[^/]+)/?", (req, m) -> trackOther(s, req, m.group(1)));
        s.route("GET", "/api/v1/polls/?", (req, m) -> polls(req));
        s.route(null, "/api/v1/poll/([^/]+)/view/([^/]*)/?", (req, m) -> pollView(s, req, seg(m, 1), seg(m, 2)));
        s.route(null, "/api/v1/poll/([^/]+)/answer/([^/]*)/([^/]*)/([^/]*)/?", (req, m) -> pollAnswer(s, req, m));
        s.route("GET", "/poll/([^/]+)/?", (req, m) -> brochurePoll(req, seg(m, 1)));
        s.route(null, "/poll/([^/]+)/answer/([^/]+)/?", (req, m) -> brochurePollAnswer(s, req, seg(m, 1), seg(m, 2)));
        s.route("GET", "/api/v1/alert/([^/]+)/init/([^/]*)/?", (req, m) -> alertInit(s, req, seg(m, 1), seg(m, 2)));
        s.route("GET", "/api/v1/alert/([^/]+)/register/([^/]+)/([^/]*)/([^/]*)/([^/]*)/?", (req, m) -> alertRegister(s, req, m));
        s.route(null, "/api/v1/alert/([^/]+)/unregister/([^/]+)/?", (req, m) -> alertUnregister(s, req, seg(m, 1), seg(m, 2)));
        s.route("GET", "/api/v1/alert/([^/]+)/readAll/([^/]+)/?", (req, m) -> alertReadAll(s, req, seg(m, 1), seg(m, 2)));
        s.route("GET", "/api/v1/alert/([^/]+)/results/([^/]+)/?", (req, m) -> alertResults(s, req, seg(m, 1), seg(m, 2)));
        s.route(null, "/api/v1/alert/([^/]+)/viewStat/([^/]+)/([^/]*)/?", (req, m) -> alertViewStat(s, req, m));
        s.route("GET", "/api/v1/inbox/([^/]+)/?", (req, m) -> inbox(s, req, seg(m, 1)));
        s.route(null, "/api/v1/inbox/([^/]+)/read/([^/]+)/?", (req, m) -> inboxRead(s, req, seg(m, 1), seg(m, 2)));
        s.route(null, "/api/v1/inbox/([^/]+)/delete/([^/]+)/?", (req, m) -> inboxDelete(s, req, seg(m, 1), seg(m, 2)));
        s.route("PUT", "/api/v1/user/([^/]+)/?", (req, m) -> userUpdate(s, req, seg(m, 1)));
        s.route("GET", "/page/([a-z]+)/?", (req, m) -> page(req, m.group(1)));
        s.route("GET", "/shop/(product|retailer)/([^/]+)/?", (req, m) -> shop(req, m.group(1), seg(m, 2)));
        // In this stub every video path gets an empty body with the video/mp4 type, whatever the
        // id or name in the path, where a real media server would send the video file's bytes.
        s.route("GET", "/media/video/([^/]+)/([a-z]+)\\.mp4", (req, m) -> Resp.bytes("video/mp4", new byte[0]));
    }

    static String seg(Matcher m, int g) {
        return Req.decode(m.group(g));
    }

    // --------------------------------------------------------------------------------- brochures

    /**
     * new: latest start first; near: closest store first; popular: most viewed first. Each keeps to
     * the retailers with a store within the request's maxDistance (near: 25 km when not given).
     */
    static Resp brochures(Req req, String kind) {
        Data.Country c = req.country;
        double lat = req.lat(), lng = req.lng();
        double maxDistance = req.qd("maxDistance", 25.0);
        List<String> sectors = req.list("sectorFilter");
        List<String> onlyRetailers = req.list("retailerFilter");
        List<String> promoted = req.list("promotionedRetailers");
        List<Data.Brochure> list = new ArrayList<>();
        for (Data.Brochure b : c.activeBrochures()) {
            Data.Retailer r = c.retailer(b.retailerId);
            if (!sectors.isEmpty() && !sectors.contains(r.sectorId)) continue;
            if (!onlyRetailers.isEmpty() && !onlyRetailers.contains(r.id)) continue;
            if ((kind.equals("near") || req.has("maxDistance")) && c.retailerDistance(r.id, lat, lng) > maxDistance) continue;
            list.add(b);
        }
        Comparator<Data.Brochure> order;
        switch (kind) {
            case "new":
                order = Comparator.comparingLong(Data.Brochure::validFromMillis).reversed()
                        .thenComparing(b -> b.id, Comparator.reverseOrder());
                break;
            case "near":
                order = Comparator.<Data.Brochure>comparingDouble(b -> c.retailerDistance(b.retailerId, lat, lng))
                        .thenComparing(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed());
                break;
            default:
                order = Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed();
        }
        if (!promoted.isEmpty()) {
            order = Comparator.<Data.Brochure, Boolean>comparing(b -> !promoted.contains(b.retailerId)).thenComparing(order);
        }
        list.sort(order);
        JsonArray arr = new JsonArray();
        for (Data.Brochure b : page(list, req)) arr.add(GalrobexJson.brochure(req, b, lat, lng));
        JsonObject o = new JsonObject();
        o.add("brochures", arr);
        o.addProperty("total", list.size());
        return Resp.json(o);
    }

    static <T> List<T> page(List<T> all, Req req) {
        int offset = Math.max(0, req.qi("offset", 0));
        int limit = req.qi("limit", 20);
        if (limit <= 0) limit = 20;
        if (offset >= all.size()) return new ArrayList<>();
        return all.subList(offset, Math.min(all.size(), offset + limit));
    }

    static Resp brochure(Req req, String id) {
        Data.Brochure b = req.country.brochure(id);
        if (b == null) return Resp.notFound("brochure " + id);
        return Resp.json(GalrobexJson.brochure(req, b, req.lat(), req.lng()));
    }

    static Resp page(Req req, String id, String pageText) {
        Data.Brochure b = req.country.brochure(id);
        int page;
        try {
            page = Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (b == null || page < 1 || page > b.pageCount) return Resp.notFound("page " + id + "/" + pageText);
        return Resp.json(GalrobexJson.pageDetails(req, b, page));
    }

    /** Last page: the retailer's other brochures and, nearest first, the same sector's brochures. */
    static Resp lastPage(Req req) {
        Data.Country c = req.country;
        Data.Brochure b = c.brochure(req.q("brochureId", ""));
        if (b == null) return Resp.notFound("brochure " + req.q("brochureId"));
        double lat = req.lat(), lng = req.lng();
        Data.Retailer r = c.retailer(b.retailerId);
        JsonArray same = new JsonArray();
        List<Data.Brochure> sector = new ArrayList<>();
        for (Data.Brochure o : c.activeBrochures()) {
            if (o.id.equals(b.id)) continue;
            if (o.retailerId.equals(r.id)) same.add(GalrobexJson.brochure(req, o, lat, lng));
            else if (c.retailer(o.retailerId).sectorId.equals(r.sectorId)) sector.add(o);
        }
        sector.sort(Comparator.comparingDouble(o -> c.retailerDistance(o.retailerId, lat, lng)));
        JsonArray sec = new JsonArray();
        for (Data.Brochure o : sector) sec.add(GalrobexJson.brochure(req, o, lat, lng));
        JsonObject o = new JsonObject();
        o.add("retailerBrochures", same);
        o.add("sectorBrochures", sec);
        return Resp.json(o);
    }

    // ------------------------------------------------------------------------------------ stores

    /**
     * Stores nearest first. Filters: minLat/maxLat/minLng/maxLng (visible region; replaces the
     * distance limit), else maxDistance around lat/lng; retailerFilter, brochureFilter (stores of
     * that brochure's retailer), sectorFilter, hasOffer=1 (retailers with valid brochures).
     */
    static Resp stores(Req req) {
        Data.Country c = req.country;
        double lat = req.lat(), lng = req.lng();
        List<Data.Store> list = filterStores(req, c.stores, lat, lng);
        list.sort(Comparator.comparingDouble(s -> Data.distanceKm(lat, lng, s.lat, s.lng)));
        JsonArray arr = new JsonArray();
        for (Data.Store s : page(list, req)) arr.add(GalrobexJson.store(req, s, lat, lng, true));
        JsonObject o = new JsonObject();
        o.add("stores", arr);
        o.addProperty("total", list.size());
        return Resp.json(o);
    }

    static List<Data.Store> filterStores(Req req, List<Data.Store> from, double lat, double lng) {
        Data.Country c = req.country;
        boolean bbox = req.has("minLat") && req.has("maxLat") && req.has("minLng") && req.has("maxLng");
        double maxDistance = req.qd("maxDistance", Double.MAX_VALUE);
        List<String> retailers = req.list("retailerFilter");
        List<String> sectors = req.list("sectorFilter");
        String brochureFilter = req.q("brochureFilter");
        boolean hasOffer = "1".equals(req.q("hasOffer")) || "true".equals(req.q("hasOffer"));
        List<Data.Store> out = new ArrayList<>();
        for (Data.Store s : from) {
            Data.Retailer r = c.retailer(s.retailerId);
            if (bbox) {
                if (s.lat < req.qd("minLat", -90) || s.lat > req.qd("maxLat", 90)
                        || s.lng < req.qd("minLng", -180) || s.lng > req.qd("maxLng", 180)) continue;
            } else if (Data.distanceKm(lat, lng, s.lat, s.lng) > maxDistance) {
                continue;
            }
            if (!retailers.isEmpty() && !retailers.contains(r.id)) continue;
            if (!sectors.isEmpty() && !sectors.contains(r.sectorId)) continue;
            if (brochureFilter != null && !brochureFilter.isEmpty()) {
                Data.Brochure b = c.brochure(brochureFilter);
                if (b == null || !b.retailerId.equals(r.id)) continue;
            }
            if (hasOffer && c.activeBrochuresOf(r.id).isEmpty()) continue;
            out.add(s);
        }
        return out;
    }

    static Resp store(Req req, String id) {
        Data.Store s = req.country.store(id);
        if (s == null) return Resp.notFound("store " + id);
        return Resp.json(GalrobexJson.store(req, s, req.lat(), req.lng(), true));
    }

    // ------------------------------------------------------------------------------------- malls

    static Resp malls(Req req) {
        Data.Country c = req.country;
        double lat = req.lat(), lng = req.lng();
        double maxDistance = req.qd("maxDistance", Double.MAX_VALUE);
        List<Data.Mall> list = new ArrayList<>();
        for (Data.Mall m : c.malls) if (Data.distanceKm(lat, lng, m.lat, m.lng) <= maxDistance) list.add(m);
        list.sort(Comparator.comparingDouble(m -> Data.distanceKm(lat, lng, m.lat, m.lng)));
        JsonArray arr = new JsonArray();
        for (Data.Mall m : page(list, req)) arr.add(GalrobexJson.mall(req, m, lat, lng));
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("total", list.size());
        return Resp.json(o);
    }

    static List<Data.Store> mallStoreList(Data.Country c, String mallId) {
        List<Data.Store> out = new ArrayList<>();
        for (Data.Store s : c.stores) if (mallId.equals(s.mallId)) out.add(s);
        return out;
    }

    static Resp mallBrochures(Req req, String mallId) {
        Data.Country c = req.country;
        if (c.mall(mallId) == null) return Resp.notFound("mall " + mallId);
        Map<String, Data.Brochure> bs = new LinkedHashMap<>();
        for (Data.Store s : mallStoreList(c, mallId)) for (Data.Brochure b : c.activeBrochuresOf(s.retailerId)) bs.put(b.id, b);
        List<Data.Brochure> list = new ArrayList<>(bs.values());
        list.sort(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed());
        Data.Mall m = c.mall(mallId);
        JsonArray arr = new JsonArray();
        for (Data.Brochure b : page(list, req)) arr.add(GalrobexJson.brochure(req, b, m.lat, m.lng));
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("total", list.size());
        return Resp.json(o);
    }

    static Resp mallStores(Req req, String mallId) {
        Data.Country c = req.country;
        if (c.mall(mallId) == null) return Resp.notFound("mall " + mallId);
        double lat = req.lat(), lng = req.lng();
        List<Data.Store> list = mallStoreList(c, mallId);
        list.sort(Comparator.comparing(s -> s.title));
        JsonArray arr = new JsonArray();
        for (Data.Store s : page(list, req)) arr.add(GalrobexJson.store(req, s, lat, lng, true));
        JsonObject o = new JsonObject();
        o.add("list", arr);
        o.addProperty("total", list.size());
        return Resp.json(o);
    }

    // ------------------------------------------------------------------- search and suggestions

    /** Retailers whose name matches the query, nearest store first: {"retailers":[{id,name}]}. */
    static Resp suggestRetailers(Req req) {
        Data.Country c = req.country;
        String q = req.q("query", "");
        double lat = req.lat(), lng = req.lng();
        List<Data.Retailer> list = new ArrayList<>();
        for (Data.Retailer r : c.retailers) if (Data.matches(r.name, q)) list.add(r);
        list.sort(Comparator.comparingDouble(r -> c.retailerDistance(r.id, lat, lng)));
        JsonArray arr = new JsonArray();
        for (Data.Retailer r : list) arr.add(retailerRef(req, r));
        JsonObject o = new JsonObject();
        o.add("retailers", arr);
        return Resp.json(o);
    }

    static JsonObject retailerRef(Req req, Data.Retailer r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("normalizedName", r.normalizedName);
        o.addProperty("sectorId", r.sectorId);
        o.addProperty("image", Data.image(req.host, "logo", req.country, r.id, 200, 200));
        return o;
    }

    /** Localities whose name matches the query: {"localities":[{representation,lat,lng}]}. */
    static Resp suggestLocalities(Req req) {
        Data.Country c = req.country;
        String q = req.q("query", "");
        JsonArray arr = new JsonArray();
        List<Data.Locality> list = new ArrayList<>();
        for (Data.Locality l : c.localities) if (Data.matches(l.name, q)) list.add(l);
        for (Data.Locality l : page(list, req)) {
            JsonObject o = new JsonObject();
            o.addProperty("representation", l.name + ", " + c.name);
            o.addProperty("name", l.name);
            o.addProperty("lat", String.valueOf(l.lat));
            o.addProperty("lng", String.valueOf(l.lng));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("localities", arr);
        return Resp.json(o);
    }

    /** Product and retailer names matching the query, as the V2 suggest gives them: [[name, type, id]]. */
    static Resp suggestProductsV2(Req req) {
        JsonArray arr = new JsonArray();
        for (Object[] s : suggestions(req)) {
            JsonArray e = new JsonArray();
            e.add((String) s[0]);
            e.add((String) s[1]);
            e.add(Long.parseLong((String) s[2]));
            arr.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("products", arr);
        return Resp.json(o);
    }

    /** Suggestions {name, "retailer"|"product", id}: retailers first, then distinct product names, at most 10. */
    static List<Object[]> suggestions(Req req) {
        Data.Country c = req.country;
        String q = req.q("query", "");
        Map<String, Object[]> out = new LinkedHashMap<>();
        for (Data.Retailer r : c.retailers) if (Data.matches(r.name, q)) out.putIfAbsent(Data.norm(r.name), new Object[]{r.name, "retailer", r.id});
        for (Data.Brochure b : c.activeBrochures()) {
            for (Data.Product p : b.products) {
                if (Data.matches(p.name, q)) out.putIfAbsent(Data.norm(p.name), new Object[]{p.name, "product", p.id});
            }
        }
        List<Object[]> list = new ArrayList<>(out.values());
        return list.size() > 10 ? list.subList(0, 10) : list;
    }

    /** Loyalty-card retailer suggestions (SuggestResponse): retailers whose name starts with the prefix. */
    static Resp suggestCards(Req req) {
        Data.Country c = req.country;
        String prefix = Data.norm(req.q("prefix", ""));
        int size = req.qi("suggestSize", 10);
        JsonArray arr = new JsonArray();
        for (Data.Retailer r : c.retailers) {
            if (arr.size() >= size) break;
            String n = Data.norm(r.name);
            if (!prefix.isEmpty() && !n.startsWith(prefix) && !n.contains(" " + prefix)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(r.id));
            o.addProperty("name", r.name);
            o.addProperty("normalizedName", r.normalizedName);
            o.addProperty("imageUrl", Data.image(req.host, "logo", c, r.id, 200, 200));
            o.addProperty("type", req.q("type", "retailer"));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("result", arr);
        o.addProperty("took", 1);
        o.addProperty("total", arr.size());
        return Resp.json(o);
    }

    /** ApiService.getCardSuggestions: [{id,name,imageUrl}] for "term", at most "limit". */
    static Resp cardRetailers(Req req) {
        Data.Country c = req.country;
        String term = req.q("term", "");
        int limit = req.qi("limit", 10);
        JsonArray arr = new JsonArray();
        for (Data.Retailer r : c.retailers) {
            if (arr.size() >= limit) break;
            if (!term.isEmpty() && !Data.matches(r.name, term)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("name", r.name);
            o.addProperty("imageUrl", Data.image(req.host, "logo", c, r.id, 200, 200));
            arr.add(o);
        }
        return Resp.json(arr);
    }

    /** Retailers by popularity (welcome favourites): [{id,name,image,imageUrl,profileImage}], "limit" (default 40). */
    static Resp topRetailers(Req req) {
        Data.Country c = req.country;
        List<Data.Retailer> list = new ArrayList<>(c.retailers);
        list.sort(Comparator.comparingInt((Data.Retailer r) -> r.popularity).reversed());
        JsonArray arr = new JsonArray();
        int limit = req.qi("limit", 40);
        for (Data.Retailer r : list) {
            if (arr.size() >= limit) break;
            JsonObject o = retailerRef(req, r);
            o.addProperty("imageUrl", Data.image(req.host, "logo", c, r.id, 200, 200));
            o.addProperty("profileImage", Data.image(req.host, "logo", c, r.id, 200, 200));
            arr.add(o);
        }
        return Resp.json(arr);
    }

    /** Geofences of the stores nearest to the device (SpotsGeofence list), at most 20 within 25 km. */
    static Resp geofences(Req req, String udid, String latText, String lngText) {
        Data.Country c = req.country;
        double lat, lng;
        try {
            lat = Double.parseDouble(latText);
            lng = Double.parseDouble(lngText);
        } catch (NumberFormatException e) {
            lat = c.baseLocation.lat;
            lng = c.baseLocation.lng;
        }
        final double la = lat, ln = lng;
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store s : c.stores) if (Data.distanceKm(la, ln, s.lat, s.lng) <= 25) list.add(s);
        list.sort(Comparator.comparingDouble(s -> Data.distanceKm(la, ln, s.lat, s.lng)));
        JsonArray arr = new JsonArray();
        for (Data.Store s : list.subList(0, Math.min(20, list.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.title);
            o.addProperty("lat", s.lat);
            o.addProperty("lng", s.lng);
            o.addProperty("distance", Data.round(Data.distanceKm(la, ln, s.lat, s.lng), 3));
            o.addProperty("triggerTimeout", 300000);
            o.addProperty("storeRadious", s.mallId != null ? 150 : 100);
            arr.add(o);
        }
        return Resp.json(arr);
    }

    static Resp sectors(Req req) {
        Data.Country c = req.country;
        JsonArray arr = new JsonArray();
        for (Data.Sector s : c.sectors) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("name", s.name);
            o.addProperty("normalizedName", s.normalizedName);
            o.addProperty("iconUrl", Data.image(req.host, "sector", c, s.id, 64, 64));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("sectorList", arr);
        return Resp.json(o);
    }

    /**
     * Product search (productSearchList[V2], ApiService api/v2/product/search). A query that names a
     * retailer gives searchTerm.type "retailer" and its brochures; otherwise type "product" and every
     * brochure page with a matching product, nearest store first.
     */
    static Resp productSearch(Req req) {
        Data.Country c = req.country;
        String q = req.q("query", "");
        double lat = req.lat(), lng = req.lng();
        int limit = req.qi("limit", 30);
        Data.Retailer named = null;
        for (Data.Retailer r : c.retailers) {
            if (!q.isEmpty() && (Data.norm(r.name).equals(Data.norm(q)) || Data.norm(r.normalizedName).equals(Data.norm(q)))) named = r;
        }
        if (named == null) {
            for (Data.Retailer r : c.retailers) if (Data.matches(r.name, q)) { named = r; break; }
        }
        List<JsonObject> results = new ArrayList<>();
        String sectorId = "";
        if (named != null) {
            sectorId = named.sectorId;
            for (Data.Brochure b : c.activeBrochuresOf(named.id)) results.add(result(req, b, 1, named.name, lat, lng));
        } else if (!q.isEmpty()) {
            List<Object[]> hits = new ArrayList<>();
            for (Data.Brochure b : c.activeBrochures()) {
                for (Data.Product p : b.products) {
                    if (Data.matches(p.name + " " + p.description, q)) hits.add(new Object[]{b, p});
                }
            }
            hits.sort(Comparator.comparingDouble(h -> c.retailerDistance(((Data.Brochure) h[0]).retailerId, lat, lng)));
            for (Object[] h : hits) {
                Data.Brochure b = (Data.Brochure) h[0];
                Data.Product p = (Data.Product) h[1];
                if (sectorId.isEmpty()) sectorId = c.retailer(b.retailerId).sectorId;
                results.add(result(req, b, p.page, p.name, lat, lng));
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject r : results.subList(0, Math.min(results.size(), Math.max(0, limit)))) arr.add(r);
        JsonObject term = new JsonObject();
        term.addProperty("query", q);
        term.addProperty("type", named != null ? "retailer" : "product");
        term.addProperty("retailerSectorId", sectorId);
        if (named != null) term.addProperty("retailerId", named.id);
        JsonObject o = new JsonObject();
        o.add("searchTerm", term);
        o.add("resultBrochures", arr);
        o.addProperty("total", results.size());
        return Resp.json(o);
    }

    private static JsonObject result(Req req, Data.Brochure b, int page, String highlighting, double lat, double lng) {
        JsonObject br = GalrobexJson.brochure(req, b, lat, lng);
        br.addProperty("page", page);
        // A hit shows its own page: its images stand as the preview, without the other pages.
        br.add("previewUrls", GalrobexJson.imageSet(req, b, page));
        br.remove("pages");
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("closestStoreDistance", Data.round(req.country.retailerDistance(b.retailerId, lat, lng), 3));
        o.addProperty("highlighting", highlighting);
        o.add("brochure", br);
        return o;
    }

    // ---------------------------------------------------------------------------------- tracking

    static Resp trackSearch(StubServer s, Req req) {
        s.state.track("search", req.country.code, req.queryJson());
        return Resp.json(StubServer.ok());
    }

    /** Brochure view: records it and hands out the brochureClickId the later view events carry. */
    static Resp trackView(StubServer s, Req req) {
        String clickId = s.state.newId("bc");
        JsonObject data = req.queryJson();
        data.addProperty("brochureClickId", clickId);
        s.state.track("view", req.country.code, data);
        String udid = req.q("userIdent");
        if (udid != null) {
            State.Device d = s.state.device(req.country.code, udid);
            synchronized (s.state) {
                d.brochureViews.add(data);
            }
        }
        JsonObject o = StubServer.ok();
        o.addProperty("brochureClickId", clickId);
        o.addProperty("additionalTrackingUrl", req.base() + "/api/v1/track/additional/" + clickId);
        return Resp.json(o);
    }

    static Resp trackEvent(StubServer s, Req req, Matcher m) {
        JsonObject data = req.queryJson();
        data.addProperty("brochureClickId", seg(m, 1));
        data.addProperty("action", seg(m, 2));
        data.addProperty("value", seg(m, 3));
        data.addProperty("time", seg(m, 4));
        s.state.track("event", req.country.code, data);
        return Resp.json(StubServer.ok());
    }

    static Resp trackOther(StubServer s, Req req, String what) {
        JsonObject data = req.queryJson();
        String type = what;
        int i = what.indexOf('/');
        if (i > 0) {
            type = what.substring(0, i);
            data.addProperty("id", Req.decode(what.substring(i + 1)));
        }
        if (!req.body.isEmpty()) data.add("body", req.jsonBody());
        s.state.track(type, req.country.code, data);
        return Resp.json(StubServer.ok());
    }

    // ------------------------------------------------------------------------------------- polls

    static Resp polls(Req req) {
        JsonObject p = req.country.poll;
        JsonObject poll = new JsonObject();
        poll.add("id", p.get("id"));
        poll.add("name", p.get("name"));
        poll.add("openOnClose", p.get("openOnClose"));
        poll.add("openAfterPages", p.get("openAfterPages"));
        JsonObject filters = new JsonObject();
        filters.add("minimumBVs", p.get("minimumBVs"));
        JsonArray brochures = new JsonArray();
        JsonArray retailers = new JsonArray();
        for (Data.Brochure b : req.country.activeBrochures()) brochures.add(b.id);
        for (Data.Retailer r : req.country.retailers) retailers.add(r.id);
        filters.add("brochures", brochures);
        filters.add("retailers", retailers);
        poll.add("filters", filters);
        poll.add("questions", p.get("questions"));
        JsonArray arr = new JsonArray();
        arr.add(poll);
        return Resp.json(arr);
    }

    static Resp pollView(StubServer s, Req req, String pollId, String udid) {
        JsonObject o = new JsonObject();
        o.addProperty("event", "view");
        o.addProperty("pollId", pollId);
        State.Device d = s.state.device(req.country.code, udid);
        synchronized (s.state) {
            d.polls.add(o);
        }
        return Resp.json(StubServer.ok());
    }

    static Resp pollAnswer(StubServer s, Req req, Matcher m) {
        String pollId = seg(m, 1);
        JsonObject o = new JsonObject();
        o.addProperty("event", "answer");
        o.addProperty("pollId", pollId);
        o.addProperty("questionNumber", seg(m, 3));
        o.addProperty("responseNumber", seg(m, 4));
        if (!pollId.equals(req.country.poll.get("id").getAsString())) return Resp.notFound("poll " + pollId);
        State.Device d = s.state.device(req.country.code, seg(m, 2));
        synchronized (s.state) {
            d.polls.add(o);
        }
        return Resp.json(StubServer.ok());
    }

    /** A brochure's web poll (its pollUrl): the question, and each response as a link that answers it. */
    static Resp brochurePoll(Req req, String brochureId) {
        Data.Brochure b = req.country.brochure(brochureId);
        if (b == null || b.poll == null) return Resp.notFound("poll of brochure " + brochureId);
        StringBuilder sb = new StringBuilder("<ul>");
        for (int i = 0; i < b.poll.responses.size(); i++) {
            sb.append("<li><a href=\"").append(req.base()).append("/poll/").append(b.id).append("/answer/").append(i + 1)
                    .append("\">").append(Resp.esc(b.poll.responses.get(i))).append("</a></li>");
        }
        return Resp.html(b.poll.question, sb.append("</ul>").toString());
    }

    /** An answer to a brochure's web poll (response number 1..n), recorded as "brochurePollAnswer". */
    static Resp brochurePollAnswer(StubServer s, Req req, String brochureId, String response) {
        Data.Brochure b = req.country.brochure(brochureId);
        if (b == null || b.poll == null) return Resp.notFound("poll of brochure " + brochureId);
        int n = (int) parse(response, 0);
        if (n < 1 || n > b.poll.responses.size()) return Resp.notFound("response " + response);
        JsonObject data = new JsonObject();
        data.addProperty("brochureId", b.id);
        data.addProperty("question", b.poll.question);
        data.addProperty("responseNumber", n);
        data.addProperty("response", b.poll.responses.get(n - 1));
        s.state.track("brochurePollAnswer", req.country.code, data);
        return Resp.html(b.poll.question, "<p>" + Resp.esc(b.poll.responses.get(n - 1)) + "</p>");
    }

    // ------------------------------------------------------------------------ alerts / favourites

    static Resp alertInit(StubServer s, Req req, String udid, String deviceToken) {
        State.Device d = s.state.device(req.country.code, udid);
        JsonObject init = req.queryJson();
        init.addProperty("deviceToken", deviceToken);
        init.addProperty("time", System.currentTimeMillis());
        JsonObject o = new JsonObject();
        JsonArray ws = new JsonArray();
        synchronized (s.state) {
            d.init = init;
            for (State.Watcher w : d.watchers) ws.add(GalrobexJson.watcher(req, d, w));
        }
        o.addProperty("success", true);
        o.add("watchers", ws);
        return Resp.json(o);
    }

    /**
     * Registers an alert: type SEARCH with the search text as value, or RETAILER with a retailer id
     * (also ApiService.registerFavourite). Registering the same subject again returns the existing one.
     */
    static Resp alertRegister(StubServer s, Req req, Matcher m) {
        Data.Country c = req.country;
        String udid = seg(m, 1);
        String type = seg(m, 2).toUpperCase();
        String value = seg(m, 3).trim();
        double lat = parse(seg(m, 4), req.lat());
        double lng = parse(seg(m, 5), req.lng());
        String subject = value;
        String objectId = "0";
        if (type.equals("RETAILER")) {
            Data.Retailer r = c.retailer(value);
            if (r == null) return Resp.notFound("retailer " + value);
            subject = r.name;
            objectId = r.id;
        } else {
            type = "SEARCH";
            Data.Retailer r = GalrobexJson.retailerNamed(c, value);
            if (r != null) objectId = r.id;
        }
        if (subject.isEmpty()) return Resp.json(new JsonObject()).status(400);
        State.Device d = s.state.device(c.code, udid);
        synchronized (s.state) {
            State.Watcher w = null;
            for (State.Watcher x : d.watchers) if (Data.norm(x.subject).equals(Data.norm(subject))) w = x;
            if (w == null) {
                w = new State.Watcher();
                w.id = s.state.newId("");
                w.type = type;
                w.value = value;
                w.subject = subject;
                w.objectId = objectId;
                w.lat = lat;
                w.lng = lng;
                w.createdAt = System.currentTimeMillis();
                d.watchers.add(w);
            }
            JsonObject o = GalrobexJson.watcher(req, d, w);
            JsonObject src = req.queryJson();
            if (src.size() > 0) s.state.track("alertRegister", c.code, src);
            return Resp.json(o);
        }
    }

    static double parse(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Resp alertUnregister(StubServer s, Req req, String udid, String watcherId) {
        State.Device d = s.state.device(req.country.code, udid);
        synchronized (s.state) {
            State.Watcher w = d.watcher(watcherId);
            if (w == null) return Resp.notFound("alert " + watcherId);
            d.watchers.remove(w);
            JsonObject o = StubServer.ok();
            o.addProperty("id", w.id);
            o.addProperty("subject", w.subject);
            return Resp.json(o);
        }
    }

    static Resp alertReadAll(StubServer s, Req req, String udid, String watcherId) {
        State.Device d = s.state.device(req.country.code, udid);
        synchronized (s.state) {
            State.Watcher w = d.watcher(watcherId);
            if (w == null) return Resp.notFound("alert " + watcherId);
            for (GalrobexJson.AlertHit h : GalrobexJson.alertHits(req.country, w)) w.read.add(h.key());
            return Resp.json(GalrobexJson.watcher(req, d, w));
        }
    }

    /** The pages an alert found, with brochure and nearest store: {"alertResults":[{page,brochure,store}]}. */
    static Resp alertResults(StubServer s, Req req, String udid, String watcherId) {
        State.Device d = s.state.device(req.country.code, udid);
        List<GalrobexJson.AlertHit> hits;
        State.Watcher w;
        synchronized (s.state) {
            w = d.watcher(watcherId);
            if (w == null) return Resp.notFound("alert " + watcherId);
            hits = GalrobexJson.alertHits(req.country, w);
        }
        double lat = req.qd("lat", w.lat), lng = req.qd("lng", w.lng);
        JsonArray arr = new JsonArray();
        for (GalrobexJson.AlertHit h : hits) {
            JsonObject o = new JsonObject();
            o.addProperty("page", h.page);
            o.addProperty("highlighting", h.highlighting);
            synchronized (s.state) {
                o.addProperty("status", w.read.contains(h.key()) ? "READ" : "UNREAD");
            }
            o.add("brochure", GalrobexJson.alertBrochure(req, h.brochure, h.page));
            o.add("store", GalrobexJson.alertStore(req, h.brochure, lat, lng));
            arr.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("alertResults", arr);
        return Resp.json(o);
    }

    /** A brochure seen from an alert (viewTypeId EXPLICIT/IMPLICIT): its results become read. */
    static Resp alertViewStat(StubServer s, Req req, Matcher m) {
        String udid = seg(m, 1), brochureId = seg(m, 2), viewType = seg(m, 3);
        State.Device d = s.state.device(req.country.code, udid);
        int marked = 0;
        synchronized (s.state) {
            for (State.Watcher w : d.watchers) {
                for (GalrobexJson.AlertHit h : GalrobexJson.alertHits(req.country, w)) {
                    if (h.brochure.id.equals(brochureId) && w.read.add(h.key())) marked++;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("udid", udid);
        data.addProperty("brochureId", brochureId);
        data.addProperty("viewType", viewType);
        s.state.track("alertViewStat", req.country.code, data);
        JsonObject o = StubServer.ok();
        o.addProperty("marked", marked);
        return Resp.json(o);
    }

    // ------------------------------------------------------------------------------------- inbox

    /** Inbox of a device: the country's messages minus the deleted ones, newest first, paged. */
    static Resp inbox(StubServer s, Req req, String udid) {
        Data.Country c = req.country;
        State.Device d = s.state.device(c.code, udid);
        List<JsonObject> all = new ArrayList<>();
        int unread = 0;
        synchronized (s.state) {
            List<Data.InboxMessage> msgs = new ArrayList<>(c.inbox);
            msgs.sort(Comparator.comparingInt(x -> x.hoursAgo));
            for (Data.InboxMessage msg : msgs) {
                if (d.inboxDeleted.contains(msg.id)) continue;
                boolean read = d.inboxRead.contains(msg.id);
                if (!read) unread++;
                all.add(inboxEntry(req, d, msg, read));
            }
        }
        JsonArray arr = new JsonArray();
        for (JsonObject e : page(all, req)) arr.add(e);
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("unread", unread);
        o.add("notifications", arr);
        return Resp.json(o);
    }

    private static JsonObject inboxEntry(Req req, State.Device d, Data.InboxMessage msg, boolean read) {
        Data.Country c = req.country;
        JsonObject o = new JsonObject();
        o.addProperty("id", msg.id);
        o.addProperty("campaignTaskId", "inbox-" + c.code + "-" + msg.id);
        o.addProperty("text", msg.text);
        o.addProperty("action", msg.action);
        o.addProperty("read", read);
        o.addProperty("sentDate", Data.inboxDate(d.createdAt - msg.hoursAgo * 3600_000L));
        o.addProperty("thumbnail", Data.image(req.host, "inbox", c, msg.id, 96, 96));
        o.addProperty("thumbnailSize", Data.size(96, 96));
        o.addProperty("image", Data.image(req.host, "inbox", c, msg.id, 640, 320));
        o.addProperty("imageSize", Data.size(640, 320));
        if (msg.brochureId != null) {
            o.addProperty("brochureId", msg.brochureId);
            o.addProperty("page", msg.page);
            Data.Brochure b = c.brochure(msg.brochureId);
            if (b != null) {
                o.addProperty("thumbnail", Data.pageImage(req.host, c, b, 1, 100, 140));
                o.addProperty("thumbnailSize", Data.size(100, 140));
            }
        } else {
            o.addProperty("page", 0);
        }
        if (msg.searchString != null) o.addProperty("searchString", msg.searchString);
        return o;
    }

    static Resp inboxRead(StubServer s, Req req, String udid, String id) {
        return inboxChange(s, req, udid, id, false);
    }

    static Resp inboxDelete(StubServer s, Req req, String udid, String id) {
        return inboxChange(s, req, udid, id, true);
    }

    private static Resp inboxChange(StubServer s, Req req, String udid, String id, boolean delete) {
        boolean known = false;
        for (Data.InboxMessage msg : req.country.inbox) if (msg.id.equals(id)) known = true;
        if (!known) return Resp.notFound("inbox message " + id);
        State.Device d = s.state.device(req.country.code, udid);
        synchronized (s.state) {
            if (delete) d.inboxDeleted.add(id);
            else d.inboxRead.add(id);
        }
        JsonObject o = StubServer.ok();
        o.addProperty("id", id);
        return Resp.json(o);
    }

    static Resp userUpdate(StubServer s, Req req, String udid) {
        State.Device d = s.state.device(req.country.code, udid);
        JsonElement body = req.jsonBody();
        synchronized (s.state) {
            d.user = body;
        }
        return Resp.noContent();
    }

    // ----------------------------------------------------------------------------------- web pages

    static Resp page(Req req, String name) {
        Data.Country c = req.country;
        String title;
        switch (name) {
            case "about": title = "About"; break;
            case "privacy": title = "Privacy"; break;
            case "terms": title = "Terms of use"; break;
            case "report": title = "Send a report"; break;
            case "alerts": title = "Alerts"; break;
            case "app": title = "App"; break;
            default: return Resp.notFound("page " + name);
        }
        return Resp.html(title + " – " + c.name, "<p>" + Resp.esc(c.name) + " (" + c.code + ")</p>");
    }

    static Resp shop(Req req, String kind, String id) {
        Data.Country c = req.country;
        if (kind.equals("retailer")) {
            Data.Retailer r = c.retailer(id);
            if (r == null) return Resp.notFound("retailer " + id);
            StringBuilder sb = new StringBuilder("<ul>");
            for (Data.Brochure b : c.activeBrochuresOf(r.id)) sb.append("<li>").append(Resp.esc(b.title)).append("</li>");
            return Resp.html(r.name, sb.append("</ul>").toString());
        }
        Data.Product p = c.productById.get(id);
        if (p == null) return Resp.notFound("product " + id);
        Data.Retailer r = c.retailer(c.brochureOfProduct.get(id).retailerId);
        return Resp.html(p.name, "<p>" + Resp.esc(p.description) + "</p><p>" + Resp.esc(p.price) + "</p><p>" + Resp.esc(r.name) + "</p>");
    }
}
