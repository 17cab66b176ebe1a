// Stand-in server, newer program (it.jalvatia): one flyer for its viewer under /{country}/jv/v1/flyers/{id} —
// the flyer with its retailer and, page by page, the page image and the products on that page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaViewer {

    private JalvatiaViewer() {
    }

    static void register(StubServer s) {
        s.route("GET", "/jv/v1/flyers/([0-9]+)/?", (req, m) -> flyer(req, GalrobexRest.seg(m, 1)));
    }

    static Resp flyer(Req req, String id) {
        Data.Country c = req.country;
        Data.Brochure b = c.brochure(id);
        if (b == null) return Resp.notFound("flyer " + id);
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(b.id));
        o.addProperty("title", b.title);
        o.add("retailer", Jalvatia.retailer(req, c.retailer(b.retailerId)));
        o.addProperty("validUntil", Data.isoDate(b.validUntilMillis()));
        o.addProperty("pageCount", b.pageCount);
        JsonArray pages = new JsonArray();
        for (int n = 1; n <= b.pageCount; n++) {
            JsonObject page = new JsonObject();
            page.addProperty("number", n);
            page.addProperty("imageUrl", Data.pageImage(req.host, c, b, n, 400, 560));
            JsonArray products = new JsonArray();
            for (Data.Product p : b.productsOnPage(n)) {
                JsonObject product = new JsonObject();
                product.addProperty("id", Long.parseLong(p.id));
                product.addProperty("name", p.name);
                product.addProperty("description", p.description);
                product.addProperty("price", p.price);
                products.add(product);
            }
            page.add("products", products);
            pages.add(page);
        }
        o.add("pages", pages);
        return Resp.json(o);
    }
}
