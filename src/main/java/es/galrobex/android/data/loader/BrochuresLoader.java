package es.galrobex.android.data.loader;

import android.content.Context;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import es.galrobex.android.data.helper.AppLaunchHelper;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Brochures;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.domain.exceptions.NoSuchKeyException;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * offset, previousOffset and limit are static. All instances and both scroll listeners share one
 * paging position.
 */
public class BrochuresLoader extends AsyncTaskLoader<Brochures> {

    private static final String TAG = "BrochuresLoader";

    private final static int SMALL_LIMIT = 20;
    private final static int LARGE_LIMIT = 30;
    /**
     * setLimit only ever raises this to 30, and nothing here lowers it again. A filtered load
     * after a large-screen load still uses 30.
     */
    private static int limit = SMALL_LIMIT;
    private static int offset = 0;
    private static int previousOffset;

    public static final int OPTION_NEW = 0;
    public static final int OPTION_NEAR = 1;
    public static final int OPTION_POPULAR = 2;

    private static final int TIMEOUT = 10 * 1000; // 10 seconds

    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    private TimeOutListener mTimeOutListener;

    private Context mActivity;
    private int mSortOption;
    private String mFilterOption;
    private boolean mKeepPrevious;
    private Brochures mBrochures;

    public BrochuresLoader(Context activity, int option, boolean keepPrevious, Brochures brochures) {
        super(activity);

        mActivity = activity;
        mSortOption = option;
        mKeepPrevious = keepPrevious;

        // When appending, the given list is kept and grown. Otherwise paging restarts from the
        // first page.
        if (keepPrevious) {
            mBrochures = brochures;
        } else {
            resetOffset(true);
        }

        setLimitFromScreenSize(activity);
    }

    public BrochuresLoader(Context activity, int option, String filter, boolean keepPrevious, Brochures brochures) {
        super(activity);

        mActivity = activity;
        mSortOption = option;
        mKeepPrevious = keepPrevious;

        if (keepPrevious) {
            mBrochures = brochures;
        } else {
            resetOffset(true);
        }

        // Don't set large size if we're loading a filter
        if (filter != null && !filter.isEmpty()) {
            mFilterOption = filter;
        } else {
            setLimitFromScreenSize(activity);
        }
    }

    private Brochures getBrochures(int option) throws HttpException, NoSuchKeyException {
        String key = "brochuresListPopularV2";

        // OPTION_POPULAR and any unknown option use the popular list.
        switch (option) {

            case OPTION_NEW:
                key = "brochuresListNewV2";
                break;

            case OPTION_NEAR:
                key = "brochuresListNearV2";
                break;

        }

        UrlBuilder builder = new UrlBuilder(mActivity, key);
        builder.location()
                .distance()
                .sectorFilter()
                .limit(limit)
                .offset(offset);

        if (mFilterOption != null && !mFilterOption.isEmpty()) {
            builder.sectorFilter(mFilterOption);
        } else {
            builder.sectorFilter();
        }

        // Add tour filter as needed
        addTourFilter(builder);

        String urlString = builder.buildUrl();
        return new Brochures(mActivity, urlString);
    }

    /**
     * Add a retailer filter to the builder object in case retailers were selected
     * during the tour.
     *
     * @param builder The url builder object to append to.
     */
    private void addTourFilter(UrlBuilder builder) {

        // If the launch count allows it...
        if (AppLaunchHelper.isLaunchTimesCorrect(mActivity)) {

            // ... get selected retailers
            Set<String> ids = AppLaunchHelper.getRetailersFilter(mActivity);
            if (ids != null && !ids.isEmpty()) {

                // ... and append them to the request builder
                builder.retailerFilter(ids);
            }
        }
    }

    @Override
    public boolean onCancelLoad() {
        // Drops the pending timeout so a cancelled load does not report a timeout too.
        mHandler.removeCallbacks(mRunnable);
        return super.onCancelLoad();
    }

