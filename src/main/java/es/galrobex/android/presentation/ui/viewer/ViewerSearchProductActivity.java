/*
 * Shows the brochures found by a product or retailer search as one swipeable viewer. onCreate
 * reads the query, search type, campaign id and an optional JSON result set from the intent, shows
 * a brochure built from those results at once, and starts a loader whose result goes through
 * initViewerForBrochure again. Each time a brochure is shown, a delayed task fetches per-page
 * direct share URLs in the background into an array that the brochure and createShareIntent both
 * read. setSystemUiVisible, hideFloatingFavButton, showToolbars and togglePreviewFragment switch
 * the toolbars, floating favourite button, product title bar and preview carousel as one unit.
 * View, page-turn, zoom and exit tracking run off the main thread through AsyncTask.execute.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.loader.BrochureSearchLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.fragment.PreviewSearchFragment;
import es.galrobex.android.presentation.listener.ViewerOnPageChangeListener;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.ui.adapter.BrochurePagerAdapter;
import es.galrobex.android.presentation.utils.AppsFlyerEvent;
import es.galrobex.android.presentation.utils.BrochureViewPager;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ToStringHelper;

/**
 * Receives the ViewerBrochure from the search loader and also acts as the image request listener
 * for the page fragments.
 */
public class ViewerSearchProductActivity extends ViewerSearchActivity implements LoaderManager.LoaderCallbacks<ViewerBrochure>, PageFragment.OnImageRequestListener {

    /**
     * Tag that removeCarouselFragment, togglePreviewFragment and previewRunnable all use to find
     * the same carousel fragment, so the three must keep one value.
     */
    private static final String TAG_PREVIEW_BROCHURES_FRAGMENT = "previewBrochuresFragmentTag";
    /**
     * Wait before fetching direct URLs. Every scheduling call first removes pending callbacks, so
     * fast brochure changes restart the wait and only the last brochure shown triggers a download.
     */
    private static final int RELOAD_DELAY_MILLIS = 600;

    @BindView(R.id.floating_next_catalog)
    public View mNextCatalogButton;
    @BindView(R.id.toolbar_bottom)
    public LinearLayout mToolBarBottom;
    @BindView(R.id.product_title)
    public Toolbar mProductTitle;
    @BindView(R.id.action_preview)
    public ViewerMenuItem mPreviewPagesItem;
    @BindView(R.id.action_preview_brochures)
    public ViewerMenuItem mPreviewBrochuresItem;

    /**
     * Created when the activity is constructed, so it posts mUpdateTimeTask to that thread's
     * looper, which is the main thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Created in onCreate only when the intent carries parseable results; initViewerForBrochure
     * installs it on the pager when the pager holds a different adapter.
     */
    private BrochurePagerAdapter mPagerAdapter;

    /**
     * Comes from the "query" extra. It is the title and ticker name for product searches and the
     * term passed to BrochureSearchLoader.
     */
    private String mQuery;
    /**
     * Starts as the "type" extra but is replaced by a non-empty type from the parsed results;
     * "PRODUCT", compared ignoring case, selects query-based titles and tickers.
     */
    private String mSearchType;
    /**
     * Becomes true once a carousel preview is clicked and is never set back to false in this
     * class.
     */
    private boolean mFromCarousel;
    /**
     * Cleared by trackNewBrochureView after it tracks a view, so only the first tracked view after
     * launch carries the campaign.
     */
    private String mCampaignId;
    /**
     * One slot per page, indexed from zero. The downloader allocates it on its first run with the
     * brochure's page count, fills empty slots and hands it to the brochure with
     * setDirectBrochureUrls.
     */
    private String[] mBrochureDirectUrls;
    /**
     * The task currently fetching direct URLs. It is cancelled before a new one replaces it and
     * again in onDestroy.
     */
    private DirectBrochureUrlsDownloader mDirectUrlsDownloader;

    /**
     * Points at the live activity from onCreate until onDestroy.
     */
    private static ViewerSearchProductActivity instance;

    /**
     * Puts two newlines and a fixed install line after the given URL; when the URL is empty the
     * text starts with those newlines.
     */
    private String getShareText(String brochureUrl) {
        return ToStringHelper.concat(brochureUrl, "\n\nGoogle Play: https://play.google.com/store/apps/details?id=es.galrobex.android");
    }

