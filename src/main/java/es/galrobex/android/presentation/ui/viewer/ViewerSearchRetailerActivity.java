/*
 * Shows a brochure opened from product search results and lets the user move between the brochures
 * that matched. onCreate parses the search results JSON from the intent into
 * mPreviewViewerBrochure, which holds one entry per matching brochure (name, preview image, id),
 * and then starts loader 0. onLoadFinished takes the loaded brochure and builds the pager adapter,
 * the single- or double-page layout, the toolbars and the one-time view tracking. mCurrentBrochure
 * indexes that list: getNextBrochure and getPreviousBrochure step it, and a carousel pick in
 * onPreviewClicked jumps it and restarts the loader. The brochures carousel (previewFragment) and
 * the page preview fragment are never shown together, and the removing flag stops either path from
 * acting on a fragment that is being removed.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.data.loader.BrochureLoader;
import es.galrobex.android.data.loader.BrochureSearchLoader;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.fragment.PreviewFragment;
import es.galrobex.android.presentation.fragment.PreviewSearchFragment;
import es.galrobex.android.presentation.listener.ViewerOnPageChangeListener;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.ui.adapter.BrochurePagerAdapter;
import es.galrobex.android.presentation.utils.AppsFlyerEvent;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MarkReadRunnable;
import unnamed.NextClickListener;

public class ViewerSearchRetailerActivity extends ViewerSearchActivity implements LoaderManager.LoaderCallbacks<ViewerBrochure>, PageFragment.OnImageRequestListener, PreviewFragment.OnPreviewClickedListener {

    /**
     * The three flags start the viewer in a fresh task. onCreate reads "results", "from_deeplink"
     * and "campaign_id" back from these extras. The whole extras bundle, including "id" and
     * "trafficSource", becomes the args of loader 0.
     */
    public static Intent buildIntent(Context context, String results, boolean fromDeepLink, String id, Brochure.Source trafficSource, String campaignId) {
        Intent intent = new Intent(context, ViewerSearchRetailerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("results", results);
        intent.putExtra("from_deeplink", fromDeepLink);
        intent.putExtra("id", id);
        intent.putExtra("trafficSource", trafficSource);
        intent.putExtra("campaign_id", campaignId);
        return intent;
    }

    private static final String TAG_PREVIEW_FRAGMENT = "previewFragmentTag";
    private static final String TAG_PREVIEW_BROCHURES_FRAGMENT = "previewBrochuresFragmentTag";

    /**
     * Built from the search results: entry i of the retailer names, preview image URLs and
     * brochure ids describes the same brochure. Stays null when no results were parsed, and every
     * carousel and next/previous path then does nothing or returns null.
     */
    private ViewerBrochure mPreviewViewerBrochure;

    /**
     * Zero-based position of the shown brochure in mPreviewViewerBrochure's lists.
     */
    private int mCurrentBrochure = 0;

    /**
     * Page count of the brochure that was on screen before the last forward move. It is handed to
     * the Brochure that getPreviousBrochure returns.
     */
    private int mPreviousBrochurePageCount = 0;

    /**
     * Rebuilt on every finished load and reused when double-page mode is toggled, so a toggle
     * keeps showing the same brochure.
     */
    private BrochurePagerAdapter mPagerAdapter;

    /**
     * Used only for the first init event; onLoadFinished clears it so later brochures are not
     * attributed to the campaign.
     */
    private String mCampaignId;

    @BindView(R.id.action_preview_brochures)
    public ViewerMenuItem mPreviewBrochuresItem;

    @BindView(R.id.action_preview)
    public ViewerMenuItem mPreviewBrochurePagesItem;

    @BindView(R.id.toolbar_bottom)
    public LinearLayout mToolBarBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isDirect is true only on a fresh launch. A new bundle replaces the null state so the
        // "direct" flag can still reach super.onCreate, and searchRequestCount restarts at 0.
        boolean isDirect = false;
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
            searchRequestCount = 0;
            isDirect = true;
        }
        // Closes the brochures carousel only when it is attached, visible and not already being
        // removed. It calls super.toggleUi directly because this class's toggleUi would also
        // toggle the carousel, and the second toggle below would then add it back.
        previewRunnable = () -> {

            FragmentManager fragManager;
            Fragment preview ;
            boolean isAdded;
            if (getSupportFragmentManager() != null && previewFragment != null) {
                fragManager = getSupportFragmentManager();
                preview = fragManager.findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
                isAdded = preview != null && previewFragment.isVisible();
                if (isAdded && !isRemovingPreviewFragment()) {
                    ViewerSearchRetailerActivity.super.toggleUi();
                    ViewerSearchRetailerActivity.this.togglePreviewBrochures();
                }
            }
        };

        savedInstanceState.putBoolean("direct", isDirect);

        // Smaller screens are locked to portrait before super.onCreate runs.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);
        bindViews();
        // The @BindView fields are only filled after the layout is set, so mToolBarBottom and both
        // preview items are null before this line.
        ButterKnife.bind(this);

        getMFloatingNextButton().setOnClickListener(new NextClickListener(this));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("results")) {
                String rawResults = extras.getString("results");
                try {
                    // A JSONException leaves searchResults null. No initial brochure or carousel
                    // list is then built, and isLastBrochure treats the loaded brochure as the
                    // only one.
                    JSONObject json = new JSONObject(rawResults);
                    searchResults = new ProductSearchResults(json);
                } catch (JSONException e) {
                    // Malformed results leave the search results unset
                }
            }

            setFromDeepLink(extras.getBoolean("from_deeplink"));

            mCampaignId = extras.getString("campaign_id");
            setLat(extras.getDouble("lat"));
            setLng(extras.getDouble("lng"));

        }

        if (mPreviewBrochuresItem != null && mPreviewBrochuresItem.getVisibility() != View.VISIBLE) {
            mPreviewBrochuresItem.setVisibility(View.VISIBLE);
        }

        setPageChangeListener(new ViewerOnPageChangeListener(this));

        setInstance(this);
        setDoublePage(false);

        setMToolBar(findViewById(R.id.toolbar));
        if (getMToolBar() != null) {
            getMToolBar().setNavigationIcon(R.drawable.ico_toolbar_back);
            setSupportActionBar(getMToolBar());
        }

        // The double-page toggle is only offered in landscape. Because setDoublePage(false) runs
        // just above, it always starts unselected here.
        if (mToolBarBottom != null && getMDoublePageItem() != null) {
            if (DeviceScreenManager.isLandscapeOrientation(this)) {
                getMDoublePageItem().setVisibility(View.VISIBLE);
                if (getDoublePage()) {
                    getMDoublePageItem().setSelected(true);
                } else {
                    getMDoublePageItem().setSelected(false);
                }
            } else {
                getMDoublePageItem().setVisibility(View.GONE);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        String title = getString(R.string.title_brochure);
        if (getMToolBar() != null && !TextUtils.isEmpty(title)) {
            getMToolBar().setTitle(title);
        }

        updateImageSizes();

        setViewPager(findViewById(R.id.brochure_pager));

        setFloatingFav(findViewById(R.id.floating_fav));

        getFloatingFav().setVisibility(View.GONE);

        if (ConfigurationUtil.isAdvertisingActivated(this)) {
            setupInterstitialAd();
        }

        // Three pages are kept on each side of the current one.
        getViewPager().setOffscreenPageLimit(3);
        getViewPager().addOnPageChangeListener(getPageChangeListener());

        // Search results give the carousel list and the page count remembered for going back. The
        // viewer enters at page 1.
        if (searchResults != null) {
            // Create brochure object
            ViewerBrochure initialBrochure = BrochureSearchLoader.createViewerBrochureFromSearchResults(searchResults, true);
            mPreviousBrochurePageCount = initialBrochure.getPageCount();
            initialBrochure.setCurrentPage(1);
            initViewerForBrochure(initialBrochure);
        }

        // The intent extras are the loader args. On a recreated activity initLoader reuses the
        // existing loader instead of creating a new one.
        getSupportLoaderManager().initLoader(0, extras, this);
    }

    @Override
    public Loader<ViewerBrochure> onCreateLoader(int id, Bundle args) {
        // Location comes from explicit "locationParams" in the args (fromGps true). Otherwise it
        // comes from the stored user location's URL coordinates. The carousel restart in
        // onPreviewClicked passes neither, so it takes the stored location.
        setComesFromBrochureSelected(false);
        String extraParams;
        boolean fromGps;
        if (args.containsKey("locationParams")) {
            extraParams = args.getString("locationParams");
            fromGps = true;
        } else {
            extraParams = UserLocationUtil.getUserLocation(this).getUrlCoordinatesParams();
            fromGps = false;
        }
        return new BrochureLoader(this, args, extraParams, getImageSizeDefault(), getImageSizeZoom(), fromGps);
    }

    @Override
    public void onLoadFinished(Loader<ViewerBrochure> loader, ViewerBrochure data) {

        // A null result means the load failed and is handled in the else branch.
        if (data != null) {

            String title = data.getRetailerName();
            if (getMToolBar() != null && !TextUtils.isEmpty(title)) {
                getMToolBar().setTitle(title);
            }

            showBannerAd(data.hasShowAds());

            setBrochure(data);

            updateTitle();

            updatePollState(data);

            // isLastBrochure reads mPreviewViewerBrochure, which stays null when no search results
            // were parsed.
            mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager(), getBrochure(), getDoublePage(), getMaxPixelWidth(), getMaxPixelHeight(), false, isLastBrochure());

            if (getViewPager() != null) {
                // Portrait always forces single-page mode. Landscape switches to double-page at
                // the pager's current item, and the block below then repositions it.
                if (DeviceScreenManager.isPortraitOrientation(getResources())) {
                    setDoublePage(false);
                    getViewPager().setSaveEnabled(true);
                } else {
                    enableDoublePageView(getViewPager().getCurrentItem());
                    if (getMDoublePageItem() != null) {
                        getMDoublePageItem().setSelected(true);
                    }
                }
            }

            if (getDoublePage()) {
                // Current pages are one-based. The value is only bumped when it is one past the
                // last page: with 10 pages and current page 11, currentPage is 10, actualPage
                // becomes 11, and enableDoublePageView(11) enters spread 7, pager item 6.
                int currentPage = data.getCurrentPage() - 1;

                int actualPage = currentPage == data.getPageCount() ? currentPage + 1 : currentPage;

                enableDoublePageView(actualPage);
            } else {
                // In single-page mode the pager items are zero-based, so page 1 is item 0.
                getViewPager().setAdapter(mPagerAdapter);
                setEnterPageIndex(data.getCurrentPage() - 1);
                getViewPager().setCurrentItem(getEnterPageIndex(), false);
            }

            updateToolbar();

            setIsInTickerInBackground(this, data.getRetailerName());

            // The init event is sent once per brochure object. The source defaults to SEARCH when
            // the tracking data has none.
            if (!data.isInitEventTracked()) {
                TrackingViewData tvd = TrackingViewData.getInstance(this, data);

                if (TextUtils.isEmpty(tvd.getSource())) {
                    tvd.setSource(Brochure.Source.SEARCH.toString());
                }

                if (mCampaignId != null) {
                    // A campaign id overrides the tracked source.
                    tvd.setSource(Brochure.Source.BRAZE.toString());
                    tvd.setCampaignId(mCampaignId);
                }

                BrochureViewTracking.trackBrochureInitEvent(this, tvd);

                data.setTrackedInitEvent(true);

                setSurveyResult();

                // Cleared so only the first brochure viewed carries the campaign.
                mCampaignId = null;

                AppsFlyerEvent appsFlyerEvent = new AppsFlyerEvent(getApplicationContext(), "brochure_view");
                appsFlyerEvent.track();
            }

            // Entering on the first page resets the listener's stored page state.
            if (getPageChangeListener() != null && data.getCurrentPage() == 1) {
                getPageChangeListener().resetCurrentPageState();
            }

            addLoadingBrochure(data);
            // The bottom toolbar is only shown while the top toolbar is visible and the page is
            // inside the brochure. The translation goes back to 0, and clearing the listener stops
            // an earlier hide animation's listener from running.
            if (mToolBarBottom != null && getMToolBar() != null && getMToolBar().getVisibility() == View.VISIBLE && getBrochure() != null && getBrochure().isPageInRange()) {
                mToolBarBottom.setVisibility(View.VISIBLE);
                mToolBarBottom.animate().translationY(0).setListener(null);
            }

        } else {
            // On failure exit tracking is turned off first, so onDestroy sends no exit event for a
            // brochure that never loaded.
            setExitTracking(false);
            Snackbar.make(getMToolBar(), R.string.brochure_error, Snackbar.LENGTH_SHORT).show();
            exitViewer();
        }

        super.onLoadFinished(loader, data);
    }

    @Override
    public void onDestroy() {

        // Exit is tracked only when the activity is really finishing, not on a configuration
        // change. The poll is suppressed here.
        if (getBrochure() != null && isExitTracking() && isFinishing()) {
            trackExit(true);
        }

        clearInstance();
        super.onDestroy();
    }

    private void initViewerForBrochure(ViewerBrochure initialBrochure) {

        mPreviewViewerBrochure = initialBrochure;
        // The carousel opens at searchRequestCount, which is 0 on a fresh launch and the last
        // picked position after a carousel choice.
        mPreviewViewerBrochure.setCurrentPreviewPage(searchRequestCount);

        addLoadingBrochure(initialBrochure);

        // Same bottom-toolbar rule as in onLoadFinished, applied before any load has finished.
        if (mToolBarBottom != null && getMToolBar() != null && getMToolBar().getVisibility() == View.VISIBLE && getBrochure() != null && getBrochure().isPageInRange()) {
            mToolBarBottom.setVisibility(View.VISIBLE);
            mToolBarBottom.animate().translationY(0).setListener(null);
        }

    }

    /**
     * Converts a zero-based single-page position into a one-based spread index, then selects that
     * spread as item index minus one. Position 4 (even, offset 1) gives 4/2+2-1 = 3, item 2.
     * Position 5 (odd, offset 0) gives 5/2+2 = 4, item 3. Position 0 gives spread 1, item 0.
     */
    public void enableDoublePageView(int position) {
        setDoublePage(true);
        getViewPager().setSaveEnabled(true);

        boolean isEvenPage = position % 2 == 0;
        int offset = isEvenPage ? 1:0;

        getViewPager().setAdapter(mPagerAdapter);

        // -1 is treated as "no position" and enters the first spread.
        if (position == -1) {
            setEnterPageIndex(1);
        } else {
            int pageToEnter = ((position / 2) + 2) -offset;
            setEnterPageIndex(pageToEnter);
        }

        getViewPager().setCurrentItem(getEnterPageIndex() - 1);
    }

    public void avoidScrollForward() {
        // Sets the pager to the item whose index equals the page count.
        getViewPager().setCurrentItem(getBrochure().getPageCount());
    }

    @OnClick(R.id.action_double_page)
    public void onDoublePageClick() {
        // Leaving double-page maps a spread item back to a single page as position*2-1. For
        // example, spread item 3 becomes page item 5.
        int position = getViewPager().getCurrentItem();
        if (getDoublePage()) {
            setDoublePage(false);
            getViewPager().setSaveEnabled(true);
            getMDoublePageItem().setSelected(false);
            getViewPager().setAdapter(mPagerAdapter);
            getViewPager().setCurrentItem((position * 2) - 1);
        } else {
            getMDoublePageItem().setSelected(true);
            enableDoublePageView(getViewPager().getCurrentItem());
        }
    }

    @OnClick(R.id.action_preview)
    public void onPreviewClick(ViewerMenuItem currentView) {
        // The two preview buttons act as a pair. The carousel is closed before the page preview
        // opens so the two never overlap.
        currentView.setSelected(true);
        mPreviewBrochuresItem.setSelected(false);
        hideBrochuresPreview();
        togglePreviewFragment();
    }

    @OnClick(R.id.action_preview_brochures)
    public void onPreviewBrochuresClick(ViewerMenuItem currentView) {
        // Selecting the brochures carousel deselects the page preview button.
        currentView.setSelected(true);
        mPreviewBrochurePagesItem.setSelected(false);
        togglePreviewBrochures();
    }

    @Override
    public void toggleUi() {
        // Any UI toggle closes the brochures carousel first.
        hideBrochuresPreview();
        super.toggleUi();
    }

    private void removeBrochuresPreviewFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            setTranslucentBackgroundVisible(false);
            mPreviewBrochuresItem.setSelected(false);
            // The removing flag stops previewRunnable and onPreviewClicked from acting on the
            // fragment while the removal commits. Clearing previewFragment makes the next toggle
            // build a fresh carousel at the current preview page.
            setRemovingPreviewFragment(true);
            previewFragment = null;
        }
    }

    private void hideBrochuresPreview() {
        FragmentManager fragManager = getSupportFragmentManager();
        Fragment preview = fragManager.findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
        // This only toggles when the carousel is attached and visible, so the toggle always
        // removes it and never adds it.
        boolean isAdded = preview != null && previewFragment != null && previewFragment.isVisible();

        if (isAdded) {
            ViewerSearchRetailerActivity.this.togglePreviewBrochures();
        }
    }

    public void togglePreviewBrochures() {

        // The carousel is created lazily and only once a brochure has loaded and search results
        // exist. Without both, the method does nothing.
        if (getBrochure() != null && previewFragment == null && mPreviewViewerBrochure != null) {
            previewFragment = PreviewSearchFragment.newInstance(mPreviewViewerBrochure.getCurrentPreviewPage(),
                    mPreviewViewerBrochure.getImageUrlsPreview(),
                    mPreviewViewerBrochure.getRetailerNames());

        }

        if (previewFragment != null) {
            if (!previewFragment.isVisible()) {
                addBrochuresPreviewFragment();
            } else {
                removeBrochuresPreviewFragment();
            }
        }
    }

    private void addBrochuresPreviewFragment() {
        FragmentManager fragManager = getSupportFragmentManager();
        // The page preview is removed first so only one preview fragment is attached at a time.
        Fragment preview = fragManager.findFragmentByTag(TAG_PREVIEW_FRAGMENT);
        if(preview!=null){
            fragManager.beginTransaction().remove(preview).commit();

        }
        preview = fragManager.findFragmentByTag(TAG_PREVIEW_BROCHURES_FRAGMENT);
        // The tag check keeps a second carousel instance from being added.
        if (preview == null) {
            fragManager.beginTransaction().add(R.id.preview_brochures_layout, previewFragment, TAG_PREVIEW_BROCHURES_FRAGMENT).commit();
            setTranslucentBackgroundVisible(true);
            setRemovingPreviewFragment(false);
        }

    }

    public Brochure getNextBrochure() {
        // The increment happens before the bounds check, so a null return still leaves the index
        // one past the end. With 3 names, moving from index 2 gives index 3 and a null result.
        if (mPreviewViewerBrochure != null && mCurrentBrochure >= 0) {
            mCurrentBrochure++;
            if (mCurrentBrochure < mPreviewViewerBrochure.getRetailerNames().length) {

                Brochure nextBrochure = new Brochure();
                nextBrochure.setBrochureId(mPreviewViewerBrochure.getBrochureIdAt(mCurrentBrochure));
                nextBrochure.setPreviewImage(mPreviewViewerBrochure.getImageUrlsPreview()[mCurrentBrochure]);

                return nextBrochure;
            }
        }

        return null;
    }

    public Brochure getPreviousBrochure() {

        if (mPreviewViewerBrochure != null) {
            // At index 0 this returns null and the index is unchanged.
            if (mCurrentBrochure > 0) {
                mCurrentBrochure--;
                Brochure previousBrochure = new Brochure();
                previousBrochure.setBrochureId(mPreviewViewerBrochure.getBrochureIdAt(mCurrentBrochure));
                previousBrochure.setPreviewImage(mPreviewViewerBrochure.getImageUrlsPreview()[mCurrentBrochure]);
                // The page count comes from the brochure recorded in goToNextBrochure, not from
                // the list.
                previousBrochure.setPageCount(mPreviousBrochurePageCount);
                return previousBrochure;
            }
        }

        return null;
    }

    @Override
    public void onPreviewClicked(int previewPosition) {
        boolean isAdded = false;
        // When the page preview fragment is visible and not being removed, the click is a page
        // thumbnail and is handled by the base class. Any other click is a pick in the brochures
        // carousel.
        if (getSupportFragmentManager().findFragmentByTag(TAG_PREVIEW_FRAGMENT) != null) {
            if (getPreviewFragment() != null && getPreviewFragment().isVisible()) {
                isAdded = true;
            }
        }

        if (isAdded && !isRemovingPreviewFragment()) {
            super.onPreviewClicked(previewPosition);
        } else {

            // The carousel is closed before the loader restarts. The same position is then stored
            // in three places so the carousel, searchRequestCount and mCurrentBrochure agree; this
            // needs mPreviewViewerBrochure to be set.
            toggleUi();
            togglePreviewBrochures();

            mPreviewViewerBrochure.setCurrentPreviewPage(previewPosition);
            searchRequestCount = previewPosition;
            mCurrentBrochure = previewPosition;

            Bundle previewBundle = new Bundle();
            previewBundle.putString("id", mPreviewViewerBrochure.getBrochureIdAt(previewPosition));
            previewBundle.putSerializable("trafficSource", Brochure.Source.VIEWER_CAROUSEL);

            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // restartLoader drops the current load. The new brochure arrives in onLoadFinished
            // with VIEWER_CAROUSEL as its traffic source.
            loaderManager.restartLoader(0, previewBundle, this);
            removeCarouselFragment();
        }
    }

    @Override
    public boolean isLastBrochure() {
        // Without search results the loaded brochure is the only one. With 3 retailer names, index
        // 2 is the last.
        return mPreviewViewerBrochure == null || mCurrentBrochure == mPreviewViewerBrochure.getRetailerNames().length - 1;
    }

    @OnClick(R.id.action_next_brochure)
    public void onNextClick() {
        // The toolbar button reports its own traffic source.
        requestNextBrochure(Brochure.Source.VIEWER_NEXT_BUTTON_TOOLBAR);
    }

    @OnClick(R.id.action_retailer_stores)
    public void onStoresClick() {
        // Nothing happens until a brochure has loaded. CLEAR_TOP reuses an existing store screen
        // in the task.
        if (getBrochure() != null) {
            final Intent intent = StoreDetailActivity.buildIntent(this, getBrochure().getBrochureId(), "brochure_view");

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @OnClick(R.id.action_share)
    public void onShareClick() {
        // The chooser is built with no title.
        startActivity(Intent.createChooser(createShareIntent(), null));
    }

    @Override
    public void goToNextBrochure(Brochure.Source trafficSource) {
        // The current page count is recorded before moving, so getPreviousBrochure can return it.
        // getNextBrochure may return null at the end of the list, and that null is passed on as
        // is.
        mPreviousBrochurePageCount = getBrochure().getPageCount();
        loadNewBrochure(getNextBrochure(), getBrochure().getLocation(), trafficSource, getBrochure().getSource(), ViewerActivity.ScrollAction.NEXT);
    }

    @Override
    public synchronized void toggleFavourite(boolean isFavourite) {

        Resources res = getResources();
        String tickerName = getTickerNameToToggle();
        GoogleAnalyticsEvent event = createFavouriteEvent(isFavourite);
        UtilFavourites.getInstance().toggleFavourite(this, tickerName, isFavourite, Brochure.Source.VIEWER.toString(), getBrochure().getSource().toString(), getLat(), getLng(), getBrochure().getCity(), event);
        setIsFavorite(!isFavourite);
        if (isFavorite()) {
            Thread thread = new Thread(new MarkReadRunnable(this));
            thread.start();
        }

        // The menu icon and title follow the new state: enabled with "remove" text when favourite,
        // disabled with "add" text otherwise.
        if (getMenuTickerItem() != null) {
            if (res != null) {
                Drawable drawable;
                if (isFavorite()) {
                    drawable = res.getDrawable(R.drawable.ico_toolbar_fav_enabled);
                    getMenuTickerItem().setTitle(getString(R.string.remove_favorite));
                } else {
                    drawable = res.getDrawable(R.drawable.ico_toolbar_fav_disabled);
                    getMenuTickerItem().setTitle(getString(R.string.add_ticker));
                }
                getMenuTickerItem().setIcon(drawable);
            }
        }

        // If button was visible, then hide it as tracker has been set
        if (!isFavourite) {
            if (getFloatingFav() != null) {
                if (getFloatingFav().getVisibility() == View.VISIBLE) {
                    hideFloatingFav(false);
                }
            }
        }

    }

    private String getTickerNameToToggle() {
        // The retailer name is used as the ticker to follow.
        return getBrochure().getRetailerName();
    }

    @Override
    public void updateTitle() {
        if (getBrochure() != null && getMToolBar() != null) {
            // The retailer name goes into the bottom toolbar's page title. This needs
            // mToolBarBottom to be bound, although only the top toolbar is checked.
            TextView tvPageTitle = mToolBarBottom.findViewById(R.id.title_page);
            tvPageTitle.setText(getRetailerName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_favourite:
                // Favourite taps are ignored until the ticker state has been updated. Every item
                // is reported as handled by returning true.
                if (isTickerUpdated()) {
                    onFavouriteClick();
                }
                break;
        }
        return true;
    }

    @Override
    public void removeCarouselFragment() {
        // Clears the page preview reference and also removes the brochures carousel, so neither
        // preview stays attached.
        super.removeCarouselFragment();
        setPreviewFragment(null);
        removeBrochuresPreviewFragment();
    }

    @Override
    public void trackExit(boolean suppressPoll) {

        int pageToTrack;
        // A page outside the brochure, such as a position past the end, is reported as the last
        // page: with 12 pages the exit page is 12.
        if (getBrochure().isPageInRange()) {
            pageToTrack = getBrochure().getCurrentPage();
        } else {
            pageToTrack = getBrochure().getPageCount();
        }

        int totalPagesSeenInSession = getBrochure().getViewPageCount();

        Map<String, String> extras = new HashMap<>();
        extras.put("ExitPage", String.valueOf(pageToTrack));
        extras.put("ViewPageCount", String.valueOf(totalPagesSeenInSession));
        // A poll is shown only when PollManager returns an id and the caller did not suppress it.
        // onDestroy always suppresses it.
        String pollIdToShow = PollManager.shouldShowPollForBV(this, getBrochure(), getBrochure().getCurrentPage(), true);
        if (pollIdToShow != null && !suppressPoll) {
            PollManager.showPollWithId(this, pollIdToShow, 1);
        }

        // The exit is recorded against the same page chosen above.
        ViewTrackingManager.getInstance().trackExitViewFromPage(pageToTrack);
    }

}
