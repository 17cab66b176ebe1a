// Stand-in server for the newer program's (it.jalvatia) user services under /{country}/jv/v1/...:
// leave-review feedback, push token registration and the device's push categories, and account
// registration (an e-mail registered once answers 400 the next time). Each call is kept in the
// server's state as an SDK call ("jv.feedback", "jv.pushToken", "jv.pushCategories", "jv.registration").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class JalvatiaUser {

    private JalvatiaUser() {
    }

    static void register(StubServer s) {
        s.route("POST", "/jv/v1/feedback/?", (req, m) -> feedback(s, req));
        s.route("PUT", "/jv/v1/devices/([^/]+)/push-token/?", (req, m) -> pushToken(s, req, GalrobexRest.seg(m, 1)));
        s.route("POST", "/jv/v1/registrations/?", (req, m) -> registration(s, req));
    }

    private static String text(JsonElement body, String name) {
        if (!body.isJsonObject() || !body.getAsJsonObject().has(name) || body.getAsJsonObject().get(name).isJsonNull()) return "";
        return body.getAsJsonObject().get(name).getAsString().trim();
    }

    private static Resp error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return Resp.json(o).status(status);
    }

    /** A comment of the leave-review flow: {device, scenario, comment}; an empty comment is refused. */
    static Resp feedback(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        String comment = text(body, "comment");
        if (comment.isEmpty()) return error(400, "empty comment");
        JsonObject data = new JsonObject();
        data.addProperty("device", text(body, "device"));
        data.addProperty("country", req.country.code);
        data.addProperty("scenario", text(body, "scenario"));
        data.addProperty("comment", comment);
        s.state.sdkCall("jv.feedback", data);
        return Resp.json(data).status(201);
    }

    /** A device's FCM token: {token}; answers what was kept. */
    static Resp pushToken(StubServer s, Req req, String device) {
        String token = text(req.jsonBody(), "token");
        if (token.isEmpty()) return error(400, "no token");
        JsonObject data = new JsonObject();
        data.addProperty("device", device);
        data.addProperty("country", req.country.code);
        data.addProperty("token", token);
        s.state.sdkCall("jv.pushToken", data);
        return Resp.json(data);
    }

    /**
     * An account: {action, email, name, gender, ageMin, ageMax, categories[]}. Action REGISTRATION
     * creates it: 400 when the e-mail is not one or was registered before, else 201 with the account
     * and its new id. Action LOGIN completes the account of that e-mail (its details and categories):
     * 404 when there is none.
     */
    static Resp registration(StubServer s, Req req) {
        JsonElement body = req.jsonBody();
        String email = text(body, "email").toLowerCase(java.util.Locale.ROOT);
        if (!email.contains("@")) return error(400, "invalid email");
        String key = "jv:" + email;
        JsonObject old = s.state.login(key);
        boolean complete = "LOGIN".equals(text(body, "action"));
        if (complete && old == null) return Resp.notFound("account " + email);
        if (!complete && old != null) return error(400, "email exists");
        JsonObject user = body.getAsJsonObject().deepCopy();
        user.remove("action");
        user.addProperty("email", email);
        user.addProperty("id", complete ? old.get("id").getAsString() : s.state.newId("user-"));
        if (!user.has("categories")) user.add("categories", new JsonArray());
        s.state.login(key, user);
        s.state.sdkCall("jv.registration", user);
        return Resp.json(user).status(complete ? 200 : 201);
    }
}
