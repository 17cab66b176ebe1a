/*
 * Hosts the brochure viewer. loadBrochure saves progress on any brochure already open, resets the
 * viewer and restarts loader 0 with the brochure id. onLoadFinished then takes the loaded
 * brochure, restores its last read page in single or double page mode, and records its first view.
 * Smaller screens use only single page mode, while large screens start in double page mode, where
 * one pager item holds a spread. Action bar clicks open store details, sharing, the memo list, the
 * preview and the page mode toggle, each tracked under the "viewer" category.
 */
package es.galrobex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.presentation.utils.AppsFlyerEvent;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.views.ViewerMenuItem;

import java.util.ArrayList;
import java.util.Date;

import unnamed.Brochure;
import unnamed.BrochurePagerAdapter;
import unnamed.RetailerInfo;
import unnamed.ViewerFlags;
import unnamed.ViewerResetTask;
import unnamed.ViewerState;

public class ViewerMainActivity extends ViewerActivity {
	/**
	 * Set in onCreate when a saved bundle exists and cleared again on the next onStart.
	 */
	private boolean restoredFromState;

	private boolean stopped;

	/**
	 * One adapter serves both page modes; switching modes only reattaches it and moves the current
	 * item.
	 */
	private BrochurePagerAdapter pagerAdapter;

	@Bind(R.id.viewer_action_bar_preview)
	ViewerMenuItem mPreviewBrochurePagesItem;

	@Override
	public final void onLoadFinished (Loader<Brochure> loader, Brochure data) {
		Brochure brochure = (Brochure) data;

		if (brochure != null) {
			currentBrochure = brochure;

			updateToolbarTitle();

			loadPollInfo(brochure);
			pausedFlag = true;

			// Ad state is taken from the brochure only when a device id exists and the brochure
			// reports a value; otherwise the inherited value stays.
			if(ConfigurationUtil.getUdid(this) != null && brochure != null && brochure.adsEnabled != null){
			    adsEnabled = brochure.adsEnabled;

				if(adsEnabled && !ViewerFlags.isAdsDisabled())
					updateAdState(brochure);
			}


			if (infoFragment != null && infoFragment.getView() != null) {
				infoFragment.getView().setVisibility(View.VISIBLE);
			}

			if (doublePageMode) {
				// Maps the page to a spread index. For example, lastReadPage 5 gives page 4, which
				// becomes spread 2 in showDoublePage.
				int page = brochure.lastReadPage - 1;

				if (page == brochure.pageCount) {
					page++;
				}

				showDoublePage(page);
			} else {
				getViewPager().setAdapter(pagerAdapter);

				// With lastReadPage 5 the index is 4, or 3 when an ad item is shown first, and
				// currentPage becomes 4.
				int page = brochure.lastReadPage - 1;

				if (shouldShowAd(brochure)) {
					page--;
				}

				this.currentPage = page + 1;

				getViewPager().setCurrentItem(page, false);
			}

			updateBottomBar();
			runAsyncTask(this, brochure.trackingInfo);

			// Runs once per brochure object: the poll check, the init event and the install event
			// are skipped once viewTracked is set.
			if (!brochure.viewTracked) {
				TrackingViewData analyticsManager = TrackingViewData.getInstance(this, brochure.details);
				PollManager.addBrochureViewFor(this, brochure.details);
				final String shopperId = PollManager.shouldShowPollForBV(this,
					brochure.details, brochure.lastReadPage, false);

				if (shopperId != null) {
					PollManager.showPollWithId(getApplicationContext(), shopperId, 1);
				}

				BrochureViewTracking.trackBrochureInitEvent(this, analyticsManager);
				brochure.viewTracked = true;

				this.setResultUrl();
				new AppsFlyerEvent(getApplicationContext(), "brochure_view").track();
			}

			setAdVisible(true);

			if (pageAdapter != null && brochure.lastReadPage == 1) {
				pageAdapter.notifyDataSetChanged();
			}

			addViewedBrochure(brochure);

			// The bottom bar slides back only when the top toolbar is showing and the brochure is
			// paginated. Clearing the listener stops an earlier animation callback from firing on
			// this one.
			if (mToolBarBottom != null && mToolBar != null && mToolBar.getVisibility() == View.VISIBLE) {
				if (this.currentBrochure != null && this.currentBrochure.isPaginated()) {
					mToolBarBottom.setVisibility(View.VISIBLE);
					mToolBarBottom.animate().translationY(0).setListener(null);
				}
			}
		} else {
			// A null result ends the viewer after a short error toast.
			ready = false;
			Toast.makeText(this, R.string.viewer_viewer_error_loading_brochure,
				Toast.LENGTH_SHORT).show();

			finishViewer();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		pagerAdapter = new BrochurePagerAdapter(this, getSupportFragmentManager());

		// Screens below large are forced into single page mode; larger ones open in double page
		// mode.
		if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
			this.doublePageMode = false;
			getViewPager().setSaveEnabled(true);
		} else {
			showDoublePage(getViewPager().getCurrentItem());
			mDoublePageItem.setSelected(true);
		}

		if (bundle != null) {
			this.restoredFromState = true;
		}

		// Binding after the mode setup means the preview item is deselected only once it has been
		// found.
		ButterKnife.bind(this);

		if (mPreviewBrochurePagesItem != null && mPreviewBrochurePagesItem.isSelected()) {
			mPreviewBrochurePagesItem.setSelected(false);
		}
	}

