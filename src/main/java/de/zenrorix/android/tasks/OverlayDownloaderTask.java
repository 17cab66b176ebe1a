/*
 * Loads product overlays for a brochure page, and in double-page mode the following page as well,
 * and attaches them to an overlay layout. doInBackground fetches the page-details JSON and builds
 * one ProductOverlay per usable product. It hands each overlay to publishProgress, and
 * onProgressUpdate collects them in oL on the UI thread. onPostExecute then adds each typed
 * overlay to the layout, plus at most one tooltip for an IMAGE overlay while the viewer's tooltip
 * flag is set. context, mPageView and mOverlayLayout are set in the background method and read
 * later on the UI thread.
 */
package de.zenrorix.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.RelativeLayout;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.OverlayToolTip;
import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.models.ProductOverlay;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.views.BoringPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverlayDownloaderTask extends AsyncTask<Object, ProductOverlay, RelativeLayout> {
    RelativeLayout mOverlayLayout;
    BoringPageView mPageView;
    /**
     * Created lazily by checkOverlaysList, because it is first touched either in onProgressUpdate
     * or in onPostExecute.
     */
    List<ProductOverlay> oL;
    Context context;

    @Override
    protected RelativeLayout doInBackground(Object... params) {
        JSONArray jArray;
        // The parameter order is fixed: brochure id, page, Context, BoringPageView,
        // RelativeLayout, page count. The numbers must be boxed Integers, or the casts throw.
        int bId = (Integer) params[0];
        int page = (Integer) params[1];
        context = (Context) params[2];
        mPageView = (BoringPageView) params[3];
        mOverlayLayout = (RelativeLayout) params[4];
        int pageCount = (Integer) params[5];
        try {
            jArray = getOverlayData(bId, page);
            if (jArray != null) {
                // 0 marks these overlays as belonging to the first of the shown pages, and 1 below
                // marks the second.
                loadOverlays(jArray, context, 0, page, pageCount);
            }
            // Example: page 4 of 10 in double-page mode also loads page 5. Page 1, or page 4 of 5,
            // loads just one page.
            if(ViewerActivity.getDoublePage()&& page > 1 && page + 1< pageCount) {
                jArray = getOverlayData(bId, page + 1);
                if (jArray != null) {
                    loadOverlays(jArray, context, 1, page + 1, pageCount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mOverlayLayout;
    }

    /**
     * Runs on the UI thread once for each publishProgress call, appending overlays in the order
     * they were built.
     */
    protected void onProgressUpdate(ProductOverlay... po) {
        checkOverlaysList();
        oL.add(po[0]);
    }

    private void checkOverlaysList() {
        if (oL == null) {
            oL = new ArrayList<ProductOverlay>();
        }
    }

    // is called, when background-thread is done
    protected void onPostExecute(RelativeLayout target_layout) {
        // With no layout nothing is attached and oL is left as is.
        if (this.mOverlayLayout != null) {
            checkOverlaysList();
            // Falls back to the layout's own context if doInBackground never stored one.
            if (context == null) {
                context = mOverlayLayout.getContext();
            }
            checkOverlaysList();
            for (ProductOverlay overlay : oL) {
                // Entries with no type are skipped without being added.
                if (overlay == null || overlay.type == null) {
                    // error occured! maybe jsonInfo not correct?
                } else {
                    if (context != null) {
                        mOverlayLayout.addView(overlay);
                        // Clearing the flag right after the first IMAGE overlay means only one
                        // tooltip is added while the flag stays cleared.
                        if (ViewerActivity.isShowingToolTip() && overlay.type.equalsIgnoreCase("IMAGE")) {
                            OverlayToolTip overlayToolTip = new OverlayToolTip(context, overlay);
                            mOverlayLayout.addView(overlayToolTip);
                            ViewerActivity.setShowingToolTip(false);
                        }
                    }

                }
            }
            // Empties the list once its overlays are attached to the layout.
            oL.clear();
        }
    }

    /**
     * The brochure id and page fill the "pageDetails" URL template from BasicConfig. An
     * HttpException returns null, so the caller skips that page. A response without a "products"
     * array throws JSONException to the caller.
     */
    private JSONArray getOverlayData(int brochureId, int page) throws JSONException {
        HashMap<String, String> tickerReq = new HashMap<String, String>();

        tickerReq.put("brochureId", new StringBuilder(String.valueOf(brochureId)).toString());
        tickerReq.put("page", new StringBuilder(String.valueOf(page)).toString());

        JSONArray products = null;

        try {
            String url = BasicConfig.getInstance(MainApplication.getContext(), false).getTemplateUrlForKey("pageDetails", tickerReq);
            JSONObject pageData = WebHelper.getHttpJson(url);
            products = pageData.getJSONArray("products");
        } catch (HttpException e) {
            //don't do anything, since the http request and therefor the view has no data
        }

        return products;
    }

    /**
     * Products are skipped when they are not objects, or when they lack "text", "overlay" or
     * "overlay.position". "image" and "video" are optional. Absent fields take the opt defaults: 0
     * for id, "" for strings, NaN for coordinates and false for the flag.
     */
    private void loadOverlays(JSONArray jArray, Context context, int left, int page, int pageCount) throws JSONException {
        // go through jArray and publish one overlay per product
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jPro = jArray.optJSONObject(i);
            if (jPro == null) {
                continue;
            }
            JSONObject text = jPro.optJSONObject("text");
            JSONObject overlay = jPro.optJSONObject("overlay");
            if (text == null || overlay == null) {
                continue;
            }
            JSONObject image = overlay.optJSONObject("image");
            JSONObject position = overlay.optJSONObject("position");
            if (position == null) {
                continue;
            }
            JSONObject video = overlay.optJSONObject("video");
            String type = jPro.optString("type");

            ProductOverlay po = new ProductOverlay(context, mPageView, left, page, type, pageCount);

            po.id = jPro.optInt("id");
            po.title = text.optString("title");
            po.description = text.optString("description");
            // ltx/lty and rbx/rby are copied unchanged from the position object.
            po.ltx = position.optDouble("ltx");
            po.lty = position.optDouble("lty");
            po.rbx = position.optDouble("rbx");
            po.rby = position.optDouble("rby");
            po.onlineShopLink = jPro.optString("onlineShopLink");
            po.openDirectlyOnlineShopLink = jPro.optBoolean("openDirectlyOnlineShopLink");

            if (image != null) {
                JSONObject urlImage = image.optJSONObject("url");
                po.imageUrlLarge = urlImage.optString("large");
                po.imageUrlMedium = urlImage.optString("medium");
                po.imageUrlSmall = urlImage.optString("small");
            }

            if (video != null) {
                JSONObject urlVideo = video.optJSONObject("url");
                po.videoUrlLarge = urlVideo.optString("large");
                po.videoUrlMedium = urlVideo.optString("medium");
                po.videoUrlSmall = urlVideo.optString("small");
            }
            //add overlay to list of currently created overlays
            publishProgress(po);
        }

    }

}
