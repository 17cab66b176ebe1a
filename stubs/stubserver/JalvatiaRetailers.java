// Stand-in server, newer program (it.jalvatia): a retailer's stores under /{country}/jv/v1/retailers/{id}/stores,
// nearest to the sent place (lat, lng; else the country's base location) first, with their distance.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaRetailers {

    private JalvatiaRetailers() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/retailers/([^/]+)/stores/?", (req, m) -> stores(req, GalrobexRest.seg(m, 1)));
    }

    static Resp stores(Req req, String retailerId) {
        Data.Country c = req.country;
        if (c.retailer(retailerId) == null) return Resp.notFound("retailer " + retailerId);
        double lat = req.lat(), lng = req.lng();
        List<Data.Store> list = new ArrayList<>();
        for (Data.Store st : c.stores) if (st.retailerId.equals(retailerId)) list.add(st);
        list.sort(Comparator.comparingDouble((Data.Store st) -> Data.distanceKm(lat, lng, st.lat, st.lng)));
        JsonArray a = new JsonArray();
        for (Data.Store st : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(st.id));
            o.addProperty("title", st.title);
            o.addProperty("street", st.street);
            o.addProperty("zip", st.zip);
            o.addProperty("city", st.city);
            o.addProperty("openingHours", st.openingHours);
            o.addProperty("phone", st.phone);
            o.addProperty("latitude", st.lat);
            o.addProperty("longitude", st.lng);
            o.addProperty("distanceKm", Data.round(Data.distanceKm(lat, lng, st.lat, st.lng), 1));
            a.add(o);
        }
        return Resp.json(a);
    }
}
