/*
 * Shows the brochures found by a product search in a pager, so the user can page inside one
 * brochure and switch between brochures of the result. onCreate parses the JSON results from the
 * intent, applies the first result at once and starts loader 0, and onLoadFinished then applies
 * each brochure the loader delivers through applySearchResult, which sets currentBrochure and
 * positions the pager. Two overlays share the container: a page preview handled by the base class
 * and a list of the result's brochures. Opening the list removes the page preview, and the preview
 * click closes the list first. selectedIndex, previewClosed and initialized are shared by these
 * paths, and they decide whether setPage pages inside a brochure or switches to another one.
 */
package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.ProductSearchResults;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.utils.AppsFlyerEvent;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.utils.BrochureViewPager;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Brochure;
import unnamed.BrochurePagerAdapter;
import unnamed.FavouriteCancelListener;
import unnamed.FavouriteRemoveListener;
import unnamed.PreviewFactory;
import unnamed.PreviewFragment;
import unnamed.RetailerInfo;
import unnamed.RetailerPageListener;
import unnamed.SearchResult;
import unnamed.SearchResultLoader;
import unnamed.ViewerFlags;
import unnamed.ViewerPageListener;
import unnamed.ViewerState;

public class ViewerSearchRetailerActivity extends ViewerActivity {

	@Bind(R.id.bottom_toolbar)
	LinearLayout mToolBarBottom;
    @Bind(R.id.viewer_action_bar_preview)
    ViewerMenuItem mPreviewBrochurePagesItem;
    @Bind(R.id.previewBrochuresItem)
    ViewerMenuItem mPreviewBrochuresItem;

    /**
     * Parsed search result: the length of previewImageUrls is the number of brochures, and
     * getBrochureId maps an index to a brochure id.
     */
    public SearchResult searchResult;
	private boolean fromDeeplink;
    /**
     * Holds the pager adapter, which is set again each time the page layout mode changes.
     */
    private BrochurePagerAdapter pageChangeListener;
    private ProductSearchResults searchResults;
    /**
     * Brochures list fragment, built lazily from selectedIndex and nulled when hidden, so each
     * opening builds it with the current index.
     */
    private PreviewFragment previewBrochuresFragment;
    private RetailerPageListener pageListener;
    private ImageView transitionImage;
    /** The shown brochure's index in the search result. */
    public int selectedIndex;
    /**
     * True after a restore or once onCreate has handled the first list opening; it stops onCreate
     * from opening the list again and lets resetState remove the page preview.
     */
    private boolean initialized;

	public static SearchResult getSearchResult(ViewerSearchRetailerActivity activity) {
		return activity.searchResult;
	}


	/**
	 * Builds the launch intent for a JSON search result string. from_deeplink makes back
	 * navigation go to HomeActivity. The whole extras bundle, including id and Search, is later
	 * passed to the loader by onCreate.
	 */
	public static Intent createIntent(Context context, String results, String sectionId,
			String keyword) {
		Intent notificationIntent = new Intent(context,
				ViewerSearchRetailerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		notificationIntent.putExtra("results", results);
		notificationIntent.putExtra("from_deeplink", true);
		notificationIntent.putExtra("id", sectionId);
		notificationIntent.putExtra("Search", keyword);
		return notificationIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean wasPreviewBrochuresVisible;
		// A fresh start gets a new bundle marked direct, begins at brochure index 0 and will open
		// the brochures list. A restore marks the bundle not direct and sets initialized so the
		// list is not opened again. Either way super.onCreate receives a non-null bundle.
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
			savedInstanceState.putBoolean("direct", true);
			selectedIndex = 0;
			wasPreviewBrochuresVisible = true;
		} else {
			savedInstanceState.putBoolean("direct", false);
			initialized = true;
			wasPreviewBrochuresVisible = false;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewer_searchretailer);
        ButterKnife.bind(this);
		boolean shouldLockScreen = !DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources());
		if (shouldLockScreen) {
			// Phones are locked to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// When lat and lng are missing, getDouble returns 0.0 for both.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
            String rawSearchResults;
			if (extras.containsKey("results")) {
				rawSearchResults = extras.getString("results");
				try {
					// Malformed JSON leaves searchResults null. The immediate apply below is then
					// skipped, and only the loader supplies a brochure.
					searchResults = new ProductSearchResults(new JSONObject(rawSearchResults));
				} catch (JSONException e) {
					// No-op
				}
			}
			fromDeeplink = extras.getBoolean("from_deeplink");
			latitude = extras.getDouble("lat");
			longitude = extras.getDouble("lng");
		}