	@OnClick(R.id.viewer_action_bar_preview)
	public void onPreviewClick(ViewerMenuItem view) {
		// The item is marked selected even when the preview flag disables the toggle.
		view.setSelected(true);

		if (!ViewerFlags.isPreviewDisabled()) {
			togglePreview();
		}
	}

	@OnClick(R.id.viewer_action_bar_stores)
	public void onStoresClick() {
		if (currentBrochure != null) {
			Intent intent = new Intent(this, StoreDetailActivity.class);
			// CLEAR_TOP lets an existing store detail screen in the task be reused instead of
			// being stacked again.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("brochureId", currentBrochure.id);
			intent.putExtra("locationParams", currentBrochure.locationParams);
			intent.putExtra("fromViewer", true);

			startActivity(intent);

			trackEvent("STORE_INFORMATION");
		}
	}

	@OnClick(R.id.viewer_action_bar_share)
	public void onShareClick() {
		startActivity(Intent.createChooser(createShareIntent(), null));

		trackEvent("SHARE");
	}

	@OnClick(R.id.viewer_action_bar_memo)
	public void onMemoClick() {
		addPageToList();
	}

	@OnClick(R.id.viewer_action_bar_double)
	public void onDoublePageClick() {
		int page = getViewPager().getCurrentItem();

		if (doublePageMode) {
			doublePageMode = false;
			getViewPager().setSaveEnabled(true);
			mDoublePageItem.setSelected(false);
			getViewPager().setAdapter(pagerAdapter);
			// Converts a spread index back to a single page index: spread 2 becomes item 3.
			getViewPager().setCurrentItem((page * 2) - 1);
		} else {
			mDoublePageItem.setSelected(true);
			// Entering double mode passes the single page index to showDoublePage, which turns it
			// into a spread.
			showDoublePage(getViewPager().getCurrentItem());
		}

		trackEvent("DOUBLE_PAGE");
	}

	// Private methods
	private void trackEvent(String eventName) {
		// The label records the brochure's ad state: "NCST" when ads are enabled, "CST" when they
		// are disabled, and no label when it is unknown.
		GoogleAnalyticsEvent eventTracker = new GoogleAnalyticsEvent("viewer", eventName);

		Boolean isAdsEnabled = null;

		if (currentBrochure != null && currentBrochure.adsEnabled != null) {
			isAdsEnabled = currentBrochure.adsEnabled;
		}

		if (isAdsEnabled != null) {
			eventTracker.setLabel(isAdsEnabled ? "NCST" : "CST");
		}
		eventTracker.track();
	}

