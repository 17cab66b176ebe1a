/*
 * Turns JSON from the brochure server into brochure models and starts the brochure viewer.
 * getBrochureFromList fetches a brochure object, or takes one already loaded, and fills a
 * ViewerBrochure through getBrochureDataFromList. getAlertBrochure does the same for alert
 * payloads, which carry store data beside the brochure, and getSectorBrochureList parses every
 * brochure in the matching arrays of a list document. JSON and date parsing errors are rethrown as
 * HttpException, so callers handle one checked exception for fetch and parse failures. isOld
 * decides whether cached brochures must be reloaded, and Builder collects the extras handed to
 * ViewerActivity.
 */
package de.zenrorix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.apptentive.android.sdk.Apptentive;

import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.models.Highlight;
import de.zenrorix.android.models.LastPageBrochures;
import de.zenrorix.android.models.ViewerBrochure;
import de.zenrorix.android.utils.Settings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class in which the Brochure lists are generated from JSONObject
 */
public class BrochureHelper {
	
	private static final String TAG  = "BrochureHelper";
	private static final String BROCHURE_SECTOR_ID = "id";
	private static final String BROCHURE_CITY = "city";
	private static final String TICKER_BROCHURES = "brochure";
	private static final String PAGE_IMAGE_URLS = "imageUrls";
	/**
	 * Keys inside the previewUrls object: the small preview image URL and its size string.
	 */
	private static final String IMAGE_SIZE_PREVIEW = "small";
	private static final String IMAGE_SMALL_SIZE_PREVIEW = "smallSize";
	/**
	 * Per-page key in imageUrls for the viewer preview image.
	 */
	private static final String IMAGE_SIZE_VIEWER_PREVIEW = "ipadPreview";
	/**
	 * Alert payload keys for the fullscreen preview image and its size string.
	 */
	private static final String IMAGE_FULL_PREVIEW = "iphoneFullscreen";
	private static final String IMAGE_FULL_PREVIEW_SIZE = "iphoneFullscreenSize";


	/**
	 * Downloads the JSON at the URL and parses it, using the given keys for each page's normal and
	 * zoom image URLs. A null result from WebHelper is reported as HttpException.
	 */
	public static Brochure getBrochureFromList(String brochureJsonUrl, String mImageNormal, String mImageZoom)
			throws HttpException {
		JSONObject mData = WebHelper.getHttpJson(brochureJsonUrl);
		if (mData == null) 
			throw new HttpException("Empty JSON file");
		return getBrochureDataFromList(mData, mImageNormal, mImageZoom);
	}
	
	/**
	 * Parses an already loaded brochure object with "normal" and "zoom" as the page image keys;
	 * getSectorBrochureList uses this for each list entry.
	 */
	public static Brochure getBrochureFromList(JSONObject json)
			throws HttpException {
		if (json == null) 
			throw new HttpException("Empty JSON file");
		return getBrochureDataFromList(json, "normal", "zoom");
	}
	
