/*
 * Shows product search hits as a swipeable pager of brochure pages, with toolbars, a preview strip
 * and actions for stores, share and list. A result comes either from deep-link JSON, which
 * createIntent leaves in a static field for the next onCreate, or from loader 0 through
 * onLoadFinished. Both paths end in showResult, which stores the result, attaches the adapter
 * once, updates the toolbars and schedules the toolbar hide. Most lookups turn the 1-based
 * result.page into an index by subtracting one unless it is 0. onDestroy records the last page and
 * cancels pending runnables.
 */
package es.galrobex.android.ui.activities;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureHelper;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.fragment.MyListEditorActivity;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.utils.BrochureViewPager;
import es.galrobex.android.views.BoringPageView;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BottomBarHideListener;
import unnamed.Brochure;
import unnamed.BrochurePagerAdapter;
import unnamed.BrochureViewTask;
import unnamed.DelayedHideRunnable;
import unnamed.FavouriteCancelListener;
import unnamed.FavouriteRemoveListener;
import unnamed.FloatingTagAnimationListener;
import unnamed.HideControlsRunnable;
import unnamed.PageViewRunnable;
import unnamed.PreviewFactory;
import unnamed.PreviewFragment;
import unnamed.PreviewLoadRunnable;
import unnamed.RetailerInfo;
import unnamed.SearchResult;
import unnamed.SearchResultLoader;
import unnamed.ToolbarHideListener;
import unnamed.ToolbarTouchListener;
import unnamed.ViewerPageListener;

public class ViewerSearchProductActivity extends ViewerActivity {
  private String searchQuery;
  private String searchType;
  private BrochurePagerAdapter pagerAdapter;
  /**
   * Written by createIntent and read by the next onCreate. It is cleared only after the JSON
   * parses, so a value that fails to parse stays until createIntent writes it again.
   */
  private static String deepLinkJson;
  /**
   * Runs the delayed toolbar hide. Helper classes reach it through getDelayHandler.
   */
  private final Handler handler = new Handler();
  private boolean fromDeeplink;
  private ProductSearchResults deepLinkData;
  /**
   * Stays null until showResult runs. updateBottomBar, showBars, isLeftPage and a non-PRODUCT
   * getCurrentTitle read it without a null check, so callers rely on a result having been shown
   * first.
   */
  public SearchResult result;
  private ViewerPageListener controls;
  /**
   * Set to true on restore or by the first showResult that finds brochures. hideBars does nothing
   * while it is false.
   */
  private boolean controlsShown;
  /**
   * The adapter is set only by the first showResult while this is false. The flag also shifts the
   * page that isLeftPage matches.
   */
  private boolean pagerAttached;
  private boolean menuDirty;
  private boolean previewHidden;
  private int pageNumber;
  /**
   * Set to false when the loader delivers null, so onDestroy then skips its page-view record.
   */
  private boolean resultOk = true;
  /**
   * True after a restore, so the first loader delivery passes reload=false to showResult and then
   * clears the flag.
   */
  private boolean restoredResult;
  private final Handler hideHandler = new Handler();
  private Runnable hideControlsRunnable;

  /**
   * Posted 600 ms after each showResult, and removed first so that only one post is pending.
   */
  private final Runnable hideToolbarRunnable = new DelayedHideRunnable(this);

  @Bind(R.id.floatingTag)
  public TextView mFloatingTag;

  @Bind(R.id.previewBrochuresItem)
  ViewerMenuItem mPreviewBrochuresItem;

