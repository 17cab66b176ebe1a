package es.galrobex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import es.galrobex.android.utils.BrochureViewPager;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionBar;
import unnamed.AdjacentBrochureProvider;
import unnamed.AlertDialogBuilder;
import unnamed.BrochureCache;
import unnamed.BrochureLoader;
import unnamed.BrochureMapper;
import unnamed.BrochurePagerAdapter;
import unnamed.BrochureSelectionListener;
import unnamed.BrochureViewEvent;
import unnamed.BrochureViewerActivity;
import unnamed.CampaignPersistTask;
import unnamed.DeviceIdProvider;
import unnamed.EventRecorder;
import unnamed.EventSender;
import unnamed.EventTracker;
import unnamed.FragmentManager;
import unnamed.LastPageHandler;
import unnamed.Loader;
import unnamed.LoaderCallbacks;
import unnamed.LocationProvider;
import unnamed.PageScrollListener;
import unnamed.PageTracker;
import unnamed.PreviewBrochuresFragment;
import unnamed.RetailerInfo;
import unnamed.SaveCancelListener;
import unnamed.SaveConfirmListener;
import unnamed.SaveManager;
import unnamed.SaveSyncTask;
import unnamed.ScreenUtils;
import unnamed.SearchResults;
import unnamed.SearchViewerCallback;
import unnamed.ViewerBrochure;
import unnamed.ViewerLauncher;
import unnamed.ViewerNavigationState;

/**
 * Viewer for a retailer search result: browses the brochures of one result set and switches
 * between them through the brochure list, the adjacent-brochure provider and loader id 0.
 */
