/*
 * Reports brochure viewing to the server from a single shared instance. initTrackView builds a
 * trackView URL and queues it; the reply, handled on the executor thread, supplies the
 * brochureClickId that becomes current, sends the enter-view event and may store a close-action
 * URL. Every later track* call fills the tracking URL template with the current click id and
 * queues the request on the same static executor. When a brochure opens over another, the earlier
 * click id is pushed on a stack, and it is restored once an exit view is tracked for the newer
 * one.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import es.galrobex.android.data.helper.SerialExecutor;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class ViewTrackingManager {

    public static final int SHOW_SURVEY_POPUP = 1;

    private static final boolean TRACK_BROCHURE_VIEW_IN_DEBUG = true;

    /**
     * The device marker appended by getBrochureActionUrlAndResetIt, starting with & or ? depending
     * on whether the action URL already has a query string.
     */
    private final String device_with_and = "&dv=03";
    private final String device_with_questionmark = "?dv=03";
    /**
     * An empty string means no close action is pending.
     */
    private String brochureActionUrl = "";
    /**
     * Click ids of brochures opened beneath the current one, with the most recent at the end.
     */
    private List<String> brochureClickIdStack;
    /**
     * Null until the trackView reply arrives; while it is null, submitTrackingForEvent logs an
     * error and drops the event.
     */
    private String mBrochureClickId = null;
    private String mBrochureId;
    private String mRetailer;

    private final static Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static ViewTrackingManager sInstance;

    private static final String kStatEnterView = "statEnterView";
    private static final String kStatExitView = "statExitView";
    private static final String kStatPageTurn = "statPageTurn";
    private static final String kStatZoomIn = "statZoomIn";
    private static final String kStatZoomOut = "statZoomOut";
    private static final String kStatEnterProductOverlay = "statProductClick";
    private static final String kStatEnterOnlineShop = "statOverlayLinkClick";
    private static final String kStatEnterVideoOverlay = "statEnterVideoView";
    private static final String kStatExitVideoOverlayIncomplete = "statExitVideoUncompleted";
    private static final String kStatExitVideoOverlayComplete = "statExitVideoCompleted";

    /**
     * Lazily creates the single instance, synchronized so that concurrent first calls share one
     * object.
     */
    public synchronized static ViewTrackingManager getInstance() {

        if (sInstance == null) {
            sInstance = new ViewTrackingManager();
        }
        return sInstance;
    }

    private ViewTrackingManager() {
        brochureClickIdStack = new ArrayList<>();
    }

    private String getTimeValue() {
        //random number between 1 and 1000 to avoid caching
        int time_intRandom = (int) (Math.random() * 1000 + 1);
        StringBuilder time = new StringBuilder();
        // millisecond timestamp (TIMESTAMP)-random number(time_intRandom)
        time.append(System.currentTimeMillis()).append("-").append(time_intRandom);
        return time.toString();
    }

    /**
     * Returns the URL of the action to perform when a brochure closes and resets it.
     *
     * @return the action URL with the device parameter appended, or an empty string if there is none.
     */
    public synchronized String getBrochureActionUrlAndResetIt() {
        String returnValue = "";

        // For example, "a/b?c=1" becomes "a/b?c=1&dv=03", and "a/b" becomes "a/b?dv=03".
        if (!brochureActionUrl.equals("")) {
            if (brochureActionUrl.contains("?")) {
                returnValue = brochureActionUrl.concat(device_with_and);
            } else {
                returnValue = brochureActionUrl.concat(device_with_questionmark);
            }
            // Cleared so each action URL is returned at most once.
            brochureActionUrl = "";
        }

        return returnValue;

    }

    /**
     * init the tracking view call. This happens when the user enter into a brochure. This doesn't block the UI process.
     *
     * @param data the data of the brochure view to track
     */
    public void initTrackView(TrackingViewData data) throws NoSuchKeyException {

        String source = data.getSource();
        String campaignId = data.getCampaignId();
        String originId = data.getOriginId();
        String locationParams = data.getLocationParams();
        String brochureId = data.getBrochureId();
        int page = data.getPage();
        Context context = data.getContext();

        // A null source throws before any tracking state is touched.
        if (source == null) {
            throw new IllegalArgumentException("Traffic source must not be null");
        }

        synchronized (this) {
        // Saves the current click id so it can be restored when the new brochure's exit view is
        // tracked; the contains check keeps the same id from being stacked twice.
        if (mBrochureClickId != null && !brochureClickIdStack.contains(mBrochureClickId)) {
            brochureClickIdStack.add(mBrochureClickId);
        }

        mBrochureClickId = null;
        }

        //Escapes empty string to 0 in order to avoid execution error.
        if (TextUtils.isEmpty(originId)) {
            originId = "0";
        }

        // locationParams is appended as given, followed by "&"; geolocated is sent as the string
        // "true" or "false".
        UrlBuilder urlBuilder = new UrlBuilder(context, "trackView")
                .param(locationParams)
                .param(UrlBuilder.KEY_BROCHURE_ID, brochureId)
                .param("source", source)
                .param(UrlBuilder.KEY_PAGE, page)
                .param("originId", originId)
                .param("geolocated", String.valueOf(UserLocationUtil.isAutoLocated(context)))
                .param("userIdent", ConfigurationUtil.getUdid(context));

        if (campaignId != null) {
            urlBuilder.param("extraSource", campaignId);
        }

        // If the key is unknown, this throws after the click id has already been stacked and
        // cleared.
        String url = urlBuilder.buildUrl();
        // Set before the request is queued, since the executor reads them for the brochure view
        // event.
        mBrochureId = brochureId;
        mRetailer = data.getRetailerName().toLowerCase();
        // INIT is true, so the executor runs sendInitTrackEvent with this page once the earlier
        // queued requests have run.
        sendTrackingRequest(new TrackEvent(true, url, page));

        MainApplication application = (MainApplication) context.getApplicationContext();

        // Clears the application's first-session brochure flag after the first tracked view.
        if (application.getMIsFirstSessionBrochureView()) {
            application.setMIsFirstSessionBrochureView(false);
        }
    }

    /**
     * Runs on the executor thread; any exception, including a reply with no "success" field, is
     * swallowed, which leaves the click id null so later events are dropped.
     */
    private void sendInitTrackEvent(int page, String url) {
        try {
            JSONObject result = WebHelper.getHttpJson(url);
            boolean success = result.getBoolean("success");
            if (success && result.has("brochureClickId")) {
                synchronized (this) {
                // A brochure opened before this response arrived is stacked here, since the reset
                // in initTrackView found no id yet.
                if (mBrochureClickId != null && !brochureClickIdStack.contains(mBrochureClickId)) {
                    brochureClickIdStack.add(mBrochureClickId);
                }
                mBrochureClickId = result.getString("brochureClickId");
                // Sent while the lock is held; submitTrackingForEvent synchronizes on the same
                // object, and because Java monitors are re-entrant this does not block.
                trackEnterView(page);
                if (result.has("brochureCloseAction")) {
                    JSONObject brochureCloseAction = result.getJSONObject("brochureCloseAction");
                    // Replaces any close action from an earlier brochure.
                    brochureActionUrl = brochureCloseAction.getString("url");
                } else {
                    brochureActionUrl = "";
                }
                }
                // Called outside the lock; it uses the retailer and brochure id stored by
                // initTrackView.
                sendBrochureViewEvent();
            }
            if (success) {
                // The additional URL is requested directly on this thread rather than queued, and
                // this happens whenever success is true, even without a click id.
                if (result.has("additionalTrackingUrl")) {
                    url = result.getString("additionalTrackingUrl");
                    WebHelper.sendRequest(url);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends a direct track event. Used by the initial tracking event since that once we want to reuse the trackEnter[]
     * and trackExit[] methods
     *
     * @param {field} representing the field in the DB which will be updated
     * @param {value} value to be assigned to the field
     */
    private synchronized void submitTrackingForEvent(String field, String value) {
        // Holding the lock keeps reading the id and popping the stack atomic with the reply
        // handling in sendInitTrackEvent.
        if (mBrochureClickId == null) {
            // Although required for correct tracking it is ok to throw error and keep the app running
            Log.e("ViewTrackingManager", "Error: brochureClickID not known (yet)");
        } else {

            HashMap<String, String> placeHolderValues = new HashMap<>();
            // Values for the placeholders of the "trackingUrlTemplate" key; the time value makes
            // every URL unique.
            placeHolderValues.put("action", field);
            placeHolderValues.put("brochureClickId", mBrochureClickId);
            placeHolderValues.put("value", value);
            placeHolderValues.put("time", getTimeValue());
            String url;
            try {
                url = BasicConfig.getInstance(null)
                        .getTemplateUrlForKey("trackingUrlTemplate",
                                placeHolderValues);
                // Queued with INIT false, so the executor sends it as a plain request; a failure
                // in building the URL only prints a stack trace, and the stack pop below still
                // runs.
                sendTrackingRequest(new TrackEvent(false, url));
            } catch (Exception e) {
                //It is safe to ignore since is something wrong in the generation of the url.
                e.printStackTrace();
            }
            // For example, with stack [A] and current B, an exit sends B's exit event, makes A
            // current and empties the stack; a second exit sends A's event and leaves the id null.
            if (field.equals(kStatExitView)) {
                if (!brochureClickIdStack.isEmpty()) {
                    mBrochureClickId = brochureClickIdStack.get(brochureClickIdStack.size() - 1);
                    brochureClickIdStack.remove(brochureClickIdStack.size() - 1);
                } else {
                    mBrochureClickId = null;
                }
            }
        }


    }

    private void sendTrackingRequest(final TrackEvent trackEvent) {

        // Every request goes through the one static executor shared by all calls.
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Init events go through sendInitTrackEvent to read the click id; other events are
                // sent as requests whose failures are only printed.
                if (trackEvent.INIT) {
                    dispatchInitTrackEvent(ViewTrackingManager.this, trackEvent.PAGE, trackEvent.URL);

                } else {
                    try {
                        WebHelper.sendRequest(trackEvent.URL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    private void sendBrochureViewEvent() {
        // Analytics event named brochure_view, with the lowercased retailer as action and the
        // brochure id as label.
        GoogleAnalyticsEvent event = new GoogleAnalyticsEvent("brochure_view");
        event.setAction(mRetailer);
        event.setLabel(mBrochureId);
        event.track();
    }

    // **************************************************
    //
    //      TRACKING URL
    //
    // **************************************************

    public void trackEnterView(int page) {
        // The page number is sent as a decimal string, as it is by the other page events.
        submitTrackingForEvent(kStatEnterView, Integer.toString(page));
    }

    public void trackExitViewFromPage(int page) {
        submitTrackingForEvent(kStatExitView, String.valueOf(page));
    }

    public void trackPageTurnTo(int page) {
        submitTrackingForEvent(kStatPageTurn, String.valueOf(page));
    }

    public void trackZoomInForPage(int page) {
        submitTrackingForEvent(kStatZoomIn, String.valueOf(page));
    }

    public void trackZoomOutForPage(int page) {
        submitTrackingForEvent(kStatZoomOut, String.valueOf(page));
    }

    public void trackEnterVideoOverlay(String productId) {
        submitTrackingForEvent(kStatEnterVideoOverlay, productId);
    }

    public void trackExitVideoOverlayIncomplete(String productId, int from) {

        String value;
        // For example, product "p1" with from 12 gives "p1-12".
        value = productId + "-" + from;
        submitTrackingForEvent(kStatExitVideoOverlayIncomplete, value);
    }

    public void trackExitVideoOverlayComplete(String productId, int from) {
        String value;

        value = productId + "-" + from;
        submitTrackingForEvent(kStatExitVideoOverlayComplete, value);
    }

    public void trackEnterOnlineStore(String url) {
        submitTrackingForEvent(kStatEnterOnlineShop, url);
    }

    /**
     * Carries a queued request; PAGE is set only by the init constructor and is otherwise 0.
     */
    public static class TrackEvent {
        public int PAGE;
        public boolean INIT;
        public String URL;

        public TrackEvent(boolean INIT, String URL) {
            this.INIT = INIT;
            this.URL = URL;
        }

        public TrackEvent(boolean INIT, String URL, int PAGE) {
            this.INIT = INIT;
            this.URL = URL;
            this.PAGE = PAGE;
        }

    }

    /**
     * Static entry point that the queued Runnable uses to reach the private sendInitTrackEvent.
     */
    public static void dispatchInitTrackEvent(ViewTrackingManager self, int eventData, String URL) {
        self.sendInitTrackEvent(eventData, URL);
    }
}