    /**
     * Build an intent to be used in the "viewer".
     */
    public static Intent buildIntent(Context context, String query, String type, String jsonResults, boolean isFromDeepLink, String campaignId) {
        // NEW_TASK lets non-activity contexts start the viewer, and CLEAR_TOP reuses an existing
        // viewer in the task. The extra keys below must match the ones onCreate reads.
        Intent intent = new Intent(context, ViewerSearchProductActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("results", jsonResults);
        intent.putExtra("from_deeplink", isFromDeepLink);
        intent.putExtra("query", query);
        intent.putExtra("type", type);
        intent.putExtra("campaign_id", campaignId);
        return intent;
    }

    // Restarts the download of the direct urls of the current brochure
    private final Runnable mUpdateTimeTask = new Runnable() {

        // Runs on the main thread after RELOAD_DELAY_MILLIS. An AsyncTask can execute only once,
        // so a new downloader is created on every run rather than restarting the old one.
        @Override
        public void run() {
            // cancel(true) interrupts the earlier fetch so two tasks do not write into the shared
            // URL array for different brochures.
            if (mDirectUrlsDownloader != null) {
                mDirectUrlsDownloader.cancel(true);
            }

            // Reads the brochure when the task runs, not when it was posted, so the brochure shown
            // last is the one fetched.
            mDirectUrlsDownloader = new DirectBrochureUrlsDownloader(getBrochure());
            mDirectUrlsDownloader.execute();
        }
    };

    /**
     * A product search uses the query as the ticker name. Any other search uses the retailer of
     * the current page.
     */
    private String getTickerNameToToggle() {
        String tickerName = "";
        if (!(TextUtils.isEmpty(mSearchType)) && mSearchType.equalsIgnoreCase("PRODUCT")) {
            tickerName = mQuery;
        } else {
            // getCurrentPage is one-based; 0 stays 0 and any other value drops by one. For
            // example, page 3 reads the retailer at index 2.
            int currentPage = getBrochure().getCurrentPage();
            int pagePosition = currentPage == 0 ? currentPage : currentPage - 1;
            tickerName = getBrochure().getRetailerNameAt(pagePosition);
        }
        return tickerName;
    }

    /**
     * These static accessors give the inner task and the tracking runnables access to the activity
     * fields through an explicit instance.
     */
    public static DirectBrochureUrlsDownloader getDirectUrlsDownloader(ViewerSearchProductActivity searchProductActivity) {
        return searchProductActivity.mDirectUrlsDownloader;
    }

    public static DirectBrochureUrlsDownloader setDirectUrlsDownloader(ViewerSearchProductActivity searchProductActivity, DirectBrochureUrlsDownloader directUrlsDownloader) {
        return searchProductActivity.mDirectUrlsDownloader = directUrlsDownloader;
    }

    public static String getCampaignId(ViewerSearchProductActivity searchProductActivity) {
        return searchProductActivity.mCampaignId;
    }

    /**
     * Sets the campaign id to null whatever the second argument is, and returns null.
     */
    public static String clearCampaignId(ViewerSearchProductActivity searchProductActivity, String mCampaignId) {
        return searchProductActivity.mCampaignId = null;
    }

    public static String[] getBrochureDirectUrls(ViewerSearchProductActivity searchProductActivity) {
        return searchProductActivity.mBrochureDirectUrls;
    }

    public static String[] setBrochureDirectUrls(ViewerSearchProductActivity searchProductActivity, String[] brochureDirectUrls) {
        return searchProductActivity.mBrochureDirectUrls = brochureDirectUrls;
    }


    /**
     * Fetches brochure's direct urls from the backend for the brochure under review
     */
    public class DirectBrochureUrlsDownloader extends AsyncTask<Void, Void, Void> {

        /**
         * Captured at construction, so later brochure changes do not affect this task's pages.
         */
        private ViewerBrochure viewerBrochure;

        public DirectBrochureUrlsDownloader(ViewerBrochure brochure) {
            this.viewerBrochure = brochure;
        }

        /**
         * Runs on a worker thread. It fetches the current page, and in double-page mode the
         * following page, but only for slots that are still empty.
         */
        @Override
        public Void doInBackground(Void... voids) {
            final int numPage = viewerBrochure.getPageCount();
            JSONObject json;

            // Allocated only when no array exists yet, sized by this brochure's page count; later
            // runs reuse the same array.
            if (getBrochureDirectUrls(ViewerSearchProductActivity.this) == null) {
                setBrochureDirectUrls(ViewerSearchProductActivity.this, new String[numPage]);
            }

            int cPage = viewerBrochure.getCurrentPage();
            // Same one-based to zero-based mapping as elsewhere. For example, current page 1
            // fetches slot 0.
            int currentPage = cPage == 0 ? cPage : cPage - 1;

            // Skips the network when the slot is already filled, so returning to a page does not
            // fetch its URL again.
            if ((currentPage < getBrochureDirectUrls(ViewerSearchProductActivity.this).length) &&
                    TextUtils.isEmpty(getBrochureDirectUrls(ViewerSearchProductActivity.this)[currentPage])) {
                String brochureUrl = viewerBrochure.getBrochureDataUrlAt(currentPage);
                try {
                    // Only the "directBrochureUrl" key of the returned JSON is used; a response
                    // without it leaves the slot empty, so a later run tries again.
                    json = WebHelper.getHttpJson(brochureUrl);
                    if (json.has("directBrochureUrl")) {
                        getBrochureDirectUrls(ViewerSearchProductActivity.this)[currentPage] = json.getString("directBrochureUrl");
                    }

                    // In double-page mode, the index moves to the facing page, whose URL is
                    // fetched the same way.
                    if (ViewerActivity.getDoublePage() && (++currentPage <= numPage) &&
                            TextUtils.isEmpty(getBrochureDirectUrls(ViewerSearchProductActivity.this)[currentPage])) {
                        String nextBrochureUrl = viewerBrochure.getBrochureDataUrlAt(currentPage);
                        json = WebHelper.getHttpJson(nextBrochureUrl);

                        if (json.has("directBrochureUrl")) {
                            getBrochureDirectUrls(ViewerSearchProductActivity.this)[currentPage] = json.getString("directBrochureUrl");
                        }
                    }

                } catch (Exception e) {}

                // Reached even after an exception, so URLs fetched before the failure still reach
                // the brochure.
                viewerBrochure.setDirectBrochureUrls(getBrochureDirectUrls(ViewerSearchProductActivity.this));
            }

            return null;
        }
    }

    /**
     * The argument is the state before the toggle. The favourite record, the local flag, the menu
     * item and the floating button are all updated to the opposite state.
     */
    @Override
    public void toggleFavourite(final boolean isFavourite) {
        // A product search toggles the query as the ticker, and any other search toggles the
        // current page's retailer.
        String tickerName = getTickerNameToToggle();
        GoogleAnalyticsEvent gaEvent = createFavouriteEvent(isFavourite);

        // The viewer is passed as the source of the change, together with the brochure's own
        // source, the location and the city for the analytics event.
        UtilFavourites.getInstance().toggleFavourite(this,
                tickerName,
                isFavourite,
                Brochure.Source.VIEWER.toString(),
                getBrochure().getSource().toString(),
                getLat(),
                getLng(),
                getBrochure().getCity(),
                gaEvent);
        // Flipped here, before the checks below, so isFavorite() already reports the new state.
        setIsFavorite(!isFavourite);

        //Mark the current brochure as read
        if (isFavorite()){
            // A new favourite marks the current page's brochure as read first on a background
            // thread, so the lookup and write do not block the UI.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    int index = getBrochure().getCurrentPage();
                    index = index == 0 ? index : index - 1;
                    String brochureId = getBrochure().getBrochureIdAt(index);
                    UtilFavourites.getInstance().markBrochureAsReadFirst(brochureId, ViewerSearchProductActivity.this);
                }
            });
        }


        // The menu icon and label show the new state: enabled icon with "remove" text when
        // favourite, disabled icon with "add" text otherwise.
        if (getMenuTickerItem() != null) {
            Drawable drawable;
            Resources resources = getResources();
            if (resources != null) {
                if (isFavorite()) {
                    drawable = resources.getDrawable(R.drawable.ico_toolbar_fav_enabled);
                    getMenuTickerItem().setTitle(getString(R.string.remove_favorite));
                } else {
                    drawable = resources.getDrawable(R.drawable.ico_toolbar_fav_disabled);
                    getMenuTickerItem().setTitle(getString(R.string.add_ticker));
                }
                getMenuTickerItem().setIcon(drawable);
            }
        }

        // After a ticker is added while the product title bar is visible, the floating button is
        // animated away. The arguments keep the toolbars hidden and leave the title bar visible.
        if (!isFavourite) {
            if (getFloatingFav() != null && mProductTitle.getVisibility() == View.VISIBLE) {
                hideFloatingFavButton(false, true);
            }
        }
    }

    /**
     * Shares the current page's direct URL when the downloader has fetched it, otherwise only the
     * install line; with no brochure loaded, no text is attached.
     */
    @NonNull
    @Override
    public Intent createShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        if (getBrochure() != null) {

            int cPage = getBrochure().getCurrentPage();
            int currentPage = cPage == 0 ? cPage : cPage - 1;
            // The URL may be missing for a page whose fetch has not finished, which falls back to
            // an empty URL.
            String directBrochureUrl = getBrochure().getDirectBrochureUrlAt(currentPage);

            String shareText = getShareText(directBrochureUrl == null || TextUtils.isEmpty(directBrochureUrl) ? "" : directBrochureUrl);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        // CLEAR_TASK is combined with the chooser launch in onShareClick; the subject comes from
        // the brochure title string.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_brochure));

        return shareIntent;
    }

    public void closeViewer() {
        finish();
    }

    /**
     * An IllegalStateException from committing is ignored. The removing flag is set either way, so
     * a pending previewRunnable does not toggle the UI afterwards.
     */
    @Override
    public void removeCarouselFragment() {
        try {
            Fragment carouselFragment = getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
            if (carouselFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(carouselFragment).commit();
                setTranslucentBackgroundVisible(false);
                mPreviewBrochuresItem.setSelected(false);
            }
        } catch (IllegalStateException ie) {
        }

        setRemovingPreviewFragment(true);
    }

    /**
     * Records the resume time in milliseconds, turns off banner resuming and refreshes whether the
     * current ticker is a favourite.
     */
    @Override
    public void onResume() {
        super.onResume();
        long currentTime = new Date().getTime();
        setInitTimestamp(currentTime);
        setNeedResumeBanner(false);
        setIsTickerInBackground();
    }

    @OnClick(R.id.action_share)
    public void onShareClick() {
        startActivity(Intent.createChooser(createShareIntent(), null));
    }

    /**
     * The parameter is the clicked view and hides the field of the same name; that view is marked
     * selected before the carousel is toggled.
     */
    @OnClick(R.id.action_preview_brochures)
    public void onPreviewBrochuresClick(ViewerMenuItem mPreviewBrochuresItem) {
        mPreviewBrochuresItem.setSelected(true);
        togglePreviewFragment();
    }

    @OnClick(R.id.floating_next_catalog)
    public void onNextClick() {
        // The button on the toolbar asks for the next brochure; goToNextBrochure does nothing
        // here, so any effect comes from the inherited request logic.
        requestNextBrochure(Brochure.Source.VIEWER_NEXT_BUTTON_TOOLBAR);
    }

    /**
     * Stores selected
     */
    @OnClick(R.id.action_stores)
    public void onStoresClick() {
        // Opens the store detail for the brochure of the current page, using the same one-based to
        // zero-based mapping; with no brochure loaded, the click does nothing.
        if (getBrochure() != null) {
            String comesFrom = "brochure_view";
            int index = getBrochure().getCurrentPage();
            index = index == 0 ? index : index - 1;
            Intent intent = StoreDetailActivity.buildIntent(this, getBrochure().getBrochureIdAt(index), comesFrom);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * The flag is set before super runs, so code reached from super already sees isFromCarousel()
     * as true.
     */
    @Override
    public void onPreviewClicked(int position) {
        mFromCarousel = true;
        super.onPreviewClicked(position);
    }

    public boolean isFromCarousel() {
        return mFromCarousel;
    }

    @Override
    public void onZoomStatusChanged(int page, boolean zoomIn) {
        // Only zoom changes on the current page are tracked. Paging is allowed only while zoomed
        // out.
        if (page == getBrochure().getCurrentPage()) {
            // Paging is allowed only while zoomed out, so a zoom-in on the visible page locks
            // swiping until zoom-out.
            getViewPager().setZoomedOut(!zoomIn);
            if (zoomIn) {
                ViewTrackingManager.getInstance().trackZoomInForPage(getBrochure().getCurrentPage());
            } else {
                ViewTrackingManager.getInstance().trackZoomOutForPage(getBrochure().getCurrentPage());
            }
        }
    }

    /**
     * Search results join pages from several brochures in one pager. A turn inside the same
     * brochure counts as a page turn to that brochure's own page number; a move into another
     * brochure records an exit from the old page.
     */
    public void trackBrochureExitEvent(final int oldPage, final int newPage) {
        if (getBrochure() != null) {
            // Both positions are zero-based pager indices into the combined brochure.
            if (getBrochure().getBrochureIdAt(oldPage).
                    equals(getBrochure().getBrochureIdAt(newPage))) {
                int searchPage = getBrochure().getSearchPageAt(newPage);
                ViewTrackingManager.getInstance().trackPageTurnTo(searchPage);
            } else {
                trackBrochureExitEvent(oldPage);
            }
        }
    }

    /**
     * Runs on a background thread and reads the brochure when it runs, so the brochure must still
     * be set at that moment.
     */
    private void trackBrochureExitEvent(final int page) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                //Track exit for first page visible
                int searchExitPage = getBrochure().getSearchPageAt(page);
                // Search page 0 is reported as 1 and any other page keeps its number. For example,
                // 0 becomes 1 and 4 stays 4.
                searchExitPage = searchExitPage == 0 ? searchExitPage + 1 : searchExitPage;
                HashMap<String, String> viewerGTMData = new HashMap<>();
                viewerGTMData.put("ExitPage", String.valueOf(searchExitPage));
                viewerGTMData.put("ViewPageCount", String.valueOf(1)); //Always 1 page is track as read
                viewerGTMData.put("BrochureId", getBrochure().getBrochureIdAt(page));

                ViewTrackingManager.getInstance().trackExitViewFromPage(searchExitPage);

                //If the viewer is in double page mode put the flag for the next page
                boolean trackNextPage = getDoublePage() && page + 1 <= getBrochure().getPageCount();
                if (trackNextPage) {
                    int nextExitPage = page + 1;
                    int nextSearchPage = getBrochure().getSearchPageAt(nextExitPage);
                    viewerGTMData.put("ExitPage", String.valueOf(nextSearchPage));
                    viewerGTMData.put("ViewPageCount", String.valueOf(1)); //Always 1 page is track as read
                    viewerGTMData.put("BrochureId", getBrochure().getBrochureIdAt(nextExitPage));
                    ViewTrackingManager.getInstance().trackExitViewFromPage(nextSearchPage);
                }
            }
        });
    }

    /**
     * Empties the list that initViewerForBrochure adds to through addLoadingBrochure.
     */
    public void resetLoadingBrochures() {
        getLoadingViewerBrochures().clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Marks whether the viewer is opened fresh or restored from a saved state
        Bundle defaultState = null;
        // A fresh start gets a new bundle with "direct" true and resets searchRequestCount; a
        // restore sets "direct" false. The bundle then goes to super.onCreate, which reads it.
        if (savedInstanceState == null) {
            defaultState = new Bundle();
            searchRequestCount = 0;
            savedInstanceState = defaultState;
            savedInstanceState.putBoolean("direct", true);
        } else {
            savedInstanceState.putBoolean("direct", false);
        }

        // Toggles the UI only while the carousel fragment is attached and visible and no removal
        // has started; onDestroy removes it from the shared handler.
        previewRunnable = () -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null && previewFragment != null) {
                boolean isPreviewFragmentAdded = fragmentManager.findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT) != null
                        && previewFragment.isVisible();
                if (isPreviewFragmentAdded && !isRemovingPreviewFragment()) {
                    super.toggleUi();
                }
            }
        };

        // Screens smaller than large are locked to portrait. The orientation is requested before
        // super.onCreate.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);
        // Binding must come before any field marked @BindView is touched below.
        ButterKnife.bind(this);
        bindViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mQuery = extras.getString("query");
            mSearchType = extras.getString("type");
            mCampaignId = extras.getString("campaign_id");
            boolean isFromDeeplink = extras.getBoolean("from_deeplink");
            setFromDeepLink(isFromDeeplink);

            // The type stored in the results wins over the intent's "type". A JSONException is
            // ignored and leaves searchResults as it was.
            if (extras.containsKey("results")) {
                String jsonResults = extras.getString("results");
                try {
                    JSONObject json = new JSONObject(jsonResults);
                    searchResults = new ProductSearchResults(json);
                    String requestedType = searchResults.getSearchType();
                    if (!TextUtils.isEmpty(requestedType)) {
                        mSearchType = requestedType;
                    }
                } catch (JSONException e) {
                }
            }
        }


        setPageChangeListener(new ViewerOnPageChangeListener(this));
        // This viewer offers the brochure carousel instead of the per-page preview.
        mPreviewBrochuresItem.setVisibility(View.VISIBLE);
        mPreviewPagesItem.setVisibility(View.GONE);
        // Kept in a static field until onDestroy.
        instance = this;
        setDoublePage(false);

        if (getMToolBar() != null) {
            getMToolBar().setNavigationIcon(R.drawable.ico_toolbar_back);

            if (!(TextUtils.isEmpty(mQuery))) {
                getMToolBar().setTitle(mQuery);
            }

            setSupportActionBar(getMToolBar());
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        // Sizes are computed before the adapter below reads getMaxPixelWidth and
        // getMaxPixelHeight.
        updateImageSizes();
        setViewPager((BrochureViewPager) findViewById(R.id.brochure_pager));
        setFloatingFav(findViewById(R.id.floating_fav));

        if (getViewPager() != null) {
            getViewPager().setSaveEnabled(true);
        }

        setDoublePage(false);
        // Keeps two pages on each side alive so nearby pages are ready when swiping.
        getViewPager().setOffscreenPageLimit(2);
        getViewPager().addOnPageChangeListener(getPageChangeListener());

        // Results passed in the intent are shown at once from page 1, without waiting for the
        // loader.
        if (searchResults != null) {
            ViewerBrochure vBrochure = BrochureSearchLoader.createViewerBrochureFromSearchResults(searchResults, false);
            vBrochure.setCurrentPage(1);
            mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager(), vBrochure, false, getMaxPixelWidth(), getMaxPixelHeight(), true, isLastBrochure());
            initViewerForBrochure(vBrochure, false);
        }

        // Loader 0 takes the extras, but onCreateLoader builds its loader from mQuery; the result
        // arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, extras, this);
    }

    /**
     * One page past the brochure holds the extra offers, two in double-page mode with an even
     * count. For example, 10 pages give 11 in single mode and 12 in double mode, and 9 pages give
     * 10 in either mode.
     */
    public boolean isLastPage(int currentPage) {
        int pageCount = getBrochure().getPageCount();
        boolean isEven = pageCount % 2 == 0;
        int pageCountWithOffer = getDoublePage() && isEven ? pageCount + 2 : pageCount + 1;

        return currentPage == pageCountWithOffer ? true : false;
    }

    @Override
    public void updateTitle() {
        if (getBrochure() != null && getMToolBar() != null) {
            if (!TextUtils.isEmpty(mSearchType) && mSearchType.equalsIgnoreCase("PRODUCT")) {
                getMToolBar().setTitle(mQuery);
            } else {
                int currentPage = getBrochure().getCurrentPage();
                int pagePosition = currentPage == 0 ? currentPage : currentPage - 1;
                getMToolBar().setTitle(getBrochure().getRetailerNameAt(pagePosition));
            }
        }

        if (getBrochure() != null && getBrochure().isPageInRange()) {
            int currentPage = getBrochure().getCurrentPage();
            // Stores the one-based current page in the inherited counter.
            searchRequestCount = currentPage;
            int pagePosition = currentPage == 0 ? currentPage : currentPage - 1;
            String retailerName = getBrochure().getRetailerNameAt(pagePosition);
            if (!TextUtils.isEmpty(retailerName) && mProductTitle != null) {
                String subtitle = getString(R.string.viewer_product_subtitle_in) + " " + retailerName;
                mProductTitle.setTitle(mQuery);
                mProductTitle.setSubtitle(subtitle);
            }
        }
    }

    @Override
    public void updateToolbar() {
        if (getMToolBar() != null) {
            if (getBrochure().isPageInRange()) {
                if (getMToolBar() != null && getMToolBar().isShown()) {
                    mToolBarBottom.setVisibility(View.VISIBLE);
                }
            } else {
                getMToolBar().setTitle(R.string.action_more_offers);
                getMToolBar().setSubtitle(null);
                mToolBarBottom.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<ViewerBrochure> loader, ViewerBrochure viewerBrochure) {
        if (viewerBrochure != null) {
            initViewerForBrochure(viewerBrochure, true);
        } else {
            setExitTracking(false);
            Toast.makeText(this, R.string.brochure_error, Toast.LENGTH_SHORT).show();
            finish();
        }

        super.onLoadFinished(loader, viewerBrochure);
    }

    @Override
    public Loader<ViewerBrochure> onCreateLoader(int id, Bundle args) {
        setComesFromBrochureSelected(false);
        return new BrochureSearchLoader(this, mQuery, false);
    }

    @Override
    public boolean isLastBrochure() {
        return true;
    }

    /**
     * Runs for the brochure built from the intent and again for the loader's result. Only the
     * loader's result is tracked as a new view.
     */
    private void initViewerForBrochure(ViewerBrochure viewerBrochure, boolean trackView) {
        // The brochure is set first because updateTitle, updateToolbar and the ticker check all
        // read it through getBrochure.
        setBrochure(viewerBrochure);
        updateTitle();
        updatePollState(viewerBrochure);
        invalidateOptionsMenu();
        // An adapter set before the loader finished stays, so its pages are not torn down mid-load.
        if (getViewPager().getAdapter() != mPagerAdapter) {
            getViewPager().setAdapter(mPagerAdapter);
        }

        int currentPage = viewerBrochure.getCurrentPage();
        // The pager is zero-based and getCurrentPage is one-based. For example, current page 1
        // selects item 0 and sets the entry page index to 1.
        int page = currentPage - 1;

        setEnterPageIndex(page + 1);
        getViewPager().setCurrentItem(page, false);
        updateToolbar();
        setIsTickerInBackground();

        if (trackView) {
            trackNewBrochureView(Brochure.Source.SEARCH);
        }

        // Starting at page 1 clears the page listener's page state left by the previous brochure.
        if (getPageChangeListener() != null && viewerBrochure.getCurrentPage() == 1) {
            getPageChangeListener().resetCurrentPageState();
        }

        // Removing before posting leaves at most one pending download.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);
        addLoadingBrochure(viewerBrochure);

        // Brings the bottom bar back into place only when the top toolbar is visible and the page
        // is inside the brochure, not on the offers page.
        if (mToolBarBottom != null && getMToolBar() != null && getMToolBar().getVisibility() == View.VISIBLE && getBrochure() != null && getBrochure().isPageInRange()) {
            mToolBarBottom.setVisibility(View.VISIBLE);
            mToolBarBottom.animate()
                    .translationY(0)
                    .setListener(null);
        }
    }

    @Override
    public void goToNextBrochure(Brochure.Source source) {
        //Intentionally empty
    }

    @Override
    public void onSingleTab() {
        // A single tap toggles the toolbars and overlays.
        toggleUi();

    }

    /**
     * Restarts the direct URL download and then tracks the view on a background thread.
     */
    public void trackNewBrochureView(final Brochure.Source source) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, RELOAD_DELAY_MILLIS);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int cPage = getBrochure().getCurrentPage();
                int currentPage = cPage == 0 ? cPage : cPage - 1;
                TrackingViewData viewData = TrackingViewData.getInstance(ViewerSearchProductActivity.this, getBrochure(), currentPage, source);
                //Mark the current brochure as read
                if (isFavorite()) {
                    String brochureId = getBrochure().getBrochureIdAt(currentPage);
                    UtilFavourites.getInstance().markBrochureAsRead(brochureId, false, ViewerSearchProductActivity.this);
                }


                // A campaign id switches the tracked source to the campaign channel; clearing it
                // afterwards leaves later views without the campaign.
                if (getCampaignId(ViewerSearchProductActivity.this) != null) {
                    viewData.setSource(Brochure.Source.BRAZE.toString());
                    viewData.setCampaignId(getCampaignId(ViewerSearchProductActivity.this));
                }
                BrochureViewTracking.trackBrochureInitEvent(ViewerSearchProductActivity.this, viewData);
                clearCampaignId(ViewerSearchProductActivity.this, null);

                // An install attribution event named "brochure_view" follows every tracked view.
                AppsFlyerEvent event = new AppsFlyerEvent(getApplicationContext(), "brochure_view");
                event.track();

            }
        });
    }

    /**
     * The floating button grows toward the middle of a swipe and shrinks back. The factor is
     * 2·offset up to 0.5 and 2·(1−offset) after, so offset 0.25 gives scale 1.1, 0.5 gives 1.2 and
     * 0.75 gives 1.1.
     */
    @Override
    public void updateScrollState(float positionOffset) {

        if (getFloatingFav() != null) {

            float floatingButtonScale = positionOffset > 0.5f ? 2 * (1.0f - positionOffset) : 2 * positionOffset;
            // A zero duration makes each animator jump straight to its end value.
            ObjectAnimator.ofFloat(getFloatingFav(), "scaleX", 1f, 1f + 0.2f * floatingButtonScale).setDuration(0).start();
            ObjectAnimator.ofFloat(getFloatingFav(), "scaleY", 1f, 1f + 0.2f * floatingButtonScale).setDuration(0).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Survey results are stored on back before the inherited handling finishes the viewer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setSurveyResult();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Exit is tracked only when the activity is finishing, so a recreation from a
        // configuration change is not counted as leaving the brochure.
        if (getBrochure() != null && isExitTracking() && isFinishing()) {
            int cPage = getBrochure().getCurrentPage();
            int currentPage = cPage == 0 ? cPage : cPage - 1;
            trackBrochureExitEvent(currentPage);
        }

        // Pending work is cancelled so no download or delayed runnable touches the activity after
        // it is destroyed.
        if (mDirectUrlsDownloader != null) {
            mDirectUrlsDownloader.cancel(true);
        }

        mHandler.removeCallbacks(mUpdateTimeTask);
        handler.removeCallbacks(previewRunnable);
        clearInstance();
        // A newer viewer may already have replaced the static reference, and only this activity's
        // own entry is cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_favourite:
                if (isTickerUpdated()) {
                    onFavouriteClick();
                }
            default:
                break;
        }
        return true;
    }

    @Override
    public void setSystemUiVisible(boolean visible, boolean forced) {
        Window w = getWindow();
        WindowManager.LayoutParams layout = w.getAttributes();
        if (visible) {
            if (mProductTitle.getVisibility() == View.VISIBLE) {
                hideFloatingFavButton(true, false);
            } else {
                showToolbars();
            }
        } else {
            // Slides the top toolbar up by its own height and makes it GONE only after the slide
            // ends, so the layout does not jump mid-animation.
            getMToolBar().animate()
                    .translationY(-getMToolBar().getHeight())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            getMToolBar().setVisibility(View.GONE);
                            if (mToolBarBottom != null && mToolBarBottom.getVisibility() == View.VISIBLE) {
                                mToolBarBottom.setVisibility(View.GONE);
                            }

                            //Animate Title View
                            mProductTitle.setVisibility(View.VISIBLE);
                            final Animation animationFloatIn = AnimationUtils.loadAnimation(ViewerSearchProductActivity.this, R.anim.floating_location_in);
                            animationFloatIn.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Ignore
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    // Ignore
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // On the extra offers page the toolbars are brought straight
                                    // back, so that page is never left without controls.
                                    if (isLastPage(getBrochure().getCurrentPage())) {
                                        // Ensure the UI is turned on
                                        setSystemUiVisible(true, true);
                                    }
                                }
                            });

                            // The floating button offers adding the ticker only when it is not
                            // already a favourite, and it checks that the ticker state is up to
                            // date on click.
                            if (!isFavorite()) {
                                getFloatingFav().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (ViewerSearchProductActivity.this.isTickerUpdated()) {
                                            onFavouriteClick();
                                        }
                                    }
                                });
                                getFloatingFav().setVisibility(View.VISIBLE);
                                getFloatingFav().startAnimation(animationFloatIn);
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

            // Starting the bottom slide also closes any open carousel, so the carousel is not left
            // visible without its toolbar.
            mToolBarBottom.animate()
                    .translationY(mToolBarBottom.getHeight())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            removeCarouselFragment();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mToolBarBottom.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });

        }
        w.setAttributes(layout);
    }

    /**
     * The first flag shows the toolbars once the button is gone. The product title bar is hidden
     * unless the second flag is true.
     */
    public void hideFloatingFavButton(final boolean showToolbars, boolean forceHideProductTitle) {
        final Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.scale_floating_button_out);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Ignore
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getFloatingFav().setVisibility(View.GONE);
                // The click listener is cleared along with the view, so a stale tap cannot toggle
                // the favourite.
                getFloatingFav().setOnClickListener(null);

                if (showToolbars) {
                    showToolbars();
                }
            }
        });

        // Animates only a visible button. If the button is already hidden, onAnimationEnd never
        // fires, so showToolbars is called directly.
        if (getFloatingFav().getVisibility() == View.VISIBLE) {
            getFloatingFav().startAnimation(animationOut);
        } else if (showToolbars) {
            showToolbars();
        }

        if (!forceHideProductTitle) {
            mProductTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToolbars() {
        getSupportActionBar().show();
        // The bottom bar stays hidden on the extra offers page; the top toolbar is always brought
        // back.
        if (!isLastPage(getBrochure().getCurrentPage())) {
            mToolBarBottom.setVisibility(View.VISIBLE);
            mToolBarBottom.animate()
                    .translationY(0)
                    .setListener(null);
        }

        getMToolBar().setVisibility(View.VISIBLE);
        getMToolBar().animate()
                .translationY(0)
                .setListener(null);
    }

    /**
     * Refreshes the inherited favourite state for the current ticker name; does nothing before a
     * brochure is set.
     */
    private void setIsTickerInBackground() {
        if (getBrochure() != null) {
            setIsInTickerInBackground(this, getTickerNameToToggle());
        }
    }

    @Override
    public void togglePreviewFragment() {
        if (getBrochure() != null) {
            if (previewFragment == null) {
                String[] directBrochures = getBrochure().getImageUrlsPreview();
                String[] retailerNames = new String[directBrochures.length];
                for (int i = 0; i < retailerNames.length; i++) {
                    retailerNames[i] = getBrochure().getRetailerName();
                }
                // Opens at the zero-based current page with the brochure's preview image URLs and
                // per-page retailer names.
                previewFragment = PreviewSearchFragment.newInstance(getBrochure().getCurrentPage() - 1, getBrochure().getImageUrlsPreview(), getBrochure().getRetailerNames());
            }

            if (!previewFragment.isVisible()) {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                // Adding sets the removing flag back to false, so previewRunnable may toggle the
                // UI while the carousel is shown.
                t.add(R.id.preview_layout, previewFragment, TAG_PREVIEW_BROCHURES_FRAGMENT);
                t.commit();
                setTranslucentBackgroundVisible(true);
                setRemovingPreviewFragment(false);
            } else {
                Fragment carouselFragment = getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
                if (carouselFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(carouselFragment).commit();
                    setTranslucentBackgroundVisible(false);
                    mPreviewBrochuresItem.setSelected(false);
                    setRemovingPreviewFragment(true);
                    previewFragment = null;
                }
            }
        }
    }
}
