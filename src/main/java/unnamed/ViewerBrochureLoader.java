package unnamed;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.utils.UrlBuilder;

/**
 * The older viewer's brochure: its details from the server ("brochureDetails" for the user's
 * location), fetched and read as the current version's BrochureLoader does, with the page images
 * in the asked size (the fallback size standing for the zoomed images). Null when it can't be had.
 */
public class ViewerBrochureLoader extends AsyncTaskLoader<Brochure> {
    private final String brochureId;
    private final String campaignId;
    private final String originId;
    private final int page;
    private final String locationParams;
    private final String source;
    private final String imageSize;
    private final String imageSizeFallback;
    private Brochure result;

    public ViewerBrochureLoader(Context context, String brochureId, String campaignId, String originId, int page,
                                boolean showFeatured, String locationParams, String source, String imageSize,
                                String imageSizeFallback, boolean useLocation) {
        super(context);
        this.brochureId = brochureId;
        this.campaignId = campaignId;
        this.originId = originId;
        this.page = page;
        this.locationParams = locationParams;
        this.source = source;
        this.imageSize = imageSize;
        this.imageSizeFallback = imageSizeFallback;
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    public Brochure loadInBackground() {
        try {
            UrlBuilder builder = new UrlBuilder(getContext(), "brochureDetails", brochureId);
            builder.location(locationParams);
            ViewerBrochure details = (ViewerBrochure) BrochureHelper.getBrochureFromList(builder.buildUrl(), imageSize, imageSizeFallback);
            details.setCampaignId(campaignId);
            details.setSourceId(originId);
            // The traffic source comes as its label ("Home", "Push"...); another reads as Default.
            for (es.galrobex.android.domain.entities.Brochure.Source s : es.galrobex.android.domain.entities.Brochure.Source.values()) {
                if (s.toString().equals(source)) {
                    details.setSource(s);
                }
            }
            details.setLocation(locationParams);
            details.setCurrentPage(page);
            result = Brochure.from(details, page);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }
}
