/*
 * Loads product search results for one query on a background thread and, once they are built,
 * queues a search-tracking request. loadInBackground builds a product search URL with the query, a
 * limit of 100, location and distance, and hands it to ProductSearchResults. It then builds a
 * second tracking URL carrying the query and installation id and passes it to a shared serial
 * executor, so the tracking request does not hold up the returned result. The loaded results are
 * kept in mResults, so a later start redelivers them instead of loading again.
 */
package de.zenrorix.android.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.SerialExecutor;
import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.models.ProductSearchResults;
import de.zenrorix.android.utils.Settings;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.concurrent.Executor;

import org.apache.http.HttpException;

public class ProductSearchLoader extends AsyncTaskLoader<ProductSearchResults> {

    /**
     * This executor is static, so tracking requests from all instances of this loader run one
     * after another on a single queue.
     */
    private static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private ProductSearchResults mResults;
    private String mQuery;
    public ProductSearchLoader(Context context, String query) {
        super(context);
        mQuery = query;
    }

    @Override
    protected void onStartLoading() {
        // Results cached by an earlier load are delivered again as they are; only a start with no
        // cached results calls forceLoad.
        if (mResults != null) {
            deliverResult(mResults);
        } else {
            forceLoad();
        }
    }

    @Override
    public ProductSearchResults loadInBackground() {
        UrlBuilder urlBuilder = new UrlBuilder("productSearchList");

        urlBuilder.query(mQuery)
                  .limit(100)
                  .location()
                  .distance();

        // If a step in this block throws HttpException, the error is only printed and mResults
        // keeps its earlier value, which may be null. A failure while building the search URL also
        // skips the tracking request.
        try {
            String url = urlBuilder.buildUrl(getContext());
            mResults = new ProductSearchResults(url);

            urlBuilder = new UrlBuilder("trackSearch")
                    .param("query", mQuery)
                    .param("userIdent", Settings.getInstance(getContext()).getInstallationId(getContext()));
            url = urlBuilder.buildUrl(getContext());
            sendTrackingRequest(url);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return mResults;
    }

    private void sendTrackingRequest(final String url) {
        // The request is sent and not waited on; an HttpException is printed and has no effect on
        // the loaded results.
        SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebHelper.sendRequest(url);
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }
}
