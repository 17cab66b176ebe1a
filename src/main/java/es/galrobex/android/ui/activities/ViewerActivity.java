/*
 * Runs a brochure viewer screen. onCreate sets up the toolbars, pager, preview image and ads, then
 * starts a loader; onCreateLoader turns the intent extras into a ViewerBrochureLoader.
 * currentBrochure, once set, is read by the toolbar title, page label, menu, favourites, sharing
 * and the add-to-list flow. Leaving goes through handleExit, which may first show a poll dialog
 * backed by the "PollsHandled" preferences before finishViewer sets a result and finishes. Static
 * fields (the current instance, the pause flag, double-page mode and the viewed-brochure lists)
 * are shared by every viewer instance.
 */
package es.galrobex.android.ui.activities;

import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.AdConfiguration;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.fragment.MyListEditorActivity;
import es.galrobex.android.utils.BrochureViewPager;
import es.galrobex.android.views.BoringPageView;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.NetworkManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.ImageSizeConfig;
import unnamed.PageAdapter;
import unnamed.ViewerController;
import unnamed.InfoFragment;
import unnamed.PageSwitchListener;
import unnamed.ZoomListener;
import unnamed.ListToggleListener;
import unnamed.PreviewFragment;
import unnamed.PreviewFactory;
import unnamed.RetailerInfo;
import unnamed.Brochure;
import unnamed.ViewerBrochureLoader;
import unnamed.BaseActivity;
import unnamed.InterstitialListener;
import unnamed.FavouriteCancelListener;
import unnamed.FavouriteRemoveListener;
import unnamed.PollImageClickListener;
import unnamed.PollShowListener;
import unnamed.PollCancelListener;
import unnamed.PollNeutralListener;
import unnamed.PollDismissListener;
import unnamed.PreviewImageTarget;
import unnamed.PreviewLoadRunnable;
import unnamed.RetailerTask;
import unnamed.ToolbarHideListener;
import unnamed.BottomBarHideListener;
import unnamed.OverlayAnimationListener;
import unnamed.SearchClickListener;
import unnamed.PollImageTask;

