/*
 * Tracks brochure viewing through a single shared instance. initTrackView builds a trackView URL
 * and queues it. The asynchronous response yields a brochureClickId that later page, zoom and
 * overlay events are tagged with; it can also set a close-action URL and trigger an additional
 * tracking request. Event URLs come from a config template and are queued on a shared executor,
 * and events submitted while no click id is known are logged and dropped. Initializing a new
 * brochure while one is tracked pushes the current id onto a stack, and an exit-view event pops it
 * back.
 */
package de.zenrorix.android.utils;

import android.content.Context;
import android.util.Log;

import de.zenrorix.android.MainApplication;
import es.galrobex.android.data.helper.SerialExecutor;
import de.zenrorix.android.helper.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTrackingManager {

    /**
     * Close-action URL from the last successful init response; empty means none is pending.
     */
    private String brochureActionUrl = "";

    /**
     * Returns the pending close-action URL with the device marker appended, then clears it so each
     * URL is handed out once. The marker is added with "&" when the URL already has a query and
     * with "?" otherwise. Example: "x?a=1" becomes "x?a=1&dv=03"; with nothing pending the result
     * is empty.
     */
    public synchronized String getBrochureActionUrlAndResetIt() {
        if (!brochureActionUrl.equals(""))
        {

            String url;
            if (brochureActionUrl.contains("?"))
            {
                url = brochureActionUrl.concat(device_with_and);
            }
            else
            {
                url = brochureActionUrl.concat(device_with_questionmark);
            }
            brochureActionUrl = "";
            return url;
        }

        return "";
    }

	public static final int SHOW_SURVEY_POPUP = 1;
	public static final int NO_SURVEY_POPUP_WITH_REASON_NO_URL = 2;
	public static final int NO_SURVEY_POPUP_WITH_REASON_WITHIN_21_DAYS = 3;
    private final String device_with_and = "&dv=03";
    private final String device_with_questionmark = "?dv=03";
	
	/**
	 * The lazily created single instance returned by getInstance.
	 */
	private static ViewTrackingManager sInstance;
	/**
	 * Shared by all calls; each tracking request runs as a task on it, off the caller's thread.
	 */
	private static final Executor SERIAL_EXECUTOR = new SerialExecutor();
	
	static final String TAG = "ViewTrackingManager";
	
	private static final String kStatEnterView = "statEnterView";
	private static final String kStatPageTurn = "statPageTurn";
	private static final String kStatZoomIn = "statZoomIn";
	private static final String kStatZoomOut = "statZoomOut";
	private static final String kStatExitView = "statExitView";
	
	private static final String kStatEnterProductOverlay = "statProductClick";
	private static final String kStatEnterOnlineShop = "statOverlayLinkClick";
	private static final String kStatEnterVideoOverlay = "statEnterVideoView";
	private static final String kStatExitVideoOverlayComplete = "statExitVideoCompleted";
	private static final String kStatExitVideoOverlayIncomplete = "statExitVideoUncompleted";
	
	/**
	 * Click ids of brochures that were still tracked when another one was initialized; the last
	 * entry is restored on an exit-view event.
	 */
	private List<Integer> brochureClickIdStack;
	/**
	 * -1 means no click id is known, and events are then dropped.
	 */
	private int mBrochureClickId;
	
	
	private ViewTrackingManager() {
		mBrochureClickId = -1;
		brochureClickIdStack = new ArrayList<Integer>();
	}
	
	/**
	 * Synchronized so that concurrent first calls share one object.
	 */
	public static synchronized ViewTrackingManager getInstance() {
		if (sInstance == null) {
			sInstance = new ViewTrackingManager();
		}
		return sInstance;
	}

	/**
	 * 
	 * Initialize tracking and retrieve a brochureClickId so that more specific tracking for pages and elements
	 *        will be retrieved on the server side
	 *        
	 * @param t
	 *            Instance of TrackingViewData
	 * @throws HttpException 
	 *            if construction of tracking pixel fails.
	 */
	public void initTrackView(final TrackingViewData t) throws HttpException {
		final String source = t.getSource();
		final String campaignId = t.getCampaignId();
		final String locationParams = t.getLocationParams();
		final int brochureId = t.getBrochureId();
		final int page = t.getPage();
		final Context context = t.getContext();

		// Only the source is checked; campaignId may be null and is then left out of the URL.
		if (source == null)
			throw new IllegalArgumentException("Traffic source must not be null");
		
		// Saves the current click id for restoration on a later exit, skipping duplicates. It then
		// clears the id so that events arriving before the new id are not tagged with the old one.
		synchronized (this) {
		if (mBrochureClickId != -1) {
			if (!brochureClickIdStack.contains(mBrochureClickId))
				brochureClickIdStack.add(mBrochureClickId);
		}
		
		mBrochureClickId = -1;
		}

		final String sourceType = source;
		final String deviceParam = "device=android";
		// locationParams is appended verbatim as a preformatted fragment.
		final UrlBuilder urlBuilder = new UrlBuilder("trackView")
				.param(locationParams).param(UrlBuilder.KEY_BROCHURE_ID, brochureId)
				.param("source", sourceType)
				.param(UrlBuilder.KEY_PAGE, page)
				.param(UrlBuilder.KEY_UDID, Settings.getInstance(context).getInstallationId(context));

		if (campaignId != null) {
			urlBuilder.param("extraSource", campaignId);
		}
		// Built with the plain device parameter, not the dv marker used for close-action URLs.
		final String trackingViewUrl = urlBuilder.buildUrl(context, deviceParam);
		
		// Queued as an init event, so the response is parsed on the executor thread and this
		// method returns before a click id is known.
		sendTrackingRequest(new TrackEvent(true, trackingViewUrl, page));

		// The first brochure view of this session has happened now
		MainApplication application = (MainApplication)context.getApplicationContext();
		// Clears the application-wide first-brochure-view flag once a view has been initiated.
		if (application.mIsFirstSessionBrochureView) {
			application.mIsFirstSessionBrochureView = false;
		} 
	}
	
	/**
	 * Runs on the executor. On success with a brochureClickId it stores the id, tracks entering
	 * the given page and stores or clears the close-action URL. All of this happens under the
	 * instance lock, so getBrochureActionUrlAndResetIt sees a consistent value. Any additional
	 * tracking URL is requested outside the lock.
	 */
	private void sendInitTrackEvent(int page, String trackingViewUrl) {
		try {
			final JSONObject result = WebHelper.getHttpJson(trackingViewUrl);
			boolean ok = result.getBoolean("success");
			
			synchronized (this) {
			if (ok && result.has("brochureClickId")) {
				mBrochureClickId = result.getInt("brochureClickId");

				// submitTrackingForEvent locks the same object; Java monitors are reentrant, so
				// this call inside the block does not block.
				trackEnterView(page);
				
				if (result.has("brochureCloseAction")) {
					JSONObject cbActionJsonObj = result.getJSONObject("brochureCloseAction");
					brochureActionUrl = cbActionJsonObj.getString("url");
				}
				else {
					brochureActionUrl = "";
				}
			}
			}

			if (ok && result.has("additionalTrackingUrl")) {
				final String additionalTrackingUrl = result.getString("additionalTrackingUrl");
				WebHelper.sendRequest(additionalTrackingUrl);
			}
		} catch (JSONException e) {
			// JSON and HTTP failures are only logged; the click id then stays as it was, and
			// events submitted while it is -1 are dropped.
			Log.e(ViewTrackingManager.TAG, "JSON parsing error.", e);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Track entering page.
	 * 
	 * @param page 
	 *            which was entered.
	 */
	public void trackEnterView(int page) {
		submitTrackingForEvent(kStatEnterView, Integer.toString(page));
	}
	
	/**
	 * Track page turn. 
	 * @param newPage page turned to 
	 */
	public void trackPageTurnTo(int newPage) {
		submitTrackingForEvent(kStatPageTurn, String.valueOf(newPage));
	}
	
	/**
	 * Track zooming in user activity for a page.
	 * 
	 * @param page
	 *            which was zoomed in.
	 */
	public void trackZoomInForPage(int page) {
		submitTrackingForEvent(kStatZoomIn, String.valueOf(page));
	}
	
	/**
	 * Track zooming out user activity for a page.
	 * 
	 * @param page
	 *            which was zoomed out.
	 */
	public void trackZoomOutForPage(int page) {
		submitTrackingForEvent(kStatZoomOut, String.valueOf(page));
	}
	
	/**
	 * Track exiting a page.
	 * 
	 * @param exitPage The number of the page that was exited.
	 */
	public void trackExitViewFromPage(int exitPage) {
		submitTrackingForEvent(kStatExitView, String.valueOf(exitPage));
	}
	
	public void trackEnterProductOverlay(int overlayId) {
		submitTrackingForEvent(kStatEnterProductOverlay, String.valueOf(overlayId));
	}
	
	public void trackEnterOnlineStore(int overlayId) {
		submitTrackingForEvent(kStatEnterOnlineShop, String.valueOf(overlayId));
	}
	
	public void trackEnterVideoOverlay(int overlayId) {
		submitTrackingForEvent(kStatEnterVideoOverlay, String.valueOf(overlayId));
	}

	
	/**
	 * The value has the form "id-time"; overlay 7 with time 30 gives "7-30".
	 */
	public void trackExitVideoOverlayComplete(int overlayId, int elapasedTime) {
		submitTrackingForEvent(kStatExitVideoOverlayComplete, 
	                           String.valueOf(overlayId) + "-" + elapasedTime);
	}
	
	public void trackExitVideoOverlayIncomplete(int overlayId, int elapsedTime) {
		submitTrackingForEvent(kStatExitVideoOverlayIncomplete, 
				               String.valueOf(overlayId) + "-" + elapsedTime);
	}
	
	/**
	 * Example: a current time of 12345 ms and Math.random() of 0.4567 give "12345-457"; the suffix
	 * ranges from 1 to 1000.
	 */
	private String getTimeValue() {
		return String.valueOf(System.currentTimeMillis()) + "-" + 
	           String.valueOf((int)(Math.random() * 1000) + 1);
	}

	/**
	 * Fills the trackingUrlTemplate from config with the action, click id, value and time, then
	 * queues the request. If the template cannot be produced, the event is skipped but the exit
	 * handling below still runs.
	 */
	private synchronized void submitTrackingForEvent(String action, String value) {
		if (mBrochureClickId == -1) {
			Log.e(TAG, "Error: brochureClickID not known (yet)");
		} else {
			HashMap<String, String> fillSet = new HashMap<String, String>();
			fillSet.put("action", action);
			fillSet.put("brochureClickId", String.valueOf(mBrochureClickId));
			fillSet.put("value", value);
			fillSet.put("time", getTimeValue());

			try {
				String url = BasicConfig.getInstance(null, false).getTemplateUrlForKey("trackingUrlTemplate", fillSet);
				sendTrackingRequest(new TrackEvent(false, url));
			} catch (HttpException e) {
				e.printStackTrace();
			}
			
			// In case this event signals that we are exiting a brochure view, go back to the parent click id
			if (action.equals(kStatExitView)) {
				if (!brochureClickIdStack.isEmpty()) {
					mBrochureClickId = brochureClickIdStack.get(brochureClickIdStack.size() - 1);
					brochureClickIdStack.remove(brochureClickIdStack.size() - 1);
				}
				else {
					mBrochureClickId = -1;
				}
			}
		}		
	}

    /**
     * Init events go through sendInitTrackEvent so their response is read; other events are plain
     * requests whose failures are only printed.
     */
    private void sendTrackingRequest(final TrackEvent event) {			
    	SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				if (event.INIT) {
				 	sendInitTrackEvent(event.PAGE, event.URL);
				}
				else {
					try {
						WebHelper.sendRequest(event.URL);
					} catch (HttpException e) {
						e.printStackTrace();
					}
				}
			 }
        });
    }
	
	/**
	 * Data for one queued request; PAGE is set and read only for init events.
	 */
	static class TrackEvent {
		public boolean INIT;
		public int PAGE;
		public String URL;
		
		public TrackEvent(boolean isInit, String url) {
			this.INIT = isInit;
			this.URL = url;
		}
		public TrackEvent(boolean isInit, String url, int page) {
			this.INIT = isInit;
			this.URL = url;
			this.PAGE = page;
		}
	}

}
