/*
 * Builds request URLs for two API endpoints by chaining parameters on a UrlBuilder and then
 * calling buildUrl. Both methods pass on any exception the builder throws.
 */
package es.galrobex.android.presentation.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class ApiUrlUtil {

    /**
     * Caps how many malls are requested; with offset 0, only the first page of results is fetched.
     */
    private static int MAX_MALLS = 12;

    public static String getMallsUrl(Context context, LatLng location) throws Exception {
        UrlBuilder builder = new UrlBuilder(context, "mallGet");
        builder
                .location(location)
                .distance()
                .limit(MAX_MALLS)
                .offset(0);
        return builder.buildUrl();
    }

    public static String getSuggestedStoresUrl(Context context, String query) throws Exception {
        UrlBuilder builder = new UrlBuilder(context, "storeSearchSuggest");
        // Unlike getMallsUrl, location() is called here with no argument, and no limit or offset
        // is set.
        builder
                .query(query)
                .location()
                .distance();
        return builder.buildUrl();
    }
}
