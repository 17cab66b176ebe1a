// Stand-in server for the app's servers: the seed data (data.json) it computes every answer from,
// plus the geometry, date and URL helpers the answers share.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads data.json from the classpath next to StubServer with Gson, then indexes each country's
 * retailers, brochures, products, stores, malls and sectors by id in per-country maps, where a
 * later duplicate id replaces an earlier one. Lookups go through those maps, while distance
 * queries scan a country's stores. A brochure's validity window is built from day offsets added to
 * the start of the current UTC day, so whether it counts as active depends on the clock when the
 * check runs. The remaining static helpers give haversine distances on a 6371 km sphere,
 * accent-free matching in which every query word must appear, UTC date strings and image URLs.
 */
final class Data {

    static final class Root {
        List<Country> countries;
    }

    static final class Country {
        String code, name, domain, language;
        Place baseLocation;
        List<Locality> localities;
        List<Sector> sectors;
        List<Retailer> retailers;
        List<Brochure> brochures;
        List<Store> stores;
        List<Mall> malls;
        List<InboxMessage> inbox;
        com.google.gson.JsonObject poll;
        Banner banner;

        final Map<String, Retailer> retailerById = new HashMap<>();
        final Map<String, Brochure> brochureById = new HashMap<>();
        final Map<String, Store> storeById = new HashMap<>();
        final Map<String, Mall> mallById = new HashMap<>();
        final Map<String, Sector> sectorById = new HashMap<>();
        final Map<String, Product> productById = new HashMap<>();
        final Map<String, Brochure> brochureOfProduct = new HashMap<>();

        Retailer retailer(String id) { return retailerById.get(id); }
        Brochure brochure(String id) { return brochureById.get(id); }
        Store store(String id) { return storeById.get(id); }
        Mall mall(String id) { return mallById.get(id); }
        Sector sector(String id) { return sectorById.get(id); }

        List<Store> storesOf(String retailerId) {
            List<Store> out = new ArrayList<>();
            for (Store s : stores) if (s.retailerId.equals(retailerId)) out.add(s);
            return out;
        }

        /** Brochures valid now (started and not expired), in data order. */
        List<Brochure> activeBrochures() {
            List<Brochure> out = new ArrayList<>();
            for (Brochure b : brochures) if (b.isActive()) out.add(b);
            return out;
        }

        List<Brochure> activeBrochuresOf(String retailerId) {
            List<Brochure> out = new ArrayList<>();
            for (Brochure b : brochures) if (b.isActive() && b.retailerId.equals(retailerId)) out.add(b);
            return out;
        }

        /** The retailer's store closest to (lat,lng), or null when it has none. */
        Store nearestStore(String retailerId, double lat, double lng) {
            Store best = null;
            double bestD = Double.MAX_VALUE;
            for (Store s : stores) {
                if (!s.retailerId.equals(retailerId)) continue;
                double d = distanceKm(lat, lng, s.lat, s.lng);
                if (d < bestD) { bestD = d; best = s; }
            }
            return best;
        }

        double retailerDistance(String retailerId, double lat, double lng) {
            Store s = nearestStore(retailerId, lat, lng);
            return s == null ? Double.MAX_VALUE : distanceKm(lat, lng, s.lat, s.lng);
        }
    }

    static final class Place { String locality, zip; double lat, lng; }
    static final class Locality { String name; double lat, lng; }
    static final class Sector { String id, name, normalizedName; }

    static final class Retailer {
        String id, name, normalizedName, sectorId, color;
        int popularity;
    }

    static final class Brochure {
        String id, retailerId, title, campaignId;
        /** BROCHURE_VIEW (the default) or EXTERNAL_VIEW: the retailer's web page instead of pages. */
        String action;
        int validFromDays, validUntilDays, pageCount, popularity;
        List<Product> products;
        /** The brochure's own poll (a web page), or null when it has none. */
        Poll poll;

        long validFromMillis() { return startOfToday() + validFromDays * DAY; }
        long validUntilMillis() { return startOfToday() + (validUntilDays + 1) * DAY - 1000; }

        boolean isActive() {
            long now = System.currentTimeMillis();
            return validFromMillis() <= now && now <= validUntilMillis();
        }

        List<Product> productsOnPage(int page) {
            List<Product> out = new ArrayList<>();
            for (Product p : products) if (p.page == page) out.add(p);
            return out;
        }
    }

    /** A brochure's web poll: one question, its responses, and whether a square image invites to it. */
    static final class Poll {
        String question;
        List<String> responses;
        boolean hasPollImage;
    }

