// Stand-in server for the app's servers: the configuration keys only the older program
// (de.zenrorix.android) reads — productSearchSuggest (plain names), storeSearchExamples,
// productSearchExamples and mallDetails — and the static map image of a store (Google's static
// maps host, under /_host/). All other keys it shares with the current program.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Zenrorix {

    private Zenrorix() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/v1/suggest/products/?", (req, m) -> suggestProducts(req));
        s.route("GET", "/api/v1/examples/retailers/?", (req, m) -> retailerExamples(req));
        s.route("GET", "/api/v1/examples/products/?", (req, m) -> productExamples(req));
        s.route("GET", "/api/v1/mall/([^/]+)/?", (req, m) -> mall(req, GalrobexRest.seg(m, 1)));
        s.route("GET", "/_host/maps\\.googleapis\\.com/maps/api/staticmap/?", (req, m) -> staticMap(req));
    }

    /** {"products":["name", ...]}: retailer and product names matching the query, at most 10. */
    static Resp suggestProducts(Req req) {
        JsonArray arr = new JsonArray();
        for (Object[] sgg : GalrobexRest.suggestions(req)) arr.add((String) sgg[0]);
        JsonObject o = new JsonObject();
        o.add("products", arr);
        return Resp.json(o);
    }

    /** {"retailers":[{id,name}]}: retailers with valid brochures, nearest store first, at most 5. */
    static Resp retailerExamples(Req req) {
        Data.Country c = req.country;
        double lat = req.lat(), lng = req.lng();
        List<Data.Retailer> list = new ArrayList<>();
        for (Data.Retailer r : c.retailers) if (!c.activeBrochuresOf(r.id).isEmpty()) list.add(r);
        list.sort(Comparator.comparingDouble(r -> c.retailerDistance(r.id, lat, lng)));
        JsonArray arr = new JsonArray();
        for (Data.Retailer r : list.subList(0, Math.min(5, list.size()))) arr.add(GalrobexRest.retailerRef(req, r));
        JsonObject o = new JsonObject();
        o.add("retailers", arr);
        return Resp.json(o);
    }

    /** {"products":["name", ...]}: product names of the most popular valid brochures, at most 8. */
    static Resp productExamples(Req req) {
        Data.Country c = req.country;
        List<Data.Brochure> list = c.activeBrochures();
        list.sort(Comparator.comparingInt((Data.Brochure b) -> b.popularity).reversed());
        Set<String> names = new LinkedHashSet<>();
        for (Data.Brochure b : list) for (Data.Product p : b.products) if (names.size() < 8) names.add(p.name);
        JsonArray arr = new JsonArray();
        for (String n : names) arr.add(n);
        JsonObject o = new JsonObject();
        o.add("products", arr);
        return Resp.json(o);
    }

    static Resp mall(Req req, String id) {
        Data.Mall m = req.country.mall(id);
        if (m == null) return Resp.notFound("mall " + id);
        return Resp.json(GalrobexJson.mall(req, m, req.lat(), req.lng()));
    }

    /** A plain map-coloured PNG of the asked size ("size=WxH", times "scale"), at most 2048 a side. */
    static Resp staticMap(Req req) {
        String[] size = req.q("size", "").split("x");
        if (size.length != 2) return Resp.notFound("static map size " + req.q("size", ""));
        int scale = Math.max(1, Integer.parseInt(req.q("scale", "1")));
        int w = Integer.parseInt(size[0]) * scale, h = Integer.parseInt(size[1]) * scale;
        if (w < 1 || h < 1 || w > 2048 || h > 2048) return Resp.notFound("static map size " + w + "x" + h);
        return Resp.bytes("image/png", Png.solid(w, h, 0xE5E3DF));
    }
}
