/*
 * Fetches example retailers for the current location in the background. It builds a store search
 * examples URL with location and passes it to RetailerExamples. Each start forces a fresh load,
 * with no caching between starts.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.models.RetailerExamples;
import de.zenrorix.android.utils.UrlBuilder;

import org.apache.http.HttpException;

public class RetailerTickerExamplesLoader extends AsyncTaskLoader<RetailerExamples> {
    private Context mContext;

    public RetailerTickerExamplesLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public RetailerExamples loadInBackground() {
        // Stays null when building the URL or loading the examples throws HttpException, so
        // callers receive null on failure.
        RetailerExamples retailerExamples = null;
        try {
            UrlBuilder urlBuilder = new UrlBuilder("storeSearchExamples");
            String url = urlBuilder.location().buildUrl(mContext);
            retailerExamples = new RetailerExamples(url);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return retailerExamples;
    }
}
