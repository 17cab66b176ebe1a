/*
 * Runs a product search and folds its hits into one ViewerBrochure in which each hit is a page.
 * loadInBackground picks the V2 search key when configuration has it, asks for up to 100 hits near
 * the current location and converts them. It then queues a tracking request with the encoded query
 * on a static executor. The converted result is cached in mResults, so a later start delivers it
 * without another request. Stopping the loader cancels any running load.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.helper.SerialExecutor;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.net.URLEncoder;
import java.util.concurrent.Executor;

import unnamed.RequestSender;

public class BrochureSearchLoader extends AsyncTaskLoader<ViewerBrochure> {

    public static final int OPTION_NONE = 0;

    private static final String TAG = "BrochureSearchLoader";
    /**
     * Static, so tracking requests from every instance of this loader go through one executor.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private boolean mIsRetailerSearch = false;

    private String mQuery;
    private Context mActivity;

    /**
     * Holds the last result and is returned by loadInBackground even when a later run fails before
     * reassigning it.
     */
    private ViewerBrochure mResults;

    public BrochureSearchLoader(Context activity, String query, boolean isRetailerSearch) {
        super(activity);

        mActivity = activity;
        mQuery = query;
        mIsRetailerSearch = isRetailerSearch;

    }

    /**
     * Requires at least one hit, since get(0) is read unguarded; loadInBackground only calls this
     * when the count is above zero. The header fields come from the first hit. The parallel arrays
     * hold each hit's fields at the same index, in result order.
     */
    public static ViewerBrochure createViewerBrochureFromSearchResults(ProductSearchResults results, boolean isRetailer) {

        ViewerBrochure viewerBrochure = new ViewerBrochure();

        Brochure firstBrochure = results.get(0).getBrochure();
        viewerBrochure.setBrochureId(firstBrochure.getBrochureId());
        viewerBrochure.setRetailerId(firstBrochure.getRetailerId());
        viewerBrochure.setRetailerName(firstBrochure.getRetailerName());
        viewerBrochure.setTitle(firstBrochure.getTitle());

        viewerBrochure.setPreviewImage(firstBrochure.getBrochurePreviewImage());

        // Add brochure page count
        viewerBrochure.setPageCount(firstBrochure.getPageCount());
        // Add validity dates
        viewerBrochure.setValidFrom(firstBrochure.getValidFromDate());
        viewerBrochure.setValidUntil(firstBrochure.getValidUntilDate());

        int searchResultCount = results.getCount();

        // A retailer search keeps the first brochure's own page count. Otherwise the count becomes
        // the number of hits, so 7 hits give a 7-page brochure.
        if (!isRetailer) {
            // Use the number of search results as page count
            viewerBrochure.setPageCount(searchResultCount);
        }

        String[] brochureIds = new String[searchResultCount];
        String[] retailerIds = new String[searchResultCount];
        String[] retailerNames = new String[searchResultCount];
        String[] brochureTitles = new String[searchResultCount];
        Integer[] searchPages = new Integer[searchResultCount];
        String[] previewUrls = new String[searchResultCount];
        String[] imageUrlsNormal = new String[searchResultCount];
        String[] imageUrlsZoom = new String[searchResultCount];
        String[] brochureDataUrls = new String[searchResultCount];
        String[] validFromDates = new String[searchResultCount];
        String[] validUntilDates = new String[searchResultCount];

        String sectorId = results.getSearchTermSectorId();
        if (!TextUtils.isEmpty(sectorId)) viewerBrochure.setBrochureSector(sectorId);


        // After the loop this holds the last result's brochure, used for the show-ads flag
        Brochure brochure = firstBrochure;
        for (int i = 0; i < searchResultCount; i++) {

            brochure = results.get(i).getBrochure();

            brochureIds[i] = brochure.getBrochureId();
            retailerIds[i] = brochure.getRetailerId();
            retailerNames[i] = brochure.getRetailerName();
            brochureTitles[i] = brochure.getTitle();
            searchPages[i] = brochure.getSearchPage();

            brochureDataUrls[i] = brochure.getBrochureDataUrl();
            previewUrls[i] = brochure.getBrochurePreviewImage();
            // Each hit contributes its page-1 image in both the normal and the zoom variant.
            int PAGE_TO_ANALYTICS_REFORMAT = 1;
            imageUrlsNormal[i] = brochure.getPageImageUrl(PAGE_TO_ANALYTICS_REFORMAT, false);
            imageUrlsZoom[i] = brochure.getPageImageUrl(PAGE_TO_ANALYTICS_REFORMAT, true);
            // Dates become strings in the database pattern; a new format instance is created for
            // each call.
            validFromDates[i] = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(brochure.getValidFromDate());
            validUntilDates[i] = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(brochure.getValidUntilDate());

        }

        // Update viewerBrochure properties
        viewerBrochure.setImageUrlsNormal(imageUrlsNormal);
        viewerBrochure.setImageUrlsZoom(imageUrlsZoom);
        viewerBrochure.setImageUrlsPreview(previewUrls);
        viewerBrochure.setRetailerNames(retailerNames);
        viewerBrochure.setRetailerIds(retailerIds);
        viewerBrochure.setBrochureIds(brochureIds);
        viewerBrochure.setBrochureTitles(brochureTitles);
        viewerBrochure.setSearchPages(searchPages);
        viewerBrochure.setBrochureDataUrls(brochureDataUrls);
        viewerBrochure.setDatesFrom(validFromDates);
        viewerBrochure.setDatesUntil(validUntilDates);
        viewerBrochure.setHasPoll(false);
        viewerBrochure.setHasPollImage(false);
        viewerBrochure.setHasOverlays(false);
        // A null flag on that brochure means ads are shown.
        if(brochure.hasShowAds()!=null){
            viewerBrochure.setShowAds(brochure.hasShowAds());
        }else {
            viewerBrochure.setShowAds(true);
        }

        // done
        return viewerBrochure;
    }

    private void sendTrackingRequest(String trackingUrl) {
        // Execute the request
        SERIAL_EXECUTOR.execute(new RequestSender(trackingUrl));
    }

    @Override
    public void onStartLoading() {

        // A cached result is delivered straight away, so returning to the screen does not repeat
        // the search.
        if (mResults != null) {
            deliverResult(mResults);
        } else {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }


    @Override
    public ViewerBrochure loadInBackground() {
        UrlBuilder builder = new UrlBuilder(mActivity, "productSearchList");

        // Conditionally change parameters
        try {
            // The lookup is only a probe. If the V2 key is missing it throws, and the builder for
            // the original key is kept.
            BasicConfig.getInstance(mActivity).getRealUrlForKey("productSearchListV2");
            builder = new UrlBuilder(mActivity, "productSearchListV2");
        } catch (Exception e) {
            // Do Nothing
        }

        // Continue building query as usual
        builder.query(mQuery)
                .limit(100)
                .location()
                .distance();

        // An exception thrown while sending tracking still leaves the new results in mResults,
        // because they were assigned first.
        try {
            String urlString = builder.buildUrl();
            ProductSearchResults results = new ProductSearchResults(urlString);
            // An empty search sets mResults to null, replacing any earlier result.
            mResults = results.getCount() > 0
                    ? createViewerBrochureFromSearchResults(results, mIsRetailerSearch) : null;

            // Send tracking request if search request was not empty
            if (mQuery != null && !mQuery.isEmpty()) {
                // Tracking is sent for any non-empty query, even when the search found no hits.
                String encodedQuery = URLEncoder.encode(mQuery, "utf-8");
                String udid = ConfigurationUtil.getUdid(getContext());
                UrlBuilder trackBuilder = new UrlBuilder(mActivity, "trackSearch")
                        .param("query", encodedQuery)
                        .param("userIdent", udid);
                String trackingUrl = trackBuilder.buildUrl();
                sendTrackingRequest(trackingUrl);
            }

        } catch (Exception ignore) {
            // Errors are ignored; the previously loaded results, if any, are returned.
        }


        return mResults;
    }
}
