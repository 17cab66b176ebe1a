// Stand-in server, newer program (it.jalvatia): product search under /{country}/jv/v1/search — suggestions
// for a typed text, the products of a search (a text or a retailer category) with its filters (order,
// price range, retailers), and the filters that fit a search — computed from the flyers' products.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaSearch {

    private JalvatiaSearch() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/search/autocomplete/?", (req, m) -> autocomplete(req));
        s.route("GET", "/jv/v1/search/products/?", (req, m) -> products(req));
        s.route("GET", "/jv/v1/search/filters/?", (req, m) -> filters(req));
    }

    /** A product of a valid flyer, with its flyer. */
    private record Hit(Data.Brochure flyer, Data.Product product) {
        Data.Retailer retailer(Data.Country c) {
            return c.retailer(flyer.retailerId);
        }
    }

    /** "108,67 €" → 108.67; NaN when the price has no number. */
    static double priceOf(Data.Product p) {
        if (p.price == null) return Double.NaN;
        String digits = p.price.replaceAll("[^0-9,.]", "").replace(".", "").replace(',', '.');
        try {
            return Double.parseDouble(digits);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** The products a search covers: name or description matching q, or of the retailers of category categoryId. */
    private static List<Hit> searched(Req req) {
        Data.Country c = req.country;
        List<Hit> out = new ArrayList<>();
        for (Data.Brochure b : c.activeBrochures()) {
            for (Data.Product p : b.products) {
                boolean in = req.has("categoryId")
                        ? c.retailer(b.retailerId).sectorId.equals(req.q("categoryId"))
                        : Data.matches(p.name + " " + p.description, req.q("q", ""));
                if (in) out.add(new Hit(b, p));
            }
        }
        return out;
    }

    /** Retailers, categories and product names matching q. */
    static Resp autocomplete(Req req) {
        Data.Country c = req.country;
        String q = req.q("q", "");
        JsonArray retailers = new JsonArray();
        for (Data.Retailer r : c.retailers) if (Data.matches(r.name, q)) retailers.add(Jalvatia.retailer(req, r));
        JsonArray categories = new JsonArray();
        for (Data.Sector s : c.sectors) {
            if (!Data.matches(s.name, q)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(s.id));
            o.addProperty("name", s.name);
            categories.add(o);
        }
        Set<String> names = new LinkedHashSet<>();
        for (Hit h : searched(req)) names.add(h.product().name);
        JsonArray products = new JsonArray();
        names.stream().limit(req.qi("limit", 5)).forEach(products::add);
        JsonObject o = new JsonObject();
        o.add("retailers", retailers);
        o.add("categories", categories);
        o.add("brands", new JsonArray());
        o.add("products", products);
        return Resp.json(o);
    }

    /**
     * The products of a search kept by the filters: priceMin/priceMax, retailerIds (comma-separated);
     * order RECOMMENDED (the flyer's popularity, the default), PRICE_ASC or PRICE_DESC.
     */
    static Resp products(Req req) {
        Data.Country c = req.country;
        List<String> retailerIds = req.list("retailerIds");
        double min = req.qd("priceMin", Double.NEGATIVE_INFINITY), max = req.qd("priceMax", Double.POSITIVE_INFINITY);
        List<Hit> hits = new ArrayList<>();
        for (Hit h : searched(req)) {
            double price = priceOf(h.product());
            if (!retailerIds.isEmpty() && !retailerIds.contains(h.flyer().retailerId)) continue;
            if ((req.has("priceMin") || req.has("priceMax")) && (Double.isNaN(price) || price < min || price > max)) continue;
            hits.add(h);
        }
        Comparator<Hit> byPrice = Comparator.comparingDouble(h -> Double.isNaN(priceOf(h.product())) ? Double.MAX_VALUE : priceOf(h.product()));
        switch (req.q("order", "RECOMMENDED")) {
            case "PRICE_ASC" -> hits.sort(byPrice);
            case "PRICE_DESC" -> hits.sort(byPrice.reversed());
            default -> hits.sort(Comparator.comparingInt((Hit h) -> h.flyer().popularity).reversed());
        }
        JsonArray a = new JsonArray();
        for (Hit h : hits) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(h.product().id));
            o.addProperty("name", h.product().name);
            o.addProperty("description", h.product().description);
            o.addProperty("price", h.product().price);
            o.addProperty("flyerId", Integer.parseInt(h.flyer().id));
            o.addProperty("page", h.product().page);
            o.add("retailer", Jalvatia.retailer(req, h.retailer(c)));
            a.add(o);
        }
        return Resp.json(a);
    }

    /** The filters of a search: its retailers with their product counts and the range of its prices. */
    static Resp filters(Req req) {
        Data.Country c = req.country;
        Map<String, Integer> counts = new LinkedHashMap<>();
        double min = Double.MAX_VALUE, max = 0;
        for (Hit h : searched(req)) {
            counts.merge(h.flyer().retailerId, 1, Integer::sum);
            double price = priceOf(h.product());
            if (Double.isNaN(price)) continue;
            min = Math.min(min, price);
            max = Math.max(max, price);
        }
        JsonArray retailers = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = Jalvatia.retailer(req, c.retailer(e.getKey()));
            o.addProperty("count", e.getValue());
            retailers.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("retailers", retailers);
        o.add("brands", new JsonArray());
        if (max > 0) {
            o.addProperty("priceMin", Math.floor(min));
            o.addProperty("priceMax", Math.ceil(max));
        }
        return Resp.json(o);
    }
}
