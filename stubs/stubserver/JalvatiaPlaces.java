// Stand-in server, newer program (it.jalvatia): the places search the location settings screen types
// into (in place of the maps provider's place autocomplete), under /{country}/jv/v1/places — postal-code
// areas or addresses and towns of the country, computed from its stores and localities.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaPlaces {

    private JalvatiaPlaces() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/places/?", (req, m) -> places(req));
    }

    /**
     * regions=true: the postal codes starting with q, each at the mean position of its stores;
     * otherwise the towns and the store streets whose name matches q.
     */
    static Resp places(Req req) {
        Data.Country c = req.country;
        String q = req.q("q", "").trim();
        JsonArray out = new JsonArray();
        if (q.isEmpty()) return Resp.json(out);
        if (Boolean.parseBoolean(req.q("regions", "false"))) {
            Map<String, List<Data.Store>> byZip = new LinkedHashMap<>();
            for (Data.Store st : c.stores) {
                if (st.zip != null && st.zip.startsWith(q)) byZip.computeIfAbsent(st.zip, k -> new ArrayList<>()).add(st);
            }
            byZip.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
                double lat = 0, lng = 0;
                for (Data.Store st : e.getValue()) {
                    lat += st.lat;
                    lng += st.lng;
                }
                out.add(place(e.getValue().get(0).city, e.getKey(), lat / e.getValue().size(), lng / e.getValue().size()));
            });
        } else {
            for (Data.Locality l : c.localities) if (Data.matches(l.name, q)) out.add(place(l.name, null, l.lat, l.lng));
            for (Data.Store st : c.stores) {
                if (st.street != null && Data.matches(st.street, q)) out.add(place(st.street + ", " + st.city, st.zip, st.lat, st.lng));
            }
        }
        return Resp.json(out);
    }

    private static JsonObject place(String name, String zip, double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("zip", zip);
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        return o;
    }
}