	/**
	 * pageCount and previewUrls are required here: getInt and getJSONObject throw JSONException
	 * when they are absent, and that becomes HttpException. Most other fields use opt getters, so
	 * absent ones take the org.json defaults (0, empty string, NaN for doubles) instead of
	 * failing.
	 */
	private static ViewerBrochure getBrochureDataFromList(JSONObject mData, String normalImage, String zoomImage)
			throws HttpException {

		ViewerBrochure brochure = new ViewerBrochure();

		try {

			// Unwrapping lets a bare brochure object and one nested under "brochure" parse the
			// same way.
			if (mData.has(TICKER_BROCHURES))
				mData = mData.getJSONObject(TICKER_BROCHURES);

			// pageCount also sizes the page URL arrays further down.
			int pageCount = mData.getInt("pageCount");
			brochure.setPageCount(pageCount);

			// the ID
			brochure.setBrochureId(mData.optInt("id"));

			// the campaignId for Alerts
			brochure.setCampaignId(mData.optString("campaignId"));

			// the title
			brochure.setTitle(mData.optString("title"));

			// Retailer Id
			brochure.setRetailerId(mData.optInt("retailerId"));

			// Retailer Name
			brochure.setRetailerName(mData.optString("retailerName"));
			
			// valid From
			brochure.setValidFrom(Helper.getNewDateFormat(2).parse(
					mData.optString("validFrom")));

			// valid Until
			brochure.setValidUntil(Helper.getNewDateFormat(2).parse(
					mData.optString("validUntil")));

			// Preview image
			brochure.setPreviewImage(mData.getJSONObject("previewUrls").optString(IMAGE_SIZE_PREVIEW));

			// get Preview Image Size Ratio
			String previewSize = mData.getJSONObject("previewUrls").optString(IMAGE_SMALL_SIZE_PREVIEW);
			// Drops the first and last characters of the size string and splits the rest on the
			// comma; the second number is divided by the first. For "[300,400]" (length 9),
			// substring(1) gives "300,400]" and substring(0, 9 - 2) gives "300,400". That makes
			// weight 300 and height 400, so the ratio is 400/300, about 1.33.
			previewSize = previewSize.substring(1).substring(0, previewSize.length() - 2);
			float height = Float.parseFloat(previewSize.split(",")[1]);
			float weight = Float.parseFloat(previewSize.split(",")[0]);
			float preViewImageRatio = height / weight;
			brochure.setPreviewImageRatio(preViewImageRatio);
			
			// get direct brochure Url
			brochure.setDirectBrochureUrl(mData.optString("directBrochureUrl", null));

			// Distance of the brochure
			brochure.setDistance(mData.optDouble("minDistance"));

			// City of the Brochure
			brochure.setCity(mData.optString(BROCHURE_CITY));

			// Lat of the Brochure
			brochure.setLat(mData.optString("lat"));

			// Lng of the Brochure
			brochure.setLng(mData.optString("lng"));
			
			// add the sectorId to the brochure
			if (mData.has("sector")) {
				JSONObject sectorObject = mData.getJSONObject("sector");
				String id = sectorObject.optString(BROCHURE_SECTOR_ID);
				// The sector id arrives as a string inside the sector object and is parsed to an
				// int here.
				int sector_id = Integer.valueOf(id);
				brochure.setBrochureSector(sector_id);
			}
			
			// add the brochurePages
			if (mData.has("pages")) {
				JSONObject pages = mData.getJSONObject("pages");
				// Pages are keyed by the strings "1" to pageCount, and page n goes into index n-1
				// of each array. With pageCount 3, keys "1", "2" and "3" fill indices 0 to 2. A
				// missing page key throws JSONException.
				String imageUrlNormal[] = new String[pageCount];
				String imageUrlZoom[] = new String[pageCount];
				String imageUrlPreview[] = new String[pageCount];
				for (int i = 1; i <= pageCount; i++) {
					JSONObject page = pages.getJSONObject(Integer
							.toString(i));
					JSONObject url = page.getJSONObject(PAGE_IMAGE_URLS);
					imageUrlNormal[i - 1] = url.optString(normalImage);
					imageUrlZoom[i - 1] = url.optString(zoomImage);
					imageUrlPreview[i - 1] = url.optString(IMAGE_SIZE_VIEWER_PREVIEW);
				}
				brochure.setImageUrlsNormal(imageUrlNormal);
				brochure.setImageUrlsZoom(imageUrlZoom);
				brochure.setImageUrlsPreview(imageUrlPreview);
			}
			
			// showAds is only set when present, so otherwise ViewerBrochure keeps its own value.
			if(mData.has("showAds")){
				boolean showAds = mData.optBoolean("showAds");
				brochure.setShowAds(showAds);
			}
			
			// add the poll to the brochure
			if (mData.has("poll")) {
				JSONObject poll = mData.getJSONObject("poll");
				// Inside poll, absent flags become false and absent image or URL become null.
				brochure.setHasPoll(poll.optBoolean("hasPoll", false));
				brochure.setHasPollImage(poll.optBoolean("hasPollImage", false));
				brochure.setPollImage(poll.optString("mobileSquareImage", null));
				brochure.setPollUrl(poll.optString("pollUrl", null));
			}

			// add the product overlay flag to the brochure
			boolean hasOverlay = mData.optBoolean("hasProductOverlays", false);
			brochure.setHasOverlays(hasOverlay);
			
			// add the Highlights to the brochure
			if (mData.has("highlights")) {
				JSONArray highlightsData = mData.getJSONArray("highlights");
				ArrayList<Highlight> highlights = new ArrayList<Highlight>();
				int length = highlightsData.length();
				for (int i = 0; i < length; i++) {
					// Each entry of the highlights array is handed to the Highlight constructor as
					// its JSON object.
					highlights.add(new Highlight(highlightsData.getJSONObject(i)));
				}
				brochure.setHighlights(highlights);
			}

		} catch (JSONException e) {
			// The trace is printed and the error wrapped, so callers see only HttpException, with
			// the original as its cause.
			e.printStackTrace();
			throw new HttpException("There was a JSON parsing error", e);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new HttpException("There was a date parsing error", e);
		}

		return brochure;
	}
	
