package de.zenrorix.android.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.AsyncTaskLoader;

import de.zenrorix.android.helper.MallsHelper;
import de.zenrorix.android.models.Mall;
import de.zenrorix.android.models.Malls;
import de.zenrorix.android.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.json.JSONException;

public class MallsLoader extends AsyncTaskLoader<Malls> {
    private static final String TAG = MallsLoader.class.getSimpleName();

    private static final int SMALL_MALLS_LIMIT = 30;
    private static final int LARGE_MALLS_LIMIT = 50;

    /**
     * These are static, so every MallsLoader shares one paging position and page size, and they
     * outlive any single loader.
     */
    private static int offset = 0;
    private static int previousOffset = offset;
    private static int limit = SMALL_MALLS_LIMIT;

    private String mLocationParams;
    private boolean mKeepPrevious;
    private Malls mMalls;

    public MallsLoader(Context context, String locationParams, boolean keepPrevious, Malls previousMalls) {
        super(context);
        mLocationParams = locationParams;
        mKeepPrevious = keepPrevious;
        if (mKeepPrevious) {
            mMalls = previousMalls;
        } else {
            // A fresh list always starts again from the first page.
            resetOffset(true);
        }
        setLimitFromScreenSize(context);
    }

    /**
     * This constructor skips the screen-size check. Because limit is static, newLimit also applies
     * to later loaders until something changes it.
     */
    public MallsLoader(Context context, String locationParams, int newLimit) {
        super(context);
        mLocationParams = locationParams;
        mKeepPrevious = false;
        resetOffset(true);
        limit = newLimit;
    }

    /**
     * Advances by one page. For example, offset 30 with limit 30 becomes 60, and previousOffset
     * keeps 30.
     */
    public static void updateOffset() {
        previousOffset = offset;
        offset += limit;
    }

    /**
     * With resetInit false, offset only rewinds to 0 when the last fetched offset was 0.
     */
    public static void resetOffset(boolean resetInit) {
        if (resetInit) {
            offset = 0;
            previousOffset = offset;
        } else if (previousOffset == 0) {
            offset = 0;
        }
    }

    public static int getOffset() {
        return offset;
    }

    private static void setLimit(int newLimit) {
        limit = newLimit;
    }

    private void setLimitFromScreenSize(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens fetch 50 per page. Smaller screens keep whatever static limit
        // is already set.
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setLimit(LARGE_MALLS_LIMIT);
        }
    }

    @Override
    protected void onStartLoading() {
        // Appending a page always reloads. Otherwise the cached list is delivered unless it is
        // missing or MallsHelper reports it old.
        if (mKeepPrevious || mMalls == null || MallsHelper.isOld(getContext(), mMalls)) {
            forceLoad();
        } else  {
            deliverResult(mMalls);
        }
    }

    @Override
    public Malls loadInBackground() {
        // check if we have another request going on, that has the same offset, if yes don't try to download the data
        if (offset == 0 || previousOffset != offset) {
            // Marking the offset before downloading makes a concurrent load with the same offset
            // skip the request. Offset 0 is always fetched.
            previousOffset = offset;
            Malls resultMalls;
            try {
                resultMalls = getMalls();

                if (mKeepPrevious && mMalls != null) {
                    List<Integer> previousMallIds = new ArrayList<Integer>();

                    // precompute already added malls in order to avoid duplicates in the list
                    for (int i = 0, isize = mMalls.size(); i < isize; i++) previousMallIds.add(mMalls.getMallId(i));
                    for (int i = 0, nsize = resultMalls.size(); i < nsize; i++) {
                        Mall mall = resultMalls.valueAt(i);
                        // Null entries and ids already in the list are not appended.
                        if (mall != null && !previousMallIds.contains(mall.getId())) {
                            mMalls.addMall(mall);
                        }
                    }
                } else {
                    mMalls = resultMalls;
                }
            } catch (HttpException ignored) {
            } catch (JSONException ignored) {
            }
        }
        // If the request was skipped or failed with an HTTP or JSON error, the previous list is
        // returned, which may be null.
        return mMalls;
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible
        cancelLoad();
    }

    private Malls getMalls() throws HttpException, JSONException {
        UrlBuilder mUrlBuilder = new UrlBuilder("mallGet");

        mUrlBuilder.location(mLocationParams)
                   .distance()
                   .limit(limit)
                   .offset(offset);

        String url = mUrlBuilder.buildUrl(getContext());
        return new Malls(getContext(), url);
    }
}