    @Override
    public void onStartLoading() {

        // Timeout callback that cancels the load and notifies the listener
        mHandler.removeCallbacks(mRunnable);
        // The listener is checked again when the timeout fires. If it was cleared by then, the
        // load is not cancelled.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (getTimeOutListener(BrochuresLoader.this) != null) {
                    cancelLoad();
                    getTimeOutListener(BrochuresLoader.this).onTimeOut();
                }
            }
        };

        // The list is reused only for a full reload with data that is not stale. Appending always
        // fetches.
        if (!mKeepPrevious && mBrochures != null && !BrochureHelper.isOld(mActivity, mBrochures)) {

            // If we have cached brochures, and they can be used, then do it
            deliverResult(mBrochures);

        } else {

            // Else, force a load
            forceLoad();
            // The timeout is armed only if a listener was set before loading started.
            if (mTimeOutListener != null) {
                mHandler.postDelayed(mRunnable, TIMEOUT);
            }
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Call when data arrives so the pending timeout does not cancel a finished load.
     */
    public void invalidateTimeout() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public void setTimeOutListener(TimeOutListener listener) {
        this.mTimeOutListener = listener;
    }

    public static TimeOutListener getTimeOutListener(BrochuresLoader loader) {
        return loader.mTimeOutListener;
    }

    @Override
    public Brochures loadInBackground() {
        int lastFetchedOffset = previousOffset;
        try {
            // Fetches only the first page or a page whose offset changed since the last fetch.
            // Otherwise the current list is returned unchanged, so repeated starts at the same
            // offset do not fetch that page twice. After updateOffset sets previousOffset to 20
            // and offset to 40, this fetches once and sets previousOffset to 40.
            if (offset == 0 || previousOffset != offset) {
                previousOffset = offset;

                Brochures brochures = getBrochures(mSortOption);

                // Check if we have previous brochures passed down
                if (mKeepPrevious && mBrochures != null) {

                    // Append the new page to the previous brochures, skipping duplicates
                    List<String> previousIds = new ArrayList<String>();
                    // Existing ids are collected so a page that overlaps the shifted offset adds
                    // no duplicates.
                    for (int i = 0; i < mBrochures.size(); i++) {
                        previousIds.add(mBrochures.getBrochureId(i));
                    }

                    int count = brochures.size();
                    for (int i = 0; i < count; i++) {
                        Brochure brochure = brochures.valueAt(i);
                        String id = brochure != null ? brochure.getBrochureId() : null;
                        // Null entries and ids already present are skipped. The remaining entries
                        // are appended in page order.
                        if (brochure != null && !previousIds.contains(id)) {
                            mBrochures.addBrochure(brochure);
                        }
                    }

                } else {
                    // If none available, set the brochures!
                    mBrochures = brochures;
                }
            }
        } catch (Exception e) {
            // The failed page is not marked fetched, so the next start asks for it again.
            previousOffset = lastFetchedOffset;
        }


        // On failure this is the previous list, or null if nothing has loaded yet.
        return mBrochures;
    }

    /**
     * <p>Reset the offset parameter that's used to keep track of where in the paged
     * set we currently are. It is stored within the class as a static reference.</p>
     *
     * @param paging True to reset both offsets, else the offset is only reset when
     *               no previous offset is set.
     */
    public static void resetOffset(boolean paging) {
        if (paging) {
            offset = 0;
            previousOffset = 0;
        } else {
            // A soft reset only rewinds when no page beyond the first has been requested.
            if (previousOffset == 0) {
                offset = 0;
            }
        }
    }

    public static int getOffset() {
        return offset;
    }

    /**
     * Example with limit 20 and offset 0: previousOffset becomes 0 and offset becomes 20, which
     * lets loadInBackground fetch the next page.
     */
    public static void updateOffset() {
        previousOffset = offset;
        offset += limit;
    }

    private void setLimitFromScreenSize(Context context) {

        if (DeviceScreenManager.isGreaterThanLargeScreen(context)) {
            setLimit(30);
        }
    }

    private static void setLimit(int limit) {
        BrochuresLoader.limit = limit;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    /////////////////////////////////////////////////////////////////////////////////////////////

    public interface TimeOutListener {
        public void onTimeOut();

    }
}