	/**
	 * Parses an alert payload; a null payload is reported as HttpException.
	 */
	public static Brochure getAlertBrochure(JSONObject json)
			throws HttpException {
		if (json == null) 
			throw new HttpException("Empty JSON file");
		return getAlertBrochureData(json, "normal", "zoom");
	}
	
	/**
	 * Brochure fields may sit under "brochure" and store fields under a sibling "store". Unlike
	 * the list parser, pageCount, campaignId and the preview size are optional here. Retailer,
	 * location and distance come from the store object.
	 */
	private static ViewerBrochure getAlertBrochureData(JSONObject data, String normalImage, String zoomImage)
			throws HttpException {

		ViewerBrochure brochure = new ViewerBrochure();

		JSONObject mDataStore = null;

		try {
			
			// The store object must be taken from the outer payload before data is replaced by the
			// nested brochure; after that it can no longer be reached.
			if (data.has("store"))
				mDataStore = data.getJSONObject("store");
			
			if (data.has("brochure"))
				data = data.getJSONObject("brochure");
			
			if (data.has("pageCount")) {
				int pageCount = data.getInt("pageCount");
				brochure.setPageCount(pageCount);
			}
			
			// the ID
			brochure.setBrochureId(data.optInt("id"));

			// the campaignId for Alerts
			if (data.has("campaignId"))
				brochure.setCampaignId(data.optString("campaignId"));

			// the title
			brochure.setTitle(data.optString("title"));

			// valid From
			brochure.setValidFrom(Helper.getNewDateFormat(2).parse(
					data.optString("validFrom")));

			// valid Until
			brochure.setValidUntil(Helper.getNewDateFormat(2).parse(
					data.optString("validUntil")));

			// Preview image
			brochure.setPreviewImage(data.optString(IMAGE_FULL_PREVIEW));
			
			// get Preview Image Size Ratio
			String previewSize = data.optString(IMAGE_FULL_PREVIEW_SIZE);
			// An empty size string skips the ratio and leaves ViewerBrochure's value. Otherwise
			// the same first-and-last-character stripping as in the list parser applies.
			if(!previewSize.isEmpty()){
				previewSize = previewSize.substring(1).substring(0, previewSize.length() - 2);
				float height = Float.parseFloat(previewSize.split(",")[1]);
				float weight = Float.parseFloat(previewSize.split(",")[0]);
				float preViewImageRatio = height / weight;
				brochure.setPreviewImageRatio(preViewImageRatio);
			}
			
			// get direct brochure Url
			brochure.setDirectBrochureUrl(data.optString("directBrochureUrl", null));
			
			// Without a store object, the retailer, distance, location and store id are not set.
			if(mDataStore != null){
				
				// Retailer Id
				brochure.setRetailerId(mDataStore.optInt("retailerId"));

				// Retailer Name
				brochure.setRetailerName(mDataStore.optString("retailerName"));

				// Distance of the brochure
				double distance = mDataStore.optDouble("distance");
				// optDouble gives NaN when the store has no distance.
				brochure.setDistance(distance);
				
				// City of the Brochure
				brochure.setCity(mDataStore.optString("city"));

				// Lat of the Brochure
				brochure.setLat(mDataStore.optString("lat"));

				// Lng of the Brochure
				brochure.setLng(mDataStore.optString("lng"));
				
				// set store id if the brochure is from stores
				brochure.setStoreId(mDataStore.optInt("id"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new HttpException("There was a JSON parsing error", e);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new HttpException("There was a date parsing error", e);
		} 

		return brochure;
	}

	/**
	 * Fetches a list document and parses each object in every top-level array whose key contains
	 * "retailerBrochures" or "sectorBrochures"; other keys are skipped. A matching key must hold
	 * an array, or getJSONArray throws a JSONException, which is passed on unchanged. Each entry
	 * goes through getBrochureFromList(JSONObject), so one bad entry ends the whole list with
	 * HttpException.
	 */
	public static LastPageBrochures getSectorBrochureList(Context context, Resources resources, String brochureListUrl)
			throws HttpException, JSONException {
		LastPageBrochures brochures = new LastPageBrochures(context);
		String key;

		JSONObject brochuresJSON = WebHelper.getHttpJson(brochureListUrl);
		if (brochuresJSON == null)
			throw new HttpException("Empty JSON file");
		Iterator<?> keys = brochuresJSON.keys();

		while (keys.hasNext()) {
			key = (String) keys.next();
			if (!key.contains("retailerBrochures")
					&& !key.contains("sectorBrochures"))
				continue;
			JSONArray jsonArray = brochuresJSON.getJSONArray(key);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				brochures.addBrochure(getBrochureFromList(jsonArray
						.getJSONObject(i)));
			}
		}

		return brochures;
	}

	/**
	 * Brochures are stale when there are none, when they were loaded for a location other than
	 * LocationHelper's current parameters, when the user's filter settings changed, or when more
	 * than 900000 ms have passed since getTimeData. For data loaded at time T, a check at T +
	 * 900001 ms returns true. The null test comes first, so the || short-circuits before any
	 * getter is called on a null list.
	 */
	public static boolean isOld(Context context, Brochures brochures) {
		return brochures == null
				|| !brochures.getDataLocation().equals(
						LocationHelper.getLocationParams())
				|| !Settings.getInstance(context).getUserFilterSettings()
						.equals(brochures.getFilterParams())
				|| Calendar.getInstance().getTimeInMillis() > (brochures
						.getTimeData() + 900000L); // 15 Minutes
	}

	/*
	 * Apptentive - Start Viewer
	 */
	
	public static void startBrochureViewer(Activity context, int brochureId, String brochureTrafficSource) {
		// Builds a viewer request with no page set and starts it through view(Context).
		new BrochureHelper.Builder(brochureId, brochureTrafficSource)
				.view(context);
	}
	
	public static void startBrochureViewer(Activity context, int brochureId, String brochureTrafficSource, int page) {
		 // Same, with a start page; page 0 adds no page extra.
		 new BrochureHelper.Builder(brochureId, brochureTrafficSource)
		 		.setPage(page)
		 		.view(context);
	}
	
	/**
	 * When an activity is given, also reports the "viewerInit" event to Apptentive. It then
	 * returns a Builder for the caller to configure and start.
	 */
	public static Builder initViewer(Activity context, int brochureId, String brochureTrafficSource) {
		if (context != null)
			Apptentive.engage(context, "viewerInit");
		return new Builder(brochureId, brochureTrafficSource);
	}
	
	public static Builder initViewer(int brochureId, String brochureTrafficSource) {
		return new Builder(brochureId, brochureTrafficSource);
	}

	/**
	 * Collects the ViewerActivity extras in one Bundle. Each setter writes a fixed key and returns
	 * the builder for chaining, and view copies the bundle into the intent, so all setters must be
	 * called before view.
	 */
	public static class Builder {
		
		private final Bundle bundle = new Bundle();
		
		private Builder(int brochureId, String brochureTrafficSource) {
			bundle.putInt("id", brochureId);
			bundle.putString("trafficSource", brochureTrafficSource);
		}

		public Builder setPage(int page) {
			// Page 0 is never stored, so the extra is absent rather than zero.
			if (page != 0)
				bundle.putInt("page", page);
			return this;
		}
		
		public Builder setLocation(double lat, double lng) {
			// Stores the position both as a query-style string and as separate double extras; lat
			// 52.5 and lng 13.4 give "lat=52.5&lng=13.4".
			bundle.putString("locationParams", "lat="+lat+"&lng="+lng);
			setLat(lat);
			setLng(lng);
			return this;
		}
		
		private void setLat(double lat) {
			bundle.putDouble("lat", lat);
		}
		
		private void setLng(double lng) {
			bundle.putDouble("lng", lng);
		}
		
		public Builder setPreviewUrl(String previewUrls) {
			bundle.putString("previewUrls", previewUrls);
			return this;
		}
		
		public Builder setTitle(String title) {
			bundle.putString("title", title);
			return this;
		}
		
		public Builder setCampaign(String campaignId) {
			bundle.putString("campaignId", campaignId);
			return this;
		}
		
		public Builder setShowFeatured(boolean showFeaturedPage) {
			bundle.putBoolean("showFeaturedPage", showFeaturedPage);
			return this;
		}
		
		public void view(Activity context, View imageView) {
			Intent intent = new Intent(context, ViewerActivity.class);
			intent.putExtras(bundle);
			// Starts the viewer with request code 1, so the calling activity's onActivityResult
			// gets the result under that code.
			context.startActivityForResult(intent, 1);
		}
		
		public void view(Context context) {
			Intent intent = new Intent(context, ViewerActivity.class);
			intent.putExtras(bundle);
			// NEW_TASK lets this start from a context that is not an activity. CLEAR_TOP closes
			// the activities above an existing viewer in the task and hands the intent to that
			// viewer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
		
	}
}
