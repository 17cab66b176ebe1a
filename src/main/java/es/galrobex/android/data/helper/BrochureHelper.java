/*
 * Builds brochure objects from JSON served by the backend and opens the brochure viewer through a
 * Builder of intent extras. getAlertBrochureData turns failures into HttpException and reads store
 * details from a "store" object outside the brochure. getBrochureDataFromList reads store, sector,
 * page, poll and highlight data from the brochure object itself and reports every failure as
 * JSONException. The public getters either fetch JSON with WebHelper or take it ready-made, reject
 * null input, and pick the image version keys. isOld decides whether a cached brochure list must
 * be reloaded.
 */
package es.galrobex.android.data.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.domain.entities.Highlight;
import es.galrobex.android.domain.entities.ImageData;
import es.galrobex.android.domain.entities.LastPageBrochures;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.presentation.ui.activities.WebActivity;
import es.galrobex.android.presentation.ui.externalView.ExternalViewWebActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.ImageQualityManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrochureHelper {

  private static final String BROCHURE_SECTOR_ID = "id";
  private static final String BROCHURE_NORMALIZED_NAME = "normalizedName";
  private static final String PAGE_IMAGE_URLS = "imageUrls";
  private static final String BROCHURE_CITY = "city";
  private static final String TICKER_BROCHURES = "brochure";

  /**
   * A null JSON is reported as an HttpException with code 0 rather than failing inside the parser.
   */
  public static Brochure getAlertBrochure(JSONObject json) throws HttpException {
    if (json == null) {
      throw new HttpException(new Throwable(), 0, "Empty JSON file");
    }
    return getAlertBrochureData(json, "normal", "zoom");
  }

  private static ViewerBrochure getAlertBrochureData(JSONObject jsonData, String versionNormal, String versionZoom) throws HttpException {
    ViewerBrochure brochure = new ViewerBrochure();
    try {
      JSONObject jsonStore = null;
      // "store" is taken from the outer JSON before jsonData is replaced by its nested "brochure"
      // object; reading it afterwards would look inside the brochure instead.
      if (jsonData.has("store")) {
        jsonStore = jsonData.getJSONObject("store");
      }

      if (jsonData.has(TICKER_BROCHURES)) {
        jsonData = jsonData.getJSONObject(TICKER_BROCHURES);
      }

      // pageCount is read with getInt, so a non-numeric value throws JSONException and is reported
      // as a JSON parsing error.
      if (jsonData.has("pageCount")) {
        brochure.setPageCount(jsonData.getInt("pageCount"));
      }
      // optString returns an empty string for a missing key, so id and title become "" rather than
      // null.
      brochure.setBrochureId(jsonData.optString("id"));

      if (jsonData.has("campaignId")) {
        brochure.setCampaignId(jsonData.optString("campaignId"));
      }
      brochure.setTitle(jsonData.optString("title"));
      // An unreadable date throws ParseException, which ends the whole parse as an HttpException.
      brochure.setValidFrom(Helper.getNewDateFormat(Helper.DATE_FORMAT_API).parse(jsonData.optString("validFrom")));
      brochure.setValidUntil(Helper.getNewDateFormat(Helper.DATE_FORMAT_API).parse(jsonData.optString("validUntil")));

      // ImageQualityManager chooses which JSON keys hold the preview image URL and its size, so
      // the quality setting decides which image is read.
      ImageData imageData = ImageQualityManager.getPreviewImageData();
      String previewUrl = imageData.getImageUrl();
      String previewSize = imageData.getImageSize();

      brochure.setPreviewImage(jsonData.optString(previewUrl));

      String size = jsonData.optString(previewSize);
      if (!size.isEmpty()) {
        // Strips the first and last characters and divides the second number by the first:
        // "[300,400]" becomes "300,400" and the ratio 400/300 ≈ 1.33. Only this parser skips the
        // block when the size text is empty.
        size = size.substring(1).substring(0, size.length() - 2);
        brochure.setPreviewImageRatio(Float.parseFloat(size.split(",")[1]) / Float.parseFloat(size.split(",")[0]));
      }

      // The null fallback keeps a missing direct URL null instead of an empty string.
      brochure.setDirectBrochureUrl(jsonData.optString("directBrochureUrl", null));
      if (jsonStore != null) {
        brochure.setRetailerId(jsonStore.optString("retailerId"));
        brochure.setRetailerName(jsonStore.optString("retailerName"));
        brochure.setDistance(jsonStore.optDouble("distance"));
        brochure.setCity(jsonStore.optString(BROCHURE_CITY));
        brochure.setLat(jsonStore.optString("lat"));
        brochure.setLng(jsonStore.optString("lng"));
        brochure.setStoreId(jsonStore.optString("id"));
      }

      return brochure;
    } catch (JSONException e) {
      e.printStackTrace();
      throw new HttpException(e, 0, "There was a JSON parsing error");
    } catch (ParseException e) {
      e.printStackTrace();
      throw new HttpException(e, 0, "There was a date parsing error");
    }
  }

  /**
   * Reads one brochure entry, taking store, sector, pages, poll and highlight data from the
   * brochure object itself. Unlike the alert parser, it requires previewUrls and the preview size.
   * The catch-all below turns any failure, from a missing key to a bad number or date, into a
   * JSONException with one generic message.
   */
  private static ViewerBrochure getBrochureDataFromList(JSONObject jsonData, String versionNormal, String versionZoom) throws JSONException {
    ViewerBrochure brochure = new ViewerBrochure();
    try {
      if (jsonData.has(TICKER_BROCHURES)) {
        jsonData = jsonData.getJSONObject(TICKER_BROCHURES);
      }
      // numberOfPages stays 0 without "pageCount", which leaves the page arrays below empty.
      int numberOfPages = 0;
      if (jsonData.has("pageCount")) {
        numberOfPages = jsonData.getInt("pageCount");
        brochure.setPageCount(numberOfPages);
      }

      brochure.setBrochureId(jsonData.optString("id"));
      brochure.setCampaignId(jsonData.optString("campaignId"));

      brochure.setTitle(jsonData.optString("title"));
      brochure.setRetailerId(jsonData.optString("retailerId"));
      brochure.setRetailerName(jsonData.optString("retailerName"));
      if (jsonData.has("page")) {
        brochure.setSearchPage(jsonData.optInt("page"));
      }

      if (jsonData.has("brochureDataUrl")) {
        brochure.setBrochureDataUrl(jsonData.optString("brochureDataUrl"));
      }

      if (jsonData.has("brochureAction")) {
        brochure.setBrochureAction(Brochure.BrochureAction.getFromString(jsonData.optString("brochureAction")));
      }

      if (jsonData.has("retailerWebLink")) {
        brochure.setRetailerWebLink(jsonData.optString("retailerWebLink"));
      }

      // Dates are set only when both are present, so a brochure may end up with neither.
      if (jsonData.has("validUntil") && jsonData.has("validFrom")) {
        brochure.setValidFrom(Helper.getNewDateFormat(Helper.DATE_FORMAT_API).parse(jsonData.optString("validFrom")));
        brochure.setValidUntil(Helper.getNewDateFormat(Helper.DATE_FORMAT_API).parse(jsonData.optString("validUntil")));
      }

      JSONObject pageImages = jsonData.getJSONObject("previewUrls");

      ImageData imageData = ImageQualityManager.getPreviewImageData();
      String previewUrl = imageData.getImageUrl();
      String previewSize = imageData.getImageSize();

      brochure.setPreviewImage(pageImages.optString(previewUrl));
      // This uses the same trim as the alert parser. An empty sizeText throws at substring(1), and
      // that fails the whole parse.
      final String sizeText = pageImages.optString(previewSize);
      final String sizeWithoutFirst = sizeText.substring(1);
      // The end index uses sizeText's length, so taking length - 2 from the already shortened
      // string also drops its last character.
      final String size = sizeWithoutFirst.substring(0, sizeText.length() - 2);
      brochure.setPreviewImageRatio(Float.parseFloat(size.split(",")[1]) / Float.parseFloat(size.split(",")[0]));
      brochure.setDirectBrochureUrl(jsonData.optString("directBrochureUrl", null));

      brochure.setDistance(jsonData.optDouble("minDistance"));
      brochure.setCity(jsonData.optString(BROCHURE_CITY));
      brochure.setLat(jsonData.optString("lat"));
      brochure.setLng(jsonData.optString("lng"));
      if (jsonData.has("sector")) {
        final JSONObject jsonObject = jsonData.getJSONObject("sector");
        brochure.setBrochureSector(jsonObject.optString(BROCHURE_SECTOR_ID));
        brochure.setBrochureSectorNormalizedName(jsonObject.optString(BROCHURE_NORMALIZED_NAME));
      }
      if (jsonData.has("pages")) {
        JSONObject pages = jsonData.getJSONObject("pages");
        // All three arrays are sized by pageCount. If "pages" has fewer numbered entries,
        // getJSONObject throws and the parse fails.
        String[] images = new String[numberOfPages];  //full-size images
        String[] imagesZoom = new String[numberOfPages]; //zoom
        String[] imagesPreview = new String[numberOfPages]; // preview images

        // Pages are keyed "1" to pageCount while the arrays are zero-based, so page i lands at
        // index i - 1; the preview array reuses the normal version URL.
        for (int i = 1; i <= numberOfPages; i++) {
          JSONObject pageData = pages.getJSONObject(Integer.toString(i));
          JSONObject imagesData = pageData.getJSONObject(PAGE_IMAGE_URLS);
          images[i - 1] = imagesData.optString(versionNormal);
          imagesZoom[i - 1] = imagesData.optString(versionZoom);
          imagesPreview[i - 1] = imagesData.optString(versionNormal);
        }

        brochure.setImageUrlsNormal(images);
        brochure.setImageUrlsZoom(imagesZoom);
        brochure.setImageUrlsPreview(imagesPreview);
      } else {
        String imageUrlNormal = pageImages.optString(versionNormal);
        String imageUrlZoom = pageImages.optString(versionZoom);
        brochure.setImageUrlsNormal(new String[]{imageUrlNormal});
        brochure.setImageUrlsZoom(new String[]{imageUrlZoom});
      }

      if (jsonData.has("showAds")) {
        brochure.setShowAds(jsonData.optBoolean("showAds"));
      }

      if (jsonData.has("poll")) {
        JSONObject pollObject = jsonData.getJSONObject("poll");
        // Poll flags default to false, and the poll image and URL default to null, when their keys
        // are absent.
        brochure.setHasPoll(pollObject.optBoolean("hasPoll", false));
        brochure.setHasPollImage(pollObject.optBoolean("hasPollImage", false));
        brochure.setPollImage(pollObject.optString("mobileSquareImage", null));
        brochure.setPollUrl(pollObject.optString("pollUrl", null));
      }

      brochure.setHasOverlays(jsonData.optBoolean("hasProductOverlays", false));

      if (jsonData.has("highlights")) {
        JSONArray jsonHighlights = jsonData.getJSONArray("highlights");
        ArrayList<Highlight> highlights = new ArrayList<>();
        int length = jsonHighlights.length();

        for (int i = 0; i < length; i++) {
          highlights.add(new Highlight(jsonHighlights.getJSONObject(i)));
        }

        brochure.setHighlights(highlights);
      }

      return brochure;
    } catch (Exception e) {
      throw new JSONException("There was a JSON parsing error");
    }
  }

  /**
   * Fetches the JSON from url with WebHelper. A null result becomes an HttpException with code 0,
   * while parse failures still surface as JSONException.
   */
  public static Brochure getBrochureFromList(String url, String versionNormal, String versionZoom) throws JSONException, HttpException {

    JSONObject json = WebHelper.getHttpJson(url);
    if (json == null) {
      throw new HttpException(new Throwable(), 0, "Empty JSON file");
    }
    return getBrochureDataFromList(json, versionNormal, versionZoom);
  }

  /**
   * This plain-JSON variant throws JSONException on null, while the URL variant uses
   * HttpException.
   */
  public static Brochure getBrochureFromList(JSONObject jsonData) throws JSONException {
    if (jsonData == null) {
      throw new JSONException("Empty JSON file");
    }
    return getBrochureDataFromList(jsonData, "normal", "zoom");
  }

  public static Brochure getBrochureSearchFromList(JSONObject jsonData) throws JSONException {
    if (jsonData == null) {
      throw new JSONException("Empty JSON file");
    }
    // Search results use "ipadFull" as the zoom image key instead of "zoom".
    return getBrochureDataFromList(jsonData, "normal", "ipadFull");
  }

  public static LastPageBrochures getSectorBrochureList(Context context, Resources resources, String url) throws HttpException, JSONException {
    LastPageBrochures brochureList = new LastPageBrochures(context);
    JSONObject json = WebHelper.getHttpJson(url);
    if (json == null) {
      throw new HttpException(new Throwable(), 0, "Empty JSON file");
    }

    // Every top-level key containing "retailerBrochures" or "sectorBrochures" contributes its
    // array, in the JSON object's key order. Other keys are ignored, and one bad entry fails the
    // whole list.
    Iterator<String> iterator = json.keys();

    while (iterator.hasNext()) {
      String key = iterator.next();
      if (key.contains("retailerBrochures") || key.contains("sectorBrochures")) {
        JSONArray jsonArray = json.getJSONArray(key);

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
          brochureList.addBrochure(getBrochureFromList(jsonArray.getJSONObject(i)));
        }
      }
    }

    return brochureList;
  }

  public static Builder initViewer(String brochureId, Brochure.Source trafficSource) {
    return new Builder(brochureId, trafficSource);
  }

  public static Builder initViewer(String brochureId, Brochure.Source trafficSource, Brochure.BrochureAction brochureAction, String brochureUrl) {
    return new Builder(brochureId, trafficSource, brochureAction, brochureUrl);
  }

  public static Builder initViewer(String brochureId, String retailerId, Brochure.Source trafficSource, Brochure.BrochureAction brochureAction,
                                   String brochureUrl) {
    return new Builder(brochureId, retailerId, trafficSource, brochureAction, brochureUrl);
  }

  public static Builder initViewer(Bundle extras) {
    return new Builder(extras);
  }

  // Checks if the BrochureList is not older than 15 mins from the current date
  public static boolean isOld(Context context, Brochures brochures) {
    if (brochures == null) {
      return true;
    }
    // Cached data counts as fresh only when it was loaded for the same location string and the
    // same filter settings and is at most 900000 ms old. Loaded at time T, it is still fresh at T
    // + 900000 and old one millisecond later.
    if (brochures.getDataLocation().equals(UserLocationUtil.getUserLocation(context).getUrlCoordinatesParams())) {
      if (ConfigurationUtil.getUserFilterSettings(context).equals(brochures.getFilterParams())) {
        final long diff = 900000L;
        long mils = Calendar.getInstance().getTimeInMillis();
        return !(mils <= brochures.getTimeData() + diff);
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  /**
   * Collects viewer intent extras in a Bundle and launches either the brochure viewer or the
   * external web view. The Bundle constructor leaves isExternalView false, so view opens
   * ViewerMainActivity for rebuilt extras.
   */
  public static class Builder {
    private Bundle bundle;
    private Boolean isExternalView = false;

    private Builder(Bundle bundle) {
      this.bundle = bundle;
    }

    private Builder(String brochureId, Brochure.Source trafficSource) {
      this.bundle = new Bundle();
      this.bundle.putString("id", brochureId);
      this.bundle.putSerializable("trafficSource", trafficSource);
    }

    private Builder(String brochureId, Brochure.Source trafficSource, Brochure.BrochureAction brochureAction, String brochureUrl) {
      this.bundle = new Bundle();

      // Only EXTERNAL_VIEW adds "url" and the extra type.
      isExternalView = brochureAction == Brochure.BrochureAction.EXTERNAL_VIEW;
      if (isExternalView) {
        bundle.putString("url", brochureUrl);
        bundle.putSerializable(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_EXTERNAL_VIEW);
      }

      this.bundle.putString("id", brochureId);
      this.bundle.putSerializable("trafficSource", trafficSource);
    }

    private Builder(String brochureId, String retailerId, Brochure.Source trafficSource, Brochure.BrochureAction brochureAction, String brochureUrl) {
      this.bundle = new Bundle();

      isExternalView = brochureAction == Brochure.BrochureAction.EXTERNAL_VIEW;
      if (isExternalView) {
        bundle.putString("url", brochureUrl);
        bundle.putSerializable(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_EXTERNAL_VIEW);
      }

      this.bundle.putString("id", brochureId);
      this.bundle.putSerializable("trafficSource", trafficSource);
      this.bundle.putSerializable("retailerId", retailerId);
    }

    public Builder setCampaign(String campaignId) {
      this.bundle.putString("campaignId", campaignId);
      return this;
    }

    public Builder setLocation(double lat, double lng) {
      // The position is stored twice: as a query string such as "lat=40.0&lng=-3.0" and as
      // separate double extras.
      this.bundle.putString("locationParams", "lat=" + lat + "&lng=" + lng);
      setLat(lat);
      setLng(lng);
      return this;
    }

    private void setLat(double lat) {
      this.bundle.putDouble("lat", lat);
    }

    private void setLng(double lng) {
      this.bundle.putDouble("lng", lng);
    }

    public Builder setOriginId(String originId) {
      this.bundle.putString("originId", originId);
      return this;
    }

    public Builder setPage(int page) {
      // Page 0 is left out, so the viewer sees no "page" extra rather than a zero.
      if (page != 0) {
        this.bundle.putInt("page", page);
      }
      return this;
    }

    public Builder setPreviewUrl(String previewUrl) {
      bundle.putString("previewUrls", previewUrl);
      return this;
    }

    public Builder setShowFeatured(boolean showFeatured) {
      this.bundle.putBoolean("showFeaturedPage", showFeatured);
      return this;
    }

    public Builder setTitle(String title) {
      this.bundle.putString("title", title);
      return this;
    }

    /**
     * Opens ViewerMainActivity whatever isExternalView holds. NEW_TASK lets it start from any
     * Context, and CLEAR_TOP brings an existing viewer forward by closing the activities above it.
     */
    public void startViewer(Context context) {
      Intent intent = new Intent(context, ViewerMainActivity.class);
      intent.putExtras(bundle);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }

    public void view(Activity activity) {
      Intent intent;
      if (isExternalView) {
        intent = new Intent(activity, ExternalViewWebActivity.class);
      } else {
        intent = new Intent(activity, ViewerMainActivity.class);
      }

      intent.putExtras(bundle);
      // Request code 1 is fixed, so the caller's onActivityResult identifies viewer results by
      // that value.
      activity.startActivityForResult(intent, 1);
    }
  }


}
