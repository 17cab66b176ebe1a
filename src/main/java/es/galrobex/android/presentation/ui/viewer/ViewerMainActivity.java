/*
 * Runs the main brochure viewer, showing the loaded brochure in a pager in single-page or
 * double-page spread mode and handling the toolbar actions for preview, share, stores and the next
 * related brochure. onCreate picks the mode from the screen orientation. onLoadFinished installs
 * each loaded brochure, rebuilds the pager adapter for the current mode and runs the one-time view
 * tracking and poll checks. The double-page flag, enter page index and related-brochure list live
 * in the base viewer and are shared by these methods, so the adapter is rebuilt whenever the mode
 * changes.
 */
package es.galrobex.android.presentation.ui.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.BrochureViewTracking;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity;
import es.galrobex.android.presentation.ui.adapter.BrochurePagerAdapter;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.AppsFlyerEvent;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.TrackingViewData;
import es.galrobex.android.presentation.views.ViewerMenuItem;

public class ViewerMainActivity extends ViewerActivity {

    @BindView(R.id.action_preview)
    public ViewerMenuItem mPreviewBrochurePagesItem; // change view for preview brochure pages
    /**
     * Set on every stop and cleared on the next start, unless that start follows a recreation.
     */
    private boolean wasStopped;
    /**
     * True from a recreation with saved state until the first onStart after it.
     */
    private boolean mOrientationChanged;
    private BrochurePagerAdapter mPagerAdapter;

    /**
     * Sends a viewer event labelled by the brochure's ads flag: "NCST" when it is true, "CST" when
     * it is false, and no label when no brochure is loaded or the flag is null.
     */
    private void trackEvent(String event) {
        GoogleAnalyticsEvent label;
        Boolean showAds = null;
        label = new GoogleAnalyticsEvent("viewer", event);
        if (getBrochure() != null && getBrochure().hasShowAds() != null) {
            showAds = getBrochure().hasShowAds();
        }
        if (showAds != null) {
            label.setLabel(showAds ? "NCST" : "CST");
        }
        label.track();
    }

    @Override
    public void onPreviewChanged() {
    }

    /**
     * Maps a page index to a spread index by integer division: pages 4 and 5 both give spread 2,
     * and page 1 gives spread 0.
     */
    public void showDoublePageSpread(int mCurrentPage) {
        setDoublePage(true);
        setEnterPageIndex(mCurrentPage / 2);
        getViewPager().setCurrentItem(getEnterPageIndex());
    }

    @Override
    public void goToNextBrochure(Brochure.Source source) {
        // Past the last related brochure the index check fails and the call does nothing.
        if (getRelatedBrochuresIndex() < getRelatedBrochures().size()) {
            Brochure relatedBrochure = getRelatedBrochures().get(getRelatedBrochuresIndex());
            // The index moves on before loading, so the next call picks the brochure after this
            // one.
            increaseRelatedBrochuresIndex();
            loadNewBrochure(relatedBrochure, getBrochure().getLocation(), source, getBrochure().getSource(), ScrollAction.NEXT);
        }
    }

