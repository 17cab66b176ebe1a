/*
 * Reacts to ViewPager page changes in the brochure viewer. On each selection it works out whether
 * the page is the last page or the next brochure's first page, then shows or hides the banner and
 * updates the preview, the current page, interstitials, polls or the add alert, tracking and the
 * action bar. On the next-first page it loads the following brochure, taken either from the
 * loading list or from the last page fragment's suggestions. After a drag at item 0 that ends
 * without settling, it loads the previous brochure at its last page. The three flags are static
 * and shared across instances, and mCurrentPosition holds the previous selection.
 */
package de.zenrorix.android.listener;

import android.support.v4.view.ViewPager;

import de.zenrorix.android.ViewerActivity;
import de.zenrorix.android.fragment.LastPageFragment;
import de.zenrorix.android.fragment.PageFragment;
import de.zenrorix.android.fragment.PreviewFragment;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.PageViewsContainer;
import de.zenrorix.android.models.ViewerBrochure;
import de.zenrorix.android.utils.AdManager;
import de.zenrorix.android.utils.PollManager;
import de.zenrorix.android.utils.ViewTrackingManager;
import de.zenrorix.android.views.BoringPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * handle viewPager's page selection
 */
public class ViewerOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private ViewerActivity mViewer;
    private static boolean mIsCurrentNextFirstPage = false;
    private static boolean mIsCurrentLastPage = false;
    private static boolean mHasShownAlert = false;
    private PageViewsContainer mPageViewsContainer;
    /**
     * Scroll states seen since the pager was last idle; cleared at each idle so every gesture is
     * judged on its own.
     */
    private List<Integer> stateList = new ArrayList<Integer>();
    
    private int mCurrentPosition = 0;

    public ViewerOnPageChangeListener(ViewerActivity viewer) {
        mViewer = viewer;
        mPageViewsContainer = new PageViewsContainer(viewer.getConsecutivePagesToShowAlert());
    }

    /**
     * Seeds the page-view counter with the starting page; the returned alert decision is ignored
     * here.
     */
    public void initPageViewContaner(int brochureId, int initPageNumber) {
        mPageViewsContainer.shouldShowAlert(brochureId, initPageNumber);
    }
    
    public boolean isCurrentNextFirstPage(){
        return mIsCurrentNextFirstPage;
    }
    
    public boolean isCurrentLastPage(){
        return mIsCurrentLastPage;
    }
    public void resetCurrentPageState(){
        mIsCurrentNextFirstPage      = false;
        mIsCurrentLastPage    = false;
        mHasShownAlert = false;
        mCurrentPosition = 0;
    }
    
    public boolean hasShownAddAlert(){
        return mHasShownAlert;
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    	if (state == ViewPager.SCROLL_STATE_IDLE) {
    		// The previous brochure loads only when no SETTLING state came before this idle and
    		// the pager stands at item 0.
    		if (!stateList.contains(ViewPager.SCROLL_STATE_SETTLING)) {
    			ViewerBrochure brochure = mViewer.getBrochure();
    			List<ViewerBrochure> loadingViewerBrochures = ViewerActivity.getLoadingViewerBrochures();
    	    	List<Integer> loadingViewerBrochuresIds = ViewerActivity.getLoadingViewerBrochuresIds();
    			if(mViewer.getViewPager().getCurrentItem() == 0) {
    				// Yields -1 without a brochure; the > 0 check below also needs a brochure
    				// before the current one in the list.
    				int currentBrochureIndex = brochure != null ? loadingViewerBrochuresIds.indexOf(brochure.getId()) : -1;
	            	if (mViewer.getBrochure() != null && loadingViewerBrochures != null && currentBrochureIndex > 0) {
	            		int previousBrochureIndex = currentBrochureIndex - 1;
	            		ViewerBrochure previousBrochure = loadingViewerBrochures.get(previousBrochureIndex);
	            		// Opens the previous brochure at its last page, and
	            		// PageFragment.loadFromBrochureTransition gets the same page count.
	            		previousBrochure.setCurrentPage(previousBrochure.getPageCount());
	                    PageFragment.loadFromBrochureTransition = previousBrochure.getPageCount();
	                    mViewer.loadNewBrochure(previousBrochure, "BrochureViewer", previousBrochure.getLocation(), true);
	            	}
    			}
    		}
    		stateList.clear();
    	} else {
    		stateList.add(state);
    	}
    }
    
    public Brochure getNextBrochureToScrollForward() {
    	Brochure brochureScroll = null;
    	List<ViewerBrochure> loadingViewerBrochures = ViewerActivity.getLoadingViewerBrochures();
    	List<Integer> loadingViewerBrochuresIds = ViewerActivity.getLoadingViewerBrochuresIds();
    	ViewerBrochure brochure = mViewer.getBrochure();
    	if (brochure != null) {
            // Last viewer brochure on the list?
    		int currentBrochureIndex = loadingViewerBrochuresIds.indexOf(brochure.getId());
        	int loadingViewerSize = loadingViewerBrochures.size();
        	// True when the current brochure is last in the loading list, e.g. three loaded and
        	// index 2 gives 3 == 3.
        	if (loadingViewerSize == currentBrochureIndex + 1) {
                // Yes! We need to add a new brochure to the loading stack 
        		// Then we check if we have a next brochure to add from the lastPageFragment
                LastPageFragment lastPageFragment = mViewer.getLastPageFragment();
        		if (lastPageFragment != null) {
        			int index = 0;
        			Brochure nextBrochure = lastPageFragment.getBrochureAt(index);
        			// Skips suggestions already in the loading list and stops at the first null
        			// from getBrochureAt, so the result is null when every suggestion is already
        			// loaded.
        			while((nextBrochure != null) && (loadingViewerBrochuresIds.contains(nextBrochure.getId()))) {
        				nextBrochure = lastPageFragment.getBrochureAt(++index);
        			}
        			brochureScroll = nextBrochure;
        			// Set to -1 for a forward move, unlike the page count used when moving back.
        			PageFragment.loadFromBrochureTransition = -1;
        		}
        	} else {
        		// The following brochure is already in the loading list, one index further on.
        		int previousBrochureIndex = currentBrochureIndex + 1;
        		ViewerBrochure previousBrochure = loadingViewerBrochures.get(previousBrochureIndex);
        		brochureScroll = previousBrochure;
        	}
    	}
    	
    	return brochureScroll;
    }
    
    /**
     * lastPageForwarding works as a one-shot gate: onPageSelected sets it on the next-first page,
     * and it is cleared once a load starts, so repeat calls load nothing more.
     */
    synchronized public void scrollLastPageForward() {
    	ViewerBrochure brochure = mViewer.getBrochure();
    	
    	if(brochure != null) {
	    	Brochure scrollBrochure = getNextBrochureToScrollForward();   	
	    	// When there is no next brochure the flag stays set, so a later call can still load
	    	// one.
	    	if (scrollBrochure != null && lastPageForwarding) {
	    		lastPageForwarding = false;
	    		mViewer.loadNewBrochure(scrollBrochure, "BrochureViewer", brochure.getLocation(), false);
	    	}
    	}
    }
    
    private boolean lastPageForwarding = false;
    
    @Override
    public void onPageSelected(int position) {
    	if(mViewer.getBrochure() != null) {
	        // In double-page mode, position p maps to page 2p; in single-page mode it maps to page
	        // p+1, e.g. position 3 gives page 6 or page 4.
	        mIsCurrentNextFirstPage = mViewer.isNextFirstPage(ViewerActivity.getDoublePage() ? position*2 : position+1);
	        mIsCurrentLastPage      = mViewer.isLastPage(ViewerActivity.getDoublePage() ? position*2 : position+1);
	
	        // Runs before mCurrentPosition is updated, so it compares against the previous
	        // selection.
	        checkShowAdvertising( position, mIsCurrentLastPage );
	
	        mViewer.removePreviewFragment();
	
	        ViewerBrochure viewerBrochure = mViewer.getBrochure();
	        
	        // if it's the last page and there's brochure to add to the stack then start adding them
	        if (mIsCurrentNextFirstPage) {
	        	lastPageForwarding = true;
	        	scrollLastPageForward();
	        } else {
	        	lastPageForwarding = false;
		        PreviewFragment preview = mViewer.getPreviewFragment();
		        if (mIsCurrentLastPage) {
		            mViewer.setSystemUiVisible(true, true);
		        } else if (preview != null && preview.isVisible()) {
		        	// A spread's preview index is 2p-1, e.g. position 3 gives 5; position 0 is the
		        	// single cover.
		        	if(ViewerActivity.getDoublePage() && (position > 0)) {
		        		preview.setCurrentPosition((position * 2) - 1, true);
		        	} else {
		        		preview.setCurrentPosition(position, true);
		        	}
		        }
	
		        BoringPageView boringPageView = mViewer.getCurrentBoringPageView();
		        if (boringPageView != null) {
		            boringPageView.reset();
		        }
	
		        int currentBrochurePage;
		        // Position 0 in double-page mode is the cover, so it counts as page 1, the same as
		        // single-page mode.
		        if(ViewerActivity.getDoublePage() && (position > 0)) {
		            currentBrochurePage = position * 2;
		            viewerBrochure.setCurrentPageDouble(currentBrochurePage);
		        } else {
		            currentBrochurePage = position + 1;
		            viewerBrochure.setCurrentPage(currentBrochurePage);
		        }
		        
		        checkShowInterstitial(currentBrochurePage, mIsCurrentLastPage);
	
		        if (viewerBrochure.isPageTurn()) {
		            // pageTurn, now check if we should show a popup...
		            Brochure brochure = mViewer.getBrochure();
		            int showPollId = PollManager.shouldShowPollForBV(ViewerActivity.getContext(), brochure, viewerBrochure.getCurrentPage(), false);
		            if (showPollId != -1) {
		                PollManager.showPollWithId(ViewerActivity.getContext(), showPollId, 1);
		            } else if (mPageViewsContainer != null) { // Only check ads if we shouldn't show a poll!
                        
                        int brochureId = brochure.getId();
                        int pageNumber = viewerBrochure.getCurrentPage();
                        boolean showAddAlert;
                        // A double-page spread counts both pages, e.g. pages 6 and 7, as viewed.
                        if(shouldTrackDoublePage(position, viewerBrochure)) {
                        	showAddAlert = mPageViewsContainer.shouldShowAlert(brochureId, pageNumber, pageNumber+1);
                        } else {
                        	showAddAlert = mPageViewsContainer.shouldShowAlert(brochureId, pageNumber);
                        }
                        
		                // The alert appears once, until resetCurrentPageState clears
		                // mHasShownAlert; setHasShownAddAlert sets it.
		                if (showAddAlert && !mHasShownAlert) {
		                    mViewer.showAddAlert(false);
		                }
		            }
		            
		            ViewTrackingManager.getInstance().trackPageTurnTo(viewerBrochure.getCurrentPage());
		            if(shouldTrackDoublePage(position, viewerBrochure)) {
		            	ViewTrackingManager.getInstance().trackPageTurnTo(viewerBrochure.getCurrentPage()+1);
		            }
		        }
	
		        mViewer.updateActionBar();
		        
		        if (mViewer.getSupportActionBar().isShowing() && viewerBrochure.getCurrentPage() <= viewerBrochure.getPageCount()) {
		            mViewer.toggleUi();
		        }
		        
		        mViewer.updateCustomTitle();
	        }
    	}
        
        // Recorded even when no brochure is loaded, so the next selection compares against this
        // position.
        mCurrentPosition = position;
    }

	private boolean shouldTrackDoublePage(int position, ViewerBrochure viewerBrochure) {
		// Excludes a spread whose second page is past the end, e.g. current page 10 of 10.
		return ViewerActivity.getDoublePage() && (position > 0) && (viewerBrochure.getCurrentPage()+1) <= viewerBrochure.getPageCount();
	}
    
    /**
     * Hides the banner on the last page. Coming back from the last page to a lower position calls
     * showAdBannerFromLastPage; every other move calls showAdBanner(false).
     */
    private void checkShowAdvertising(int position, boolean currentIsLastPage ){
        if(!currentIsLastPage){
            boolean prevIsLastPage = mViewer.isLastPage( ViewerActivity.getDoublePage() ? mCurrentPosition*2 : mCurrentPosition+1);
            boolean hideShowBanner = prevIsLastPage && position < mCurrentPosition;
            if(hideShowBanner){
            	mViewer.showAdBannerFromLastPage();
            }else{ 
            	mViewer.showAdBanner(false);
            }
        }else{
        	// Hide Only if Current Page is Last Page
        	mViewer.hideAdBanner(true);
        }
    }
    
    /**
     * Example with first page 3 and frequency 4: pages 3, 7 and 11 show, page 5 does not, and
     * pages before 3 give a negative diff. A frequency of 0 throws ArithmeticException once a page
     * passes the first.
     */
    private void checkShowInterstitial(int currentPage, boolean isLastPage){
        boolean show = false; 
        if(!isLastPage){
            int first = AdManager.getInterstitialFirstPage(mViewer);
            int frec  = AdManager.getInterstitialFrecuency(mViewer);
            if(currentPage == first){
                show = true;
            } else {
            	int diff = currentPage - first;
            	if (diff > 0 && diff % frec == 0) {
            		show = true;
            	}
            }
        }
        if(show){
        	mViewer.showAdInterstitial(currentPage);
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    
    public void setHasShownAddAlert(){
        mHasShownAlert = true;
    }
}