        // initial state of the toolbar items
        if (mPreviewBrochurePagesItem != null){
            if (mPreviewBrochurePagesItem.getVisibility() != View.VISIBLE) {
                mPreviewBrochurePagesItem.setVisibility(View.VISIBLE);
            }
            if (mPreviewBrochurePagesItem.isSelected()) {
                mPreviewBrochurePagesItem.setSelected(false);
            }
        }
        if (mPreviewBrochuresItem != null){
            // The list item starts selected only on a fresh start, which matches the list that
            // onCreate opens below.
            if (!wasPreviewBrochuresVisible) {
                mPreviewBrochuresItem.setSelected(false);
            } else {
                mPreviewBrochuresItem.setSelected(true);
            }
        }

		this.pageListener = new RetailerPageListener(this);
		instance = this;
		// Starts in single-page mode, so on large screens the double-page item below starts
		// unselected. The orientation check further down may switch to spreads.
		doublePageMode = false;
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolBar != null) {
            mToolBar.setLogo(R.drawable.icn_header);
            setSupportActionBar(mToolBar);
        }

		// Double page set up
		if (mToolBarBottom != null) {
			if (mDoublePageItem != null) {
				if (DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
                    mDoublePageItem.setVisibility(View.VISIBLE);
					if (doublePageMode) {
						mDoublePageItem.setSelected(true);
					} else {
						mDoublePageItem.setSelected(false);
					}
				} else {
                    mDoublePageItem.setVisibility(View.GONE);
				}

			}
		}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

		String title = getString(R.string.retailers_catalog_title);
		if (mToolBar != null && !TextUtils.isEmpty(title)) {
            mToolBar.setTitle(title);
		}
		configureImageSize();
        viewPager = (BrochureViewPager) findViewById(R.id.pager);
		overlayView = findViewById(R.id.dialog_layout);
        overlayView.setVisibility(View.GONE);
		if (adsEnabled && ConfigurationUtil.isAdvertisingActivated(this)) {
			loadBannerAd();
			initInterstitial();
		}

		// Keeps three pages on each side of the current one alive. pageListener follows page
		// changes from here on.
		getViewPager().setOffscreenPageLimit(3);
		getViewPager().addOnPageChangeListener(pageListener);

		this.transitionImage = (ImageView) findViewById(R.id.previewImage);
		// setTransitionName exists only from API 21 onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			transitionImage.setTransitionName("imageTransition");
		}
		this.pageChangeListener = new BrochurePagerAdapter(this, getSupportFragmentManager());
		if (getViewPager() != null) {
			// Portrait stays single-page. Any other orientation switches to spreads at the current
			// pager item and marks the double-page item selected.
			if (DeviceScreenManager.isPortraitOrientation(getResources())) {
				doublePageMode = false;
				getViewPager().setSaveEnabled(true);
			} else {
				showDoublePage(getViewPager().getCurrentItem());
				mDoublePageItem.setSelected(true);
			}
		}
		// The SearchResult is applied as a brochure directly, starting at page 1, so the first
		// result shows before the loader finishes.
		if (searchResults != null) {
			SearchResult searchResult = SearchResultLoader
					.fromDeepLink(searchResults, true);
			searchResult.setCurrentPage(1);
			this.searchResult = searchResult;
			applySearchResult(searchResult);
			addViewedBrochure(searchResult);
			if (mToolBarBottom != null && mToolBar != null && mToolBar.getVisibility() == View.VISIBLE) {
				if (currentBrochure != null && currentBrochure.isPaginated()) {
					mToolBarBottom.setVisibility(View.VISIBLE);
					mToolBarBottom.animate().translationY(0).setListener(null);
					// Only on a fresh start, the brochures list opens unless its fragment is
					// already attached and open.
					if (!initialized) {
						initialized = true;
						boolean shouldSlideUp = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag") != null
								&& previewBrochuresFragment.isAdded() && !previewClosed;
						if (!shouldSlideUp) {
							showPreviewBrochures();
							onViewerReady();
						}
					}
				}
			}
		}
		// The activity is the loader callback. Loader 0 receives the intent extras, and its
		// brochure arrives in onLoadFinished. Later brochure switches restart this same loader id.
		getSupportLoaderManager().initLoader(0, extras, this);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Names the analytics screen on a new event object each time the activity resumes.
        GoogleAnalyticsEvent trackEventTracker = new GoogleAnalyticsEvent();
        trackEventTracker.setScreen("retailer_search_viewer");
    }

    @Override
	public final void confirmFavourite() {
        if (currentBrochure != null) {
            boolean isChecked = favourite;
            if (isChecked) {
                String brochureName = currentBrochure.retailerName;
                new AlertDialog.Builder(ViewerSearchRetailerActivity.this).setTitle(R.string.old_viewer_remove_favourite).setMessage(
                    getString(R.string.old_viewer_remove_favourite_message, brochureName))
                        .setPositiveButton(R.string.old_viewer_remove,
                                new FavouriteRemoveListener(this, isChecked))
                        .setNegativeButton(R.string.cancel, new FavouriteCancelListener(this))
                        .show();
            } else {
                setFavourite(isChecked);
            }
        }
	}

	@Override
	public final synchronized void setFavourite(boolean isChecked) {
		String brochureName = currentBrochure.retailerName;
		GoogleAnalyticsEvent eventTracker = createFavouriteEvent(isChecked);
        UtilFavourites.getInstance().toggleFavourite(ViewerSearchRetailerActivity.this, brochureName, isChecked,
                "BrochureViewer", currentBrochure.retailerSlug, latitude, longitude, currentBrochure.retailerCategory, eventTracker);
        favourite = !isChecked;
        if (favouriteMenuItem != null) {
            Resources resources = getResources();
            if (resources != null) {
                Drawable drawable = favourite
                        ? resources.getDrawable(R.drawable.ic_done_white_24dp)
                        : resources.getDrawable(R.drawable.ic_done_black_24dp);
                if (favourite) {
                    String title = getString(R.string.old_viewer_remove_favourite);
                    favouriteMenuItem.setTitle(title);
                }
                else {
                    String title = getString(R.string.save);
                    favouriteMenuItem.setTitle(title);
                }
                favouriteMenuItem.setIcon(drawable);
            }
        }

        if (!isChecked && overlayView != null) {
            boolean shouldCall = false;
            if (overlayView.getVisibility() == View.VISIBLE) {
                shouldCall = true;
            }
            if (shouldCall) {
                animateOverlay(false);
            }
        }
	}

	/**
	 * Closes the brochures list if it is open. Once initialized, it also removes the page preview,
	 * and removePreview hides the list as well.
	 */
	public final void resetState() {
		refreshPreviewBrochures();
		if (initialized) {
			removePreview();
		}
	}

	@Override
	public final void onLoadFinished(Loader<Brochure> loader, Brochure searchResult) {
		if (searchResult != null) {
			applySearchResult(searchResult);
			addViewedBrochure(searchResult);
			if (mToolBarBottom != null && mToolBar != null && mToolBar.getVisibility() == View.VISIBLE) {
				if (currentBrochure != null && currentBrochure.isPaginated()) {
					mToolBarBottom.setVisibility(View.VISIBLE);
                    mToolBarBottom.animate().translationY(0).setListener(null);

				}
			}
		} else {
			ready = false;
			Toast.makeText(ViewerSearchRetailerActivity.this,
					R.string.viewer_viewer_error_loading_brochure, Toast.LENGTH_SHORT)
					.show();
			finishViewer();
		}
	}

	@Override
	public final void updateToolbarTitle() {
		if (currentBrochure != null && mToolBar != null) {
			boolean viewingLastPage = isLeftPage(currentBrochure.page);
			if (!viewingLastPage) {
				String title = currentBrochure.title;
				mToolBar.setTitle(title);
			} else {
                String title = getString(R.string.viewer_end_header_title);
				mToolBar.setTitle(title);
			}
			TextView bulletin = (TextView) mToolBarBottom
					.findViewById(R.id.viewer_page_number);
			String pageLabel = getPageLabel();
			bulletin.setText(pageLabel);
		}
	}

	/**
	 * Converts a single-page pager item into a spread index. Item 0 stays alone, and items 1 and
	 * 2, 3 and 4, and so on share a spread. Example: item 3 gives 2 + 1 - 0 = 3, so currentPage is
	 * 3 and the pager shows item 2; item 4 gives 2 + 2 - 1 = 3 as well. Item -1 maps to
	 * currentPage 1.
	 */
	private void showDoublePage(int currentPage) {
		doublePageMode = true;
		getViewPager().setSaveEnabled(true);
		boolean shouldRemove1 = currentPage % 2 == 0;
		int remove1 = shouldRemove1 ? 1 : 0;
		// Setting the adapter again makes the pager rebuild its pages in the new mode before it
		// moves to the spread.
		getViewPager().setAdapter(pageChangeListener);
		if (currentPage == -1) { // special case
			this.currentPage = 1;
		} else {
			this.currentPage = 2 + currentPage / 2 - remove1;
		}
		getViewPager().setCurrentItem(this.currentPage - 1);
	}

    @OnClick(R.id.viewer_action_bar_preview)
    public void onPreviewClick(ViewerMenuItem view){
        view.setSelected(true);
        mPreviewBrochuresItem.setSelected(false);
        if(!ViewerPageListener.isPreviewLocked()) {
            refreshPreviewBrochures();
            togglePreview();
        }
    }

    @OnClick(R.id.previewBrochuresItem)
    public void onPreviewBrochuresClick(ViewerMenuItem view){
        view.setSelected(true);
        mPreviewBrochurePagesItem.setSelected(false);
        if(!ViewerPageListener.isPreviewLocked()) {
            showPreviewBrochures();
        }

    }


	@OnClick(R.id.viewer_action_bar_stores)
	public void onStoresClick() {
		if(currentBrochure != null) {
			String brochureId = currentBrochure.id;
			Intent actIntent = new Intent(this, StoreDetailActivity.class);
			actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			actIntent.putExtra("brochureId", brochureId);
			actIntent.putExtra("locationParams", UserLocationUtil.getUserLocation(this).getUrlCoordinatesParams());
            actIntent.putExtra("fromViewer", true);
			startActivity(actIntent);
			trackEvent("STORE_INFORMATION");
		}
	}

	@OnClick(R.id.viewer_action_bar_share)
	public void onShareClick() {
		Intent share = createShareIntent();
		Intent chooser = Intent.createChooser(share,
				null);
		startActivity(chooser);
		trackEvent("SHARE");
	}

	@OnClick(R.id.viewer_action_bar_memo)
	public void onMemoClick() {
		addPageToList();
	}

	@OnClick(R.id.viewer_action_bar_double)
	public void onDoublePageClick() {
		int previousNumPages = getViewPager().getCurrentItem();
		int currentItem;
        if (doublePageMode) {
            doublePageMode = false;
            getViewPager().setSaveEnabled(true);
            mDoublePageItem.setSelected(false);
            getViewPager().setAdapter(pageChangeListener);
            currentItem = previousNumPages * 2 - 1;
            getViewPager().setCurrentItem(currentItem);
        } else {
            mDoublePageItem.setSelected(true);
            showDoublePage(getViewPager().getCurrentItem());
        }
		String stateLabel = "DOUBLE_PAGE";
		trackEvent(stateLabel);
	}

	/**
	 * Adds a label only when the current brochure states adsEnabled; true and false give two
	 * different labels.
	 */
	private void trackEvent(String action) {
		GoogleAnalyticsEvent eventTracker = new GoogleAnalyticsEvent("viewer", action);
		Boolean checkoutEnabled = null;
		if (this.currentBrochure != null && this.currentBrochure.adsEnabled != null) {
			checkoutEnabled = this.currentBrochure.adsEnabled;
		}
		if (checkoutEnabled != null) {
			String checkoutLabel = checkoutEnabled ? "NCST" : "CST";
			eventTracker.setLabel(checkoutLabel);
		}
		eventTracker.track();
	}

	/**
	 * Runs only while the list fragment is attached under its tag and also held in the field.
	 * showPreviewBrochures then finds it added and hides it, so the net effect is to close the
	 * list.
	 */
	private void refreshPreviewBrochures() {
		boolean shouldFetch = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag") != null
				&& previewBrochuresFragment != null && previewBrochuresFragment.isAdded();
		if (shouldFetch) {
			showPreviewBrochures();
		}
	}


	@Override
	public final void removePreview() {
		super.removePreview();
		previewFragment = null;
		hidePreviewBrochures();
	}

	/**
	 * Show the available preview brochures list
	 */
	public final synchronized void showPreviewBrochures() {
        // Needs a current brochure, and builds the fragment only when a search result exists. An
        // attached list is hidden. Otherwise the page preview fragment is removed, and the list is
        // added to the container unless a fragment with its tag already exists; adding turns
        // translucency on, sets previewClosed to false and hides ads.
        if (currentBrochure != null) {
            if (previewBrochuresFragment == null && searchResult != null) {
                previewBrochuresFragment = PreviewFactory.newInstance(selectedIndex,
                        searchResult.previewImageUrls);
            }
            if (previewBrochuresFragment != null) {
                if (!previewBrochuresFragment.isAdded()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("previewFragmentTag");
                    if (fragment != null) {
                        fragmentManager.beginTransaction().remove(fragment).commit();
                    }
                    fragment = fragmentManager.findFragmentByTag("previewBrochuresFragmentTag");
                    if (fragment == null) {
                        fragmentManager.beginTransaction().add(R.id.container, previewBrochuresFragment,
                                "previewBrochuresFragmentTag").commit();
                        setTranslucentVisible(true);
                        previewClosed = false;
                        setAdVisible(false);
                    }
                } else {
                    hidePreviewBrochures();
                }
            }
        }
	}

	/**
	 * Does nothing when no list fragment is attached. Nulling the field makes the next opening
	 * build a new fragment from the current selectedIndex.
	 */
	private void hidePreviewBrochures() {
		Fragment f = getSupportFragmentManager()
				.findFragmentByTag("previewBrochuresFragmentTag");
		if (f != null) {
			getSupportFragmentManager().beginTransaction().remove(f).commit();
			setTranslucentVisible(false);
            mPreviewBrochuresItem.setSelected(false);
			previewClosed = true;
			setAdVisible(true);
			previewBrochuresFragment = null;
		}
	}

    /**
     * The exit page is the current page for a paginated brochure and pageCount otherwise. A poll
     * is shown for the cache key that PollManager returns, except when leaving toward home. Needs
     * a non-null currentBrochure, which both callers check.
     */
    private void sendExitAnalytics(boolean isGoingBackToHome) {
        int exitPage;
        if (currentBrochure.isPaginated()) {
            exitPage = currentBrochure.page;
        } else {
            exitPage = currentBrochure.pageCount;
        }
        int viewPageCount = viewedPages.size();
        Map<String,String> rawParams = new HashMap<>();
        rawParams.put("ExitPage", String.valueOf(exitPage));
        rawParams.put("ViewPageCount", String.valueOf(viewPageCount));
        String cacheKey = PollManager.shouldShowPollForBV(this, currentBrochure.details, currentBrochure.page, true);
        if (cacheKey != null && !isGoingBackToHome) {
            PollManager.showPollWithId(this, cacheKey, 1);
        }

        ViewTrackingManager.getInstance().trackExitViewFromPage(exitPage);
    }

    /**
     * Makes a brochure current and brings the toolbar, ads, pager position, bottom bar and
     * tracking in line with it. Called from onCreate with the search result and from
     * onLoadFinished.
     */
    private void applySearchResult(Brochure brochure) {
		// Assigned first, because updateToolbarTitle and the pager logic below read currentBrochure.
		currentBrochure = brochure;
		updateToolbarTitle();
		loadPollInfo(brochure);
		pausedFlag = true;
		// adsEnabled changes only when a device id exists and the brochure states a value;
		// otherwise it keeps its previous value.
		boolean shouldCtaOn = ConfigurationUtil.getUdid(this) != null;
		if (shouldCtaOn) {
            if (brochure != null) {
                if (brochure.adsEnabled != null) {
                   adsEnabled = brochure.adsEnabled;
                   if (adsEnabled && !ViewerFlags.isAdsDisabled()) {
                       updateAdState(brochure);
                   }
               }
            }
		}
		if (infoFragment != null && infoFragment.getView() != null) {
			infoFragment.getView().setVisibility(View.VISIBLE);
		}
		// In spread mode, the 0-based index is raised by one when it equals pageCount. Example:
		// pageCount 8 and page 9 give 8, then 9, and showDoublePage(9) lands on pager item 5.
		if (doublePageMode) {
			int currentPage = brochure.page - 1;
			boolean lastPage = currentPage == brochure.pageCount;
			if (lastPage) {
				currentPage += 1;
			}
			showDoublePage(currentPage);
		} else {
            getViewPager().setAdapter(pageChangeListener);
			// An ad page moves the 0-based index back by one. Example: page 5 with an ad page
			// gives pager item 3 and this.currentPage 4.
			int currentPage = brochure.page - 1;
			boolean hidden = shouldShowAd(brochure);
			if (hidden) {
				currentPage -= 1;
			}
			this.currentPage = currentPage + 1;
			getViewPager().setCurrentItem(currentPage, false);
		}

        updateBottomBar();

        String retailerName = brochure.title;
        setTitle(retailerName);
        // viewTracked makes each brochure object report its view start once. An empty source
        // defaults to Search before the init event is sent.
        if (!brochure.viewTracked) {
            TrackingViewData eventTracker = TrackingViewData.getInstance(this, brochure.details);
            String campaign = eventTracker.getSource();
            if (TextUtils.isEmpty(campaign)) {
                campaign = "Search";
                eventTracker.setSource(campaign);
            }
            BrochureViewTracking.trackBrochureInitEvent(this, eventTracker);
            brochure.viewTracked = true;
            setResultUrl();
            String eventType = "brochure_view";
            AppsFlyerEvent eventPersistTask = new AppsFlyerEvent(getApplicationContext(), eventType);
            eventPersistTask.track();
        }
        setAdVisible(true);
        if (pageListener != null) {
            // The page listener is told about page 1 directly here.
            if (brochure.page == 1) { //if first page
                pageListener.onFirstPageShown();
            }
        }
	}

	@Override
	public final void setPage(int currentPage) {
        boolean shouldChange = getSupportFragmentManager().findFragmentByTag("previewFragmentTag") != null
                && previewFragment != null && previewFragment.isAdded() && !previewClosed;
        if (shouldChange) {
            super.setPage(currentPage);
		} else {
            resetState();

            showPreviewBrochures();
            selectedIndex = currentPage;
            Bundle extras = new Bundle();
            String nextPageId = searchResult.getBrochureId(currentPage);
            extras.putString("id", nextPageId);
            extras.putString("trafficSource", "Search");
            getSupportLoaderManager().restartLoader(0, extras, this);
            removePreview();
        }
	}

	@Override
	public final void onViewerReady() {}

	/**
	 * Moves to item pageCount. Since page n is shown at item n - 1 in single-page mode, this is
	 * the item after the last page.
	 */
	public final void showLastPage() {
		getViewPager().setCurrentItem(currentBrochure.pageCount);
	}

	/**
	 * Returns the brochure step positions away from selectedIndex. Returns null when there is no
	 * search result, when selectedIndex is negative or when the target falls outside
	 * previewImageUrls. A target of 0 becomes 1, so index 0 is never returned. Example:
	 * selectedIndex 2 with step -1 gives 1; selectedIndex 1 with step -1 gives 0, which becomes 1.
	 * The returned object carries only the id.
	 */
	public final RetailerInfo getAdjacentPage(int step) {
		RetailerInfo adjacent = null;
		if (searchResult != null) {
			int currentPage = selectedIndex;
			if (searchResult != null) {
				if (currentPage >= 0) {
					int desiredPage = currentPage + step;
					if (desiredPage == 0) {
						desiredPage += 1;
					}
					if (desiredPage >= 0 && desiredPage < searchResult.previewImageUrls.length) {
						adjacent = new RetailerInfo();
						String brochureId = searchResult.getBrochureId(desiredPage);
						adjacent.id = brochureId;
					}
				}
			}
		}
		return adjacent;
	}

	@Override
	public final void onBrochureSelected(RetailerInfo adjacent, String campaignId, String trafficSource,
						View view) {
		String brochureId = adjacent.id;
		Intent interblocking = new Intent(this, ViewerMainActivity.class);
		interblocking.putExtra("id", brochureId);
		interblocking.putExtra("trafficSource", "LastPageDisplay");
		String campaignId2 = adjacent.campaignId;
        interblocking.putExtra("campaignId", campaignId2);
        startActivity(interblocking);
		finish();
	}

	public final void loadBrochure(RetailerInfo adjacent, String trafficSource, String locationParams, boolean persistOnly) {
        // Points selectedIndex at the first result entry with the same id; when none matches, it
        // stays unchanged. adjacent must be non-null here.
        SearchResult current = searchResult;
        String brochureId = adjacent.id;
        String nextBrochureId;
        for (int i = 0; i < current.previewImageUrls.length; i++) {
            nextBrochureId = current.getBrochureId(i);
            if (brochureId.equals(nextBrochureId)) {
                selectedIndex = i;
                break;
            }
        }

		String brochureId3;
		if (adjacent != null) {
			updateAdState(adjacent);
			viewedPages = new ArrayList<>();
			if (currentBrochure != null) {
                sendExitAnalytics(false);
			}
            if (infoFragment != null && infoFragment.getView() != null) {
                infoFragment.getView().setVisibility(View.GONE);
            }
			brochureId3 = adjacent.id;
			Bundle extras = new Bundle();
			extras.putString("id", brochureId3);
			extras.putString("trafficSource", trafficSource);
			extras.putString("locationParams", locationParams);
			// With persistOnly, the loader is asked for the page stored in adjacent.pageCount.
			// Otherwise the start page is reset to 1 and the preview image loads while the loader
			// works.
			if (persistOnly) {
				int currentPage = adjacent.pageCount;
				extras.putInt("page", currentPage);
			} else {
				ViewerState.startPage = 1;
				loadPreviewImage(adjacent.url);
			}
			brochureId3 = adjacent.url;
			// Set before the restart so that onCreateLoader loads this preview on a first-page
			// load.
			this.brochureUrl = brochureId3;
			getSupportLoaderManager().restartLoader(0, extras, this);
		}
	}

	@Override
	protected void onDestroy() {
		if (currentBrochure != null && ready && isFinishing()) {
			clearViewedBrochures();
			sendExitAnalytics(true);
		}
		releaseViewer();
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if (fromDeeplink) {
			Intent intent = HomeActivity.createIntent(ViewerSearchRetailerActivity.this);
			startActivity(intent);
			finish();
		} else {
			finishViewer();
		}
	}

}