  /**
   * Static, so it is shared by all instances. onDestroy clears it only if it still points to that
   * instance, which keeps a newer instance's value intact.
   */
  private static ViewerSearchProductActivity currentActivity;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // True on a fresh start and false when state is restored. It decides whether the view task
    // runs and how the preview item starts.
    boolean reload = true;
    if (savedInstanceState == null) {
      // A fresh start gets an empty bundle so that the "direct" flag can still be written.
      // currentPage is reset to 1 only in this case.
      savedInstanceState = new Bundle();
      currentPage = 1;
    } else {
      controlsShown = true;
      reload = false;
      restoredResult = true;
    }
    // Created before super.onCreate. onDestroy later removes it from hideHandler.
    hideControlsRunnable = new HideControlsRunnable(this);
    savedInstanceState.putBoolean("direct", reload);
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    // Extras are read without a null check. Intents built by createIntent always carry the three
    // keys.
    searchQuery = extras.getString("query");
    searchType = extras.getString("type");
    fromDeeplink = extras.getBoolean("from_deeplink");
    // Deep-link data overrides the intent's type only when its own search type is non-empty. A
    // JSON error is ignored, which leaves deepLinkData null so the loader path is taken.
    if (!TextUtils.isEmpty(deepLinkJson)) {
      try {
        deepLinkData = new ProductSearchResults(new JSONObject(deepLinkJson));
        deepLinkJson = null;
        String type = deepLinkData.getSearchType();
        if (!TextUtils.isEmpty(type)) {
          searchType = type;
        }
      } catch (JSONException e) {
      }
    }