    @Override
    public boolean isLastBrochure() {
        // False when the related list is null or empty; otherwise compares the current brochure's
        // id with the id of the last related brochure.
        return (getRelatedBrochures() != null && !getRelatedBrochures().isEmpty() && getBrochure().getBrochureId().equals(getRelatedBrochures().get(getRelatedBrochures().size() - 1).getBrochureId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait always starts in single-page mode; landscape opens the spread holding the
        // pager's current item and marks the double-page button selected.
        if (DeviceScreenManager.isPortraitOrientation(getResources())) {
            setDoublePage(false);
            getViewPager().setSaveEnabled(true);
        } else {
            showDoublePageSpread(getViewPager().getCurrentItem());
            getMDoublePageItem().setSelected(true);
        }

        // Saved state means the activity was recreated, and onStart treats that as an orientation
        // change.
        if (savedInstanceState != null) {
            mOrientationChanged = true;
        }

        // The preview menu item field is only filled by binding, so the check below must come
        // after this call.
        ButterKnife.bind(this);

        if (mPreviewBrochurePagesItem != null && mPreviewBrochurePagesItem.isSelected()) {
            mPreviewBrochurePagesItem.setSelected(false);
        }
        Bundle intentExtras = getIntent().getExtras();
        // The deep-link flag is changed only when the extra is present.
        if (intentExtras != null && intentExtras.containsKey("from_deeplink")) {
            setFromDeepLink(intentExtras.getBoolean("from_deeplink"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // An exit is tracked only when a brochure was loaded, exit tracking is still on, and the
        // activity is really finishing rather than being recreated.
        if (getBrochure() != null && isExitTracking() && isFinishing()) {
            trackExit(true);
        }

        clearInstance();
    }

    @OnClick(R.id.action_double_page)
    public void onDoublePageClick() {
        // Switching modes rebuilds the adapter with the new flag and converts the pager position
        // between spread and page numbering.
        int currentPage = getViewPager().getCurrentItem();
        if (getDoublePage()) {
            setDoublePage(false);
            getViewPager().setSaveEnabled(true);
            getMDoublePageItem().setSelected(false);
            // Builds a single-page adapter for the current brochure.
            mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager(), getBrochure(), getDoublePage(), getMaxPixelWidth(), getMaxPixelHeight(), false, isLastBrochure());
            getViewPager().setAdapter(mPagerAdapter);
            // Converts a spread index back to a page item: spread 3 becomes item 3 * 2 - 1 = 5.
            getViewPager().setCurrentItem(currentPage * 2 - 1);
        } else {
            getMDoublePageItem().setSelected(true);
            setDoublePage(true);
            mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager(), getBrochure(), getDoublePage(), getMaxPixelWidth(), getMaxPixelHeight(), false, isLastBrochure());
            getViewPager().setAdapter(mPagerAdapter);
            // Converts a page item to a spread: item 4 gives (4 + 1) / 2 = 2, and item 5 gives 3.
            showDoublePageSpread(currentPage + 1);
        }
    }

    @OnClick(R.id.action_next)
    public void onNextClick() {
        requestNextBrochure(Brochure.Source.VIEWER_NEXT_BUTTON_TOOLBAR);
    }

    @OnClick(R.id.action_preview)
    public void onPreviewClick(ViewerMenuItem menuItemView) {
        // Marks the clicked item selected before the preview toggles; onCreate clears this
        // selection the next time the activity is created.
        menuItemView.setSelected(true);
        togglePreviewFragment();
    }

    @OnClick(R.id.action_share)
    public void onShareClick() {
        Intent share = createShareIntent();
        // The chooser is shown with no title.
        startActivity(Intent.createChooser(share, null));
        trackEvent("SHARE");
    }

    @Override
    public void onStart() {
        // Clears the stop flag only when this start is not the first one after a recreation.
        if (wasStopped && !mOrientationChanged) {
            wasStopped = false;
        }

        if (mOrientationChanged) {
            mOrientationChanged = false;
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        wasStopped = true;
        super.onStop();
    }

    @OnClick(R.id.action_stores)
    public void onStoresClick() {
        // Does nothing until a brochure is loaded.
        if (getBrochure() != null) {
            Intent intent = StoreDetailActivity.buildIntent(this, getBrochure().getBrochureId(), "brochure_view");
            // CLEAR_TOP brings back an existing store screen in the task instead of adding
            // another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            trackEvent("STORE_INFORMATION");
        }
    }

    /********************************************************************************************
     *  Activity loading and changing brochure
     ********************************************************************************************/

    @Override
    public void onLoadFinished(Loader<ViewerBrochure> loader, ViewerBrochure result) {
        // A null result means loading failed; the else branch turns off exit tracking so onDestroy
        // records no exit, shows an error and returns to the home screen.
        if (result != null) {
            // Show & Hide ads
            showBannerAd(result.hasShowAds());
            setBrochure(result);
            updateTitle();
            updatePollState(getBrochure());
            if (getBrochure() != null) {
                // Built again for every loaded brochure so the pager shows its pages and knows
                // whether it is the last related one.
                mPagerAdapter = new BrochurePagerAdapter(getSupportFragmentManager(), getBrochure(), getDoublePage(), getMaxPixelWidth(), getMaxPixelHeight(), false, isLastBrochure());
                getViewPager().setAdapter(mPagerAdapter);
                if (getDoublePage()) {
                    showDoublePageSpread(getBrochure().getCurrentPage());
                } else {
                    setEnterPageIndex(getBrochure().getCurrentPage());
                    // Single-page mode treats the current page as 1-based, so page 3 opens pager
                    // item 2, with no animation.
                    getViewPager().setCurrentItem(getEnterPageIndex() - 1, false);
                }
            }

            updateToolbar();
            setIsInTickerInBackground(this, getBrochure().getRetailerName());

            // The init flag lives on the brochure object and is set after tracking, so view
            // tracking, the poll check and the brochure_view event run once per brochure.
            if (!getBrochure().isInitEventTracked()) {
                TrackingViewData trackingViewData = TrackingViewData.getInstance(this, getBrochure());

                // PollManager - BV
                PollManager.addBrochureViewFor(this, getBrochure());
                // A non-null id means a poll should be shown for this view at the current page.
                String pollId = PollManager.shouldShowPollForBV(this, getBrochure(), getBrochure().getCurrentPage(), false);
                if (pollId != null) {
                    PollManager.showPollWithId(getApplicationContext(), pollId, 1);
                }

                BrochureViewTracking.trackBrochureInitEvent(this, trackingViewData);
                getBrochure().setTrackedInitEvent(true);
                setSurveyResult();
                new AppsFlyerEvent(getApplicationContext(), "brochure_view").track();
            }

            // The next button is disabled only on the last related brochure.
            if (isLastBrochure()) {
                setNextButtonEnabled(false);
            } else {
                setNextButtonEnabled(true);
            }

            // Resets page tracking state when the brochure opens on its first page.
            if (getPageChangeListener() != null && getBrochure().getCurrentPage() == 1) {
                getPageChangeListener().resetCurrentPageState();
            }

            addLoadingBrochure(result);

            if (getFloatingFav().getVisibility() == View.VISIBLE) {
                hideFloatingFav(true);
            }

        } else {
            setExitTracking(false);
            Snackbar.make(getMToolBar(), R.string.brochure_error, Snackbar.LENGTH_SHORT).show();
            startActivity(HomeActivity.buildIntent(this));
            finish();
        }
        // Destroys the loader once its result is handled, so a later initLoader with this id
        // builds a new loader instead of delivering this result again.
        LoaderManager.getInstance(this).destroyLoader(loader.getId());
        super.onLoadFinished(loader, result);
    }
}
