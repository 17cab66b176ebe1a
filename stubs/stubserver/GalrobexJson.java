// Stand-in server for the app's servers: the JSON shapes the app parses (brochure list/detail,
// alert brochure, page details, store, mall, alert "watcher"), built from the seed data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GalrobexJson {

    private GalrobexJson() {
    }

    /** All image variants of one page (URL + "[w,h]" size), e.g. normal, normalSize, zoom, zoomSize. */
    static JsonObject imageSet(StubServer.Req req, Data.Brochure b, int page) {
        JsonObject o = new JsonObject();
        for (String[] v : Data.VARIANTS) {
            int w = Integer.parseInt(v[1]), h = Integer.parseInt(v[2]);
            o.addProperty(v[0], Data.pageImage(req.host, req.country, b, page, w, h));
            o.addProperty(v[0] + "Size", Data.size(w, h));
        }
        o.addProperty("mediumImageWidth", "400");
        o.addProperty("mediumImageHeight", "560");
        return o;
    }

    static JsonObject sector(Data.Country c, String sectorId) {
        Data.Sector s = c.sector(sectorId);
        JsonObject o = new JsonObject();
        o.addProperty("id", sectorId);
        o.addProperty("name", s == null ? "" : s.name);
        o.addProperty("normalizedName", s == null ? "" : s.normalizedName);
        return o;
    }

    static String retailerWebLink(StubServer.Req req, Data.Retailer r) {
        return req.base() + "/shop/retailer/" + r.id;
    }

    /**
     * A brochure as the brochure lists, details, search results and mall lists give it
     * (BrochureHelper.getBrochureDataFromList): previewUrls, pages "1".."n" with imageUrls,
     * sector, highlights, the closest store of its retailer to (lat,lng) and the brochure's web
     * link (directBrochureUrl, /promo-{title}-{id}, which the viewer shares); a brochure with a
     * poll in the data gives its web page (pollUrl) and its square image (mobileSquareImage, empty
     * when the poll has no image).
     */
    static JsonObject brochure(StubServer.Req req, Data.Brochure b, double lat, double lng) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(b.retailerId);
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("campaignId", b.campaignId == null ? "" : b.campaignId);
        o.addProperty("title", b.title);
        o.addProperty("retailerId", r.id);
        o.addProperty("retailerName", r.name);
        o.addProperty("retailerWebLink", retailerWebLink(req, r));
        o.addProperty("brochureAction", b.action == null ? "BROCHURE_VIEW" : b.action);
        o.addProperty("directBrochureUrl", req.base() + "/promo-" + Data.norm(b.title).replaceAll("[^a-z0-9]+", "-") + "-" + b.id);
        o.addProperty("validFrom", Data.isoDate(b.validFromMillis()));
        o.addProperty("validUntil", Data.isoDate(b.validUntilMillis()));
        o.addProperty("pageCount", b.pageCount);
        o.addProperty("popularity", b.popularity);
        o.add("previewUrls", imageSet(req, b, 1));
        Data.Store s = c.nearestStore(r.id, lat, lng);
        if (s != null) {
            o.addProperty("minDistance", Data.round(Data.distanceKm(lat, lng, s.lat, s.lng), 3));
            o.addProperty("city", s.city);
            o.addProperty("lat", String.valueOf(s.lat));
            o.addProperty("lng", String.valueOf(s.lng));
            o.addProperty("storeId", s.id);
        }
        o.add("sector", sector(c, r.sectorId));
        JsonObject pages = new JsonObject();
        for (int p = 1; p <= b.pageCount; p++) {
            JsonObject page = new JsonObject();
            page.addProperty("page", p);
            page.add("imageUrls", imageSet(req, b, p));
            page.addProperty("productCount", b.productsOnPage(p).size());
            pages.add(String.valueOf(p), page);
        }
        o.add("pages", pages);
        o.addProperty("showAds", false);
        JsonObject poll = new JsonObject();
        poll.addProperty("hasPoll", b.poll != null);
        poll.addProperty("hasPollImage", b.poll != null && b.poll.hasPollImage);
        if (b.poll != null) {
            poll.addProperty("pollUrl", req.base() + "/poll/" + b.id);
            poll.addProperty("mobileSquareImage", b.poll.hasPollImage ? Data.image(req.host, "poll", c, b.id, 400, 400) : "");
        }
        o.add("poll", poll);
        o.addProperty("hasProductOverlays", !b.products.isEmpty());
        JsonArray highlights = new JsonArray();
        for (Data.Product p : b.products) {
            JsonObject hl = new JsonObject();
            hl.addProperty("id", p.id);
            hl.addProperty("page", p.page);
            hl.addProperty("productName", p.name);
            hl.addProperty("description", p.description);
            hl.addProperty("price", p.price);
            highlights.add(hl);
        }
        o.add("highlights", highlights);
        return o;
    }

    /** The brochure part of an alert result (BrochureHelper.getAlertBrochure): variants at top level. */
    static JsonObject alertBrochure(StubServer.Req req, Data.Brochure b, int page) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("pageCount", b.pageCount);
        o.addProperty("pageNum", page);
        o.addProperty("campaignId", b.campaignId == null ? "" : b.campaignId);
        o.addProperty("title", b.title);
        o.addProperty("validFrom", Data.isoDate(b.validFromMillis()));
        o.addProperty("validUntil", Data.isoDate(b.validUntilMillis()));
        JsonObject images = imageSet(req, b, page);
        for (String k : images.keySet()) o.add(k, images.get(k));
        return o;
    }

    static JsonObject alertStore(StubServer.Req req, Data.Brochure b, double lat, double lng) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(b.retailerId);
        JsonObject o = new JsonObject();
        o.addProperty("retailerId", r.id);
        o.addProperty("retailerName", r.name);
        Data.Store s = c.nearestStore(r.id, lat, lng);
        if (s != null) {
            o.addProperty("id", s.id);
            o.addProperty("distance", Data.round(Data.distanceKm(lat, lng, s.lat, s.lng), 3));
            o.addProperty("city", s.city);
            o.addProperty("lat", String.valueOf(s.lat));
            o.addProperty("lng", String.valueOf(s.lng));
        }
        return o;
    }

    /** Page details (PageDetailsResponse): brochureId, page, imageUrls, products with overlays, tags. */
    static JsonObject pageDetails(StubServer.Req req, Data.Brochure b, int page) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(b.retailerId);
        JsonObject o = new JsonObject();
        o.addProperty("brochureId", Long.parseLong(b.id));
        o.addProperty("page", page);
        o.add("imageUrls", imageSet(req, b, page));
        JsonArray products = new JsonArray();
        for (Data.Product p : b.productsOnPage(page)) products.add(product(req, p));
        o.add("products", products);
        JsonArray tags = new JsonArray();
        JsonObject t1 = new JsonObject();
        t1.addProperty("name", r.name);
        tags.add(t1);
        Data.Sector s = c.sector(r.sectorId);
        if (s != null) {
            JsonObject t2 = new JsonObject();
            t2.addProperty("name", s.name);
            tags.add(t2);
        }
        o.add("tags", tags);
        return o;
    }

    /** One product overlay: type IMAGE or VIDEO, text title/description, overlay position and media. */
    static JsonObject product(StubServer.Req req, Data.Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(p.id));
        o.addProperty("type", p.type);
        JsonArray actions = new JsonArray();
        actions.add("ONLINE_SHOP");
        if ("VIDEO".equals(p.type)) actions.add("VIDEO");
        o.add("actions", actions);
        o.addProperty("onlineShopLink", req.base() + "/shop/product/" + p.id);
        o.addProperty("openDirectlyOnlineShopLink", p.openShopDirectly);
        o.addProperty("price", p.price);
        JsonObject text = new JsonObject();
        text.addProperty("title", p.name);
        text.addProperty("description", p.price + " · " + p.description);
        text.add("position", position(p.box));
        o.add("text", text);
        JsonObject overlay = new JsonObject();
        overlay.add("position", position(p.box));
        if ("VIDEO".equals(p.type)) {
            overlay.add("image", com.google.gson.JsonNull.INSTANCE);
            JsonObject video = new JsonObject();
            JsonObject url = new JsonObject();
            for (String q : new String[]{"large", "medium", "small"}) url.addProperty(q, req.base() + "/media/video/" + p.id + "/" + q + ".mp4");
            video.add("url", url);
            overlay.add("video", video);
            o.addProperty("videoUrl", req.base() + "/media/video/" + p.id + "/medium.mp4");
        } else {
            JsonObject image = new JsonObject();
            JsonObject url = new JsonObject();
            url.addProperty("large", Data.image(req.host, "product", req.country, p.id, 480, 480));
            url.addProperty("medium", Data.image(req.host, "product", req.country, p.id, 240, 240));
            url.addProperty("small", Data.image(req.host, "product", req.country, p.id, 120, 120));
            image.add("url", url);
            overlay.add("image", image);
            overlay.add("video", com.google.gson.JsonNull.INSTANCE);
        }
        o.add("overlay", overlay);
        return o;
    }

    private static JsonObject position(double[] box) {
        JsonObject o = new JsonObject();
        o.addProperty("ltx", box[0]);
        o.addProperty("lty", box[1]);
        o.addProperty("rbx", box[2]);
        o.addProperty("rby", box[3]);
        return o;
    }

    /** A store as the store lists, store details and mall store lists give it (models Store). */
    static JsonObject store(StubServer.Req req, Data.Store s, double lat, double lng, boolean withBrochures) {
        Data.Country c = req.country;
        Data.Retailer r = c.retailer(s.retailerId);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("retailerId", r.id);
        o.addProperty("retailerName", r.name);
        o.addProperty("title", s.title);
        o.addProperty("street", s.street);
        o.addProperty("zip", s.zip);
        o.addProperty("city", s.city);
        o.addProperty("distance", Data.round(Data.distanceKm(lat, lng, s.lat, s.lng), 3));
        o.addProperty("iphoneLogoUrl", Data.image(req.host, "logo", c, r.id, 120, 120));
        o.addProperty("largeLogoUrl", Data.image(req.host, "logo", c, r.id, 200, 200));
        o.addProperty("xlargeLogoUrl", Data.image(req.host, "logo", c, r.id, 400, 400));
        o.addProperty("markerUrl", Data.image(req.host, "marker", c, r.id, 32, 40));
        o.addProperty("markerHighResUrl", Data.image(req.host, "marker", c, r.id, 64, 80));
        o.addProperty("openingHours", s.openingHours);
        o.addProperty("telNumber", s.phone);
        o.addProperty("lat", s.lat);
        o.addProperty("lng", s.lng);
        o.addProperty("additionalInformation", s.mallId == null ? "" : c.mall(s.mallId).name);
        if (s.mallId != null) o.addProperty("mallId", s.mallId);
        o.add("sector", sector(c, r.sectorId));
        List<Data.Brochure> bs = c.activeBrochuresOf(r.id);
        o.addProperty("brochureCount", bs.size());
        if (withBrochures) {
            JsonArray list = new JsonArray();
            for (Data.Brochure b : bs) list.add(brochure(req, b, s.lat, s.lng));
            o.add("brochureList", list);
        }
        return o;
    }

    /** A mall (models Mall): id, name, address, city, description, logo/main image, lat/lng, radius, distance. */
    static JsonObject mall(StubServer.Req req, Data.Mall m, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(m.id));
        o.addProperty("name", m.name);
        o.addProperty("address", m.address);
        o.addProperty("city", m.city);
        o.addProperty("description", m.description);
        o.addProperty("openingHours", m.openingHours);
        o.addProperty("distance", Data.round(Data.distanceKm(lat, lng, m.lat, m.lng), 3));
        o.addProperty("logoUrl", Data.image(req.host, "mall", req.country, m.id, 200, 200));
        o.addProperty("mainImageUrl", Data.image(req.host, "mall", req.country, m.id, 800, 450));
        o.addProperty("lat", m.lat);
        o.addProperty("lng", m.lng);
        o.addProperty("radius", m.radius);
        int stores = 0;
        for (Data.Store s : req.country.stores) if (m.id.equals(s.mallId)) stores++;
        o.addProperty("storeCount", stores);
        return o;
    }

    // ------------------------------------------------------------------------------ alert results

    /** One result of an alert: a brochure page matching its search text or retailer. */
    static final class AlertHit {
        final Data.Brochure brochure;
        final int page;
        final String highlighting;

        AlertHit(Data.Brochure brochure, int page, String highlighting) {
            this.brochure = brochure;
            this.page = page;
            this.highlighting = highlighting;
        }

        String key() {
            return brochure.id + "/" + page;
        }
    }

    /**
     * Results of an alert over the brochures valid now: RETAILER alerts give page 1 of every
     * brochure of that retailer; SEARCH alerts give every page with a matching product, and page 1
     * of the brochures of a retailer whose name matches the text.
     */
    static List<AlertHit> alertHits(Data.Country c, State.Watcher w) {
        Map<String, AlertHit> hits = new LinkedHashMap<>();
        if ("RETAILER".equalsIgnoreCase(w.type)) {
            Data.Retailer r = c.retailer(w.value);
            if (r != null) for (Data.Brochure b : c.activeBrochuresOf(r.id)) hits.putIfAbsent(b.id + "/1", new AlertHit(b, 1, r.name));
        } else {
            for (Data.Retailer r : c.retailers) {
                if (Data.matches(r.name, w.value)) {
                    for (Data.Brochure b : c.activeBrochuresOf(r.id)) hits.putIfAbsent(b.id + "/1", new AlertHit(b, 1, r.name));
                }
            }
            for (Data.Brochure b : c.activeBrochures()) {
                for (Data.Product p : b.products) {
                    if (Data.matches(p.name + " " + p.description, w.value)) {
                        hits.putIfAbsent(b.id + "/" + p.page, new AlertHit(b, p.page, p.name));
                    }
                }
            }
        }
        return new ArrayList<>(hits.values());
    }

    /** An alert as alertInit/alertRegister/alertReadAll give it (TickerItem.fromJSON). */
    static JsonObject watcher(StubServer.Req req, State.Device d, State.Watcher w) {
        Data.Country c = req.country;
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("subject", w.subject);
        o.addProperty("type", w.type);
        o.addProperty("value", w.value);
        o.addProperty("objectId", w.objectId);
        o.addProperty("lat", w.lat);
        o.addProperty("lng", w.lng);
        Data.Locality loc = nearestLocality(c, w.lat, w.lng);
        o.addProperty("locality", loc.name);
        o.addProperty("zip", c.baseLocation.zip);
        Data.Retailer r = "RETAILER".equalsIgnoreCase(w.type) ? c.retailer(w.value) : retailerNamed(c, w.value);
        o.addProperty("retailerLargeLogoUrl", r == null ? "" : Data.image(req.host, "logo", c, r.id, 200, 200));
        o.addProperty("deactivationLink", req.base() + "/api/v1/alert/" + enc(d.udid) + "/unregister/" + w.id);
        JsonArray results = new JsonArray();
        int unread = 0;
        for (AlertHit h : alertHits(c, w)) {
            JsonObject ri = new JsonObject();
            ri.addProperty("id", h.brochure.id);
            boolean read = w.read.contains(h.key());
            if (!read) unread++;
            ri.addProperty("status", read ? "READ" : "UNREAD");
            ri.addProperty("page", h.page);
            ri.addProperty("highlighting", h.highlighting);
            ri.addProperty("date", String.valueOf(h.brochure.validUntilMillis()));
            results.add(ri);
        }
        o.add("resultItems", results);
        o.addProperty("count", results.size());
        o.addProperty("countUnread", unread);
        return o;
    }

    static Data.Retailer retailerNamed(Data.Country c, String name) {
        for (Data.Retailer r : c.retailers) if (Data.norm(r.name).equals(Data.norm(name))) return r;
        return null;
    }

    static Data.Locality nearestLocality(Data.Country c, double lat, double lng) {
        Data.Locality best = c.localities.get(0);
        for (Data.Locality l : c.localities) {
            if (Data.distanceKm(lat, lng, l.lat, l.lng) < Data.distanceKm(lat, lng, best.lat, best.lng)) best = l;
        }
        return best;
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s == null ? "" : s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }
}
