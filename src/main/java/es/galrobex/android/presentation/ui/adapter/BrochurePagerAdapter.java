/*
 * Builds the fragments of a brochure viewer pager: one per page, or one per spread in double mode,
 * plus a trailing loading page when more brochures follow. getCount sizes the pager from the
 * brochure's page count. getItem maps a pager position to a page number and image URLs, and each
 * call also prefetches the next images into Picasso's cache. Positions that map to no page get a
 * loading fragment. mPreDownloadedUrls is shared across getItem calls, so each URL is fetched once
 * per adapter.
 */
package es.galrobex.android.presentation.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.squareup.picasso.Picasso;

import es.galrobex.android.domain.entities.ViewerBrochure;
import es.galrobex.android.presentation.ui.viewer.PageFragment;

import java.util.ArrayList;
import java.util.List;

public class BrochurePagerAdapter
        extends FragmentStatePagerAdapter {

    /**
     * In double mode the cover shifts page numbers by one, and an extra-page count is added to
     * half the page count.
     */
    private static final int DOUBLE_PAGE_COVER = 1;
    private static final int DOUBLE_PAGE_PAIR_EXTRA_PAGE = 2;
    private static final int DOUBLE_PAGE_ODD_EXTRA_PAGE = 1;
    private static final int DEFAULT_PRELOAD_PAGES = 2;
    private static final int ADD_LOADING_NEXT_CATALOG_PAGE = 1;
    private ViewerBrochure mBrochure;
    private boolean mDoublePage;
    private int mMaxPixelHeight;
    private int mMaxPixelWidth;
    private boolean mIsProductViewer;
    private boolean mIsLastBrochure;

    /**
     * URLs already prefetched; entries are only ever added.
     */
    private List<String> mPreDownloadedUrls = new ArrayList<>();

    public BrochurePagerAdapter(FragmentManager fragmentManager, ViewerBrochure formattedBrochure,
            boolean doublePage, int maxPixelWidth, int maxPixelHeight,
            boolean isProductViewer,boolean isLastBrochure) {
        super(fragmentManager);

        mBrochure = formattedBrochure;
        mDoublePage = doublePage;
        mMaxPixelHeight = maxPixelHeight;
        mMaxPixelWidth = maxPixelWidth;
        mIsProductViewer = isProductViewer;
        mIsLastBrochure = isLastBrochure;
    }

    /**
     * Odd page counts add 1 and even counts add 2.
     */
    private int getDoubleExtraPages(int pageCount) {
        return pageCount % 2 != 0 ? DOUBLE_PAGE_ODD_EXTRA_PAGE : DOUBLE_PAGE_PAIR_EXTRA_PAGE;
    }

    /**
     * Spread count for double mode: 5 pages give 5/2 + 1 = 3, and 6 pages give 6/2 + 2 = 5.
     */
    private int getDoublePagePageCount() {
        int pageCount = mBrochure.getPageCount();
        int doubleExtraPages = getDoubleExtraPages(pageCount);
        return (pageCount / 2) + doubleExtraPages;
    }

    /**
     * A null brochure gives 0. Otherwise one slot is added unless this is the last brochure, e.g.
     * 5 single pages in a brochure that is not the last give 6.
     */
    @Override
    public int getCount() {
        int pages = 0;
        if (mBrochure != null) {
            pages = mDoublePage ? getDoublePagePageCount() : mBrochure.getPageCount();
            if(!mIsLastBrochure)pages += ADD_LOADING_NEXT_CATALOG_PAGE;
        }
        return pages;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment pageFragment;

        int realPages = mBrochure.getPageCount();

        // Only positions below the page count, and in double mode below the last spread slot, map
        // to a page. The rest, such as the slot added by getCount, get a loading fragment.
        if (position < realPages && (!mDoublePage || position + 1 < getDoublePagePageCount())) {
            String[] fullUrls = new String[2];
            String[] zoomUrls = new String[2];
            // In double mode from position 2 on, this is 2·position, so position 3 gives 6.
            // Otherwise it is position + 1, so 0 gives 1 and 1 gives 2.
            int realPosition = mDoublePage && position > DOUBLE_PAGE_COVER ?
                    position + position :
                    position + DOUBLE_PAGE_COVER;
            // Image URLs take zero-based indexes, so slot 0 holds page index realPosition - 1 and
            // slot 1, in double mode, holds index realPosition.
            fullUrls[0] = mBrochure.getPageImageUrl(realPosition - DOUBLE_PAGE_COVER, false);
            zoomUrls[0] = mBrochure.getPageImageUrl(realPosition - DOUBLE_PAGE_COVER, true);
            boolean doublePage = mDoublePage;
            // The second page is used only below the page count; otherwise the fragment is told it
            // is single. For example, with 6 pages position 3 gives realPosition 6, so slot 1
            // stays null.
            if (doublePage && realPosition > 0 && realPosition < realPages) {
                fullUrls[1] = mBrochure.getPageImageUrl(realPosition, false);
                zoomUrls[1] = mBrochure.getPageImageUrl(realPosition, true);
            } else {
                doublePage = false;
            }

            // Prefetches indexes realPosition and realPosition + 1, the images after the first one
            // shown.
            cacheFuturePagesFrom(realPosition);

            // In the product viewer each position has its own brochure id and search page, and
            // pages are never paired.
            if (mIsProductViewer) {
                pageFragment = PageFragment.newInstance(mBrochure.getBrochureIdAt(position),
                        mBrochure.getSearchPageAt(position), fullUrls, zoomUrls, mMaxPixelWidth,
                        mMaxPixelHeight, false, realPages);
            } else {
                pageFragment = PageFragment.newInstance(mBrochure.getBrochureId(), realPosition,
                        fullUrls, zoomUrls, mMaxPixelWidth, mMaxPixelHeight, doublePage,
                        realPages);
            }
            pageFragment.setRetainInstance(false);
        } else {
            pageFragment = PageFragment.newLoadingInstance();
        }
        return pageFragment;
    }

    /**
     * Picasso's fetch downloads into its cache without a target view. The loop also stops at the
     * page count, so when realPosition equals the count, as on the last page in single mode,
     * nothing is fetched.
     */
    private void cacheFuturePagesFrom(int realPosition) {
        for (int i = realPosition; i < realPosition + DEFAULT_PRELOAD_PAGES
                && i < mBrochure.getPageCount(); i++) {
            String url = mBrochure.getPageImageUrl(i, false);
            if (!mPreDownloadedUrls.contains(url)) {
                mPreDownloadedUrls.add(url);
                Picasso.get()
                        .load(url)
                        .fetch();
            }
        }
    }
}
