/*
 * Turns ViewPager events into brochure-viewer actions for a ViewerActivity. onPageSelected maps
 * the pager position to a page number, stores it on the brochure, and then drives preview sync,
 * interstitial ads, search-product tracking, polls, page-turn tracking and toolbar updates. A
 * selection on the slot after the last page hands over to the next brochure.
 * onPageScrollStateChanged collects the scroll states of each gesture, and treats a gesture at
 * item 0 that never settles as a pull back to the previous brochure. mCurrentPosition and the
 * one-shot first-ad flag persist across calls until resetCurrentPageState restores them.
 */
package es.galrobex.android.presentation.listener;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.fragment.PreviewFragment;
import es.galrobex.android.presentation.ui.viewer.ViewerActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerMainActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchProductActivity;
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity;
import es.galrobex.android.presentation.utils.AdUtil;
import es.galrobex.android.presentation.utils.PollManager;
import es.galrobex.android.presentation.utils.ViewTrackingManager;
import es.galrobex.android.presentation.views.BoringPageView;

import java.util.ArrayList;
import java.util.List;

public class ViewerOnPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Target viewer; several methods branch on its concrete subclass (main, retailer search,
     * product search).
     */
    private ViewerActivity mViewer;
    /**
     * Position selected before the current onPageSelected call; every exit path of onPageSelected
     * overwrites it.
     */
    private int mCurrentPosition = 0;
    /**
     * One-shot flag: the first interstitial fires at most once until resetCurrentPageState sets
     * this flag back to true.
     */
    private boolean mShouldShowFirstFullAd = true;
    /**
     * Scroll states since the last IDLE; if SETTLING appears, the pager snapped to a page rather
     * than being dragged against an edge.
     */
    private List<Integer> stateList = new ArrayList<>();

    public ViewerOnPageChangeListener(ViewerActivity viewer) {
        this.mViewer = viewer;
    }

    /**
     * Skips the entry page and brochures without ads. With first=3 and other=5, page 3 shows an ad
     * once, then pages 5, 10, 15. A later visit to page 3 gets no ad, since 3 % 5 != 0.
     */
    private void checkShowInterstitial(int currentPage) {
        int pageToFirstFullAd = AdUtil.getPageToFirstFullAd(mViewer);
        int pageToOtherFullAd = AdUtil.getPageToOtherFullAd(mViewer);

        if (!mViewer.isEnterPage(currentPage)) {
            if (mViewer.getBrochure().hasShowAds()) {
                if (currentPage == pageToFirstFullAd && mShouldShowFirstFullAd) {
                    mShouldShowFirstFullAd = false;
                    mViewer.showInterstitialAd();
                } else if (currentPage % pageToOtherFullAd == 0) {
                    mViewer.showInterstitialAd();
                }
            }
        }
    }

    /**
     * Restores the initial state so the next brochure can again show its first interstitial.
     */
    public void resetCurrentPageState() {
        mCurrentPosition = 0;
        mShouldShowFirstFullAd = true;
    }

    /**
     * The main viewer requests the next brochure and the retailer viewer moves straight to it; any
     * other viewer does nothing.
     */
    private void onScrollToNextBrochure() {
        if (mViewer instanceof ViewerMainActivity) {
            mViewer.requestNextBrochure(Brochure.Source.VIEWER_SWIPE_MAIN);
        } else if (mViewer instanceof ViewerSearchRetailerActivity) {
            mViewer.goToNextBrochure(Brochure.Source.VIEWER_SWIPE_RETAILER);
        }
    }

    private void onScrollToPreviousCatalog() {
        ViewerBrochure viewerBrochure = mViewer.getBrochure();
        List<ViewerBrochure> loadingViewerBrochures = mViewer.getLoadingViewerBrochures();
        // indexOf gives -1 when the id is absent, and -1 is also used for a null brochure; both
        // fail the > 0 check below, so the first loaded brochure has no predecessor.
        int loadingBrochureIndex = viewerBrochure != null ? mViewer.getLoadingViewerBrochuresIds().indexOf(viewerBrochure.getBrochureId()) : -1;

        boolean change = false;
        if (mViewer.getBrochure() != null) {
            if (mViewer instanceof ViewerMainActivity) {
                if (loadingViewerBrochures != null && loadingBrochureIndex > 0) {
                    BoringPageView boringView = mViewer.getCurrentBoringPageView();
                    if (boringView != null) {
                        boringView.setVisibility(View.INVISIBLE);
                    }
                    ViewerBrochure newBrochure = loadingViewerBrochures.get(loadingBrochureIndex - 1);
                    // Opens the previous brochure on its last page, so the backward swipe
                    // continues from its end.
                    newBrochure.setCurrentPage(newBrochure.getPageCount());
                    ViewerMainActivity main = (ViewerMainActivity) mViewer;
                    main.decreaseRelatedBrochuresIndex();
                    main.loadNewBrochure(newBrochure, newBrochure.getLocation(), Brochure.Source.VIEWER_SWIPE_MAIN, viewerBrochure.getSource(), ViewerActivity.ScrollAction.PREVIOUS);
                    change = true;
                }
            } else {
                // Any viewer other than the main one is cast to the retailer search viewer here.
                ViewerSearchRetailerActivity search = (ViewerSearchRetailerActivity) mViewer;
                Brochure previousBrochure = search.getPreviousBrochure();
                if (previousBrochure != null) {
                    search.loadNewBrochure(previousBrochure, mViewer.getBrochure().getLocation(), Brochure.Source.VIEWER_SWIPE_RETAILER, viewerBrochure.getSource(), ViewerActivity.ScrollAction.PREVIOUS);
                    change = true;
                }
            }
        }

        // Overlays are hidden only when a new brochure load was actually started.
        if (change) {
            BoringPageView boringView = mViewer.getCurrentBoringPageView();
            if (boringView != null) {
                boringView.hideOverlays();
            }
        }
    }

    private boolean shouldTrackDoublePage(int position, ViewerBrochure brochure) {
        // Position 0 is the single cover. The right-hand page exists only if currentPage + 1 <=
        // pageCount, so for page 10 of 10 no second page is tracked.
        return ViewerActivity.getDoublePage() && position > 0 && brochure.getCurrentPage() + 1 <= brochure.getPageCount();
    }

    /**
     * True for the slot after the last page. With 10 pages this is position 10, or position 6 in
     * double-page mode.
     */
    public boolean isNextCatalog(int position) {
        int pageCount = mViewer.getBrochure().getPageCount();
        // Integer division: 11 pages in double mode also give slot 6 (cover, then spreads 2–3
        // through 10–11 at positions 1–5).
        return position == (ViewerActivity.getDoublePage() ? pageCount / 2 + 1 : pageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The product search viewer never triggers a previous-brochure load.
        if (state == ViewPager.SCROLL_STATE_IDLE && !(mViewer instanceof ViewerSearchProductActivity)) {
            // Idle at item 0 with no settling means the user dragged against the start edge
            // without changing page.
            if (!stateList.contains(ViewPager.SCROLL_STATE_SETTLING) && mViewer.getViewPager().getCurrentItem() == 0) {
                onScrollToPreviousCatalog();
            }
            // Cleared on each idle so every gesture is judged on its own states.
            stateList.clear();
        } else {
            stateList.add(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        boolean update = true;
        if (mViewer instanceof ViewerSearchRetailerActivity) {
            ViewerSearchRetailerActivity viewer = (ViewerSearchRetailerActivity) mViewer;
            // On the retailer viewer's trailing slot the scroll state is not updated, and below
            // half way avoidScrollForward is called.
            if (isNextCatalog(position)) {
                update = false;
                if (positionOffset < 0.5) {
                    viewer.avoidScrollForward();
                }
            }
        }
        if (update && mViewer != null) {
            mViewer.updateScrollState(positionOffset);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With no brochure only the position is recorded; no page logic runs.
        if (mViewer.getBrochure() == null) {
            mCurrentPosition = position;
            return;
        }

        ViewerBrochure brochure = mViewer.getBrochure();
        mViewer.removeCarouselFragment();
        //Fin de catalogo.
        if (isNextCatalog(position)) {
            onScrollToNextBrochure();
            mCurrentPosition = position;
            return;
        }

        PreviewFragment previewFragment = mViewer.getPreviewFragment();
        if (previewFragment != null && previewFragment.isVisible()) {
            // The preview gets position * 2 in double mode and the raw position otherwise.
            if (ViewerActivity.getDoublePage() && position > 0) {
                previewFragment.setCurrentPosition(position * 2, true);
            } else {
                previewFragment.setCurrentPosition(position, true);
            }
        }

        BoringPageView boringView = mViewer.getCurrentBoringPageView();
        if (boringView != null) {
            boringView.reset();
        }

        int currentPage;
        // Double mode: position 0 is page 1 and position p > 0 is page 2p, so position 3 gives
        // page 6 (spread 6–7). Single mode: position p gives page p + 1.
        if (ViewerActivity.getDoublePage() && position > 0) {
            currentPage = position * 2;
            brochure.setCurrentPageDouble(currentPage);
        } else {
            currentPage = position + 1;
            brochure.setCurrentPage(currentPage);
        }

        if (currentPage > 1) {
            // Reached only past the first page, and not on the last brochure.
            if (!mViewer.isLastBrochure()) { // solo last brochure no puede mostrar
                // el brochure relacionado superpuesto
                if (mViewer instanceof ViewerMainActivity || mViewer instanceof ViewerSearchRetailerActivity) {
                    mViewer.onFirstPageScrolled();
                }
            }
        }

        if (mViewer instanceof ViewerSearchProductActivity) {
            ViewerSearchProductActivity searchActivity = (ViewerSearchProductActivity) mViewer;

            int mCurrent;
            if (position == 1 && mCurrentPosition == 0) {
                mCurrent = 0;
            } else {
                mCurrent = mCurrentPosition;
            }

            String mBrochureIdPrevious = searchActivity.getBrochure().getBrochureIdAt(mCurrent);
            // Different brochure ids at the previous and new positions mean the swipe crossed into
            // another brochure; the view is tracked with the carousel or swipe source.
            String mBrochureIdCurrent = searchActivity.getBrochure().getBrochureIdAt(position);

            if (!mBrochureIdPrevious.equals(mBrochureIdCurrent)) {
                Brochure.Source source = searchActivity.isFromCarousel() ? Brochure.Source.VIEWER_CAROUSEL : Brochure.Source.VIEWER_SWIPE_PRODUCT;
                searchActivity.trackNewBrochureView(source);
            }

            // Exit is tracked with the previous position and the zero-based page index.
            searchActivity.trackBrochureExitEvent(mCurrent, currentPage - 1);
        }

        // Runs after the current page is stored, using the page number rather than the pager
        // position.
        checkShowInterstitial(currentPage);

        if (brochure.isPageTurn()) {

            ViewerBrochure currentBrochure = mViewer.getBrochure();
            // A pending poll takes precedence over page-turn tracking for this turn.
            String pollId = PollManager.shouldShowPollForBV(ViewerActivity.getContext(), currentBrochure, brochure.getCurrentPage(), false);

            if (pollId != null) {
                PollManager.showPollWithId(ViewerActivity.getContext(), pollId, 1);
            } else if (!(mViewer instanceof ViewerSearchProductActivity)) {
                ViewTrackingManager.getInstance().trackPageTurnTo(brochure.getCurrentPage());
                // In double mode the right-hand page of the spread is tracked as a second page
                // turn.
                if (shouldTrackDoublePage(position, brochure)) {
                    ViewTrackingManager.getInstance().trackPageTurnTo(brochure.getCurrentPage() + 1);
                }
            }
        }
        mViewer.updateToolbar();
        if (mViewer.getSupportActionBar() != null) {
            // The UI is toggled only while the action bar is showing and the current page is
            // within the page count.
            if (mViewer.getSupportActionBar().isShowing() && brochure.getCurrentPage() <= brochure.getPageCount()) {
                mViewer.toggleUi();
            }
        }
        mViewer.updateTitle();
        // Updated last so the steps above still see the previous position.
        mCurrentPosition = position;
    }
}
