package unnamed;

import android.content.Context;

import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.TickerRecommendManager;

/**
 * The old search's record of what the user searched (see DataHelper.isTrackingEnabled); a search
 * already counted before is offered as a recommended alert.
 */
public final class SearchLog {
    private SearchLog() {
    }

    public static void logSearch(Context context, String query) {
        TickerRecommendManager.checkSearchRecommendAlert(context, query);
        new GoogleAnalyticsEvent("search", "SEARCH", query).track();
    }

    public static void logFavouriteSearch(Context context, String query) {
        new GoogleAnalyticsEvent("search", "SEARCH_FAVOURITE", query).track();
    }
}