    static final class Product {
        String id, name, description, price, type;
        /** A tap on the overlay opens the online shop at once. */
        boolean openShopDirectly;
        int page;
        double[] box;
    }

    static final class Store {
        String id, retailerId, title, street, zip, city, openingHours, phone, mallId;
        double lat, lng;
    }

    static final class Mall {
        String id, name, address, city, description, openingHours;
        double lat, lng;
        int radius;
    }

    static final class InboxMessage {
        String id, text, action, brochureId, searchString;
        int page, hoursAgo;
    }

    static final class Banner {
        int id, displayDays, tapsToHide;
        String text, button, color;
    }

    static final long DAY = 24L * 3600 * 1000;

    final List<Country> countries;
    private final Map<String, Country> byCode = new HashMap<>();

    private Data(Root root) {
        countries = root.countries;
        for (Country c : countries) {
            byCode.put(c.code, c);
            for (Retailer r : c.retailers) c.retailerById.put(r.id, r);
            for (Brochure b : c.brochures) {
                c.brochureById.put(b.id, b);
                for (Product p : b.products) {
                    c.productById.put(p.id, p);
                    c.brochureOfProduct.put(p.id, b);
                }
            }
            for (Store s : c.stores) c.storeById.put(s.id, s);
            for (Mall m : c.malls) c.mallById.put(m.id, m);
            for (Sector s : c.sectors) c.sectorById.put(s.id, s);
        }
    }

    static Data load() {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("data.json not found next to stubserver.StubServer");
            Root root = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Root.class);
            return new Data(root);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read data.json", e);
        }
    }

    /** Country by code; "sv" is the app's stored form of Sweden. Null when unknown. */
    Country country(String code) {
        if (code == null) return null;
        String c = code.toLowerCase(Locale.ROOT);
        if (c.equals("sv")) c = "se";
        return byCode.get(c);
    }

    /** Country whose tracking/web domain is the given host name (tk.deals-mx.example → mx). */
    Country countryOfHost(String host) {
        for (Country c : countries) if (host.equals(c.domain) || host.endsWith("." + c.domain)) return c;
        return null;
    }

    // ---------------------------------------------------------------------------------------- geo

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }

    static <T> Comparator<T> byDistance(java.util.function.ToDoubleFunction<T> f) {
        return Comparator.comparingDouble(f);
    }

    // -------------------------------------------------------------------------------------- text

    /** Lower case without accents, for matching search text against names. */
    static String norm(String s) {
        if (s == null) return "";
        String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
        return d.toLowerCase(Locale.ROOT).trim();
    }

    static boolean matches(String text, String query) {
        String q = norm(query);
        if (q.isEmpty()) return false;
        String t = norm(text);
        for (String word : q.split("\\s+")) if (!t.contains(word)) return false;
        return true;
    }

    // ------------------------------------------------------------------------------------- dates

    static long startOfToday() {
        long now = System.currentTimeMillis();
        return now - Math.floorMod(now, DAY);
    }

    /** Brochure validity dates: ISO-8601 with numeric offset, e.g. 2025-06-01T00:00:00+0000. */
    static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Inbox dates, in the form the inbox list parses: yyyy-MM-dd'T'HH:mm:ss'Z' (UTC). */
    static String inboxDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ----------------------------------------------------------------------------------- images

    /** Image variants the app reads (brochure previews, pages, GraphQL images) with their sizes. */
    static final String[][] VARIANTS = {
            {"smallPreview", "100", "140"}, {"small", "100", "140"}, {"iphonePreview", "160", "224"},
            {"ipadPreview", "240", "336"}, {"largePreview", "300", "420"}, {"medium", "400", "560"},
            {"w375", "375", "525"}, {"normal", "600", "840"}, {"iphone", "640", "896"},
            {"iphoneFullscreen", "640", "896"}, {"ipad", "768", "1075"}, {"ipadFull", "768", "1075"},
            {"ipadFullscreen", "768", "1075"}, {"zoom", "1200", "1680"},
    };

    /** e.g. http://host/img/page/es-1001-3/600x840.png */
    static String pageImage(String host, Country c, Brochure b, int page, int w, int h) {
        return "http://" + host + "/img/page/" + c.code + "-" + b.id + "-" + page + "/" + w + "x" + h + ".png";
    }

    static String image(String host, String kind, Country c, String id, int w, int h) {
        return "http://" + host + "/img/" + kind + "/" + c.code + "-" + id + "/" + w + "x" + h + ".png";
    }

    static String size(int w, int h) {
        return "[" + w + "," + h + "]";
    }
}