    setContentView(R.layout.activity_viewer_searchproduct);
    ButterKnife.bind(this);
    // Screens smaller than large are locked to portrait.
    if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    this.controls = new ViewerPageListener(this);
    // On a restore the preview item starts unselected. On a fresh start it starts selected.
    if (!reload) {
      this.controls.restoredState = true;
      if (mPreviewBrochuresItem != null) {
        mPreviewBrochuresItem.setSelected(false);
      }
    } else {
      if (mPreviewBrochuresItem != null) {
        mPreviewBrochuresItem.setSelected(true);
      }
    }
    currentActivity = this;
    // Search hits are single pages: the pager never pairs them as the brochure viewer may.
    doublePageMode = false;
    this.pagerAttached = false;
    View.OnTouchListener onTouchListener = new ToolbarTouchListener(this);
    if (mToolBar != null) {
      mToolBar.setOnTouchListener(onTouchListener);
      mToolBar.setNavigationIcon(R.drawable.icon_galrobex_toolbar);
      if (!TextUtils.isEmpty(searchQuery)) {
        mToolBar.setTitle(searchQuery);
      }
      setSupportActionBar(mToolBar);
    }
    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.show();
    }
    configureImageSize();
    this.viewPager = (BrochureViewPager) findViewById(R.id.pager);
    overlayView = findViewById(R.id.dialog_layout);
    if (getViewPager() != null) {
      getViewPager().setSaveEnabled(true);
    }
    this.pagerAttached = false;
    this.pagerAdapter = new BrochurePagerAdapter(this, getSupportFragmentManager());
    // Keeps two pages on each side of the current one alive in the pager.
    getViewPager().setOffscreenPageLimit(2);
    getViewPager().addOnPageChangeListener(this.controls);
    previewImage = (ImageView) findViewById(R.id.previewImage);
    // The shared-element transition name exists only from Lollipop on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      this.previewImage.setTransitionName("imageTransition");
    }
    // Without deep-link data the result arrives later through loader 0 and onLoadFinished. With
    // it, the result is shown at once and counts as a reload.
    if (this.deepLinkData == null) {
      getSupportLoaderManager().initLoader(0, extras, this);
      return;
    }
    SearchResult result = SearchResultLoader.fromDeepLink(this.deepLinkData, false);
    // On a fresh start currentPage is 1, so the deep-link result opens at its first page.
    result.setCurrentPage(currentPage);
    showResult(result, reload);
  }

  @Override
  public void onResume() {
    super.onResume();
    new GoogleAnalyticsEvent().setScreen("product_search_viewer");
    // startTime is reset on every resume.
    this.startTime = new Date().getTime();
    clearPaused();
    // Does nothing until a result exists.
    refreshLabels();
  }

  private void refreshLabels() {
    if (this.result != null) {
      setTitle(getCurrentTitle());
    }
  }

  /**
   * Collects the current page's JPEG, ids, retailer, location, validity dates and a timestamp into
   * a ContentValues row, then opens the list editor with it. Returns true only when the editor was
   * started. It returns false when there is no result, no brochures, or the page view yields no
   * image bytes.
   */
  @Override
  public final boolean addPageToList() {
    boolean openedDetails = false;
    if (this.result == null) {
      return false;
    }
    if (this.result.hasBrochures()) {
      byte[] imageData = null;
      int pageNumber = this.result.page;
      BoringPageView pageView = getCurrentPageView();
      if (pageView != null) {
        imageData = pageView.toJpegBytes();
      }
      if (imageData == null || imageData.length <= 0) {
        return openedDetails;
      }
      // Turns the 1-based page into an index. Page 3 becomes index 2, and page 0 stays 0.
      if (pageNumber != 0) {
        pageNumber--;
      }
      getFragmentManager();
      SearchResult result = this.result;
      ContentValues values = new ContentValues();
      if (imageData != null) {
        values.put("image", imageData);
      }
      UserLocation locData = UserLocationUtil.getUserLocation(this);
      values.put("brochureID", result.getBrochureId(pageNumber));
      values.put("pageNr", Integer.valueOf(result.getPageNumber(pageNumber)));
      values.put("retailerID", result.getRetailerId(pageNumber));
      values.put("retailerName", result.getRetailerName(pageNumber));
      values.put("location", locData.getCity());
      values.put("latitude", Double.valueOf(locData.getLatitude()));
      values.put("longitude", Double.valueOf(locData.getLongitude()));
      values.put("note", "");
      // The URL array is indexed directly, so the index must be within previewImageUrls.
      values.put("previewImageUrl", result.previewImageUrls[pageNumber]);
      values.put("country", CountryUtil.getCountryCode(this));
      values.put("validFrom", result.details.getDateFromAt(pageNumber));
      values.put("validUntil", result.details.getDateUntilAt(pageNumber));
      // The timestamp is the device's current time in the database date format.
      values.put("createdAt", Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).format(Calendar.getInstance().getTime()));
      startActivity(MyListEditorActivity.createIntent(this, values, this.result.flagged));
      openedDetails = true;
    }
    return openedDetails;
  }

  /**
   * Chooses the title in this order. Past the last page it shows "no offers". For any type other
   * than PRODUCT it shows the current page's retailer. For PRODUCT it shows the query.
   */
  @Override
  public final void updateToolbarTitle() {
    if (this.result == null) {
      return;
    }
    if (this.mToolBar != null) {
      String title;
      if (isLeftPage(this.result.page)) {
        title = getString(R.string.no_offers_found);
        mToolBar.setTitle(title);
      } else if (TextUtils.isEmpty(searchType) || !searchType.equalsIgnoreCase("PRODUCT")) {
        int pageNumber = this.result.page;
        if (pageNumber != 0) {
          pageNumber--;
        }
        title = this.result.getRetailerName(pageNumber);
        mToolBar.setTitle(title);
      } else {
        mToolBar.setTitle(searchQuery);
      }
    }
    if (this.result != null && this.result.hasBrochures()) {
      int pageNumber = this.result.page;
      if (pageNumber != 0) {
        pageNumber--;
      }
      String storeName = this.result.getRetailerName(pageNumber);
      // Keeps the inherited currentPage in step with the shown page.
      currentPage = this.result.page;
      // The floating tag reads "query - store" and is left unchanged when the store name is empty.
      if (!TextUtils.isEmpty(storeName) && mFloatingTag != null) {
        mFloatingTag.setText(searchQuery + " - " + storeName);
      }
    }
  }

  private void showResult(SearchResult result, boolean reload) {
    // Must come before updateToolbarTitle, which reads this.result.
    this.result = result;
    this.currentBrochure = result;
    updateToolbarTitle();
    this.menuDirty = true;
    invalidateOptionsMenu();
    if (ConfigurationUtil.getUdid(this) != null && result != null && result.flagged != null) {
      updateAdState(result);
    }
    // The pager index is page minus one, and minus one more for a single cover page. For page 5
    // that gives item 4, or item 3 with a single cover; pageNumber becomes 5 or 4.
    if (!this.pagerAttached) {
      getViewPager().setAdapter(this.pagerAdapter);
      int page = result.page - 1;
      if (result.singleCoverPage) {
        page--;
      }
      this.pageNumber = page + 1;
      getViewPager().setCurrentItem(page, false);
      this.pagerAttached = true;
    }
    updateBottomBar();
    refreshLabels();
    // The view task runs only for fresh results, not restored ones. From Honeycomb on it runs on
    // the thread pool, and if the pool rejects it the task is skipped.
    if (reload) {
      AsyncTask<Void, Void, Void> markBrochureViewRequests = new BrochureViewTask(this);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        try {
          markBrochureViewRequests.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (RejectedExecutionException e) {
        }
      } else {
        markBrochureViewRequests.execute(new Void[0]);
      }
    }
    // Fires only when the first page is the one shown.
    if (this.controls != null && result.page == 1) {
      this.controls.onFirstPageShown();
    }
    // Removing before posting leaves one pending hide, due 600 ms after the latest result.
    this.handler.removeCallbacks(this.hideToolbarRunnable);
    this.handler.postDelayed(this.hideToolbarRunnable, 600);
    // This class's shouldLoadAds always returns false, and the value is not used here.
    shouldLoadAds(result);
    // A visibility of 0 is View.VISIBLE. The bottom bar is shown only when the top toolbar is
    // visible and the result has brochures.
    if (this.mToolBarBottom != null && this.mToolBar != null && this.mToolBar.getVisibility() == 0 && this.result != null && this.result.hasBrochures()) {
      this.mToolBarBottom.setVisibility(View.VISIBLE);
      this.mToolBarBottom.animate().translationY(0.0f).setListener(null);
      // Runs once, because controlsShown then stays true. Restored instances start with it true
      // and skip this block.
      if (!this.controlsShown) {
        this.controlsShown = true;
        boolean showPreview;
        // The preview is toggled unless the tagged fragment exists, previewFragment.isAdded() is true
        // and previewHidden is false.
        if (getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag") == null || !this.previewFragment.isAdded() || this.previewHidden) {
          showPreview = false;
        } else {
          showPreview = true;
        }
        if (!showPreview) {
          togglePreview();
          mPreviewBrochuresItem.setSelected(this.previewFragment != null && this.previewFragment.isAdded());
        }
      }
    }
  }

  /**
   * The state value is ignored. Any scroll change marks the page listener as user-scrolled.
   */
  public final void onScrollStateChanged(int state) {
    if (this.controls != null) {
      this.controls.userScrolled = true;
    }
  }

  /**
   * oldPage and newPage are passed unchanged to the result lookups. When the brochure changes, the
   * old page is recorded off the main thread. Inside one brochure, only the page turn is tracked.
   */
  public final void onPageTurned(int oldPage, int newPage) {
    boolean sameBrochure = false;
    if (this.result != null) {
      if (this.result.getBrochureId(oldPage).equals(this.result.getBrochureId(newPage))) {
        sameBrochure = true;
      }
      if (!sameBrochure) {
        recordPageView(oldPage);
      } else {
        ViewTrackingManager.getInstance().trackPageTurnTo(this.result.getPageNumber(newPage));
      }
    }
  }

  private void recordPageView(final int oldPage) {
    // AsyncTask.execute runs the runnable on the shared serial executor.
    AsyncTask.execute(new PageViewRunnable(this, oldPage));
  }

  /**
   * The id and args are ignored; it always builds a SearchResultLoader for the query. A preview
   * load thread starts only when brochureUrl is set and skipPreviewLoad is false. The flag is then
   * reset, so it skips just one loader creation.
   */
  @Override
  public final Loader<Brochure> onCreateLoader(int id, Bundle args) {
    if (this.brochureUrl != null && !this.skipPreviewLoad) {
      new Thread(new PreviewLoadRunnable(this)).start();
    }
    this.skipPreviewLoad = false;
    return new SearchResultLoader(this, searchQuery);
  }

  /**
   * When there are brochures, the bottom bar is shown only if the top toolbar is shown, and
   * otherwise left as it is. When there are none, the toolbar goes back to the search title and
   * the bottom bar is hidden.
   */
  @Override
  public final void updateBottomBar() {
    if (this.mToolBar != null) {
      if (this.result.hasBrochures()) {
        if (this.mToolBar != null && this.mToolBar.isShown()) {
          this.mToolBarBottom.setVisibility(View.VISIBLE);
          return;
        }
        return;
      }
      this.mToolBar.setTitle(R.string.search_word);
      this.mToolBar.setSubtitle(null);
      this.mToolBarBottom.setVisibility(View.GONE);
    }
  }

  /**
   * The fragment is created only when none is held, starting at page minus one with the result's
   * preview URLs. Adding it shows the translucent layer and stops swiping. Removing it turns
   * swiping back on and drops the fragment, so the next toggle builds a new one at the current
   * page. If the fragment is added but the tag is not found, nothing changes.
   */
  @Override
  protected final synchronized void togglePreview() {
    if (this.result != null) {
      if (this.previewFragment == null) {
        String[] brochureIds = new String[this.result.previewImageUrls.length];
        for (int i = 0; i < brochureIds.length; i++) {
          brochureIds[i] = this.result.title;
        }
        this.previewFragment = PreviewFactory.newInstance(this.result.page - 1, this.result.previewImageUrls);
      }
      if (!this.previewFragment.isAdded()) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, this.previewFragment, "previewBrochuresFragmentTag");
        fragmentTransaction.commit();
        setTranslucentVisible(true);
        this.previewHidden = false;
        getViewPager().swipeEnabled = false;
      } else {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag");
        if (fragment != null) {
          getSupportFragmentManager().beginTransaction().remove(fragment).commit();
          setTranslucentVisible(false);
          this.mPreviewBrochuresItem.setSelected(false);
          this.previewHidden = true;
          getViewPager().swipeEnabled = true;
          this.previewFragment = null;
        }
      }
    }
  }

  @Override
  public final PreviewFragment getPreviewFragment() {
    return previewFragment;
  }

  @Override
  public final void removePreview() {
    // An IllegalStateException from the lookup or commit is ignored. previewHidden is set either
    // way.
    try {
      Fragment f = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag");
      if (f != null) {
        getSupportFragmentManager().beginTransaction().remove(f).commit();
        setTranslucentVisible(false);
        this.mPreviewBrochuresItem.setSelected(false);
      }
    } catch (IllegalStateException e) {
    }
    this.previewHidden = true;
  }

  public final void onControlsHidden() {
    hideBars();
  }

  /**
   * Does nothing until the controls have been shown at least once.
   */
  public final void hideBars() {
    if (this.controlsShown) {
      superHideBars();
    }
  }

  /**
   * A true argument brings the system UI and bars back and stops swiping. A false argument sets
   * system UI visibility to 1 (SYSTEM_UI_FLAG_LOW_PROFILE) and slides both toolbars off screen by
   * their heights, with listeners for when each slide ends.
   */
  @Override
  public final void setFullscreen(boolean fullscreen) {
    Window window = getWindow();
    WindowManager.LayoutParams params = window.getAttributes();
    View decorView = getWindow().getDecorView();
    if (fullscreen) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        decorView.setSystemUiVisibility(0);
      }
      // If the floating tag is visible, it is faded through animateFloatingTag instead of calling
      // showBars directly.
      if (this.mFloatingTag.getVisibility() == View.VISIBLE) {
        animateFloatingTag(true, false);
      } else {
        showBars();
      }
      getViewPager().swipeEnabled = false;
    } else {
      decorView.setSystemUiVisibility(1);
      this.mToolBar.animate().translationY(-this.mToolBar.getHeight()).setListener(new ToolbarHideListener(this));
      this.mToolBarBottom.animate().translationY(this.mToolBarBottom.getHeight()).setListener(new BottomBarHideListener(this));
    }
    // Writes back the same attributes object that was read above.
    window.setAttributes(params);
  }

  @Override
  protected final boolean shouldLoadAds(RetailerInfo result) {
    // Always false for search results.
    return false;
  }

  @Override
  protected final synchronized boolean isPreviewAllowed() {
    // Always false, whatever the state.
    return false;
  }

  /**
   * The text is the page's brochure data URL plus "/" and the zero-based index, so page 4 shares
   * ".../3". Returns null when that URL is empty. Without a result, the intent has a subject but
   * no text.
   */
  @Override
  public final Intent createShareIntent() {
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    if (this.result != null) {
      int pageNumber = this.result.page;
      if (pageNumber != 0) {
        pageNumber--;
      }
      SearchResult result = this.result;
      String brochureUrl = result.details.getBrochureDataUrlAt(pageNumber);
      if (!TextUtils.isEmpty(brochureUrl)) {
        shareIntent.putExtra("android.intent.extra.TEXT", brochureUrl + "/" + pageNumber);
      } else {
        return null;
      }
    }
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.share_brochure_subject));
    return shareIntent;
  }

  @OnClick({R.id.previewBrochuresItem})
  public void onPreviewBrochuresClick(ViewerMenuItem menuItem) {
    // The item is selected before the lock check, so while the preview is locked it stays selected
    // without a toggle.
    menuItem.setSelected(true);
    if (!ViewerPageListener.isPreviewLocked()) {
      togglePreview();
    }
  }

  @OnClick({R.id.viewer_action_bar_stores})
  public void onStoresClick() {
    // Does nothing without a result. Otherwise it opens store details for the current page's
    // brochure with the user's coordinates and tracks the event.
    if (this.result != null) {
      Intent intent = new Intent(this, StoreDetailActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      int pageIndex = this.result.page;
      if (pageIndex != 0) {
        pageIndex--;
      }
      intent.putExtra("brochureId", this.result.getBrochureId(pageIndex));
      intent.putExtra("locationParams", UserLocationUtil.getUserLocation(this).getUrlCoordinatesParams());
      intent.putExtra("fromViewer", true);
      startActivity(intent);
      trackEvent("STORE_INFORMATION");
    }
  }

  @OnClick({R.id.viewer_action_bar_share})
  public void onShareClick() {
    Intent shareIntent = createShareIntent();
    // No chooser is shown and nothing is tracked when no share intent could be built.
    if (shareIntent == null) {
      return;
    }
    startActivity(Intent.createChooser(shareIntent, null));
    trackEvent("SHARE");
  }

  @OnClick({R.id.viewer_action_bar_memo})
  public void onMemoClick() {
    addPageToList();
  }

  /**
   * The label is NCST when flagged is true and CST when it is false. No label is set when there is
   * no result or flagged is null.
   */
  private void trackEvent(String action) {
    GoogleAnalyticsEvent tracker = new GoogleAnalyticsEvent("viewer", action);
    Boolean speed = null;
    if (!(this.result == null || this.result.flagged == null)) {
      speed = this.result.flagged;
    }
    if (speed != null) {
      tracker.setLabel(speed.booleanValue() ? "NCST" : "CST");
    }
    tracker.track();
  }

  /**
   * Removing a favourite asks for confirmation first. Adding one goes straight to
   * setFavourite(false).
   */
  @Override
  public final void confirmFavourite() {
    if (this.result != null) {
      boolean wasFavorite = this.favourite;
      if (wasFavorite) {
        String title = getCurrentTitle();
        new AlertDialog.Builder(this).setTitle(R.string.my_list).setMessage(getString(R.string.product_removal, new Object[]{title})).setPositiveButton(R.string.del, new FavouriteRemoveListener(this, wasFavorite)).setNegativeButton(R.string.cancel, new FavouriteCancelListener(this)).show();
      } else {
        setFavourite(wasFavorite);
      }
    }
  }

  protected final void closeViewer() {
    finish();
  }

  /**
   * Passes the current state to the toggle, then flips the field. The icon and title follow the
   * new state. When adding, with an overlay present and the tag visible, only the overlay is
   * animated.
   */
  @Override
  public final synchronized void setFavourite(boolean wasFavorite) {
    String brochureTitle = getCurrentTitle();
    GoogleAnalyticsEvent tracker = createFavouriteEvent(wasFavorite);
    UtilFavourites.getInstance().toggleFavourite(this, brochureTitle, wasFavorite, "BrochureViewer", "", this.latitude, this.longitude, null, tracker);
    this.favourite = !wasFavorite;
    if (this.favouriteMenuItem != null) {
      Drawable favoriteIcon;
      Resources resources = getResources();
      if (resources != null) {
        if (this.favourite) {
          favoriteIcon = resources.getDrawable(R.drawable.ic_done_white_24dp);
          this.favouriteMenuItem.setTitle(getString(R.string.my_list));
        } else {
          favoriteIcon = resources.getDrawable(R.drawable.ic_done_black_24dp);
          this.favouriteMenuItem.setTitle(getString(R.string.search_action_search));
        }
        this.favouriteMenuItem.setIcon(favoriteIcon);
      }
    }
    if (!(wasFavorite || this.overlayView == null || this.mFloatingTag.getVisibility() != View.VISIBLE)) {
      animateFloatingTag(false, true);
    }
  }

  /**
   * A PRODUCT search is titled by its query. Other searches use the current page's retailer name,
   * which needs a non-null result.
   */
  private String getCurrentTitle() {
    if (!TextUtils.isEmpty(this.searchType)) {
      if (searchType.equalsIgnoreCase("PRODUCT")) {
        return this.searchQuery;
      }
    }
    int pageIndex = this.result.page;
    if (pageIndex != 0) {
      pageIndex--;
    }
    return this.result.getRetailerName(pageIndex);
  }

  /**
   * One fade_in animation is shared. The overlay plays it only when visible, and the tag plays it
   * unless onlyPreview is set. The hide and onlyPreview flags go to the listener.
   */
  private void animateFloatingTag(boolean hide, boolean onlyPreview) {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
    animation.setAnimationListener(new FloatingTagAnimationListener(this, onlyPreview, hide));
    if (this.overlayView.getVisibility() == View.VISIBLE) {
      this.overlayView.startAnimation(animation);
    }
    if (!onlyPreview) {
      this.mFloatingTag.startAnimation(animation);
    }
  }

  @Override
  public final void showBars() {
    getSupportActionBar().show();
    // Past the last page the bottom bar stays as it is, and only the top bar returns.
    if (!isLeftPage(this.result.page)) {
      this.mToolBarBottom.setVisibility(View.VISIBLE);
      this.mToolBarBottom.animate().translationY(0.0f).setListener(null);
    }
    this.mToolBar.setVisibility(View.VISIBLE);
    this.mToolBar.animate().translationY(0.0f).setListener(null);
  }

  // The page after the last brochure page; shifted by one in two-page mode with an even page count.
  @Override
  public final boolean isLeftPage(int pageNumber) {
    // With pageCount 4 and the pager attached, lastPage is 5 and the match is 6. Before the pager
    // is attached, or with pageCount 5, the match is 5 or 6 respectively, with no shift.
    int extraPages = 0;
    boolean isDoubleSided = this.result.pageCount % 2 == 0;
    int lastPage = this.result.pageCount + 1;
    if (this.pagerAttached && isDoubleSided) {
      extraPages = 1;
    }
    return pageNumber == lastPage + extraPages;
  }

  @Override
  public final void animatePageScroll(float xOffset) {
    if (this.overlayView != null) {
      // The scale rises from 0 to 1 at halfway and falls back, so 0.25 and 0.75 both give 0.5. The
      // overlay peaks at 1.2 times its size.
      float scale = 2.0f * xOffset;
      if (xOffset > 0.5f) {
        scale = 2.0f * (1.0f - xOffset);
      }
      ObjectAnimator.ofFloat(this.overlayView, "scaleX", new float[]{1.0f, (0.2f * scale) + 1.0f}).setDuration(0).start();
      ObjectAnimator.ofFloat(this.overlayView, "scaleY", new float[]{1.0f, (0.2f * scale) + 1.0f}).setDuration(0).start();
    }
    // The preview image is hidden on any scroll. It is looked up first if the field is still null.
    if (this.previewImage != null) {
      this.previewImage.setVisibility(View.GONE);
    } else {
      ImageView v = (ImageView) findViewById(R.id.previewImage);
      if (v != null) {
        this.previewImage = v;
        this.previewImage.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void onViewerReady() {}

  @Override
  public final void onBrochureSelected(RetailerInfo result, String source, String location, View hintView) {
    // Opens the regular viewer for the chosen brochure and closes this one.
    BrochureHelper.initViewer(result.brochureId, es.galrobex.android.domain.entities.Brochure.Source.VIEWER).setOriginId(result.trackingInfo).startViewer(this);
    finish();
  }

  public static void clearCaches() {
    clearViewedBrochures();
  }

  @Override
  protected void onDestroy() {
    // Only when the activity is finishing with a successfully loaded result are caches cleared and
    // the current page recorded. Rotations and failed loads skip this.
    if (this.result != null && this.resultOk && isFinishing()) {
      clearCaches();
      int pageIndex = this.result.page;
      if (pageIndex != 0) {
        pageIndex--;
      }
      recordPageView(pageIndex);
    }
    // Pending work is removed so it cannot run against the destroyed activity.
    this.handler.removeCallbacks(this.hideToolbarRunnable);
    this.hideHandler.removeCallbacks(this.hideControlsRunnable);
    if (currentActivity == this) {
      currentActivity = null;
    }
    releaseViewer();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key sets the result URL, then default key handling continues.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      setResultUrl();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is consumed because it always returns true. Only the home item does anything.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // A viewer opened from a deep link returns to the home screen instead of the normal exit.
    if (this.fromDeeplink) {
      startActivity(HomeActivity.createIntent(this));
      finish();
      return;
    }
    handleExit();
  }

  /**
   * The JSON is passed through the static field, not the extras. The new task, clear top and no
   * animation flags replace any others.
   */
  public static Intent createIntent(Context context, String query, String type, String jsonData, boolean fromDeeplink) {
    deepLinkJson = jsonData;
    Intent intent = new Intent(context, ViewerSearchProductActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    intent.putExtra("query", query);
    intent.putExtra("type", type);
    intent.putExtra("from_deeplink", fromDeeplink);
    return intent;
  }

  @Override
  public final void onLoadFinished(Loader<Brochure> loader, Brochure data) {
    SearchResult loaded = (SearchResult) data;
    // A null result marks the load as failed, shows a connection error and closes the viewer. On
    // the first delivery after a restore, the view task is skipped.
    if (loaded != null) {
      showResult(loaded, !this.restoredResult);
      this.restoredResult = false;
    } else {
      this.resultOk = false;
      Toast.makeText(this, R.string.conn_error, Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  // Accessors used by the helper classes of this activity.
  public static void callSuperHideBars(ViewerSearchProductActivity activity) {
    // Calls the parent's setFullscreen(false) directly and bypasses this class's override.
    activity.superHideBars();
  }

  public static Runnable getHideToolbarRunnable(ViewerSearchProductActivity activity) {
    return activity.hideToolbarRunnable;
  }

  public static Handler getDelayHandler(ViewerSearchProductActivity activity) {
    return activity.handler;
  }

  private void superHideBars() {
    super.setFullscreen(false);
  }
}