public abstract class ViewerActivity extends BaseActivity
  implements PageSwitchListener, ZoomListener, ListToggleListener,
  LoaderManager.LoaderCallbacks<Brochure> {

  /**
   * Set in onCreate and cleared by releaseViewer; getAppContext and onResume use it, so it returns
   * null once the viewer has been released.
   */
  protected static ViewerActivity instance;

  protected long startTime;

  public ViewerController viewerController;
  @Bind(R.id.toolbar)
  public Toolbar mToolBar;
  @Bind(R.id.bottom_toolbar)
  public LinearLayout mToolBarBottom;
  public Fragment infoFragment;
  public View overlayView;

  public Brochure currentBrochure;
  protected String imageSize;
  protected String imageSizeFallback;
  public int imageWidth;
  public int imageHeight;
  public Bitmap bitmap;

  public BrochureViewPager viewPager;
  public PageAdapter pageAdapter;
  public ImageView previewImage;
  public String brochureUrl;
  @Bind(R.id.translucent_background)
  View mTranslucentBackground;
  @Bind(R.id.viewer_action_bar_preview)
  ViewerMenuItem mPreviewMenuItem;
  @Bind(R.id.viewer_action_bar_double)
  ViewerMenuItem mDoublePageItem;
  protected AlertDialog.Builder dialogBuilder;
  protected SharedPreferences pollPrefs;
  protected String pollId;
  protected String pollImageUrl;
  protected boolean hasPoll;
  protected boolean pollHasPicture;
  protected boolean pollAnswered;
  protected boolean ready = true;
  /**
   * Null means no pause has been recorded yet; getPausedFlag reports that case as paused.
   */
  protected static Boolean pausedFlag;
  public boolean pollPending;
  public boolean previewClosed = false;
  protected boolean skipPreviewLoad;
  protected MenuItem favouriteMenuItem;
  /**
   * Starts at 1 and is compared as it stands by isCurrentPage.
   */
  protected int currentPage = 1;
  public boolean favourite = false;
  public boolean canFavourite = false;
  protected double latitude;
  protected double longitude;
  private PublisherAdView adView;
  private PublisherInterstitialAd interstitialAd;
  protected boolean adsEnabled = false;
  protected boolean adPending = false;
  protected boolean finishWithResult = false;
  public List<String> pendingUrls = new ArrayList<>();
  /**
   * Static, so one viewer's setting is seen by every other viewer and by isDoublePageMode callers.
   */
  public static boolean doublePageMode = true;
  /**
   * Kept in step with viewedBrochureIds: addViewedBrochure and clearViewedBrochures always change
   * both lists together.
   */
  protected static List<Brochure> viewedBrochures;
  protected static List<String> viewedBrochureIds;
  protected PreviewFragment previewFragment;
  protected List<Integer> viewedPages = new ArrayList<>();

  /**
   * Only works after initInterstitial has created the ad object, because loadInterstitial uses it
   * without a null check.
   */
  public static void requestInterstitial(ViewerActivity viewerActivity) {
    viewerActivity.loadInterstitial();
  }

  /**
   * Stores the poll as handled but not refused, so the dialog is not offered again and no
   * suppression period starts. It then opens the poll screen with the poll id as "pollUrl" and
   * finishes the viewer.
   */
  public static void openPoll(ViewerActivity viewer) {
    viewer.savePollState(false);
    Intent intent = new Intent(viewer, PollActivity.class);
    intent.putExtra("pollUrl", viewer.pollId);
    viewer.startActivity(intent);
    ViewerActivity.recordAnswer("Yes");
    viewer.finishViewer();
    viewer.pollPending = true;
  }

  /**
   * Lazily turns an unset flag into true, so the first query before any onPause or clearPaused
   * reports paused.
   */
  public static Boolean getPausedFlag() {
    if (pausedFlag == null) {
      pausedFlag = true;
    }
    return pausedFlag;
  }
  public static void clearPaused() {
    pausedFlag = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startTime = new Date().getTime();
    boolean directBrochure = false;

    // A "direct" key in the saved state skips all of the setup below. The saved state is also
    // nulled, so nothing later treats this as a restore.
    if (savedInstanceState != null &&
      savedInstanceState.containsKey("direct")) {
      savedInstanceState.getBoolean("direct");
      savedInstanceState = null;
      directBrochure = true;
    }

    if (!directBrochure) {
      // The layout must be set before ButterKnife.bind, or the @Bind fields cannot be found.
      setContentView(R.layout.old_activity_viewer);
      ButterKnife.bind(this);

      // Screens smaller than large are locked to portrait.
      if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      pageAdapter = new PageAdapter(this);
      instance = this;
      // This resets the static flag for every viewer, so the selection check just below always
      // sees single-page mode here.
      doublePageMode = false;

      if (mToolBar != null) {
        mToolBar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
          ab.setDisplayHomeAsUpEnabled(true);
        }
      }

      if (mToolBarBottom != null && mDoublePageItem != null) {
        if (DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
          mDoublePageItem.setVisibility(View.VISIBLE);
          if (ViewerActivity.doublePageMode) {
            mDoublePageItem.setSelected(true);
          }
          else {
            mDoublePageItem.setSelected(false);
          }
        }
        else {
          mDoublePageItem.setVisibility(View.GONE);
        }
      }

      // Must run before the loader starts, because onCreateLoader passes imageSize and
      // imageSizeFallback to the loader.
      configureImageSize();


      viewPager = (BrochureViewPager) findViewById(R.id.pager);
      overlayView = findViewById(R.id.dialog_layout);
      // The overlay starts hidden; setFullscreen and setFavourite animate it only when it is
      // visible.
      overlayView.setVisibility(View.GONE);

      // adsEnabled starts false and is switched on by updateAdState for a non-customer retailer.
      if (adsEnabled && ConfigurationUtil.isAdvertisingActivated(this)) {
        loadBannerAd();
        initInterstitial();
      }

      // Keeps two pages on each side of the current one attached, so getPageView finds them by
      // tag.
      viewPager.setOffscreenPageLimit(2);
      viewPager.setAdapter(pageAdapter);

      previewImage = (ImageView) findViewById(R.id.previewImage);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        previewImage.setTransitionName("imageTransition");
      }

      // The intent must carry extras, since they are read without a null check; missing
      // coordinates default to 0.0.
      Bundle extras = getIntent().getExtras();
      latitude = extras.getDouble("lat");
      longitude = extras.getDouble("lng");
      boolean showFeaturedPage =
        extras.getBoolean("showFeaturedPage", false);

      // load preview image
      if (savedInstanceState == null && !showFeaturedPage) {
        String previewUrls = extras.getString("previewUrls");
        if (previewUrls != null) {
          loadPreviewImage(previewUrls);
        }
      }


      // The same extras become the loader's args, so their keys ("id", "campaignId", "page" and so
      // on) drive onCreateLoader.
      getSupportLoaderManager().initLoader(0, extras, this);
    }
  }

  /**
   * The label is "NCST" when the brochure's nonCustomer is true and "CST" when it is false. No
   * label is set when there is no brochure or the value is null.
   */
  protected final GoogleAnalyticsEvent createFavouriteEvent(boolean remove) {
    String action = remove ? "FAVOURITE_REMOVE" : "FAVOURITE";
    GoogleAnalyticsEvent tracker = new GoogleAnalyticsEvent("viewer", action);

    Boolean favourite = null;
    if (currentBrochure != null) {
      favourite = currentBrochure.nonCustomer;
    }

    if (favourite != null) {
      tracker.setLabel(favourite ? "NCST" : "CST");
    }
    return tracker;
  }
  /**
   * Builds the interstitial only when advertising is active, ads are enabled and the ad
   * configuration asks for full-screen ads. It then requests the first ad right away.
   */
  protected final void initInterstitial() {
    if (ConfigurationUtil.isAdvertisingActivated(this) && adsEnabled) {
      if (new AdConfiguration(this).getShowFullAd()) {
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.old_viewer_interstitial_unit));
        interstitialAd.setAdListener(new InterstitialListener(this));
        loadInterstitial();
      }
    }
  }
  private void loadInterstitial() {
    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
    interstitialAd.loadAd(adRequest);
  }
  /**
   * Does nothing until an interstitial has been created and has finished loading.
   */
  public final void showInterstitial() {
    if (interstitialAd != null && interstitialAd.isLoaded()) {
      interstitialAd.show();
    }
  }
  /**
   * Needs the layout to be set, because it looks up the ad view by id.
   */
  protected final void loadBannerAd() {
    adView = (PublisherAdView) findViewById(R.id.adView);
    PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
    adView.loadAd(adRequest);
  }
  /**
   * The banner is shown only when visibility is requested and shouldLoadAds agrees; in every other
   * case it is set to GONE.
   */
  public final void setAdVisible(boolean visible) {
    if (adView != null) {
      if (shouldLoadAds(currentBrochure) && visible) {
        adView.setVisibility(View.VISIBLE);
      }
      else {
        adView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  /**
   * Does nothing until a brochure and the top toolbar exist. At the page number where isLeftPage
   * holds, the title becomes the "more offers" string instead of the retailer name. The bottom bar
   * is assumed present, because its page label is updated without a check.
   */
  public void updateToolbarTitle() {
    if (currentBrochure != null) {
      if (mToolBar != null) {
        boolean isPreview = isLeftPage(currentBrochure.page);
        if (!isPreview) {
          mToolBar.setTitle(currentBrochure.retailerName);
        }
        else {
          String previewTitle = getString(R.string.old_viewer_more_offers);
          mToolBar.setTitle(previewTitle);
        }
        TextView pageNumberView =
          (TextView) mToolBarBottom.findViewById(R.id.viewer_page_number);
        pageNumberView.setText(getPageLabel());
      }
    }
  }
  /**
   * Every call first disables ads and marks them pending. Only a RetailerInfo whose nonCustomer is
   * exactly true turns them back on, loads the banner and sets up the interstitial; a null event
   * or null flag leaves ads off.
   */
  protected final void updateAdState(RetailerInfo event) {
    if (ConfigurationUtil.isAdvertisingActivated(this)) {
      adsEnabled = false;
      adPending = true;

      if (event != null && event.nonCustomer != null && event.nonCustomer) {
        adsEnabled = event.nonCustomer;
        loadBannerAd();
        adPending = false;
        initInterstitial();
      }
    }
  }
  /**
   * Poll fields change only when the brochure has a poll, so pollId otherwise keeps its earlier
   * value. A poll counts as answered when its id is a key in the preferences, which is what
   * savePollState writes.
   */
  protected final void loadPollInfo(Brochure brochure) {
    hasPoll = brochure.hasPoll;
    if (hasPoll) {
      pollHasPicture = brochure.pollHasPicture;
      pollImageUrl = brochure.pollImageUrl;
      pollId = brochure.pollUrl;
    }
    pollPrefs =
      getSharedPreferences("es.galrobex.android.PollsHandled", MODE_PRIVATE);
    pollAnswered = pollPrefs.contains(pollId);
  }
  /**
   * Memory and network caches are bypassed so the preview is always fetched fresh. With an empty
   * URL the preview view is hidden and centred instead.
   */
  protected final void loadPreviewImage(String url) {
    if (!TextUtils.isEmpty(url) && previewImage != null) {
      PreviewImageTarget target = new PreviewImageTarget(this);
      Picasso.get()
        .load(url)
        .memoryPolicy(MemoryPolicy.NO_CACHE)
        .networkPolicy(NetworkPolicy.NO_CACHE)
        .into(target);
    }
    else if (previewImage != null) {
      previewImage.setVisibility(View.INVISIBLE);
      previewImage.setScaleType(ImageView.ScaleType.CENTER);
    }
  }
  /**
   * Missing keys give null strings and page 1.
   */
  @Override
  public Loader<Brochure> onCreateLoader(int id, Bundle args) {
    String brochureId = args.getString("id");
    String retailerId = args.getString("campaignId");
    String originId = args.getString("originId");
    String strSource = args.getString("trafficSource");
    int page = args.getInt("page", 1);

    // The background preview load runs only for the first page with a known brochure URL.
    // skipPreviewLoad is cleared straight after, so it suppresses a single loader creation.
    if (brochureUrl != null && page == 1 && !skipPreviewLoad) {
      new Thread(new PreviewLoadRunnable(this)).start();
    }
    skipPreviewLoad = false;

    boolean showFeatured = false;
    if (args.containsKey("showFeaturedPage")) {
      showFeatured = args.getBoolean("showFeaturedPage");
    }

    String locationJson;
    boolean useLocation = true;
    // Location passed in the args is used with useLocation true. Otherwise the stored user
    // location is used and useLocation is false.
    if (args.containsKey("locationParams")) {
      locationJson = args.getString("locationParams");
    }
    else {
      UserLocation locationParams =
        UserLocationUtil.getUserLocation(this);
      locationJson = locationParams.getUrlCoordinatesParams();
      useLocation = false;
    }

    return new ViewerBrochureLoader(this, brochureId, retailerId, originId, page,
            showFeatured, locationJson, strSource, imageSize, imageSizeFallback,
            useLocation);
  }
  /**
   * Brochures are deduplicated by id, so opening the same brochure twice adds one entry to each
   * list.
   */
  protected static void addViewedBrochure(Brochure brochure) {
    List<String> ids = getViewedBrochureIds();
    if (!ids.contains(brochure.id)) {
      getViewedBrochures().add(brochure);
      ids.add(brochure.id);
    }
  }
  @Override
  public final void onLoaderReset(Loader<Brochure> loader) {
  }
  protected final void runAsyncTask(Context context, String retailerId) {
    new RetailerTask(this, context, retailerId).execute();
  }
  /**
   * For example, a 12-page brochure without a single cover page, in double-page mode and in
   * portrait, qualifies; 11 pages or landscape does not.
   */
  protected final boolean shouldShowAd(Brochure brochure) {
    return PageAdapter.isDoublePage()
      && !brochure.singleCoverPage && brochure.pageCount % 2 == 0
      && !DeviceScreenManager.isLandscapeOrientation(this);
  }
  /**
   * For example, page 3 of 12 gives "3 / 12". Page 0 is shown as 1, and a page past pageCount
   * gives an empty string.
   */
  protected final String getPageLabel() {
    int currPage = currentBrochure.page;
    String pageText = "";
    if (currPage <= currentBrochure.pageCount) {
      if (currPage == 0) {
        currPage = 1;
      }
      StringBuffer text = new StringBuffer();
      text.append(currPage)
        .append(" / ").append(currentBrochure.pageCount);
      pageText = text.toString();
    }
    return pageText;
  }
  /**
   * The bottom bar is shown only when the brochure has pages and the top toolbar is on screen;
   * otherwise it is GONE.
   */
  public void updateBottomBar() {
    if (currentBrochure.hasPages() && mToolBar != null && mToolBar.isShown()) {
      mToolBarBottom.setVisibility(View.VISIBLE);
    }
    else {
      mToolBarBottom.setVisibility(View.GONE);
    }
  }
  /**
   * The fragment is made lazily from the current 1-based page, so page 3 opens the preview at
   * index 2. Opening shows the translucent background and hides the banner. Closing removes the
   * tagged fragment and nulls previewFragment, so the next open starts at the then-current page.
   */
  protected void togglePreview() {
    if (currentBrochure != null) {
      if (previewFragment == null) {
        previewFragment =
          PreviewFactory.newInstance(currentBrochure.page - 1, currentBrochure.previewUrls);
      }
      boolean isVisible = previewFragment.isAdded();
      if (!isVisible) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, previewFragment, "previewFragmentTag");
        ft.commit();
        setTranslucentVisible(true);
        previewClosed = false;
        setAdVisible(false);
      }
      else {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("previewFragmentTag");
        if (fragment != null) {
          getSupportFragmentManager().beginTransaction()
            .remove(fragment)
            .commit();

          previewClosed = true;
          setAdVisible(true);
          mPreviewMenuItem.setSelected(false);
          setTranslucentVisible(false);
          previewFragment = null;
        }
      }
    }
  }
  /**
   * A fragment commit after state saving throws IllegalStateException; that is caught here, and
   * previewClosed is still set to true.
   */
  public void removePreview() {
    try {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("previewFragmentTag");
      if (fragment != null) {
        getSupportFragmentManager().beginTransaction()
          .remove(fragment)
          .commit();
        mPreviewMenuItem.setSelected(false);
        setTranslucentVisible(false);
      }
    }
    catch (IllegalStateException e) {}

    previewClosed = true;
  }
  @Override
  public void onListToggle() {
    toggleBrochureList();
  }
  /**
   * When the action bar is showing, setFullscreen(false) hides the bars and the list fragment
   * fades out; otherwise the bars return and the list fades in. commitAllowingStateLoss lets this
   * run even after state has been saved.
   */
  public void toggleBrochureList() {
    Fragment f = getSupportFragmentManager().findFragmentByTag("brochuresList");
    boolean isVisible = getSupportActionBar().isShowing();
    setFullscreen(!isVisible);
    if (isVisible) {
      if (f != null) {
        getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .hide(f)
          .commitAllowingStateLoss();
        setTranslucentVisible(false);
      }
    }
    else {
      if (f != null) {
        getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
          .show(f)
          .commitAllowingStateLoss();
        setTranslucentVisible(true);
      }
    }
  }
  /**
   * Passing true clears the system UI flags and brings the bars back, through the overlay
   * animation when the overlay is visible, and hides the banner. Passing false dims the system UI
   * and slides each toolbar off screen by its own height. The window attributes are written back
   * unchanged.
   */
  public void setFullscreen(boolean fullscreen) {
    Window wind = getWindow();
    WindowManager.LayoutParams attr = wind.getAttributes();
    View decorView = getWindow().getDecorView();
    if (fullscreen) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        decorView.setSystemUiVisibility(0);
      }
      if (overlayView.getVisibility() == View.VISIBLE) {
        animateOverlay(true);
      }
      else {
        showBars();
      }
      setAdVisible(false);
    }
    else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
      }
      mToolBar.animate()
        .translationY(-mToolBar.getHeight())
        .setListener(new ToolbarHideListener(this));
      mToolBarBottom.animate()
        .translationY(mToolBarBottom.getHeight())
        .setListener(new BottomBarHideListener(this));
    }
    wind.setAttributes(attr);
  }

  /**
   * The fade-out animation is used in both directions; fadeIn is handed to the listener, which
   * decides what happens at the end.
   */
  protected final void animateOverlay(boolean fadeIn) {
    Animation animationFadeOut =
      AnimationUtils.loadAnimation(this, R.anim.fade_out);
    animationFadeOut.setAnimationListener(new OverlayAnimationListener(this, fadeIn));
    overlayView.startAnimation(animationFadeOut);
  }
  /**
   * The bottom bar stays hidden at the page number where isLeftPage holds. Clearing the listener
   * matters: ViewPropertyAnimator keeps the hide listener set by setFullscreen, which would
   * otherwise also run at the end of this show animation.
   */
  public void showBars() {
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.show();
    }
    if (!isLeftPage(currentBrochure.page)) {
      mToolBarBottom.setVisibility(View.VISIBLE);
      mToolBarBottom.animate()
        .translationY(0)
        .setListener(null);
    }
    mToolBar.setVisibility(View.VISIBLE);
    mToolBar.animate()
      .translationY(0)
      .setListener(null);
  }
  /**
   * Only events for the current page count. Swiping is re-enabled for both zoom in and zoom out,
   * and the zoom direction is recorded in view tracking.
   */
  @Override
  public void onZoomChanged(int pagePosition, boolean zoomed) {
    if (pagePosition == currentBrochure.page) {
      viewPager.swipeEnabled = true;
      if (zoomed) {
        ViewTrackingManager.getInstance().trackZoomInForPage(currentBrochure.page);
        GoogleAnalyticsEvent tracker = new GoogleAnalyticsEvent("viewer", "ZOOM");

        Boolean favourite = null;
        if (currentBrochure != null) {
          favourite = currentBrochure.nonCustomer;
        }

        if (favourite != null) {
          tracker.setLabel(favourite ? "NCST" : "CST");
        }
      }
      else {
        ViewTrackingManager.getInstance().trackZoomOutForPage(currentBrochure.page);
      }
    }
  }
  /**
   * The menu is inflated only once a brochure exists, so before that an empty menu is shown.
   * invalidateOptionsMenu in setFavourite reruns this, which is how the favourite icon and title
   * follow the favourite field.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (currentBrochure != null) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.old_viewer_menu, menu);
      favouriteMenuItem = menu.findItem(R.id.item_favourite);

      MenuItem searchItem = menu.findItem(R.id.item_search_native);
      searchItem.setVisible(true);
      SearchManager searchManager =
        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      SearchView searchView =
        (SearchView) MenuItemCompat.getActionView(searchItem);
      searchView.setSearchableInfo(
        searchManager.getSearchableInfo(getComponentName()));
      searchView
        .setOnSearchClickListener(new SearchClickListener(this));

      MenuItem favouriteMenu = favouriteMenuItem;
      if (favourite) {
        favouriteMenu.setIcon(R.drawable.ico_toolbar_fav_enabled);
        favouriteMenu.setTitle(R.string.old_viewer_remove_favourite);
      }
      else {
        favouriteMenu.setIcon(R.drawable.ico_toolbar_fav_disabled);
        favouriteMenu.setTitle(R.string.old_viewer_add_favourite);
      }
    }
    return true;
  }

  /**
   * The link ends with the zero-based page, so page 4 gives shareUrl + "/3". Without a brochure
   * the intent carries only the subject.
   */
  public Intent createShareIntent() {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    if (currentBrochure != null) {
      shareIntent.putExtra(Intent.EXTRA_TEXT,
        currentBrochure.shareUrl + "/" +
        (currentBrochure.page - 1));
    }
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.old_viewer_share_subject));
    return shareIntent;
  }
  /**
   * Returns true for every item, so other items are consumed without any action.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      handleExit();
    }
    else if (id == R.id.item_favourite) {
      if (canFavourite) {
        confirmFavourite();
      }
    }
    return true;
  }
  /**
   * An internal poll due on leaving this brochure, if any, is scheduled first and suppresses the
   * brochure's poll. The poll dialog also needs a poll that has not been answered or recently
   * refused. Every other path finishes at once.
   */
  protected final void handleExit() {
    String shareUrl;
    boolean hasShareUrl = false;

    // shouldShowPollForBV returns a URL to schedule, or null when no such poll is due.
    if (currentBrochure != null &&
      (shareUrl = PollManager.shouldShowPollForBV(this, currentBrochure.details, currentBrochure.page,
        true)) != null) {
      PollManager.scheduleShowPoll(this, shareUrl);
      hasShareUrl = true;
    }

    boolean isPollSuppressed = isPollSuppressed();

    if (!hasShareUrl && hasPoll && !pollAnswered && !isPollSuppressed) {
      dialogBuilder = new AlertDialog.Builder(this);

      if (pollHasPicture) {
        // Inflate dialog view
        LayoutInflater factory =
          LayoutInflater.from(getApplicationContext());
        View dialogView = factory.inflate(
          R.layout.old_viewer_poll_dialog, null);
        final ImageView imageView =
          (ImageView) dialogView.findViewById(R.id.image_popup);
        imageView.setOnClickListener(new PollImageClickListener(this));
        // custom dialog view without extra spacing
        dialogBuilder.setView(dialogView);

        // Load image in an AsyncTask
        new PollImageTask(this).execute(imageView);
      }
      else {
        dialogBuilder.setTitle(R.string.old_viewer_poll_title);
        dialogBuilder.setMessage(R.string.old_viewer_poll_message);
      }
      // finishWithResult makes finishViewer return result code 2. It also stops setResultUrl from
      // replacing that result with the URL result.
      pollPending = false;
      dialogBuilder.setPositiveButton(R.string.old_viewer_poll_yes, new PollShowListener(this));
      dialogBuilder.setNegativeButton(R.string.old_viewer_poll_no, new PollCancelListener(this));
      // neutral button
      PollNeutralListener neutralListener = new PollNeutralListener(this);
      dialogBuilder.setNeutralButton(R.string.old_viewer_poll_later, neutralListener);
      AlertDialog dialog = dialogBuilder.show();
      finishWithResult = true;

      dialog.setOnDismissListener(new PollDismissListener(this));
    }
    else {
      finishViewer();
    }
  }
  /**
   * Result code 2 is set only after the poll dialog has been shown; otherwise finish keeps any
   * result set earlier, such as the URL from setResultUrl.
   */
  public void finishViewer() {
    if (finishWithResult) {
      Intent intent = new Intent();
      setResult(2, intent);
    }
    finish();
  }
  /**
   * Removing a favourite asks for confirmation first, while adding one happens at once.
   */
  public void confirmFavourite() {
    if (currentBrochure != null) {
      final boolean currentMode = favourite;
      if (currentMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.old_viewer_remove_favourite)
          .setMessage(getString(R.string.old_viewer_remove_favourite_message,
            currentBrochure.retailerName))
          .setPositiveButton(R.string.old_viewer_remove,
            new FavouriteRemoveListener(this, currentMode))
          .setNegativeButton(R.string.cancel,
            new FavouriteCancelListener(this)).show();
      }
      else {
        setFavourite(currentMode);
      }
    }
  }
  /**
   * value is the current favourite state, so true means remove and false means add, and the field
   * ends up as its inverse. A new favourite also fades out the overlay if it is visible. A
   * brochure must be loaded, because its fields are read without a check.
   */
  public synchronized void setFavourite(boolean value) {
    String action = value ? "FAVOURITE_REMOVE" : "FAVOURITE";
    GoogleAnalyticsEvent tracker = new GoogleAnalyticsEvent("viewer", action);

    Boolean favourite = null;
    if (currentBrochure != null) {
      favourite = currentBrochure.nonCustomer;
    }

    if (favourite != null) {
      tracker.setLabel(favourite ? "NCST" : "CST");
    }

    UtilFavourites
      .getInstance().toggleFavourite(this,
      currentBrochure.retailerName, value, "BrochureViewer", currentBrochure.retailerSlug, latitude, longitude,
      currentBrochure.retailerCategory, tracker);

    this.favourite = !value;
    invalidateOptionsMenu();
    if (!value) { // New favourite
      if (overlayView != null &&
        overlayView.getVisibility() == View.VISIBLE) {
        animateOverlay(false);
      }
    }
  }
  public final boolean isCurrentPage(int position) {
    return currentPage == position;
  }
  /**
   * With double-page mode off this is pageCount + 2. With it on, it is pageCount + 4 for an even
   * count and pageCount + 3 for an odd one: 10 pages give 14 and 9 pages give 12.
   */
  public final boolean isRightPage(int position) {
    int offset = (currentBrochure.pageCount % 2 == 0) ? 1 : 0;
    return position == (!doublePageMode ? currentBrochure.pageCount + 2 :
      (offset != 0 ? currentBrochure.pageCount + 4 : currentBrochure.pageCount + 3));
  }
  /**
   * This is pageCount + 2 only in double-page mode with an even count, and pageCount + 1
   * otherwise. For example, 10 pages give 12 in double mode, or 11 otherwise.
   */
  public boolean isLeftPage(int position) {
    int offset = (currentBrochure.pageCount % 2 == 0) ? 1 : 0;
    return position == (!(doublePageMode && offset != 0) ?
      currentBrochure.pageCount + 1 : currentBrochure.pageCount + 2);
  }
  /**
   * The scale rises linearly to its peak at mid-swipe and falls back symmetrically. Offsets 0.25
   * and 0.75 both give percent 0.5 and scale 1.1, and 0.5 gives 1.2. A zero duration applies the
   * scale at once on every scroll callback.
   */
  public void animatePageScroll(float positionOffset) {
    float percent = positionOffset;
    if (overlayView != null) {
      percent = percent * 2;
      if (positionOffset > 0.5f) {
        percent = percent * -1 + 2;
      }
      final float MAX_ZOOM = 0.2F;
      ObjectAnimator objectAnimatorScaleX =
        ObjectAnimator.ofFloat(overlayView, "scaleX", 1f,
          1 + (percent * MAX_ZOOM));
      objectAnimatorScaleX.setDuration(0);
      objectAnimatorScaleX.start();
      float endY = 1 + (percent * MAX_ZOOM);
      ObjectAnimator objectAnimatorScaleY =
        ObjectAnimator.ofFloat(overlayView, "scaleY", 1f, endY);
      objectAnimatorScaleY.setDuration(0);
      objectAnimatorScaleY.start();
    }
    // The preview image is looked up again if it has not been cached, then hidden once scrolling
    // starts.
    if (previewImage != null) {
      previewImage.setVisibility(View.GONE);
    }
    else {
      previewImage = (ImageView) findViewById(R.id.previewImage);
      if (previewImage != null) previewImage.setVisibility(View.GONE);
    }
  }
  /**
   * infoFragment is assumed to be an InfoFragment. Its first URL becomes the current retailer's
   * info URL before content is reloaded, and the adapter is refreshed even when nothing was
   * updated.
   */
  public final void refreshInfoFragment() {
    RetailerInfo retailerInfo = pageAdapter.getCurrentRetailer();
    if (infoFragment != null && retailerInfo != null) {
      InfoFragment fragment = (InfoFragment) infoFragment;
      String retailerId = retailerInfo.infoUrl;
      if (retailerId != null && retailerId != null) {
        fragment.urls[0] = retailerId;
        fragment.setContent(fragment.urls, fragment.extras);
      }
    }
    pageAdapter.notifyDataSetChanged();
  }

  public ViewerController getViewerController() {
    return viewerController;
  }
  public static void clearViewedBrochures() {
    getViewedBrochures().clear();
    getViewedBrochureIds().clear();
  }

  /**
   * Screen density picks the requested size: 3.0 and above asks for "zoom", 1.5 and above for
   * "ipadFullscreen", and anything lower for "w375". ImageSizeConfig's size name then sets the
   * dimensions; for example, "ipadFullscreenSize" gives 1024 × 720. A null, empty or unknown name
   * keeps 1600 × 1600.
   */
  protected final void configureImageSize() {
    Resources resources = getResources();
    boolean highDensity = resources != null
      && resources.getDisplayMetrics().density >= 1.5;
    Resources resources1 = getResources();
    boolean extraHighDensity = resources1 != null
      && resources1.getDisplayMetrics().density >= 3.0;

    String requestedSize = "ipadFullscreen";
    String requestedSizeName;
    String requestedFallback;
    if (extraHighDensity) {
      requestedFallback = "zoom";
      requestedSize = "zoom";
      requestedSizeName = "zoomSize";
    }
    else if (highDensity) {
      requestedFallback = "zoom";
      requestedSizeName = "ipadFullscreenSize";
    }
    else {
      requestedSize = "w375";
      requestedSizeName = "w375Size";
      requestedFallback = "ipadFullscreen";
    }
    ImageSizeConfig config =
      new ImageSizeConfig(requestedSize, requestedSizeName, requestedFallback);
    imageSize = config.size;
    String sizeName = config.sizeName;
    imageSizeFallback = config.fallbackSize;
    imageWidth = 1600;
    imageHeight = 1600;
    if (sizeName != null) {
      if (!sizeName.isEmpty()) {
        switch (sizeName) {
          case "iphoneFullscreenSize":
            imageWidth = 270;
            imageHeight = 190;
            break;
          case "w375Size":
            imageWidth = 500;
            imageHeight = 352;
            break;
          case "ipadFullscreenSize":
            imageWidth = 1024;
            imageHeight = 720;
            break;
          case "zoomSize":
            imageWidth = 1600;
            imageHeight = 1125;
            break;
        }
      }
    }
  }
  /**
   * Ignored until onCreate has set up the pager.
   */
  @Override
  public void setPage(int pos) {
    if (viewPager != null) {
      viewPager.setCurrentItem(pos);
    }
  }
  /**
   * After this, getAppContext returns null and getViewerController returns null.
   */
  protected final void releaseViewer() {
    instance = null;
    viewerController = null;
    System.runFinalization();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The URL result is set before the base key handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResultUrl();
    }
    return super.onKeyDown(keyCode, event);
  }
  @Override
  public void onBackPressed() {
    handleExit();
  }

  /**
   * A refusal timestamp suppresses the poll for a configured number of days, 30 when the config
   * fails. Both times are turned into whole days since the epoch, e.g. refusal on day 100 and
   * today day 110 gives 10 < 30, so it is suppressed. Once the gap reaches the limit, the
   * timestamp is deleted and the poll is allowed again.
   */
  private boolean isPollSuppressed() {
    boolean result = false;
    pollPrefs = getSharedPreferences(
      "es.galrobex.android.PollsHandled", MODE_PRIVATE);
    if (pollPrefs.contains("es.galrobex.android.PollRefusedDate")) {
      long currentTime = new Date().getTime();
      long refusalTime = pollPrefs.getLong("es.galrobex.android.PollRefusedDate",
        currentTime);
      // compare whole days
      long refusalDays = refusalTime / 86400000L;
      currentTime = currentTime / 86400000L;
      int days = 30;
      try {
        days = BasicConfig.getInstance(this)
          .getPollDaysToHide();
      }
      catch (Exception e) {
      }
      if (currentTime - refusalDays < days) {
        result = true;
      }
      else {
        pollPrefs.edit().remove("es.galrobex.android.PollRefusedDate").commit();
      }
    }
    return result;
  }
  @Override
  public void onPause() {
    super.onPause();
    pausedFlag = true;

  }
  /**
   * Restarts the visit timer and refreshes the retailer task for the loaded brochure on each
   * return to the screen.
   */
  @Override
  public void onResume() {
    super.onResume();
    startTime = new Date().getTime();
    adPending = true;
    if (currentBrochure != null) {
      runAsyncTask(instance, currentBrochure.retailerName);
    }
  }
  /**
   * The brochure's action URL from view tracking, with dv=03 appended with & or ? depending on
   * whether a query exists, e.g. "x?a=1" gives "x?a=1&dv=03" and "x" gives "x?dv=03". It is
   * consumed even when offline.
   */
  protected final void setResultUrl() {
    String shareUrl = ViewTrackingManager.getInstance().getBrochureActionUrlAndResetIt();

    if (!TextUtils.isEmpty(shareUrl) && NetworkManager.isNetworkConnected(this)) {
      // Skipped once finishWithResult is set, so the poll result code 2 wins.
      if (!finishWithResult) {
        Intent intent = new Intent();
        intent.putExtra("url", shareUrl);
        setResult(1, intent);
      }
    }
  }

  public static void recordAnswer(String answer) {
    HashMap<String, String> eventParams = new HashMap<>();
    eventParams.put("Answer", answer);
  }
  /**
   * The poll id is stored as a key with an empty value; loadPollInfo checks only whether that key
   * exists. A refusal also records the time that isPollSuppressed measures from. commit writes
   * synchronously.
   */
  public final void savePollState(boolean refused) {
    pollPrefs = getSharedPreferences(
      "es.galrobex.android.PollsHandled", MODE_PRIVATE);
    SharedPreferences.Editor prefsEditor = pollPrefs.edit();
    prefsEditor.putString(pollId, "");
    if (refused) {
      prefsEditor.putLong("es.galrobex.android.PollRefusedDate",
        new Date().getTime());
    }
    prefsEditor.commit();
  }
  /**
   * Does blocking network I/O, so Android requires it to run off the main thread. Any failure, or
   * a stream BitmapFactory cannot decode, yields null; the finally block closes the stream on
   * error paths.
   */
  public final Bitmap downloadPollImage() {
    Bitmap result = null;
    InputStream in = null;
    try {
      URL imageUrl = new URL(pollImageUrl);
      URLConnection ucon = imageUrl.openConnection();
      ucon.connect();
      in = ucon.getInputStream();
      BufferedInputStream bin = new BufferedInputStream(in);
      result = BitmapFactory.decodeStream(bin);
      bin.close();
      in.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException ignored) {
        }
      }
    }
    return result;
  }

  public static Context getAppContext() {
    return instance;
  }

  /**
   * Returns false without opening anything unless a brochure with pages is loaded and the current
   * page view can produce non-empty JPEG bytes. The editor gets a customer flag that is true
   * unless nonCustomer is exactly true, so null counts as a customer.
   */
  public boolean addPageToList() {
    final String note = "";
    boolean success = true;
    if (this.currentBrochure != null && this.currentBrochure.hasPages()) {
      BoringPageView pageView = this.getCurrentPageView();
      byte[] bitmapData = null;
      if (pageView != null) {
        bitmapData = pageView.toJpegBytes();
      }
      if (!(bitmapData == null || bitmapData.length <= 0)) {

        this.getFragmentManager();
        final Brochure brochure = this.currentBrochure;

        ContentValues values = new ContentValues();

        // Bitmap
        if (bitmapData != null) {
          values.put("image", bitmapData);
        }

        UserLocation locationParams =
          UserLocationUtil.getUserLocation(this);
        values.put("brochureID", brochure.id);
        values.put("pageNr", brochure.page);
        values.put("retailerID", brochure.retailerId);
        values.put("retailerName", brochure.retailerName);
        values.put("location", locationParams.getCity());
        values.put("latitude", locationParams.getLatitude());
        values.put("longitude", locationParams.getLongitude());
        values.put("note", note);
        // Preview URLs are indexed from zero, so page 5 reads previewUrls[4]. A page beyond the
        // page array stores null.
        String previewImageUrl =
          brochure.page > brochure.pages.length ? null
            : brochure.previewUrls[brochure.page - 1];
        values.put("previewImageUrl", previewImageUrl);
        values.put("country", CountryUtil.getCountryCode(this));
        values.put("validFrom", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE)
          .format(brochure.validFrom));
        values.put("validUntil", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE)
          .format(brochure.validUntil));
        values.put("createdAt", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE)
          .format(Calendar.getInstance()
            .getTime()));

        Intent intent = MyListEditorActivity.createIntent(
          this, values,
          !Boolean.TRUE.equals(brochure.nonCustomer));
        startActivity(intent);
      }
      else {
        success = false;
      }
    }
    else {
      success = false;
    }
    return success;
  }

  /**
   * Pages are found by the tag "brochurepage" plus the page number, e.g. "brochurepage5". It gives
   * null when the page is not attached to the pager or is not a BoringPageView.
   */
  public final BoringPageView getCurrentPageView() {
    String tag = "brochurepage" + currentBrochure.page;
    View currentView = viewPager.findViewWithTag(tag);
    BoringPageView pageView = null;
    if (currentView instanceof BoringPageView) {
      pageView = (BoringPageView) currentView;
    }
    return pageView;
  }

  public final BoringPageView getPageView(int index) {
    String tag = "brochurepage" + index;
    View currentView = viewPager.findViewWithTag(tag);
    BoringPageView pageView = null;
    if (currentView instanceof BoringPageView) {
      pageView = (BoringPageView) currentView;
    }
    return pageView;
  }

  public final BrochureViewPager getViewPager() {
    return viewPager;
  }


  public final Brochure getCurrentBrochure() {
    return currentBrochure;
  }

  public static boolean isDoublePageMode() {
    return doublePageMode;
  }
  public static List<Brochure> getViewedBrochures() {
    if (viewedBrochures == null) {
      viewedBrochures = new ArrayList<>();
    }
    return viewedBrochures;
  }
  public static List<String> getViewedBrochureIds() {
    if (viewedBrochureIds == null) {
      viewedBrochureIds = new ArrayList<>();
    }
    return viewedBrochureIds;
  }

  public PreviewFragment getPreviewFragment() {
    return previewFragment;
  }
  /**
   * Does nothing when the bound background view is absent.
   */
  protected final void setTranslucentVisible(boolean visible) {
    if (mTranslucentBackground != null) {
      if (visible) {
        mTranslucentBackground.setVisibility(View.VISIBLE);
      } else {
        mTranslucentBackground.setVisibility(View.GONE);
      }
    }
  }

  /**
   * A preview counts as visible only if the tagged fragment exists, the held fragment is visible
   * and it has not been marked closed. The result is true only with the action bar hidden and no
   * visible preview.
   */
  protected synchronized boolean isPreviewAllowed() {
    Fragment f = getSupportFragmentManager().findFragmentByTag("previewFragmentTag");
    boolean isPreviewVisible = (f != null && previewFragment != null &&
      previewFragment.isVisible()) && !previewClosed;
    return !getSupportActionBar().isShowing() && !isPreviewVisible;
  }

  /**
   * Every condition must hold: advertising active, single-page layout, ads enabled, footer ads
   * configured, preview allowed and a retailer whose nonCustomer is exactly true. A null item or
   * null flag gives false.
   */
  protected boolean shouldLoadAds(RetailerInfo item) {
    boolean adEnabled = ConfigurationUtil.isAdvertisingActivated(this);

    boolean bannerEnabled = new AdConfiguration(this).getShowFooterAd();

    boolean retailerEnabled =
      item != null && (item.nonCustomer != null &&
      item.nonCustomer);

    boolean doublePage = PageAdapter.isDoublePage();

    return (adEnabled && !doublePage) && adsEnabled && (bannerEnabled) &&
      isPreviewAllowed() && (retailerEnabled);
  }

  /**
   * Null when no brochure is loaded or its nonCustomer is null; otherwise the negation of
   * nonCustomer.
   */
  public final Boolean getFavouriteInverse() {
    Boolean result = null;
    Boolean favourite = null;
    if (currentBrochure != null) {
      favourite = currentBrochure.nonCustomer;
    }
    if (favourite != null) {
      result = !favourite;
    }
    return result;
  }
}