public class ViewerSearchRetailerActivity extends BrochureViewerActivity
		implements AdjacentBrochureProvider, BrochureSelectionListener, LastPageHandler, LoaderCallbacks {

	@Bind(R.id.toolbarBottom)
	LinearLayout mToolBarBottom;
    @Bind(R.id.viewer_toolbar_item_preview_pages)
    ViewerMenuItem mPreviewBrochurePagesItem;
    @Bind(R.id.viewer_toolbar_item_preview_brochures)
    ViewerMenuItem mPreviewBrochuresItem;

    public ViewerBrochure searchResult;
	private boolean fromDeeplink;
    private BrochurePagerAdapter pageChangeListener;

	// Lets helper classes reach the base implementation of resetState()
	public static void resetBaseState(ViewerSearchRetailerActivity activity) {
		activity.invokeSuperResetState();
	}

	public static ViewerBrochure getSearchResult(ViewerSearchRetailerActivity activity) {
		return activity.searchResult;
	}


	/**
	 * Always sets from_deeplink, so back from an activity opened this way starts HomeActivity.
	 * "results" must be a JSON object string, because onCreate parses it into SearchResults.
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
		// Fresh start: "direct" is true, the first brochure is selected and the brochure list is
		// marked selected. Restore: "initialized" is set now, so the brochure list is not opened
		// again on its own.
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
		// Assigned before super.onCreate, so the callback already exists while the base class sets
		// itself up.
		viewerCallback = new SearchViewerCallback(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer_search_retailer);
        ButterKnife.bind(this);
		boolean shouldLockScreen = !ScreenUtils.isTablet(getResources());
		if (shouldLockScreen) {
			// Phones are locked to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Bundle extras2 = getIntent().getExtras();
		if (extras2 != null) {
            String rawSearchResults;
			if (extras2.containsKey("results")) {
				rawSearchResults = extras2.getString("results");
				try {
					// On invalid JSON, searchResults keeps its old value (null on a fresh start).
					// The search-result block below is then skipped and only the loader fills the
					// viewer.
					searchResults = new SearchResults(new JSONObject(rawSearchResults));
				} catch (JSONException e) {
					// No-op
				}
			}
			fromDeeplink = extras2.getBoolean("from_deeplink");
			// Bundle.getDouble gives 0.0 when a key is absent, so a missing location reads as 0,0.
			latitude = extras2.getDouble("lat");
			longitude = extras2.getDouble("lng");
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
            if (!wasPreviewBrochuresVisible) {
                mPreviewBrochuresItem.setSelected(false);
            } else {
                mPreviewBrochuresItem.setSelected(true);
            }
        }

		this.pageListener = new PageScrollListener(this);
		activityContext = this;
		// Cleared before the double-page button is set up, so the button starts unselected.
		// Landscape switches the mode on further down.
		doublePageMode = false;
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        if (mToolBar != null) {
            mToolBar.setLogo(R.drawable.icn_header);
            setSupportActionBar(mToolBar);
        }

		// Double page set up
		if (mToolBarBottom != null) {
			if (mDoublePageItem != null) {
				if (ScreenUtils.isLargeScreen(this)) {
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

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

		String title = getString(R.string.retailers_catalog_title);
		if (mToolBar != null && !TextUtils.isEmpty(title)) {
            mToolBar.setTitle(title);
		}
		initViews();
        viewPager = (BrochureViewPager) findViewById(R.id.viewPager);
		ctaBox = findViewById(R.id.box_cta);
        ctaBox.setVisibility(View.GONE);
		if (ctaEnabled && DeviceIdProvider.hasDeviceId(this)) {
			initCta();
			showCta();
		}

		// Keeps three pages on each side of the current one alive in the pager.
		getViewPager().setOffscreenPageLimit(3);
		getViewPager().addOnPageChangeListener(pageListener);

		this.transitionImage = (ImageView) findViewById(R.id.screen_transition_shot);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			transitionImage.setTransitionName("imageTransition");
		}
		this.pageChangeListener = new BrochurePagerAdapter(this, getSupportFragmentManager());
		if (getViewPager() != null) {
			// Portrait always uses single pages. Landscape converts the pager's current item into
			// a spread.
			if (ScreenUtils.isPortrait(getResources())) {
				doublePageMode = false;
				getViewPager().setSaveEnabled(true);
			} else {
				showDoublePage(getViewPager().currentItem);
				mDoublePageItem.setSelected(true);
			}
		}
		if (searchResults != null) {
			ViewerBrochure searchResult = BrochureMapper
					.fromSearchResults(searchResults, true);
			// A new result always opens at page 1. It keeps the selected brochure index, which is
			// 0 on a fresh start.
			searchResult.setStartPage(1);
			this.searchResult = searchResult;
			searchResult.selectedIndex = selectedIndex;
			applySearchResult(searchResult);
			bindBrochureActions(searchResult);
			if (mToolBarBottom != null && mToolBar != null && mToolBar.getVisibility() == View.VISIBLE) {
				if (brochure != null && brochure.isReady()) {
					mToolBarBottom.setVisibility(View.VISIBLE);
					mToolBarBottom.animate().translationY(0).setListener(null);
					// "initialized" makes the brochure list open automatically only once, on the
					// first bind of a ready brochure.
					if (!initialized) {
						initialized = true;
						boolean shouldSlideUp = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag") != null
								&& previewBrochuresFragment.isShowing() && !previewClosed;
						if (!shouldSlideUp) {
							showPreviewBrochures();
							onPreviewShown();
						}
					}
				}
			}
		}
		// Loader id 0 is the same one that onBrochureSelected and loadBrochure restart, so each
		// load replaces the brochure shown.
		getSupportLoaderManager().initLoader(0, extras2, this);
	}

    @Override
    public void onResume() {
        super.onResume();
        EventTracker trackEventTracker = new EventTracker();
        trackEventTracker.screenName = "retailer_search_viewer";
    }

    @Override
	protected final void onSaveClicked() {
        if (brochure != null) {
            boolean isChecked = saved;
            if (isChecked) {
                String brochureName = brochure.title;
                new AlertDialogBuilder(ViewerSearchRetailerActivity.this).setTitle(R.string.dialog_saving_title).setMessage(
                    getString(R.string.dialog_saving_body, brochureName))
                        .setPositiveButton(R.string.button_label_ok,
                                new SaveConfirmListener(this, isChecked))
                        .setNegativeButton(R.string.button_label_back, new SaveCancelListener(this))
                        .show();
            } else {
                toggleSave(isChecked);
            }
        }
	}

	@Override
	public final synchronized void toggleSave(boolean isChecked) {
		String brochureName = brochure.title;
		EventTracker eventTracker = createSaveEvent(isChecked);
        SaveManager.getInstance();
        SaveManager.toggleSave(ViewerSearchRetailerActivity.this, brochureName, isChecked,
                "BrochureViewer", brochure.retailerId, latitude, longitude, brochure.sectionId, eventTracker);
        saved = !isChecked;
		if (saved) {
			Thread emailThread = new Thread(new SaveSyncTask(this));
			emailThread.start();
		}
        if (saveMenuItem != null) {
            Resources resources = getResources();
            if (resources != null) {
                Drawable drawable = saved
                        ? resources.getDrawable(R.drawable.icn_saved_selector)
                        : resources.getDrawable(R.drawable.icn_save_selector);
                if (saved) {
                    String title = getString(R.string.dialog_saving_title);
                    saveMenuItem.setTitle(title);
                }
                else {
                    String title = getString(R.string.save);
                    saveMenuItem.setTitle(title);
                }
                saveMenuItem.setIcon(drawable);
            }
        }

        if (!isChecked && ctaBox != null) {
            boolean shouldCall = false;
            if (ctaBox.getVisibility() == View.VISIBLE) {
                shouldCall = true;
            }
            if (shouldCall) {
                setCtaVisible(false);
            }
        }
	}

	@Override
	public final void resetState() {
		refreshPreviewBrochures();
		if (initialized) {
			super.resetState();
		}
	}

	@Override
	public final Loader<ViewerBrochure> onCreateLoader(Bundle extras) {
		String brochureId = extras.getString("id");
		String storeId = extras.getString("campaignId");
		String storeName = extras.getString("originId");
		String trafficSource = extras.getString("trafficSource");
		int currentPage = extras.getInt("page", 1);
		if (this.campaignId != null && currentPage == 1 && !skipPersist) {
			Thread persistanceThread = new Thread(new CampaignPersistTask(this));
			persistanceThread.start();
		}
		boolean shouldPreload = false;
		skipPersist = shouldPreload;
		boolean showFeaturedPage = false;
		if (extras.containsKey("showFeaturedPage")) {
			showFeaturedPage = extras.getBoolean("showFeaturedPage");
		}
		shouldPreload = false;
		String locationParams;
		if (extras.containsKey("locationParams")) {
			locationParams = extras.getString("locationParams");
			shouldPreload = true; 
		} else {
			locationParams = LocationProvider.get(this).getLocationParams();
		}
		return new BrochureLoader(this,
				brochureId, storeId, storeName, currentPage, showFeaturedPage, locationParams, trafficSource,
				screenWidth, screenHeight, shouldPreload);

	}

	@Override
	public final void onLoadFinished(Loader loader, Object obj) {
		ViewerBrochure searchResult = (ViewerBrochure) obj;
		if (searchResult != null) {
			applySearchResult(searchResult);
			bindBrochureActions(searchResult);
			if (mToolBarBottom != null && mToolBar != null && mToolBar.getVisibility() == View.VISIBLE) {
				if (brochure != null && brochure.isReady()) {
					mToolBarBottom.setVisibility(View.VISIBLE);
                    mToolBarBottom.animate().translationY(0).setListener(null);

				}
			}
		} else {
			brochureShown = false;
			Toast.makeText(ViewerSearchRetailerActivity.this,
					R.string.brochure_loading_error, Toast.LENGTH_SHORT)
					.show();
			onLoadFailed();
		}
	}

	@Override
	public final void updateTitle() {
		if (brochure != null && mToolBar != null) {
			boolean viewingLastPage = isEndPage(brochure.currentPage);
			if (!viewingLastPage) {
				String title = brochure.title;
				mToolBar.setTitle(title);
			} else {
                String title = getString(R.string.viewer_end_header_title);
				mToolBar.setTitle(title);
			}
			TextView bulletin = (TextView) mToolBarBottom
					.findViewById(R.id.viewer_bulletin);
			String pageLabel = getPageLabel();
			bulletin.setText(pageLabel);
		}
	}

	/**
	 * Maps a single-page pager index to a 1-based spread: index 0 is alone and then pairs follow.
	 * Examples: 0→1, 1 and 2→2, 3 and 4→3. Java division makes -1 come out as 2, so -1 is mapped
	 * to spread 1 by hand. The pager is set to spread - 1.
	 */
	private void showDoublePage(int currentPage) {
		doublePageMode = true;
		getViewPager().setSaveEnabled(true);
		boolean shouldRemove1 = currentPage % 2 == 0;
		int remove1 = shouldRemove1 ? 1 : 0;
		getViewPager().setAdapter(pageChangeListener);
		if (currentPage == -1) { // special case
			this.currentPage = 1;
		} else {
			this.currentPage = 2 + currentPage / 2 - remove1;
		}
		getViewPager().setCurrentItem(this.currentPage - 1);
	}

    @OnClick(R.id.viewer_toolbar_item_preview_pages)
    public void onPreviewClick(ViewerMenuItem view){
        view.setSelected(true);
        mPreviewBrochuresItem.setSelected(false);
        if(!PageScrollListener.isScrolling()) {
            refreshPreviewBrochures();
            showPreviewPages();
        }
    }

    @OnClick(R.id.viewer_toolbar_item_preview_brochures)
    public void onPreviewBrochuresClick(ViewerMenuItem view){
        view.setSelected(true);
        mPreviewBrochurePagesItem.setSelected(false);
        if(!PageScrollListener.isScrolling()) {
            showPreviewBrochures();
        }

    }


	@OnClick(R.id.viewer_toolbar_item_stores)
	public void onStoresClick() {
		if(brochure != null) {
			String brochureId = brochure.id;
			Intent actIntent = new Intent(this, StoreDetailActivity.class);
			actIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			actIntent.putExtra("brochureId", brochureId);
			actIntent.putExtra("locationParams", LocationProvider.get(this).getLocationParams());
            actIntent.putExtra("fromViewer", true);
			startActivity(actIntent);
			trackEvent("STORE_INFORMATION");
		}
	}

	@OnClick(R.id.viewer_toolbar_item_share)
	public void onShareClick() {
		Intent share = createShareIntent();
		Intent chooser = Intent.createChooser(share,
				null);
		startActivity(chooser);
		trackEvent("SHARE");
	}

	@OnClick(R.id.viewer_toolbar_item_memo)
	public void onMemoClick() {
		openMemo();
	}

	@OnClick(R.id.double_page_view_btn)
	public void onDoublePageClick() {
		int previousNumPages = getViewPager().currentItem;
		int currentItem;
        if (doublePageMode) {
            doublePageMode = false;
            getViewPager().setSaveEnabled(true);
            mDoublePageItem.setSelected(false);
            getViewPager().setAdapter(pageChangeListener);
            // Reverse of showDoublePage: a spread item goes back to its first single page.
            // Example: item 2, holding pages 3 and 4, goes to page 3.
            currentItem = previousNumPages * 2 - 1;
            getViewPager().setCurrentItem(currentItem);
        } else {
            mDoublePageItem.setSelected(true);
            showDoublePage(getViewPager().currentItem);
        }
		String stateLabel = "DOUBLE_PAGE";
		trackEvent(stateLabel);
	}

	/**
	 * The label is NCST when the brochure's ctaEnabled is true and CST when it is false. No label
	 * is set when it is unknown.
	 */
	private void trackEvent(String action) {
		EventTracker eventTracker = new EventTracker("viewer", action);
		Boolean checkoutEnabled = null;
		if (this.brochure != null && this.brochure.ctaEnabled != null) {
			checkoutEnabled = this.brochure.ctaEnabled;
		}
		if (checkoutEnabled != null) {
			String checkoutEnabled2 = checkoutEnabled ? "NCST" : "CST";
			eventTracker.label = checkoutEnabled2;
		}
	}

	/**
	 * showPreviewBrochures toggles, so this closes the brochure list when it is attached and
	 * showing. Otherwise it does nothing.
	 */
	private void refreshPreviewBrochures() {
		boolean shouldFetch = getSupportFragmentManager().findFragmentByTag("previewBrochuresFragmentTag") != null
				&& previewBrochuresFragment != null && previewBrochuresFragment.isShowing();
		if (shouldFetch) {
			showPreviewBrochures();
		}
	}


	@Override
	public final void clearPreview() {
		super.clearPreview();
		previewFragment = null;
		hidePreviewBrochures();
	}

	/**
	 * Show the available preview brochures list
	 */
	public final synchronized void showPreviewBrochures() {
        if (brochure != null) {
            if (previewBrochuresFragment == null && searchResult != null) {
                previewBrochuresFragment = PreviewBrochuresFragment.newInstance(searchResult.selectedIndex,
                        searchResult.campaignIds, searchResult.thumbnails);
            }
            if (previewBrochuresFragment != null) {
                if (!previewBrochuresFragment.isShowing()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentByTag("previewFragmentTag");
                    if (fragment != null) {
                        fragmentManager.beginTransaction().remove(fragment).commit();
                    }
                    fragment = fragmentManager.findFragmentByTag("previewBrochuresFragmentTag");
                    if (fragment == null) {
                        fragmentManager.beginTransaction().add(R.id.preview_fragment_container, previewBrochuresFragment,
                                "previewBrochuresFragmentTag").commit();
                        setPreviewVisible(true);
                        previewClosed = false;
                        setControlsVisible(false);
                    }
                } else {
                    hidePreviewBrochures();
                }
            }
        }
	}

	/**
	 * Drops the fragment reference, so the next show builds a new list with the current
	 * selectedIndex.
	 */
	private void hidePreviewBrochures() {
		Fragment f = getSupportFragmentManager()
				.findFragmentByTag("previewBrochuresFragmentTag");
		if (f != null) {
			getSupportFragmentManager().beginTransaction().remove(f).commit();
			setPreviewVisible(false);
            mPreviewBrochuresItem.setSelected(false);
			previewClosed = true;
			setControlsVisible(true);
			previewBrochuresFragment = null;
		}
	}

    /**
     * brochure must be non-null. The exit page is the current page of a ready brochure, otherwise
     * its lastPage. The cache entry is written only when the user is not heading back home.
     */
    private void sendExitAnalytics(boolean isGoingBackToHome) {
        int exitPage;
        if (brochure.isReady()) {
            exitPage = brochure.currentPage;
        } else {
            exitPage = brochure.lastPage;
        }
        int viewPageCount = brochure.viewedPageCount;
        Map<String,String> rawParams = new HashMap<>();
        rawParams.put("ExitPage", String.valueOf(exitPage));
        rawParams.put("ViewPageCount", String.valueOf(viewPageCount));
        String cacheKey = BrochureCache.buildKey(this, brochure, brochure.currentPage, true);
        if (cacheKey != null && !isGoingBackToHome) {
            BrochureCache.save(this, cacheKey, 1);
        }

        PageTracker.getInstance().setExitPage(exitPage);
    }

    private void applySearchResult(ViewerBrochure searchResult2) {
		// Assigned first, because updateTitle and the pager logic below read this.brochure.
		brochure = searchResult2;
		updateTitle();
		bindBrochure(searchResult2);
		brochureReady = true;
		boolean shouldCtaOn = DeviceIdProvider.hasDeviceId(this);
		if (shouldCtaOn) {
            if (searchResult2 != null) {
                if (searchResult2.ctaEnabled != null) {
                   ctaEnabled = searchResult2.ctaEnabled;
                   if (ctaEnabled && !PageScrollListener.isCtaBlocked()) {
                       prepareBrochure((RetailerInfo) searchResult2);
                   }
               }
            }
		}
		if (overlay != null && overlay.content != null) {
			overlay.content.setVisibility(View.VISIBLE);
		}
		// In double mode, being on the last page moves one index further before the spread is
		// computed.
		if (doublePageMode) {
			int currentPage = searchResult2.currentPage - 1;
			boolean lastPage = currentPage == searchResult2.lastPage;
			if (lastPage) {
				currentPage += 1;
			}
			showDoublePage(currentPage);
		} else {
            getViewPager().setAdapter(pageChangeListener);
			// Each hidden page moves the 0-based index back by one. Example: currentPage 5 with a
			// hidden page gives pager item 3 and this.currentPage 4.
			int currentPage = searchResult2.currentPage - 1;
			boolean hidden = hasHiddenPage(searchResult2);
			if (hidden) {
				currentPage -= 1;
			}
			this.currentPage = currentPage + 1;
			getViewPager().setCurrentItem(currentPage, false);
		}

        updateHeader();

        String retailerName = searchResult2.title;
        applyTitle(ViewerSearchRetailerActivity.this, retailerName);
        // Sent once per brochure object, through viewTracked. An empty source is reported as
        // "Search".
        if (!searchResult2.viewTracked) {
            BrochureViewEvent eventTracker = BrochureViewEvent.create(this, searchResult2);
            String campaign = eventTracker.source;
            if (TextUtils.isEmpty(campaign)) {
                campaign = "Search";
                eventTracker.source = campaign;
            }
            EventSender.send(eventTracker);
            boolean accepted = true;
            searchResult2.viewTracked = accepted;
            onBrochureViewed();
            String eventType = "brochure_view";
            EventRecorder eventPersistTask = new EventRecorder(getApplicationContext(), eventType);
            eventPersistTask.record();
        }
        setControlsVisible(true);
        if (pageListener != null) {
            if (searchResult2.currentPage == 1) { //if first page
                pageListener.onFirstPageShown();
            }
        }
	}

	@Override
	public final void onBrochureSelected(int currentPage) {
        boolean shouldChange = getSupportFragmentManager().findFragmentByTag("previewFragmentTag") != null
                && previewFragment != null && previewFragment.isShowing() && !previewClosed;
        if (shouldChange) {
            super.onBrochureSelected(currentPage);
		} else {
            resetState();

            showPreviewBrochures();
            searchResult.selectedIndex = currentPage;
            selectedIndex = currentPage;
            Bundle extras = new Bundle();
            String nextPageId = searchResult.getBrochureId(currentPage);
            extras.putString("id", nextPageId);
            extras.putString("trafficSource", "Search");
            getSupportLoaderManager().restartLoader(0, extras, this);
            clearPreview();
        }
	}

	public final void showLastPage() {
		getViewPager().setCurrentItem(brochure.lastPage);
	}

	/**
	 * step is relative to selectedIndex. A result of 0 is moved to 1. The method returns null at
	 * or past the end of thumbnails or when selectedIndex is negative. Example: selectedIndex 1
	 * with step -1 gives 0, which becomes 1.
	 */
	public final RetailerInfo getAdjacentPage(int step) {
		RetailerInfo adjacent = null;
		if (searchResult != null) {
			int currentPage = searchResult.selectedIndex;
			if (searchResult != null) {
				if (currentPage >= 0) {
					int desiredPage = currentPage + step;
					if (desiredPage == 0) {
						desiredPage += 1;
					}
					if (desiredPage < searchResult.thumbnails.length) {
						adjacent = new RetailerInfo();
						String brochureId = searchResult.getBrochureId(desiredPage);
						adjacent.id = brochureId;
						String campaignId = searchResult.campaignIds[desiredPage];
						adjacent.campaignId = campaignId;
					}
				}
			}
		}
		return adjacent;
	}

	@Override
	public final void openBrochure(RetailerInfo adjacent, String campaignId, String trafficSource,
						View view) {
		// Starts a new viewer for the adjacent brochure with that brochure's own campaign id, then
		// finishes this one.
		String brochureId = adjacent.id;
		ViewerLauncher interblocking = ViewerLauncher.create(brochureId, "LastPageDisplay");
		String campaignId2 = adjacent.campaignId;
        interblocking.withCampaign(campaignId2).start((Context) this);
		finish();
	}

	/**
	 * selectedIndex is moved to the matching result and stays unchanged if no id matches. With
	 * persistOnly, the load opens at the brochure's lastPage without campaign tracking. Otherwise
	 * entryMode becomes 1 and the campaign is tracked.
	 */
	public final void loadBrochure(RetailerInfo adjacent, String trafficSource, String locationParams, boolean persistOnly) {
        ViewerBrochure current = searchResult;
        String brochureId = adjacent.id;
        String nextBrochureId;
        for (int i = 0; i < current.results.length; i++) {
            nextBrochureId = current.getBrochureId(i);
            if (brochureId.equals(nextBrochureId)) {
                current.selectedIndex = i;
                break;
            }
        }
        selectedIndex = searchResult.selectedIndex;

		String brochureId3;
		if (adjacent != null) {
			prepareBrochure(adjacent);
			pageViews = new ArrayList<>();
			if (brochure != null) {
                sendExitAnalytics(false);
			}
            if (overlay != null && overlay.content != null) {
                overlay.content.setVisibility(View.GONE);
            }
			brochureId3 = adjacent.id;
			Bundle extras = new Bundle();
			extras.putString("id", brochureId3);
			extras.putString("trafficSource", trafficSource);
			extras.putString("locationParams", locationParams);
			if (persistOnly) {
				int currentPage = adjacent.lastPage;
				extras.putInt("page", currentPage);
			} else {
				ViewerNavigationState.entryMode = 1;
				String campaignId = adjacent.campaignId;
				trackCampaign(campaignId);
			}
			brochureId3 = adjacent.campaignId;
			// Set before the restart so that onCreateLoader persists this campaign on a first-page
			// load.
			this.campaignId = brochureId3;
			getSupportLoaderManager().restartLoader(0, extras, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Stats are sent only when the activity really finishes with a brochure shown, not when it
		// is recreated.
		if (brochure != null && brochureShown && isFinishing()) {
			sendViewStats();
			sendExitAnalytics(true);
		}
		releaseViews();
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem opt) {
		if (opt.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		boolean shouldBack = true;
		return shouldBack;
	}

	@Override
	public void onBackPressed() {
		// Entries from createIntent have from_deeplink set, so back opens HomeActivity instead of
		// just closing the viewer.
		if (fromDeeplink) {
			Intent intent = HomeActivity.createIntent(ViewerSearchRetailerActivity.this);
			startActivity(intent);
			finish();
		} else {
			closeViewer();
		}
	}

	private void invokeSuperResetState() {
		super.resetState();
	}
}
