// Stand-in server, newer program (it.jalvatia): the stories of a category under /{country}/jv/v1/stories —
// one group per retailer of the category with valid flyers (the retailer with the nearest store to lat/lng
// first), each story a page of one of its flyers, with the page's image.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaStories {

    private JalvatiaStories() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/stories/?", (req, m) -> stories(req));
    }

    static Resp stories(Req req) {
        Data.Country c = req.country;
        if (!req.has("categoryId") || c.sector(req.q("categoryId")) == null) return Resp.notFound("category " + req.q("categoryId"));
        double lat = req.lat(), lng = req.lng();
        List<Data.Retailer> retailers = new ArrayList<>();
        for (Data.Retailer r : c.retailers) {
            if (r.sectorId.equals(req.q("categoryId")) && !c.activeBrochuresOf(r.id).isEmpty()) retailers.add(r);
        }
        retailers.sort(Comparator.comparingDouble((Data.Retailer r) -> c.retailerDistance(r.id, lat, lng)));
        JsonArray groups = new JsonArray();
        for (Data.Retailer r : retailers) {
            JsonArray stories = new JsonArray();
            for (Data.Brochure b : c.activeBrochuresOf(r.id)) {
                for (int p = 1; p <= b.pageCount; p++) {
                    JsonObject story = new JsonObject();
                    story.addProperty("flyerId", Integer.parseInt(b.id));
                    story.addProperty("title", b.title);
                    story.addProperty("page", p);
                    story.addProperty("imageUrl", Data.image(req.host, "page", c, b.id + "-" + p, 720, 1280));
                    stories.add(story);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", "r" + r.id);
            group.add("retailer", Jalvatia.retailer(req, r));
            group.add("stories", stories);
            groups.add(group);
        }
        JsonObject o = new JsonObject();
        o.add("storyGroups", groups);
        return Resp.json(o);
    }
}
