/*
 * Shows one brochure at a time as swipeable page images in a ViewPager, loading it through a
 * loader whose arguments come from the launching intent or from a later brochure selection.
 * onCreate prepares the toolbars, image sizes and pager and then starts the loader. onLoadFinished
 * hands the result to initViewer, which refreshes titles, poll state, ads, tracking and the pager
 * position. The inner adapter maps pager positions to page fragments, then a trailing last-page
 * fragment, then a "next first page" fragment previewing the following brochure, and it switches
 * between single and double pages through the static mDoublePage flag. Leaving through back, home
 * or the title first passes a chain that may show a poll dialog or an alert-subscription dialog,
 * whose deny counters persist in shared preferences.
 */
package de.zenrorix.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.zenrorix.android.adapter.SimpleBrochuresGridAdapter;
import de.zenrorix.android.behaviour.BaseFragmentActivity;
import de.zenrorix.android.fragment.BrochuresListFragment;
import de.zenrorix.android.fragment.InfoDialogFragment;
import de.zenrorix.android.fragment.LastPageFragment;
import de.zenrorix.android.fragment.PageFragment;
import de.zenrorix.android.fragment.PreviewFragment;
import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.helper.MemoHelper;
import de.zenrorix.android.helper.TrackingHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.listener.AdMobBannerListener;
import de.zenrorix.android.listener.AdMobInterstitialListener;
import de.zenrorix.android.listener.ViewerOnPageChangeListener;
import de.zenrorix.android.loader.BrochureLoader;
import de.zenrorix.android.models.AlertPopupConfiguration;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.TickerManager;
import de.zenrorix.android.models.ViewerBrochure;
import de.zenrorix.android.utils.AdManager;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.BrochureViewPager;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.NetworkManager;
import de.zenrorix.android.utils.PollManager;
import de.zenrorix.android.utils.Settings;
import de.zenrorix.android.utils.TrackingViewData;
import de.zenrorix.android.utils.ViewTrackingManager;
import de.zenrorix.android.views.BoringPageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpException;
import org.json.JSONException;

