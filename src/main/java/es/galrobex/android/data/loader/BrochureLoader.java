/*
 * Loads one brochure's details for the viewer. The brochure id and the campaign, origin,
 * traffic-source and page values are read from the argument bundle. The URL is built from the
 * "brochureDetails" key plus the location, and the fetched brochure is stamped with those bundle
 * values. The brochure is then marked as read on a separate thread, and the result is handed back
 * to the loader framework.
 */
package es.galrobex.android.data.loader;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.utils.UrlBuilder;

public class BrochureLoader extends AsyncTaskLoader<ViewerBrochure> {

    private boolean mIsCalledFromTicker;
    private Context mContext;
    private final String mBrochureId;
    private String mLocationParam;
    private String mImageNormal;
    private String mImageZoom;
    private String mCampaignId;
    private String mSourceId;
    private Brochure.Source mSource;
    private int mPage;

    public BrochureLoader(Context activity, Bundle args,
                          String location, String imageNormal, String imageZoom, boolean isCalledFromTicker) {

        super(activity);

        mContext = activity;

        mLocationParam = location;
        mImageNormal = imageNormal;
        mImageZoom = imageZoom;

        mIsCalledFromTicker = isCalledFromTicker;

        mBrochureId = args.getString("id");
        mCampaignId = args.getString("campaignId");
        mSourceId = args.getString("originId");
        mSource = (Brochure.Source) args.getSerializable("trafficSource");
        // The page defaults to 1 when the bundle has no "page" entry.
        mPage = args.getInt("page", 1);
    }

    @Override
    public void onStartLoading() {
        // No result is kept between starts, so every start fetches the brochure again.
        forceLoad();
    }

    private String getBrochureUrl() throws NoSuchKeyException {

        UrlBuilder builder = new UrlBuilder(mContext, "brochureDetails", mBrochureId);
        builder.location(mLocationParam);

        return builder.buildUrl();
    }

    @Override
    public ViewerBrochure loadInBackground() {
        ViewerBrochure viewerBrochure = null;
        try {
            String urlString = getBrochureUrl();
            // If building the URL or the fetch throws, viewerBrochure stays null. If a later
            // setter throws, the caller gets a partly stamped object.
            viewerBrochure = (ViewerBrochure) BrochureHelper.getBrochureFromList(urlString, mImageNormal, mImageZoom);
            viewerBrochure.setCampaignId(mCampaignId);
            viewerBrochure.setSourceId(mSourceId);
            viewerBrochure.setSource(mSource);
            viewerBrochure.setLocation(mLocationParam);
            viewerBrochure.setCurrentPage(mPage);
        } catch (Exception e) {
            // Errors are ignored; the caller receives whatever was loaded, possibly null.
        }


        // The read mark is started whether or not the load succeeded. Because it runs on its own
        // thread, the result is returned without waiting for it.
        Thread thread = new Thread(() -> {
            UtilFavourites.getInstance().markBrochureAsRead(mBrochureId, mIsCalledFromTicker, getContext());
        });
        thread.start();

        return viewerBrochure;
    }
}
