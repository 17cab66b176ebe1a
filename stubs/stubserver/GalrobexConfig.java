// Stand-in server for the app's servers: the per-country configuration server
// (GET /{cc}/api/v1/basicConfiguration), read by BasicConfig in es.galrobex.android.presentation.utils
// and de.zenrorix.android.utils. Every URL in it points back at this server through the request's
// Host header, so it works on any port.
package stubserver;

import com.google.gson.JsonObject;

final class GalrobexConfig {

    private GalrobexConfig() {
    }

    static void register(StubServer s) {
        s.route("GET", "/api/v1/basicConfiguration/?", (req, m) -> StubServer.Resp.json(config(req)));
    }

    /**
     * Config key → URL path below http://host/{cc}. Templates use ${name}; "123" marks the id the
     * app appends to brochureDetails/storeDetails (it strips every "123" from those URLs). No URL
     * holds a '?', since the app appends "?device=android" itself.
     */
    static final String[][] URLS = {
            {"brochuresListNewV2", "/api/v2/brochures/new"},
            {"brochuresListNearV2", "/api/v2/brochures/near"},
            {"brochuresListPopularV2", "/api/v2/brochures/popular"},
            {"brochureDetails", "/api/v1/brochure/123"},
            {"brochureLastPage", "/api/v1/brochure/lastPage"},
            {"pageDetails", "/api/v1/brochure/${brochureId}/page/${page}"},
            {"storesV2", "/api/v2/stores"},
            {"storesMap", "/api/v2/stores"},
            {"storeDetails", "/api/v1/store/123"},
            {"mallGet", "/api/v1/malls"},
            {"mallDetails", "/api/v1/mall/${mallId}"},
            {"mallBrochuresGet", "/api/v1/mall/${mallId}/brochures"},
            {"mallStoresGet", "/api/v1/mall/${mallId}/stores"},
            {"storeSearchSuggest", "/api/v1/suggest/retailers"},
            {"storeSearchExamples", "/api/v1/examples/retailers"},
            {"productSearchExamples", "/api/v1/examples/products"},
            {"localizationSuggest", "/api/v1/suggest/localities"},
            {"productSearchSuggest", "/api/v1/suggest/products"},
            {"productSearchSuggestV2", "/api/v2/suggest/products"},
            {"productSearchList", "/api/v1/product/search"},
            {"productSearchListV2", "/api/v2/product/search"},
            {"suggest", "/api/v1/suggest/cards"},
            {"topRetailers", "/api/v1/retailers/top"},
            {"geofencesGet", "/api/v1/geofences/store/list/${udid}/${lat}/${lng}"},
            {"sectorList", "/api/v1/sectors"},
            {"trackSearch", "/api/v1/track/search"},
            {"trackView", "/api/v1/track/view"},
            {"trackingUrlTemplate", "/api/v1/track/event/${brochureClickId}/${action}/${value}/${time}"},
            {"trackInstallationCampaign", "/api/v1/track/installationCampaign"},
            {"trackPushOpening", "/api/v1/track/pushOpening"},
            {"internalPollList", "/api/v1/polls"},
            {"internalPollTrack", "/api/v1/poll/${pollId}/view/${udid}"},
            {"internalPollResponseTrack", "/api/v1/poll/${pollId}/answer/${udid}/${questionNumber}/${responseNumber}"},
            {"alertInit", "/api/v1/alert/${udid}/init/${deviceToken}"},
            {"alertRegister", "/api/v1/alert/${udid}/register/${type}/${value}/${lat}/${lng}"},
            {"alertReadAll", "/api/v1/alert/${udid}/readAll/${watcherId}"},
            {"alertGet", "/api/v1/alert/${udid}/results/${alertId}"},
            {"alertViewStat", "/api/v1/alert/${udid}/viewStat/${broId}/${viewTypeId}"},
            {"mobileUserInboxList", "/api/v1/inbox/${udid}"},
            {"mobileUserInboxReadByInbox", "/api/v1/inbox/${udid}/read/${inboxid}"},
            {"mobileUserInboxDelete", "/api/v1/inbox/${udid}/delete/${inboxid}"},
            {"graphql", "/graphql"},
            {"appStoreAndroid", "/page/app"},
            {"ueberuns", "/page/about"},
            {"privacyInfo", "/page/privacy"},
            {"termsInfo", "/page/terms"},
            {"tickerInfo", "/page/alerts"},
    };

    static JsonObject config(StubServer.Req req) {
        Data.Country c = req.country;
        JsonObject config = new JsonObject();
        for (String[] u : URLS) {
            JsonObject k = new JsonObject();
            k.addProperty("requestUrl", req.base() + u[1]);
            config.add(u[0], k);
        }
        JsonObject base = new JsonObject();
        base.addProperty("lat", c.baseLocation.lat);
        base.addProperty("lng", c.baseLocation.lng);
        base.addProperty("zip", c.baseLocation.zip);
        base.addProperty("locality", c.baseLocation.locality);
        config.add("baseLocation", base);
        config.add("poll", obj("daysToHide", 7));
        config.add("internalPoll", obj("daysToHide", 7));
        config.add("internal", obj("cleanDbFrecuency", 30));
        JsonObject malls = new JsonObject();
        malls.addProperty("enabled", !c.malls.isEmpty());
        malls.addProperty("timeInsideGeofenceToAlert", 300000);
        config.add("malls", malls);
        JsonObject ads = new JsonObject();
        ads.addProperty("showFooterAd", false);
        ads.addProperty("showFullAd", false);
        ads.addProperty("fullAdFirstPage", 3);
        ads.addProperty("fullAdFrequency", 5);
        config.add("ads", ads);
        JsonObject alertPopup = new JsonObject();
        alertPopup.addProperty("disableByRetailerOnCount", 3);
        alertPopup.addProperty("disableByGeneralOnCount", 5);
        alertPopup.addProperty("brochurePagesToShow", 3);
        alertPopup.addProperty("reactivareOnBrochureViewsCount", 10);
        config.add("alertPopup", alertPopup);
        JsonObject rating = new JsonObject();
        rating.addProperty("enabled", true);
        rating.addProperty("launchCount", 5);
        rating.addProperty("daysToHide", 30);
        config.add("ratingPopup", rating);
        config.add("androidConfig", obj("version", appVersion(req)));
        JsonObject root = new JsonObject();
        root.addProperty("country", c.code);
        root.addProperty("name", c.name);
        root.add("config", config);
        return root;
    }

    /**
     * The latest app version is the one asking: its version name from the User-Agent
     * ("DealsApp!/9.37(694)", "Galrobex!/2.1(210)", ";version/2.1"), else 9.37.
     */
    static String appVersion(StubServer.Req req) {
        java.util.List<String> ua = req.headers.get("User-Agent");
        String agent = ua == null || ua.isEmpty() ? "" : ua.get(0);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("!/([^(\\s]+)\\(").matcher(agent);
        if (m.find()) return m.group(1);
        m = java.util.regex.Pattern.compile(";version/([^;)]+)").matcher(agent);
        if (m.find()) return m.group(1);
        return "9.37";
    }

    private static JsonObject obj(String k, Object v) {
        JsonObject o = new JsonObject();
        if (v instanceof Number) o.addProperty(k, (Number) v);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }
}