	/**
	 * @param forceSkipShopperId
	 *        Don't track the Shopper ID
	 */
	private void saveReadingProgress(boolean forceSkipShopperId) {
		// Non-paginated brochures report their last page as the exit point.
		int page = this.currentBrochure.isPaginated() ? this.currentBrochure.lastReadPage : this.currentBrochure.pageCount;
		String shopperId = PollManager
			.shouldShowPollForBV(this, this.currentBrochure.details, this.currentBrochure.lastReadPage, true);

		// The poll lookup always runs, but the poll is shown only when a shopper id comes back and
		// skipping was not forced. onDestroy forces the skip, while loadBrochure does not.
		if (shopperId != null && !forceSkipShopperId) {
			PollManager.showPollWithId(this, shopperId, 1);
		}

		ViewTrackingManager.getInstance().trackExitViewFromPage(page);
	}

	private void showDoublePage(int page) {
		this.doublePageMode = true;
		getViewPager().setSaveEnabled(true);

		int position;
		// The first page stands alone and later pages pair up. Pages 1 and 2 give currentPage 2
		// and item 1, pages 3 and 4 give currentPage 3 and item 2, and page 0 gives item 0.
		if (page % 2 != 0) {
			position = 0;
		} else {
			position = 1;
		}

		getViewPager().setAdapter(pagerAdapter);
		this.currentPage = ((page / 2) + 2) - position;
		getViewPager().setCurrentItem(currentPage - 1);
	}

	@Override
	public final void onViewerReady() {}

	@Override
	public final void onBrochureSelected(RetailerInfo brochure, String source, String location, View anchorView) {
		// A brochure picked inside the viewer always opens at its first page, since lastPage is
		// false.
		this.skipPreviewLoad = true;
		clearViewedBrochures();
		pageAdapter.notifyDataSetChanged();
		loadBrochure(brochure, source, location, false);
	}

	// Lifecycle Events
	@Override
	public void onResume() {
		super.onResume();
		// Resets the start time on every resume and reruns the tracking task for any brochure
		// already loaded.
		startTime = new Date().getTime();
		if (this.currentBrochure != null)
			runAsyncTask(getAppContext(), this.currentBrochure.trackingInfo);

		new GoogleAnalyticsEvent().setScreen("viewer");
	}

	public final void loadBrochure(RetailerInfo brochure, String source, String location, boolean lastPage) {
		if (brochure == null) {
			return;
		}

		updateAdState(brochure);

		viewedPages = new ArrayList<>();

		// Progress of the brochure being replaced is saved before the new load starts.
		if (this.currentBrochure != null) {
			saveReadingProgress(false);
		}

		if (infoFragment != null && infoFragment.getView() != null) {
			infoFragment.getView().setVisibility(View.GONE);
		}

		runOnUiThread(new ViewerResetTask(this));

		Bundle args = new Bundle();
		args.putString("id", brochure.id);
		args.putString("trafficSource", source);
		args.putString("locationParams", location);

		// With lastPage the loader is asked for the final page; otherwise the start page goes back
		// to 1 and the preview image is loaded first.
		if (lastPage) {
			args.putInt("page", brochure.pageCount);
		} else {
			ViewerState.startPage = 1;
			loadPreviewImage(brochure.url);
		}

		this.brochureUrl = brochure.url;
		// Restarting loader 0 drops any earlier result for it, so the new brochure arrives in
		// onLoadFinished.
		getSupportLoaderManager().restartLoader(0, args, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Progress is saved only on a real finish of a ready viewer, not when the activity is only
		// being recreated, and the poll is never shown at this point.
		if (this.currentBrochure != null && ready && isFinishing()) {
			clearViewedBrochures();
			saveReadingProgress(true);
		}

		releaseViewer();
	}

	@Override
	protected void onStart() {
		// Stopped is cleared on restart, except on the first start after a state restore.
		if (stopped && !restoredFromState) {
			stopped = false;
		}

		if (restoredFromState) {
			restoredFromState = false;
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		stopped = true;

		super.onStop();
	}
}