@TargetApi(11)
public class ViewerActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<ViewerBrochure>, PageFragment.OnImageRequestListener,
        BrochuresListFragment.OnFragmentResultListener, PreviewFragment.OnPreviewClickedListener, AdManager.AdContainer {

    //////////////////////////////////////////////////////
    // POLLS
    private static final String POLLS_PREFS = "es.galrobex.android.PollsHandled";
    private static final String POLLS_REFUSED_DATE = "es.galrobex.android.PollRefusedDate";

    // Ads default
    private static final boolean SHOW_ADS_DEFAULT = false;

    ///////////////////////////////////////////////
    // Consts
    private static final String MAX_TOTAL_DENY_CONSECUTIVE_KEY = "max-total-deny-consecutive";
	private static final String MAX_TOTAL_DENY_STATE_KEY = "max-total-deny-state";
	private static final String MAX_TOTAL_DENY_STATE_DATE_KEY = "max-total-deny-state-date";
	/**
	 * Number of days a refused poll stays hidden when the remote configuration cannot be read in
	 * checkIfPollRefused.
	 */
	private static final int POLLS_DAYS_TO_HIDE_DEFAULT = 30;
    /**
     * Preferences file that maps a brochure id, written as a string, to the page that was current
     * when the user pressed back.
     */
    public static final String PREFS_LAST_PAGE_VIEWED = "LastPageViewedPreferences";

	///////////////////////////////////////////////
    // Static vars
    private static Boolean showToolTip;

    private static final String TAG = "ViewerActivity";

    /**
     * Height divided by width of the page image, kept static so it outlives the activity; the 1.5
     * default is used until a preview image or thumbnail supplies a real ratio, and it is passed
     * to each new PreviewFragment.
     */
    private static float mImageRatio = 1.5f;
    /**
     * Static so other classes can read it through getDoublePage; onCreate resets it and
     * setPagination, setDoublePage and the double-page menu item change it, and the adapter's
     * position-to-page mapping depends on it.
     */
    private static boolean mDoublePage = false;
    /**
     * Most recently created viewer, returned by the static getContext and used as a context by the
     * alert and memo code.
     */
    private static ViewerActivity instance;

    /////////////////////////////////////////////
    // Variables
    private boolean mExitTracking =  true;
    /**
     * Set as soon as the preview fragment is asked to pop, so canShowAdBannerOnStatusBar already
     * treats the preview as gone while the fragment is still visible during the pop.
     */
    private boolean mRemovingPreviewFragment = false;

    private ViewerBrochure mBrochure;
    /**
     * Static list of brochures loaded into the viewer since the last reset, with a parallel id
     * list that addViewerBrochure checks so the same brochure id is added only once.
     */
    private static List<ViewerBrochure> mLoadingViewerBrochures;
    private static List<Integer> mLoadingViewerBrochuresIds;


    // Image sizes
    private String mImageSizeDefault;
    private String mImageSizeZoom;
    /**
     * Pixel limits passed to every PageFragment; setImageSize lowers them to 768 by 1024 for the
     * smallest category.
     */
    private int mMaxPixelWidth;
    private int mMaxPixelHeight;
    private int mMemoryClass;

    /**
     * Fragment shown after the last-page fragment, previewing the next brochure. loadNewBrochure
     * hides its view while a new brochure loads and initViewer shows it again.
     */
    private Fragment mNextFirstPage;


    /**
     * The ticker menu item's icon mirrors mIsInTicker, which is filled asynchronously by
     * setIsInTickerInBackground and flipped by toogleTicker and the alert dialog.
     */
    private MenuItem mMenuTickerItem;
    private boolean mIsInTicker;

    private AlertDialog.Builder builder;
    private SharedPreferences pollPrefs;
    private SharedPreferences lastPagePrefs;

    /**
     * Poll details copied from the current brochure by checkForPoll; pollHandled is true when
     * pollUlr is already a key in the poll preferences.
     */
    private boolean hasPoll;
    private boolean hasPollImage;
    private String pollImageUrl;
    private String pollUlr;
    private boolean pollHandled;
    private PreviewFragment mPreviewFragment;

    ///////////////////////////////////////////////
    // Layout views
    private BrochureViewPager mViewPager;
    private Toolbar mToolBar;
    private Toolbar mToolBarBottom;
    private ImageView mLoadingView;

    /**
     * Coordinates read from the intent extras and passed on whenever a ticker subscription is
     * toggled.
     */
    private double lat;
    private double lng;
    private ViewerOnPageChangeListener mPageChangeListener;
    private BrochurePagerAdapter mPagerAdapter;
    private LastPageFragment mLastPageFragment;

    /////////////////////////////////////////////
    // AdMob
    AdMobBannerListener adBannerListener;
    AdMobInterstitialListener adInterstitialListener;
    /**
     * mShowAds is the loaded brochure's ads flag; mNeedResumeBanner asks the next banner request
     * to resume the existing banner once instead of showing it fresh.
     */
    private boolean mShowAds = SHOW_ADS_DEFAULT;
    private boolean mNeedResumeBanner = false;
    /**
     * Created lazily by checkAlertPopupConfiguration before any of its thresholds are read.
     */
    private AlertPopupConfiguration mAlertPopupConfiguration;

    /////////////////////////////////////////////
    // Extras keys
    public static final String EXTRA_LOCATION = "locationParams";
    
    /////////////////////////////////////////////
    // Preview Bitmap
    private Bitmap mPreviewBitmap;								 
    /**
     * Lazily turns an unset flag into true, so the tooltip shows by default until
     * setShowingToolTip(false) is called.
     */
    public static Boolean isShowingToolTip(){
		if(showToolTip==null){
			showToolTip = true;
		}
		return showToolTip;
	}
    public static void setShowingToolTip(boolean show){
    	showToolTip=show;
    }
    @SuppressLint({ "NewApi", "InlinedApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before the content view is set, so these two calls
        // come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_brochure_viewer);
        setProgressBarIndeterminateVisibility(true);

        mPageChangeListener = new ViewerOnPageChangeListener(this);
        instance = this;
        // mDoublePage is static and may still hold a previous viewer's value, so it is cleared
        // here before setPagination decides the mode from the orientation.
        mDoublePage = false;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            mToolBar = toolbar;
        }

        mToolBarBottom = (Toolbar) findViewById(R.id.toolbar_bottom);
        // The bottom toolbar has its own menu; onCreateOptionsMenu later routes its item clicks
        // into onOptionsItemSelected so both bars share one handler.
        mToolBarBottom.inflateMenu(R.menu.brochure_bottom_menu);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        // Placeholder title until the brochure arrives; updateCustomTitle then replaces it with
        // the retailer name and shows the page counter.
        initCustomTitle(getString(R.string.title_brochure));
        // Has to run before the loader is created, because onCreateLoader passes mImageSizeDefault
        // and mImageSizeZoom to BrochureLoader.
        setImageSize();

        mViewPager = (BrochureViewPager) findViewById(R.id.brochure_pager);

        // mShowAds still holds its default here, so in practice the banner and interstitial are
        // set up later by setNewBrochureAds from initViewer.
        if(mShowAds && isAdSettingsActive()){
            initAdBannerView();
            initAdInterstitialView();
        }
        // In landscape this switches to double pages before the adapter exists; in portrait it
        // only clears the flag.
        setPagination();
        mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager());

        // Two pages on each side are kept alive, so the adapter builds fragments, and starts their
        // image loads, ahead of the visible page.
        getViewPager().setOffscreenPageLimit(2);
        getViewPager().setOnPageChangeListener(mPageChangeListener);

        mLoadingView = (ImageView) findViewById(R.id.loading_image);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the loading image gets a transition name so it can take part
            // in a shared-element transition; older versions have no such API.
            mLoadingView.setTransitionName("imageTransition");
        }
        /////////////////////////////////////////////
        // Activity parameters
        Bundle extras = getIntent().getExtras();

        lat = extras.getDouble("lat");
        lng = extras.getDouble("lng");

        // Check we need show the featured page
        boolean showFeatured = extras.getBoolean("showFeaturedPage", false);

        // Only on a fresh start, and only when the featured page was not requested, is the cached
        // thumbnail shown as a placeholder while the brochure loads.
        if (extras != null && savedInstanceState == null) {
            if(!showFeatured){
                String url = extras.getString("previewUrls");

                if (url != null) {
                    setLoadingImage(url);
                }
            }
        }

        // Loader id 0 receives the intent extras as its arguments; loadNewBrochure later restarts
        // the same id with a new bundle to switch brochures.
        getSupportLoaderManager().initLoader(0, extras, this);
    }

    /**
     * Global advertising switch from Settings; every ad path in this class checks it first.
     */
    private boolean isAdSettingsActive(){
        return Settings.getInstance(this).isAdvertisingActivated(this);
    }

    // Inits the Interstital Ad
    private void initAdInterstitialView() {
        // The interstitial is only configured here; AdMobInterstitialListener keeps it and loads
        // it when showAdInterstitial asks for a page.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdManager.getAdInterstitialUnitId());
        adInterstitialListener = new AdMobInterstitialListener(this, interstitialAd);
    }

    // Inits the Banner Ad
    private void initAdBannerView(){
        // An existing listener is destroyed before being replaced, so the previous brochure's
        // banner does not keep running alongside the new one.
        if (adBannerListener != null){
            // Destroy the older adBannerListener
            adBannerListener.onDestroy();
        }
        // We reset the pages we need to show the add
        AdMobInterstitialListener.resetPagesShown();

        AdView adView = (AdView) findViewById(R.id.ad_view);
        adBannerListener = new AdMobBannerListener(this, adView);

        // The listener gets the pager as its root view so it can resize it when the banner appears
        // or hides.
        adBannerListener.updateRootView(mViewPager);
        adView.setAdListener(adBannerListener);

        adBannerListener.loadBanner();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// we don't really save state, therefore
    	// do NOT call super to avoid triggered
    	// saving process and its warning message
    }
    
    /**
     * With a non-null title, sets the top text, makes the title area an exit button and hides the
     * bottom page counter, which only makes sense once a brochure is loaded.
     */
    private void initCustomTitle(String title){
	    if(title != null){
            TextView customTitle = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
            customTitle.setText(title);

            View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
            setTitleClickListener(customTitleContainer);

            TextView pageCustomTitle = (TextView) mToolBarBottom.findViewById(R.id.title_page);
            pageCustomTitle.setVisibility(View.GONE);
	    }
	}

    /**
     * The title behaves like back and home. checkScheduleShowPoll runs first because it also
     * schedules a poll; when one is scheduled both in-viewer dialogs are skipped and the viewer
     * just finishes. Otherwise an unhandled, unrefused brochure poll wins, then the alert dialog
     * if recommendations are on, else the viewer finishes.
     */
    private void setTitleClickListener(View title_view){
        title_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isScheduled = checkScheduleShowPoll();
                boolean isPollRefused = checkIfPollRefused();

                if(!isScheduled && hasPoll && !pollHandled && !isPollRefused){
                    showPollDialog();
                } else if (!isScheduled && canShowAddAlertForConsecutivePageViews()) {
                    showAddAlert(true);
                }else {
                    finishViewer();
                }
            }
        });
    }
	/**
	 * Re-wires the title click each time and shows the retailer name above and "current / count"
	 * below; does nothing before a brochure is loaded.
	 */
	public void updateCustomTitle(){
		if(mBrochure != null && mToolBar != null){
           View customTitleContainer = mToolBar.findViewById(R.id.custom_title_container);
           setTitleClickListener(customTitleContainer);

            TextView customTitle = (TextView) mToolBar.findViewById(R.id.custom_action_bar_title);
            TextView pageCustomTitle = (TextView) mToolBarBottom.findViewById(R.id.title_page);

            pageCustomTitle.setVisibility(View.VISIBLE);

            customTitle.setText(mBrochure.getRetailerName());
            pageCustomTitle.setText(getPagesTitle());
        }
	}
    /**
     * hasPoll is recomputed for every brochure, but the image and URL fields are only overwritten
     * when a poll exists, so without a poll they keep earlier values; the dialog paths all require
     * hasPoll, so those values are not shown.
     */
    private void checkForPoll(ViewerBrochure brochure) {
        hasPoll = Boolean.TRUE.equals(brochure.hasPoll());

        if (hasPoll) {
            hasPollImage = Boolean.TRUE.equals(brochure.hasPollImage());
            pollImageUrl = brochure.getPollImage();
            pollUlr = brochure.getPollUrl();
        }

        pollPrefs = getSharedPreferences(POLLS_PREFS, MODE_PRIVATE);
        pollHandled = pollPrefs.contains(pollUlr);
    }

    /**
     * Tells the user with a short toast that the brochure has interactive overlays.
     */
    private void checkForOverlays() {
        if (mBrochure.getHasOverlays()) {
            Toast.makeText(this, R.string.brochure_interactive, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the thumbnail in the "thumbs" cache. On a hit it becomes the visible placeholder
     * and its ratio updates mImageRatio; on a miss the placeholder stays invisible and
     * mPreviewBitmap stays null, so no page fragment receives a preview.
     */
    private void setLoadingImage(String url) {
        mPreviewBitmap = ImageCacheManager.getCachedBitmap(ImageCacheManager.getCacheDir(getApplicationContext(), "thumbs"), url);

        if (mPreviewBitmap != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.setImageBitmap(mPreviewBitmap);
            mLoadingView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Update fragment
            updateImageRatio(mLoadingView);

        } else {
            mLoadingView.setVisibility(View.INVISIBLE);
            mLoadingView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * Used when jumping straight to the last page: only the ratio is taken from the cached
     * thumbnail, e.g. 200 wide by 300 high gives 300 / 200 = 1.5, and the bitmap is dropped at
     * once so no page fragment gets it.
     */
    private void updateImageRatioFromBrochurePreview(Brochure brochure) {

        mPreviewBitmap = ImageCacheManager.getCachedBitmap(ImageCacheManager.getCacheDir(getApplicationContext(), "thumbs"), brochure.getBrochurePreviewImage());

        if (mPreviewBitmap != null) {
            float imageHeight = mPreviewBitmap.getHeight();
            float imageWidth = mPreviewBitmap.getWidth();
            float imageRatio = imageHeight / imageWidth;

            updateImageRatio(imageRatio, true);
            mPreviewBitmap = null; // Release reference!
        }
    }

    /**
     * Ratio comes from the drawable's intrinsic size; the zero check keeps the division from
     * producing infinity or NaN when either side is 0.
     */
    public void updateImageRatio(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null) {
            float imageHeight = imageView.getDrawable().getIntrinsicHeight();
            float imageWidth = imageView.getDrawable().getIntrinsicWidth();

            if (imageHeight != 0 && imageWidth != 0) {
                final float imageRatio = imageHeight / imageWidth;

                updateImageRatio(imageRatio, true);
            }
        }
    }

    /**
     * In double-page mode the ratio is left alone unless forced; both callers in this class force
     * it. The value is stored in the static field and passed to an open preview fragment.
     */
    public void updateImageRatio(float imageRatio, boolean forceDoublePage) {
        if (!mDoublePage || forceDoublePage) {
            mImageRatio = imageRatio;

            if (mPreviewFragment != null) {
                mPreviewFragment.updateImageRatio(mImageRatio);
            }
        }
    }

    @Override
    public Loader<ViewerBrochure> onCreateLoader(int id, Bundle args) {
        // Page defaults to 1 when absent. loadNewBrochure stores its location under
        // "locationParams", the same key as EXTRA_LOCATION, so every load it starts counts as a
        // ticker click here even when the value is null.
        int brochureId = args.getInt("id");
        String campaignId = args.getString("campaignId");
        String source = args.getString("trafficSource");
        int page = args.getInt("page", 1);
        boolean showFeatured = false;
        
        if(args.containsKey("showFeaturedPage")){
        	showFeatured = args.getBoolean("showFeaturedPage");
        }

        String locationParam;
        boolean isTickerClick = false;

        if(args.containsKey(EXTRA_LOCATION)) {
            locationParam = args.getString(EXTRA_LOCATION);
            isTickerClick = true;
        } else {
            locationParam = LocationHelper.getLocationParams();
        }

        // All load inputs, including the image sizes chosen in setImageSize, go to BrochureLoader,
        // whose result arrives in onLoadFinished.
        return new BrochureLoader(this, brochureId, campaignId, page, showFeatured, locationParam, source, mImageSizeDefault, mImageSizeZoom, isTickerClick, true);
    }

    /**
     * Appends the brochure only when its id is not yet in the parallel id list, keeping both lists
     * the same length and free of duplicates.
     */
    private void addViewerBrochure(ViewerBrochure viewerBrochure) {
        List<Integer> brochuresIds = getLoadingViewerBrochuresIds();

        if(!brochuresIds.contains(viewerBrochure.getId())){
            getLoadingViewerBrochures().add(viewerBrochure);
            brochuresIds.add(viewerBrochure.getId());
        }
    }

    @Override
    public void onLoadFinished(Loader<ViewerBrochure> loader, ViewerBrochure brochure) {
        // A null result means the load failed: exit tracking is turned off so onDestroy skips it,
        // the user gets a toast and the viewer closes.
        if (brochure != null) {
            initViewer(brochure);
            addViewerBrochure(brochure);
        } else {
            mExitTracking = false;
            Toast.makeText(this, R.string.brochure_error, Toast.LENGTH_SHORT).show();
            finishViewer();
        }

    }

    @Override
    public void onLoaderReset(Loader<ViewerBrochure> loader) {

    }

    /**
     * Initialize viewer, setup ViewPager and other configurations.
     *
     * @param brochure
     *            ViewerBrochure Brochure to display
     */
    private void initViewer(ViewerBrochure brochure) {
        // progress bar
        setSupportProgressBarIndeterminateVisibility(false);

        // mBrochure must be set before updateCustomTitle, which returns early while it is null.
        mBrochure = brochure;

        updateCustomTitle();
        checkForPoll(brochure);
        checkForOverlays();

        // Set the toolTip come back
        showToolTip = true;
        
        // Init the page tracking container from this brochure and set current page
        if (mBrochure != null) {
            // Starts page-view tracking for this brochure at its current page.
            mPageChangeListener.initPageViewContaner(mBrochure.getId(), mBrochure.getCurrentPage());
        }

        // If the brochure gives no ads flag, mShowAds keeps its previous value; ads are rebuilt
        // only when ads are on and the current item is not the last-page fragment.
        if (isAdSettingsActive() && brochure != null && brochure.hasShowAds() != null){
            mShowAds = brochure.hasShowAds();

            if (mShowAds && !mPageChangeListener.isCurrentLastPage()){
                setNewBrochureAds(brochure);
            }
        }

        // Restore visibility of the next first page view
        if (mNextFirstPage != null && mNextFirstPage.getView() != null) {
        	mNextFirstPage.getView().setVisibility(View.VISIBLE);
        }
        
        // getCurrentPage is 1-based; this turns it into a single-page index. Example with 10 pages
        // and current page 11: index 10 equals the count, becomes 11, and setDoublePage(11) gives
        // position 11 / 2 + 1 = 6, whose page value 12 is the last-page slot; without the bump,
        // index 10 would map to position 5, page 10.
        if (mDoublePage) {
        	// Avoid an issue with pagination in double pages view.
        	int currentPage = brochure.getCurrentPage() - 1;
        	if (currentPage == brochure.getPageCount()) {
        		currentPage ++;
        	}
        	setDoublePage(currentPage);
        } else {
		    // View pager
		    getViewPager().setAdapter(mPagerAdapter);
		    // In single-page mode pager position is page minus one, e.g. page 4 is position 3.
		    int currentPagerItem = brochure.getCurrentPage()-1;
		
		    // If currentPage is last page and we need to reset pager
		    if (needResetLastPageAfterOrientationChange(brochure)) {
		    	currentPagerItem--;
		    }
		    // Jumps without a smooth scroll, so intermediate pages are not swiped through.
		    getViewPager().setCurrentItem(currentPagerItem, false);
        }

        // Both the field and a fresh lookup of the loading image are hidden, covering the case
        // where the field is null.
        if(mLoadingView != null){
        	mLoadingView.setVisibility(View.GONE);
        }
        
        View loadingView = (ImageView) findViewById(R.id.loading_image); 
        if(loadingView != null){
        	loadingView.setVisibility(View.GONE);
        }

        updateActionBar();

        // The ticker lookup runs off the UI thread; its result updates mIsInTicker and redraws the
        // menu icon afterwards.
        setIsInTickerInBackground(this, brochure.getRetailerName());

        // setTrackedInitEvent below makes this block run once per ViewerBrochure object, so
        // reloading the same brochure instance does not count another open, poll check or result
        // code.
        if (!brochure.isInitEventTracked()) {


            TrackingViewData data = TrackingViewData.getInstance(getContext(), brochure);

            // Brochures opened from a push notification also log a dedicated open event with their
            // campaign, brochure, retailer and sector ids.
            if(data.getSource().equals("Push")){
                sendFlurryForPush(data, "PushNotificationOpen");
            }

            // The brochure view is counted before PollManager is asked, so the poll check already
            // sees the new count; -1 means no poll qualifies.
            PollManager.addBrochureViewFor(this, brochure);
            int showPollId = PollManager.shouldShowPollForBV(this, brochure, brochure.getCurrentPage(), false);
            if(showPollId != -1){

                // Show a poll if there is a poll and a new BV num matches the criteria
                PollManager.showPollWithId(this, showPollId, 1);
            }

            TrackingHelper.trackBrochureInitEvent(data);


            brochure.setTrackedInitEvent(true);
            setResultCode();
        }

        // Ensure we show the ad on a new brochure.
        showAdBanner(true);

        // Opening on page 1 resets the listener's page state so it starts from a clean state for
        // this brochure.
        if (mPageChangeListener != null && brochure.getCurrentPage() == 1){
            mPageChangeListener.resetCurrentPageState();
        }
    }

    /**
     * Looks up on a background thread whether the retailer is subscribed, then stores the answer
     * and redraws the menu. From Honeycomb the shared thread pool is used; if it refuses the task,
     * the exception is swallowed and the icon keeps its old state.
     */
    private void setIsInTickerInBackground(final Context context, final String tickerName) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return TickerManager.getInstance().isTickerWithName(context, tickerName);
            }
            @Override
            protected void onPostExecute(Boolean isInTicker) {
                mIsInTicker = isInTicker;
                // Invalidating the menu makes onCreateOptionsMenu run again, which applies the new
                // mIsInTicker through toggleTickerItem.
                ViewerActivity.this.invalidateOptionsMenu();
                super.onPostExecute(isInTicker);
            }
        };


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try{
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (RejectedExecutionException e) {

            }

        } else {
            task.execute();
        }
    }

    /**
     * True only when the current item is the last-page slot, the brochure does not use page turn,
     * the page count is even and the device is not in landscape; e.g. 12 pages in portrait
     * qualifies, 11 pages does not.
     */
    private boolean needResetLastPageAfterOrientationChange(ViewerBrochure brochure) {
        // If currentPage is last page and we need to reset pager
        return mPageChangeListener.isCurrentLastPage() &&
                !brochure.isPageTurn() &&
                        (brochure.getPageCount() % 2) == 0 &&
                        !isDeviceLandscape();
    }

    /**
     * Requests an interstitial for the given page only when global ads, the interstitial switch
     * and this brochure's ads all allow it and the listener exists; the listener decides on that
     * page.
     */
    public void showAdInterstitial(int page){
        if(isAdSettingsActive()){
            boolean isAdInterstitialEnabled = AdManager.isInterstitialEnabled(this);

            if(mShowAds && adInterstitialListener != null && isAdInterstitialEnabled){
                adInterstitialListener.loadInterstitial(page);
            }
        }
    }

    /**
     * @param updateHeight True when we want to update the rootViewHeight
     * */
    public void showAdBanner(boolean updateHeight) {
        // When the banner may show, it is either resumed once, clearing mNeedResumeBanner, or
        // shown against the pager; with no listener yet the brochure's ads are created first.
        if (canShowAdBanner(mBrochure, false)) {
            if (adBannerListener != null) {

                if (mNeedResumeBanner) {
                    mNeedResumeBanner = false;
                    adBannerListener.onResume(false);
                } else {
                    adBannerListener.showAd(mViewPager, updateHeight);
                }

            } else {
                if (mBrochure != null) {
                    setNewBrochureAds(mBrochure);
                }
            }
        }
    }

    /** WARNING:    This is a synchronized way of showing the ad from
                    the last page, Don't call this method, inside any other
                    synchronized since can pose a deadlock problem.
    * */
    public synchronized void showAdBannerFromLastPage() {
        // Same flow as showAdBanner but with fromLastPage true, so a visible action bar does not
        // block the banner; the listener uses its last-page resume and show paths.
        if (canShowAdBanner(mBrochure, true)) {
            if (adBannerListener != null) {

                if (mNeedResumeBanner) {
                    mNeedResumeBanner = false;
                    adBannerListener.onResume(true);
                } else {
                    adBannerListener.showAdFromLastPage();
                }

            } else {
                if (mBrochure != null) {
                    setNewBrochureAds(mBrochure);
                }
            }
        }
    }

    public void hideAdBanner(boolean updateHeight) {
        if (adBannerListener != null) {
            adBannerListener.hideAd(updateHeight);
        }
    }

	/**
	 * Returns e.g. "3 / 12"; once the current page is past the count, on the trailing slots, the
	 * counter is empty.
	 */
	private String getPagesTitle(){
    	int currentPage = mBrochure.getCurrentPage();
    	int pageCount = mBrochure.getPageCount();

		String pagesTitle = "";
    	if(currentPage <= pageCount) {
            StringBuffer sb = new StringBuffer();
            sb.append(mBrochure.getCurrentPage()).append(" / ").append(mBrochure.getPageCount());
            pagesTitle = sb.toString();
        }

    	return pagesTitle;
    }

    /**
     * Sends the ids as strings under fixed keys to AnalyticsManager with the given event name.
     */
    private void sendFlurryForPush(TrackingViewData data, String event){
        String brochureId = Integer.toString(data.getBrochureId());

        String campaignId = data.getCampaignId();
        String retailerId = Integer.toString(data.getRetailerId());
        String sectorId = Integer.toString(data.getSectorId());

        Map<String, String> trackingValues = new HashMap<String, String>();
        trackingValues.put("Campaign", campaignId);
        trackingValues.put("Brochure", brochureId);
        trackingValues.put("Retailer", retailerId);
        trackingValues.put("Sector", sectorId);

        AnalyticsManager.logEvent(event, trackingValues);

    }

    /**
     * Inside the page range the bar shows retailer and page count; on the trailing slots it shows
     * the more-offers title and hides the bottom toolbar.
     */
    public void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (mBrochure.isPageInRange()) {
            actionBar.setTitle(mBrochure.getRetailerName());
            actionBar.setSubtitle(getString(R.string.viewer_page_count, mBrochure.getCurrentPage(), mBrochure.getPageCount()));

            // The bottom toolbar is only shown while the action bar is showing, so a hidden UI
            // stays hidden.
            if(actionBar.isShowing()){
            	mToolBarBottom.setVisibility(View.VISIBLE);
            }

        } else {
            actionBar.setTitle(R.string.action_more_offers);
            actionBar.setSubtitle(null);
            mToolBarBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the preview grid if absent, or pops it if visible; an existing but invisible preview
     * is left as is. The back-stack name lets one pop remove it, and the banner is hidden while
     * the grid is open and shown again when it closes.
     */
    private synchronized void togglePreviewFragment() {
        if (mBrochure != null){

            mPreviewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag("previewFragment");

            if (mPreviewFragment == null) {
                // The preview starts on the zero-based index of the current page and uses the
                // stored image ratio.
                mPreviewFragment = PreviewFragment.newInstance(mImageRatio, mBrochure.getId(), mBrochure.getCurrentPage() - 1, mBrochure.getImageUrlsPreview());

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.brochure_layout, mPreviewFragment, "previewFragment").addToBackStack("backPreview");
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commitAllowingStateLoss();

                mRemovingPreviewFragment = false;

                AnalyticsManager.trackAdevenEvent("5up9uh");
                hideAdBanner(false);

            }else if (mPreviewFragment.isVisible()) {

                // The flag is raised right after requesting the pop so the banner check below
                // already ignores the closing preview.
                getSupportFragmentManager().popBackStack("backPreview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mRemovingPreviewFragment = true;
                showAdBanner(false);

            }
        }
    }
	/**
	 * Pops the preview if it is visible; an IllegalStateException from the pop is ignored. The
	 * removing flag is set in every case.
	 */
	public void removePreviewFragment(){
		try{
			 PreviewFragment previewFragment = (PreviewFragment) getSupportFragmentManager().findFragmentByTag("previewFragment");
            if (previewFragment != null && previewFragment.isVisible()) {
	            getSupportFragmentManager().popBackStack("backPreview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        }
		}catch(IllegalStateException e){
			//Ok. No stack to pop, That's fine. Just move along.
		}
    	mRemovingPreviewFragment = true;
	}
    @Override
    public void onSingleTab() {
        toggleUi();
    }
	/**
	 * Fixed at true, so every branch guarded by it is always taken.
	 */
	private boolean isActionBarSplit(){
    	// The action bar is always treated as split
    	return true;
    }
    private boolean isDeviceLandscape(){
    	return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    /**
     * Flips the UI relative to the current action bar state and shows or hides the brochures-list
     * fragment with a fade to match; the banner listener decides whether the pager height must be
     * recalculated.
     */
    public void toggleUi() {

    	// Toggle Brochure List Fragment
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("brochuresList");

        /*We toggle this also*/
        boolean showing = getSupportActionBar().isShowing();

        boolean setRootViewHeight = false;

        if (adBannerListener != null){
            setRootViewHeight = adBannerListener.needSetRootViewHeight();
        }

        setSystemUiVisible(!showing, setRootViewHeight);

        if (showing) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).hide(fragment)
                        .commitAllowingStateLoss();
            }
        } else {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(fragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    @SuppressLint("NewApi")
	public void setSystemUiVisible(boolean uiVisible, boolean setRootViewHeight) {

        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        View view = getWindow().getDecorView();
        ActionBar actionBar = getSupportActionBar();

        if (uiVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Shows the system bars normally.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            }
            actionBar.show();
            mToolBarBottom.setVisibility(View.VISIBLE);
            if(isActionBarSplit()) {
                hideAdBanner(setRootViewHeight);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Dims the system bars.
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            }
            actionBar.hide();
            mToolBarBottom.setVisibility(View.GONE);
            removePreviewFragment();
            showAdBanner(setRootViewHeight);
        }

        // The attributes read at the start are written back unchanged.
        window.setAttributes(winParams);
    }

    @Override
    public void onZoomStatusChanged(int page, boolean isZoomedIn) {
        if (page == mBrochure.getCurrentPage()) {
            getViewPager().setZoomedOut(!isZoomedIn);

            if (isZoomedIn) {
                ViewTrackingManager.getInstance().trackZoomInForPage(mBrochure.getCurrentPage());
            } else {
                ViewTrackingManager.getInstance().trackZoomOutForPage(mBrochure.getCurrentPage());
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The bottom menu is always set up and its double-page icon shows the mode a tap would
    	// switch to. The top menu is only inflated once a brochure is loaded, so it appears after
    	// invalidateOptionsMenu.
    	Menu menuBottom = null;

        if(mToolBarBottom != null){
        	menuBottom = mToolBarBottom.getMenu();
        	
        	MenuItem pageItem = menuBottom.findItem(R.id.menu_doublePage);
        	if (pageItem != null) {
        		if (mDoublePage) {
        			pageItem.setIcon(R.drawable.ic_action_single_page);
        		} else {
        			pageItem.setIcon(R.drawable.ic_action_double_page);
        		}
        	}
        	
        	mToolBarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }

        if (mBrochure != null) {
            getMenuInflater().inflate(R.menu.brochure_menu, menu);
            /*Calculate if we need to remove any item*/
            mMenuTickerItem = menu.findItem(R.id.menu_ticker);

            // The ticker item is hidden for that retailer id; for others its icon reflects
            // mIsInTicker.
            if(mBrochure.getRetailerId() == SimpleBrochuresGridAdapter.VIVESOY_RETAILER_ID){
            	mMenuTickerItem.setVisible(false);
            }else{
                toggleTickerItem(mMenuTickerItem);
            }
        }
        return true;
    }

	/**
	 * Shares the brochure URL with the zero-based page appended, e.g. current page 4 gives
	 * ".../3"; before a brochure loads only the subject is set.
	 */
	public Intent createShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (mBrochure != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mBrochure.getDirectBrochureUrl() + "/" + (mBrochure.getCurrentPage() - 1));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));

        return intent;
    }

    /**
     * Shows the loading image and hides the pager.
     */
    private void makePreviewVisible() {
    	final View loadingView = (ImageView) findViewById(R.id.loading_image);
        if(loadingView != null){
        	loadingView.setVisibility(View.VISIBLE);
        }
        if(mViewPager != null){
        	mViewPager.setVisibility(View.GONE);
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // Home follows the same exit chain as back and the title click, except that it does not
        // store the last page viewed.
        if (itemId == android.R.id.home) {
        	boolean isScheduled = checkScheduleShowPoll();
        	boolean isPollRefused = checkIfPollRefused();

	        if(!isScheduled && hasPoll && !pollHandled && !isPollRefused){
	            showPollDialog();
	        } else if (!isScheduled && canShowAddAlertForConsecutivePageViews()) {
                showAddAlert(true);
	        }else {
                finishViewer();
            }
        } else if (itemId == R.id.menu_memo) {
            addMemo();
            AnalyticsManager.trackAdevenEvent("yfdiy4");
        } else if (itemId == R.id.menu_info) {
            if (mBrochure != null) {
                DialogFragment newFragment = InfoDialogFragment.newInstance(mBrochure);
                newFragment.show(getSupportFragmentManager().beginTransaction(), null);
                AnalyticsManager.trackAdevenEvent("94j8bq");
            }
        } else if (itemId == R.id.menu_item_share_action_provider_action_bar) {
        	startActivity(Intent.createChooser(createShareIntent(), null));
            AnalyticsManager.trackAdevenEvent("a64yz4");
        } else if (itemId == R.id.menu_forward) {
            if (mBrochure != null) {
            	DialogFragment fragment = LastPageFragment.newInstance(this, false);
            	fragment.show(getSupportFragmentManager(), "gridDialog");
                AnalyticsManager.trackAdevenEvent("s0r58c");
            }
        } else if (itemId == R.id.menu_overview) {
        	// The preview is not toggled while the next-brochure slot is showing.
        	if (!mPageChangeListener.isCurrentNextFirstPage()){
        		togglePreviewFragment();
        	}
        } else if (itemId == R.id.menu_stores) {
            // Opens store details for this brochure; CLEAR_TOP reuses an existing instance in the
            // task, and "fromViewer" tells it where it was opened from.
            Intent intent = new Intent(this, StoreDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("brochureId", mBrochure.getId());
            intent.putExtra("locationParams", mBrochure.getLocation());
            intent.putExtra("fromViewer", true);
            startActivity(intent);
            AnalyticsManager.trackAdevenEvent("p7jkki");
        } else if(itemId == R.id.menu_ticker){
            showTickerDialog();
        } else if (itemId == R.id.menu_doublePage) {
        	// Switching back to single pages maps double position p to p * 2 - 1; e.g. position 3,
        	// showing pages 6 and 7, becomes position 5, which is page 6.
        	int mCurrentItem = getViewPager().getCurrentItem();
	        if(mDoublePage){
	        	mDoublePage = false;
	        	getViewPager().setSaveEnabled(true);
	        	item.setIcon(R.drawable.ic_action_double_page);
	        	getViewPager().setAdapter(mPagerAdapter);
	        	getViewPager().setCurrentItem(mCurrentItem * 2 -1);
	        } else {
	        	item.setIcon(R.drawable.ic_action_single_page);
	        	setDoublePage(getViewPager().getCurrentItem());
	        }
        }
        return true;
    }
    
    /**
     * Maps a single-page index to the double-page position holding that page. Example: index 5
     * (page 6) is odd, so 5 / 2 + 1 = 3, the pair 6 and 7; index 4 (page 5) is even, so 4 / 2 + 1
     * - 1 = 2, the pair 4 and 5; index 0 stays 0, the cover alone.
     */
    private void setDoublePage(int currentItem) {

        mDoublePage = true;
        getViewPager().setSaveEnabled(true);

        int diff = 0;
        if (currentItem % 2 == 0) {
            diff = 1;
        }

    	// Setting the adapter again rebuilds every fragment with the new mapping; getItemPosition
    	// returning POSITION_NONE keeps old fragments from being reused.
    	getViewPager().setAdapter(mPagerAdapter);

        getViewPager().setCurrentItem((currentItem / 2) + 1 - diff);
    }

    /**
     * Asks the user to subscribe to the retailer's alerts. Three preference files hold a show
     * counter per retailer id, a banned set keyed by retailer name and a global deny state; with
     * isBeforeExit each path that ends the flow also finishes the viewer.
     */
    public void showAddAlert(final boolean isBeforeExit){
    	String alertPrefsKey = CountryManager.getRetailerAlertExitKey(getContext());
    	String bannedAlertPrefsKey = CountryManager.getBannedRetailerAlertKey(getContext());
        String alertTotalBanPrefsKey = CountryManager.getConsecutiveRetailerAlertDeniedKey(getContext());
        final SharedPreferences alertTotalBanPrefs = this.getSharedPreferences(alertTotalBanPrefsKey, MODE_PRIVATE);
        final SharedPreferences alertPrefs = this.getSharedPreferences(alertPrefsKey, MODE_PRIVATE);
        final SharedPreferences bannedAlertPrefs = this.getSharedPreferences(bannedAlertPrefsKey, MODE_PRIVATE);
        
        final String retailerId = Integer.toString(mBrochure.getRetailerId());
        final String retailerName = mBrochure.getRetailerName();

        checkAlertPopupConfiguration();

        // A global ban blocks the dialog for every retailer until PollManager reports that enough
        // brochure views have passed since the stored ban time; a missing time counts as now.
        boolean allBanned = alertTotalBanPrefs.contains(MAX_TOTAL_DENY_STATE_KEY);

        if (allBanned){
            // We get the long that represents the Ban Date

            long totalDenyDate = alertTotalBanPrefs.getLong(MAX_TOTAL_DENY_STATE_DATE_KEY, new Date().getTime());

            // If we can restore the alert popup since the BV number
            // to reactivate it has been reached we restore all preferences and persist them
            boolean shouldRecover = PollManager.shouldRecoverAlertPopupByBV(this, totalDenyDate, mAlertPopupConfiguration.getReactivateOnBrochureViewCount());

            if (shouldRecover){
                // Both keys are removed so the next check no longer sees a ban.
                alertTotalBanPrefs.edit().remove(MAX_TOTAL_DENY_STATE_KEY).commit();
                alertTotalBanPrefs.edit().remove(MAX_TOTAL_DENY_STATE_DATE_KEY).commit();
                allBanned = false;
            }

        }
    	
    	// Banned retailers skip straight to the final branch, which only finishes when exiting.
    	if(!allBanned && !bannedAlertPrefs.contains(retailerName)){
        	int number = alertPrefs.getInt(retailerId, 0);

            // If we have reached the deny number for this retailer
            // we ban the retailer and clear its counter
	    	if(number >= mAlertPopupConfiguration.getRetailerDenyNumber()){
	    		alertPrefs.edit().remove(retailerId).commit();

	            // Add the retailer to the banned list if not there yet
                if (!bannedAlertPrefs.contains(retailerName)){
                    bannedAlertPrefs.edit().putString(retailerName, "").commit();
                }

	    		if(isBeforeExit){
	    			finishViewer();
	    		}
	    	}else{
	    		boolean hasShownAddAlertFromConsecutivePages = false;

	    		if(mPageChangeListener != null){
		    		hasShownAddAlertFromConsecutivePages = mPageChangeListener.hasShownAddAlert();	
	    		}
	    		
	    		// The dialog is also skipped when the retailer is already subscribed or the page
	    		// listener has already shown it this session.
	    		boolean isInTicker = TickerManager.getInstance().isTickerWithName(getContext(), mBrochure.getRetailerName());	    		
	    		if( !isInTicker && !hasShownAddAlertFromConsecutivePages ){
	        		// The counter rises every time the dialog is shown, whatever the answer. With
	        		// a deny number of 3 the dialog appears on three calls and the fourth call
	        		// bans the retailer.
	        		alertPrefs.edit().putInt(retailerId, ++number).commit();
	        		new AlertDialog.Builder(this)
	    	    	.setCancelable(false)
	    	        .setTitle(getString(R.string.dialog_add_alert_exit_title, mBrochure.getRetailerName()))
	    	        .setMessage(getString(R.string.dialog_add_alert_exit_message, mBrochure.getRetailerName()))
	    	        .setPositiveButton(R.string.dialog_add_alert_exit_confirm, 
	    	        				   new DialogInterface.OnClickListener(){
						    	        			 public void onClick(DialogInterface dialog, int which){
	    	        				
	    	        		    					// Subscription is re-read at click time and passed
	    	        		    					// to toggleTicker, which flips it; when not exiting,
	    	        		    					// the menu icon is flipped to match. Accepting
	    	        		    					// resets the consecutive deny counter to 0.
	    	        		    					boolean isInTicker = TickerManager.getInstance().isTickerWithName(getContext(), mBrochure.getRetailerName());
	    	        		    					if(!isBeforeExit && mMenuTickerItem != null){
	    	        		    						mIsInTicker = !isInTicker;
	    	        		    						toggleTickerItem(mMenuTickerItem);
	    	        		    					}
	    	        		    					
	    	        		    					TickerManager.getInstance().toggleTicker(ViewerActivity.this, mBrochure.getRetailerName(), isInTicker, "BrochureViewer", lat, lng, mBrochure.getCity());

                                                    // We reset the consecutive deny counter
                                                    String alertConsecutiveDeniedPrefsKey = CountryManager.getConsecutiveRetailerAlertDeniedKey(getContext());
                                                    SharedPreferences alertPrefs = ViewerActivity.this.getSharedPreferences(alertConsecutiveDeniedPrefsKey, MODE_PRIVATE);
                                                    alertPrefs.edit().putInt(MAX_TOTAL_DENY_CONSECUTIVE_KEY, 0).commit();
	    	        		    					if(isBeforeExit){
	    	        		    						finishViewer();
	    	        		    					}
	    	        					}
	    	    	 }).setNegativeButton(R.string.dialog_add_alert_exit_cancel, new DialogInterface.OnClickListener(){
	    	    		   							public void onClick(DialogInterface dialog, int which){


                                                        String alertConsecutiveDeniedPrefsKey = CountryManager.getConsecutiveRetailerAlertDeniedKey(getContext());
                                                        final SharedPreferences alertConsecutivePrefs = ViewerActivity.this.getSharedPreferences(alertConsecutiveDeniedPrefsKey, MODE_PRIVATE);
                                                        // Each cancel adds one to the consecutive count.
                                                        // When it equals the configured total, e.g. the
                                                        // third cancel with a total of 3, every retailer
                                                        // counter and ban is cleared and the global ban is
                                                        // stored with the current time; otherwise the new
                                                        // count is saved.
                                                        int consecutiveNumber = alertConsecutivePrefs.getInt(MAX_TOTAL_DENY_CONSECUTIVE_KEY, 0) + 1;
                                                        // If it's the total deny number, clear the retailer counters
                                                        // and banned list and persist the total deny state with its date
                                                        if (consecutiveNumber == mAlertPopupConfiguration.getTotalDenyNumber()){
                                                            alertConsecutivePrefs.edit().remove(MAX_TOTAL_DENY_CONSECUTIVE_KEY).commit();

                                                            alertPrefs.edit().clear().commit();
                                                            bannedAlertPrefs.edit().clear().commit();
                                                            alertTotalBanPrefs.edit().putBoolean(MAX_TOTAL_DENY_STATE_KEY, true).commit();
                                                            alertTotalBanPrefs.edit().putLong(MAX_TOTAL_DENY_STATE_DATE_KEY, new Date().getTime()).commit();
                                                        } else {
                                                            alertConsecutivePrefs.edit().putInt(MAX_TOTAL_DENY_CONSECUTIVE_KEY, consecutiveNumber).commit();
                                                        }

	    	        		    				dialog.cancel();
	    	        		    				
	    	        							if(isBeforeExit){
	    	        								finishViewer();
	    	        							}
	    	        						}
	    	        				}).show();
	    	        	
	    	        	// Recorded on the page listener so this session does not show the dialog
	    	        	// again.
	    	        	if(mPageChangeListener != null){
	    	        		mPageChangeListener.setHasShownAddAlert();
	    	        	}
	    	        }
	    		else{
	    			if(isBeforeExit){
	    				finishViewer();
	    			}
	    		}
	    	}
    	}else{
    		if(isBeforeExit){
    			finishViewer();
    		}
    	}
    }
        
    /**
     * Shows the enabled or disabled alert icon from the cached mIsInTicker.
     */
    private void toggleTickerItem(MenuItem item) {
        if(mIsInTicker){
            item.setIcon(R.drawable.ico_alerts_enabled);
        } else {
            item.setIcon(R.drawable.ico_alerts_disabled);
        }
    }

    /**
     * Unsubscribing needs confirmation in a dialog, while subscribing happens at once; the current
     * state is read synchronously here.
     */
    private void showTickerDialog() {
        if(mBrochure != null){

            final boolean isInTicker = TickerManager.getInstance().isTickerWithName(this, mBrochure.getRetailerName());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if(isInTicker){
                builder.setTitle(R.string.remove_ticker)
                        .setMessage(R.string.ticker_message_remove);

                builder.setPositiveButton(
                        isInTicker ? getText(R.string.icon_badge_ticker_remove) : getText(R.string.icon_badge_ticker_add),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                toogleTicker(isInTicker);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            } else {
                toogleTicker(isInTicker);
            }

        }
    }

    /**
     * Flips the subscription, toasts the matching message, stores the flipped state and redraws
     * the menu so the icon follows.
     */
    private synchronized void toogleTicker(boolean isInTicker){
        TickerManager.getInstance().toggleTicker(ViewerActivity.this, mBrochure.getRetailerName(), isInTicker, "BrochureViewer", lat, lng, mBrochure.getCity());

        Resources res = getResources();
        String text = null;
        if(isInTicker){
            text = String.format(res.getString(R.string.toast_ticker_removed), mBrochure.getRetailerName());
        } else {
            text = String.format(res.getString(R.string.toast_ticker_added), mBrochure.getRetailerName());
        }

        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        mIsInTicker = !isInTicker;
        invalidateOptionsMenu();
    }

    /**
     * The page number here is the value computed in the adapter's getItem. Single mode: 10 pages
     * put the next-brochure slot at page 12. Double mode uses position * 2: 10 pages give page
     * values 1, 2, 4 … 10, 12, 14, so it is 14 (count + 4); 11 pages give the same values, so it
     * is also 14 (count + 3).
     */
    public boolean isNextFirstPage(int page) {

        boolean nextFirstPageCompare = true;
        final boolean isPair = (mBrochure.getPageCount() % 2) == 0;
        final int pageCompare = mBrochure.getPageCount();

        if (!mDoublePage) {
            nextFirstPageCompare = page == pageCompare + 2;
        } else {
            if (isPair) {
                // Even pages case
                nextFirstPageCompare = page == pageCompare + 4;
            } else {
                // Odd pages case
                nextFirstPageCompare = page == pageCompare + 3;
            }
        }
        return nextFirstPageCompare;
    }

    /**
     * Same page values as isNextFirstPage: single mode puts the last-page slot right after the
     * pages, e.g. 11 for 10 pages; double mode puts it at 12 for both 10 pages (count + 2) and 11
     * pages (count + 1).
     */
    public boolean isLastPage(int page) {
        boolean lastPageCompare = true;
        final boolean isPair = (mBrochure.getPageCount() % 2) == 0;
        final int pageCompare = mBrochure.getPageCount();

        if (!mDoublePage) {
            lastPageCompare = page == pageCompare + 1;
        } else {
            if (isPair) {
                // Even pages case
                lastPageCompare = page == pageCompare + 2;
            } else {
                // Odd pages case
                lastPageCompare = page == pageCompare + 1;
            }
        }
        return lastPageCompare;
    }

    /**
     * Swaps the next brochure's preview image into the existing next-first-page fragment, when
     * both exist, and then asks the listener to scroll forward from the last page.
     */
    public void updateNextFirstPage() {
        Brochure brochure = mPageChangeListener.getNextBrochureToScrollForward();

        if (mNextFirstPage != null && brochure != null){
            PageFragment newPage = (PageFragment) mNextFirstPage;
            String newPreviewImage = brochure.getBrochurePreviewImage();

            if (newPreviewImage != null){
                newPage.updatePageImage(newPreviewImage);
            }
        }

        mPageChangeListener.scrollLastPageForward();
    }

    public LastPageFragment getLastPageFragment() {
        return mLastPageFragment;
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFinished() {
    }

    /**
     * Choosing a brochure from the list starts a fresh chain: loaded brochures and page state are
     * reset before the new load.
     */
    @Override
    public void onBrochureClicked(Brochure brochure, String trafficSource, String locationParams, View transitionView) {
        resetLoadingBrochures();
        mPageChangeListener.resetCurrentPageState();
        loadNewBrochure(brochure, trafficSource, locationParams, false);
    }

    /**
     * Clears both static lists together so the id list stays parallel to the brochure list.
     */
    public static void resetLoadingBrochures(){
        getLoadingViewerBrochures().clear();
        getLoadingViewerBrochuresIds().clear();
    }

    /**
     * Switches brochures without a new activity: ads are rebuilt, the interstitial page count
     * reset, the previous brochure's exit tracked, the next-brochure view and preview hidden, and
     * the loader restarted with a new bundle. A null brochure is ignored.
     */
    public void loadNewBrochure(Brochure brochure, String trafficSource, String locationParams, boolean loadInLastPage) {
        if (brochure != null) {
            // Reset adListener on AdMob
            setNewBrochureAds(brochure);
            AdMobInterstitialListener.resetPagesShown();
            
            if (mBrochure != null) {
                // The exit has to be tracked while mBrochure still holds the previous brochure,
                // before the loader replaces it.
                trackExit(false);
            }
			
            if (mNextFirstPage != null && mNextFirstPage.getView() != null) {
            	mNextFirstPage.getView().setVisibility(View.GONE);
            }

            // The preview removal is posted to the UI thread, where fragment transactions run.
            runOnUiThread(new Runnable() {
				@Override
				public void run() {
		            removePreviewFragment();
				}
			});
            
            Bundle bundle = new Bundle();
            bundle.putInt("id", brochure.getId());
            bundle.putString("trafficSource", trafficSource);
            bundle.putString("locationParams", locationParams);

            // Opening on the last page sets the start page to the page count and takes only the
            // ratio from the thumbnail; a normal open shows the thumbnail as a placeholder
            // instead.
            if (loadInLastPage) {
                bundle.putInt("page", brochure.getPageCount());
                // Update the image ratio from the cached preview
                updateImageRatioFromBrochurePreview(brochure);
            } else {
                PageFragment.loadFromBrochureTransition = 1;
                setLoadingImage(brochure.getBrochurePreviewImage());
            }

            // Restarting loader 0 drops the previous load; the result arrives in onLoadFinished
            // and then initViewer.
            getSupportLoaderManager().restartLoader(0, bundle, this);
        }
    }

    /**
     * With ads on, it starts by assuming no ads and a pending resume. A brochure that wants ads
     * gets a new banner, with no pending resume, and an interstitial if none exists yet; otherwise
     * any existing banner is destroyed.
     */
    private void setNewBrochureAds(Brochure brochure) {
        if (isAdSettingsActive()){
            mShowAds = false;
            mNeedResumeBanner = true;

            if (brochure != null) {
                if (brochure.hasShowAds() != null && brochure.hasShowAds()) {
                    mShowAds = brochure.hasShowAds();
                    initAdBannerView();
                    mNeedResumeBanner = false;

                    if (adInterstitialListener == null) {
                        initAdInterstitialView();
                    }

                } else if (adBannerListener != null) {
                    adBannerListener.onDestroy();
                }
            } else if (brochure == null && adBannerListener != null) {
                adBannerListener.onDestroy();
            }
        }
    }

    /**
     * Chooses image sizes from a category: the shorter screen side gives 0 below 480 px, 1 from
     * 480 and 2 from 720, and Wi-Fi adds one. Example: a 1080 px screen on Wi-Fi gives 3, so
     * full-screen images by default; a 400 px screen without Wi-Fi gives 0 and the smaller pixel
     * limits.
     */
    private void setImageSize() {
        // Set size only for main page image.
        boolean isWifiConnected = NetworkManager.isWifiConnected(this);
        
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The shorter side is used so the category does not change with orientation.
        int displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
        mMaxPixelHeight = 1600;
		mMaxPixelWidth = 1600;
        
        // Set value 0 for smallest screen and image size. 
        int cat = 0;
        // 1. Larger screens
        if (displayWidth >= 720) {
        	cat = 2;
        } 
        // 2. Middle screens
        else if (displayWidth >= 480) {
        	cat = 1;
        }
        
        // 3. Use Wifi
        if (isWifiConnected) {
        	cat++;
        }
        
        switch (cat) {
			case 0: //small screen && no wifi
				mImageSizeDefault = "normal";
				mImageSizeZoom = "ipadFullscreen";
				
				mMaxPixelHeight = 1024;
				mMaxPixelWidth = 768;
				
				break;
			case 1: //small screen && wifi || middle screen && no wifi
				mImageSizeDefault = "normal";
				mImageSizeZoom = "zoom";
				break;
			case 2: //middle screen && wifi || larger screen && no wifi
				mImageSizeDefault = "medium";
				mImageSizeZoom = "zoom";
				break;
			case 3: //larger screen && wifi
				mImageSizeDefault = "ipadFullscreen";
				mImageSizeZoom = "zoom";
				
				break;
			default:
				break;
		}
    }

    /**
     * The preview grid reports a pager position, which is applied directly.
     */
    @Override
    public void onPreviewClicked(int position) {
        BrochureViewPager viewPager = getViewPager();
        if (viewPager != null){
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void loadImage(String url, BoringPageView view) {
    }

    /**
     * Reports the exit page, clamped to the page count when the current item is past the pages,
     * and the number of viewed pages. Any qualifying poll is shown only when the activity is not
     * being destroyed.
     */
    public void trackExit(boolean isActivityDestroy) {
        int currentPage;

        if (mBrochure.isPageInRange()) {
            currentPage = mBrochure.getCurrentPage();
        } else {
            currentPage = mBrochure.getPageCount();
        }

        Map<String, String> values = new HashMap<String, String>();
        values.put("ExitPage", String.valueOf(currentPage));
        values.put("ViewPageCount", String.valueOf(mBrochure.getViewPageCount()));

        int showPollId = PollManager.shouldShowPollForBV(this, mBrochure, mBrochure.getCurrentPage(), true);
        if(showPollId != -1 && !isActivityDestroy){
            // Show a poll if there is a poll and the activity is not being destroyed
            PollManager.showPollWithId(this, showPollId, 1);
        }

        AnalyticsManager.logEvent("BrochureViewExit", values);
        AnalyticsManager.endTimedEvent("BrochureView");

        ViewTrackingManager.getInstance().trackExitViewFromPage(currentPage);
    }

    @Override
    protected void onDestroy() {
        // Track exit viewed pages
        if (mBrochure != null && mExitTracking && isFinishing()) {

            resetLoadingBrochures();
            trackExit(true);
        }

        if (adBannerListener != null) {
            adBannerListener.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the survey result before the default handling, which leads to onBackPressed
        // and the exit chain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResultCode();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same exit chain as the title and home. The last page viewed is stored in every case,
        // even when a dialog is shown instead of finishing.
        boolean isPollRefused = checkIfPollRefused();
        boolean isScheduled = checkScheduleShowPoll();

        if(!isScheduled && hasPoll && !pollHandled && !isPollRefused){
            showPollDialog();
        } else if (!isScheduled && canShowAddAlertForConsecutivePageViews()) {
            showAddAlert(true);
        }else {
            finishViewer();
        }

        setLastPageViewed();
    }

    /**
     * The alert dialog needs recommendations enabled, a loaded brochure and a retailer other than
     * that excluded id.
     */
    public boolean canShowAddAlertForConsecutivePageViews(){
    	return Settings.getInstance(this).isRecommendationActivated(this) && mBrochure != null && mBrochure.getRetailerId() != SimpleBrochuresGridAdapter.VIVESOY_RETAILER_ID;
    }

    /**
     * Returns true only when PollManager picks a poll for this exit, in which case the poll is
     * scheduled; callers then skip both in-viewer dialogs.
     */
    private boolean checkScheduleShowPoll() {
          if(mBrochure != null){
              int showPollId = PollManager.shouldShowPollForBV(this, mBrochure, mBrochure.getCurrentPage(), true);

              if(showPollId != -1){
                  PollManager.scheduleShowPoll(this, showPollId);
              } else {
                  return false;
              }
          } else {
              return false;
          }
        return true;
    }

    /**
     * Compares whole days since the epoch, using integer division by the milliseconds in a day. If
     * the refusal falls on day 100 and today is day 129, 29 is under the 30-day default, so the
     * poll stays hidden; on day 130 the refusal is removed and false is returned.
     */
    private boolean checkIfPollRefused() {
        pollPrefs = getSharedPreferences(POLLS_PREFS, MODE_PRIVATE);
        if (pollPrefs.contains(POLLS_REFUSED_DATE)) {

            long now_long = new Date().getTime();
            long day_now = now_long/86400000;
            long day_refused = pollPrefs.getLong(POLLS_REFUSED_DATE, now_long) / 86400000;
            int daysToHide = POLLS_DAYS_TO_HIDE_DEFAULT;
            try {
                 // The remote value replaces the default; if it cannot be read, the error is
                 // logged and the default stays.
                 daysToHide = BasicConfig.getInstance(this, false).getPollDaysToHide();
            } catch (JSONException e) {
                Log.e(TAG, "JSON exception while getting Poll days to hide");
            }  catch (HttpException e) {
                Log.e(TAG, "HTTP exception while getting Poll days to hide");
            }

            if(day_now - day_refused < daysToHide) {
                return true;
            } else {
                pollPrefs.edit().remove(POLLS_REFUSED_DATE).commit();
                return false;
            }

        } else {
            return false;
        }
    }
    
    @Override
    public void onPause() {
        // The banner is paused before the activity pauses, and the tooltip flag is reset so it
        // shows again on return.
        if (adBannerListener != null){
            adBannerListener.onPause();
        }
        super.onPause();
        showToolTip=true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by default always resume banner
        mNeedResumeBanner = true;

        // Resume the banner right away if it can be shown
        if (canShowAdBanner(mBrochure, false)) {
            if (adBannerListener != null) {
                mNeedResumeBanner = false;
                adBannerListener.onResume(true);
            }
        }

    }

    /**
     * Stores the current page under the brochure id, overwriting any earlier value for that
     * brochure.
     */
    private void setLastPageViewed() {
        if (mBrochure != null) {
            lastPagePrefs = getSharedPreferences(PREFS_LAST_PAGE_VIEWED, MODE_PRIVATE);
            SharedPreferences.Editor editor = lastPagePrefs.edit();
            editor.putInt(mBrochure.getId() + "", mBrochure.getCurrentPage());
            editor.commit();
        }
    }

    /**
     * Consumes the tracked action URL; when there is one and a survey may be shown, result code 1
     * carries the URL back to the caller.
     */
    private void setResultCode() {
        String url = ViewTrackingManager.getInstance().getBrochureActionUrlAndResetIt();
        if (!TextUtils.isEmpty(url) && Helper.showSurvey(this)) {
            Intent i = new Intent();
            i.putExtra("url", url);
            setResult(1, i);
        }
    }

    /**
     * Builds the poll dialog, with a downloaded image or with default text. Taking the poll marks
     * it handled and opens PollActivity, refusing marks it handled and records the refusal time,
     * and the neutral button only closes the viewer; all three finish the viewer.
     */
    private void showPollDialog() {
        builder = new AlertDialog.Builder(this);

        if (hasPollImage) {
            LayoutInflater factory = LayoutInflater.from(getApplicationContext());
            final View view = factory.inflate(R.layout.poll_image, null);

            ImageView image = (ImageView) view.findViewById(R.id.pollImageView);

            builder.setView(view);
            // The image is fetched in the background and placed into the dialog's view once it
            // arrives.
            new DownloadImageTask().execute(image);

        } else {
            builder.setTitle(R.string.poll_dialog_title);
            builder.setMessage(R.string.poll_dialog_message);
        }

        builder.setPositiveButton(R.string.poll_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveHandledPoll(false);
                finishViewer();
                Intent intent = new Intent(ViewerActivity.this, PollActivity.class);
                intent.putExtra("pollUrl", pollUlr);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.poll_negative_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveHandledPoll(true);
                finishViewer();
             }
        });

        builder.setNeutralButton(R.string.poll_neutral_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishViewer();
            }
        });

        builder.show();
    }

    /**
     * Marks the poll URL as handled; a refusal also stores the current time, which
     * checkIfPollRefused uses to hide polls for a number of days.
     */
    private void saveHandledPoll(boolean userRefusesPoll) {
        pollPrefs = getSharedPreferences(POLLS_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = pollPrefs.edit();
        editor.putString(pollUlr, "");

        if (userRefusesPoll) {
            Date now = new Date();
            long now_time = now.getTime();
            editor.putLong(POLLS_REFUSED_DATE, now_time);
        }

        editor.commit();
    }

    /**
     * Downloads the poll image off the UI thread and sets it on the view passed to execute.
     */
    private class DownloadImageTask extends AsyncTask<ImageView, Void, Bitmap> {

        private ImageView imageView = null;

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];
            return downloadPollImage();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }

    /**
     * Opens the poll image URL, decodes the stream into a bitmap and returns null when any
     * exception occurs.
     */
    private Bitmap downloadPollImage() {
        Bitmap bm = null;
        try {
            URL url = new URL(pollImageUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Returns the latest created viewer as a plain context for static callers.
     */
    public static Context getContext() {
      return instance;
    }

	/**
	 * Portrait means single pages; any other orientation switches to double pages from the pager's
	 * current item.
	 */
	private void setPagination() {
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mDoublePage = false;
			getViewPager().setSaveEnabled(true);
		} else {
			setDoublePage(getViewPager().getCurrentItem());
		}
	}

    /**
     * Only pages inside the range can be memoed; the memo gets the current page's preview bytes
     * when that view is found, otherwise null.
     */
    public void addMemo() {
        if (mBrochure != null && mBrochure.isPageInRange()) {
            byte[] memoPreview = null;

            BoringPageView page = getCurrentBoringPageView();

            if (page != null){
                memoPreview = page.getMemoPreview();
            }

            MemoHelper.addNewMemo(getFragmentManager(), mBrochure, memoPreview, getContext());
        }
    }

    /**
     * Page views are found by the tag "brochurepage" plus the 1-based current page; anything else
     * returns null.
     */
    public BoringPageView getCurrentBoringPageView(){
        BoringPageView page = null;
        View view = getViewPager().findViewWithTag("brochurepage" + mBrochure.getCurrentPage());

        if (view instanceof  BoringPageView){
            page = (BoringPageView) view;
        }

        return page;
    }

    public BrochureViewPager getViewPager() {
        return mViewPager;
    }

    public BrochurePagerAdapter getPagerAdapter(){
    	return mPagerAdapter;
    }

    public ViewerBrochure getBrochure() {
        return mBrochure;
    }

    public static boolean getDoublePage(){
    	return mDoublePage;
    }
    public static List<ViewerBrochure> getLoadingViewerBrochures() {
        if(mLoadingViewerBrochures == null){
            mLoadingViewerBrochures = new ArrayList<ViewerBrochure>();
        }
        return mLoadingViewerBrochures;
    }

    public static List<Integer> getLoadingViewerBrochuresIds() {
        if(mLoadingViewerBrochuresIds == null){
            mLoadingViewerBrochuresIds = new ArrayList<Integer>();
        }
        return mLoadingViewerBrochuresIds;
    }

    public PreviewFragment getPreviewFragment() {
        return mPreviewFragment;
    }

	/**
	 * Fragment adapter whose positions cover the pages, then the last-page slot, then the
	 * next-brochure slot, mapped differently in double-page mode.
	 */
	public class BrochurePagerAdapter extends FragmentStatePagerAdapter {

        public BrochurePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            String[] normalUrls = new String[2];
            String[] zoomUrls = new String[2];
            // Single mode shows page position + 1. In double mode positions after the first show
            // page position * 2 with the page after it, e.g. position 3 shows pages 6 and 7, while
            // position 0 stays page 1.
            int page = position + 1;

            if (mDoublePage && page > 1){
            	page = position * 2;
            }

            if (page <= mBrochure.getPageCount()) {
                normalUrls[0] = mBrochure.getPageImageUrl(page, false);
                zoomUrls[0] = mBrochure.getPageImageUrl(page, true);

                // Add in the second image in the pair
                if (mDoublePage && (page + 1 <= mBrochure.getPageCount() && page > 1)) {
                    normalUrls[1] = mBrochure.getPageImageUrl(page + 1, false);
                    zoomUrls[1] = mBrochure.getPageImageUrl(page + 1, true);
                }

                fragment = PageFragment.newInstance(mBrochure.getId(), page, normalUrls, zoomUrls, mMaxPixelWidth, mMaxPixelHeight, mMemoryClass, mDoublePage, mBrochure.getPageCount());
                fragment.setRetainInstance(false);

                // The placeholder thumbnail goes only to the fragment of the current page, and
                // only once, since the reference is then cleared.
                if (mPreviewBitmap != null && page == mBrochure.getCurrentPage()) {
                    ((PageFragment) fragment).setPreviewBitmap(mPreviewBitmap);
                    mPreviewBitmap = null;
                }

            } else if (isLastPage(page)) {
                mLastPageFragment = LastPageFragment.newInstance(ViewerActivity.this, true);
                fragment = mLastPageFragment;
            } else if (isNextFirstPage(page)){
            	setNextFirstPage();
                fragment = mNextFirstPage;
            }

            return fragment;
        }
        
        /**
         * A new loading fragment is built on every call, with the next brochure's preview image or
         * null when there is no next brochure.
         */
        private void setNextFirstPage() {
            Brochure brochure = mPageChangeListener.getNextBrochureToScrollForward();
            String previewImage = (brochure == null) ? null : brochure.getBrochurePreviewImage();
            mNextFirstPage = PageFragment.newLoadingInstance(previewImage, mMaxPixelWidth, mMaxPixelHeight);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as changed makes the pager rebuild all fragments whenever the
            // adapter is set again or changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Single mode adds two slots to the pages, e.g. 10 pages give 12; double mode gives
            // count / 2 + 3, e.g. 10 or 11 pages give 8. Before a brochure loads the count is 0.
            int count = 0;

        	if (mDoublePage) {
	            if (mBrochure != null) {
	                // Add first page to double pages
	                count = (mBrochure.getPageCount()/2)+3;
	            }
        	} else {
        		if (mBrochure != null) {
	                count = mBrochure.getPageCount() + 2; // Pages + last page + next first page
	            }
        	}
            return count;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cancel all loading tasks on the page.
            if (object instanceof PageFragment) {
                ((PageFragment) object).cancelLoading();
            }

            super.destroyItem(container, position, object);
		}

    }

    @Override
    public Activity getContainerActivity() {
        return (Activity) this;
    }

    /**
     * Blocks the banner while the preview is visible and not already being removed, or while the
     * toolbars are showing unless the request comes from the last page.
     */
    private synchronized boolean canShowAdBannerOnStatusBar(boolean fromLastPage) {

        boolean result = true;
        boolean isPreviewVisible = false;

        if(getSupportFragmentManager().findFragmentByTag("previewFragment") != null && mPreviewFragment.isVisible()){
            isPreviewVisible = true;
        }

        isPreviewVisible = isPreviewVisible && !mRemovingPreviewFragment;

        ActionBar actionBar = getSupportActionBar();

        if( (isActionBarSplit() && actionBar.isShowing() && !fromLastPage) || isPreviewVisible) {
            result = false;
        }

        return result;
    }
    /**
     * Combines the global ads switch, the banner switch, the last-page slot check, this brochure's
     * ads flag and the toolbar and preview state. It also hides the loading image on every call,
     * whatever it returns.
     */
    private boolean canShowAdBanner(Brochure brochure, boolean fromLastPage){
        boolean canShowBanner = isAdSettingsActive();
        boolean isAdBannerEnabled = AdManager.isBannerEnabled(this);
        boolean brochureHasAds = false;

        if(brochure != null){
            brochureHasAds = brochure.hasShowAds() != null ? brochure.hasShowAds() : false;
        }

        boolean isInLastPage = mPageChangeListener.isCurrentLastPage();

        canShowBanner = canShowBanner && !isInLastPage;
        canShowBanner = canShowBanner && mShowAds && isAdBannerEnabled &&
                canShowAdBannerOnStatusBar(fromLastPage) && brochureHasAds;

        if(mLoadingView != null){
            mLoadingView.setVisibility(View.GONE);
        }

        View loadingView = (ImageView) findViewById(R.id.loading_image);
        if(loadingView != null){
            loadingView.setVisibility(View.GONE);
        }

        return canShowBanner;
    }

	/**
	 * Every exit path in this class ends here.
	 */
	private void finishViewer() {
		finish();
	}

    /**
     * Container check without the last-page exception.
     */
    @Override
    public boolean canShowAdBanner() {
        return canShowAdBanner(mBrochure, false);
    }

	/**
	 * Number of brochure views after which the alert may be shown, read from the alert
	 * configuration, which is created on first use.
	 */
	public int getConsecutivePagesToShowAlert() {
        // If the alert Configuration hasn't been init we inits it
        checkAlertPopupConfiguration();
        return mAlertPopupConfiguration.getBrochureViewsToShowAlert();
    }

    /**
     * Creates the alert popup configuration once; later calls keep the same object.
     */
    private void checkAlertPopupConfiguration(){
        if (mAlertPopupConfiguration == null){
            mAlertPopupConfiguration = new AlertPopupConfiguration(this);
        }
    }
}
