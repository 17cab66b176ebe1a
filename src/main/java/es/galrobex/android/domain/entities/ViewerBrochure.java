package es.galrobex.android.domain.entities;

/**
 * Viewer state for a brochure: per-page data arrays indexed by page, plus current page and
 * page-view tracking.
 */
public class ViewerBrochure extends Brochure {

    /* Class variables */
    private String[] brochureDataUrls, brochureIds, brochureTitles, directBrochureUrls,
            retailerNames, retailerIds, datesFrom, datesUntil;
    private Integer[] searchPages;
    private String mSectorId, mSectorNormalizedName, location;
    private int mCurrentPage, mCurrentPreviewPage, mPageViewCount;
    private boolean mPageTurn, mInitEventTracked;
    private boolean mIsDoublePage = false;
    private Source source;


    /**
     * @return the dataUrl for this page
     */
    public String getBrochureDataUrlAt(int index) {

        // Per-page getters return "" or null when the array is unset or shorter than the index
        // instead of throwing.
        return ((brochureDataUrls != null) && (brochureDataUrls.length > index)) ? brochureDataUrls[index] : "";
    }

    /**
     * @param index
     * @return the id for this page or null
     */
    public String getBrochureIdAt(int index) {

        return ((brochureIds != null) && (brochureIds.length > index)) ? brochureIds[index] : null;
    }


    public String getBrochureSector() {

        return mSectorId;
    }

    public String getBrochureSectorNormalizedName() {

        return mSectorNormalizedName;
    }


    /**
     * @return the title for this page
     */
    public String getBrochureTitleAt(int index) {

        return ((brochureTitles != null) && (brochureTitles.length > index)) ? brochureTitles[index] : "";
    }


    /**
     * @return the current page in the viewer
     */
    public int getCurrentPage() {

        return mCurrentPage;
    }


    /**
     * @return the current preview page in the viewer
     */
    public int getCurrentPreviewPage() {

        return mCurrentPreviewPage;
    }


    /**
     * @return the dataFrom for this page
     */
    public String getDateFromAt(int index) {

        return ((datesFrom != null) && (datesFrom.length > index)) ? datesFrom[index] : "";
    }


    /**
     * @return the dateUntil for this page
     */
    public String getDateUntilAt(int index) {

        return ((datesUntil != null) && (datesUntil.length > index)) ? datesUntil[index] : "";
    }


    /**
     * @param index
     * @return the directBrochure Url with the format + index for this page or null as fallback
     */
    public String getDirectBrochureUrlAt(int index) {

        // The index is appended as a path segment, e.g. "url" at index 3 gives "url/3".
        return ((directBrochureUrls != null) && (directBrochureUrls.length > index)) ? (directBrochureUrls[index] + "/" + index) : null;
    }

    public String getLocation() {

        return location;
    }


    /**
     * @return the retailer id for this page
     */

    public String getRetailerIdAt(int index) {

        return ((retailerIds != null) && (retailerIds.length > index)) ? retailerIds[index] : null;
    }


    /**
     * @return the retailer name for this page
     */
    public String getRetailerNameAt(int index) {

        return ((retailerNames != null) && (retailerNames.length > index)) ? retailerNames[index] : "";
    }


    /**
     * @return the retailer names
     */
    public String[] getRetailerNames() {

        return retailerNames;
    }

    /**
     * @return the searchPage
     */
    public int getSearchPageAt(int index) {

        // Only this getter also guards against a negative index; the others would throw on one.
        return ((index >= 0) && (searchPages != null) && (searchPages.length > index)) ? searchPages[index] : 0;
    }

    public Source getSource() {

        // A missing source reads as Source.DEFAULT.
        return (source == null) ? Source.DEFAULT : source;
    }


    /**
     * @return number of pages viewed for this brochure
     */
    public int getViewPageCount() {

        return mPageViewCount;
    }


    /**
     * @return true if the init event has been tracked, otherwise false
     */
    public boolean isInitEventTracked() {

        return mInitEventTracked;
    }

    /**
     * check if the current page is in a valid range
     *
     * @return true if it is in a valid range otherwise false
     */
    public boolean isPageInRange() {

        // Only the upper bound is checked and it is inclusive, so a page equal to getPageCount()
        // is in range.
        return (mCurrentPage <= getPageCount());
    }


    /**
     * @return true if a new page has been turned, otherwise false
     */
    public boolean isPageTurn() {

        return mPageTurn;
    }


    public void setBrochureDataUrls(String[] brochureDataUrls) {

        this.brochureDataUrls = brochureDataUrls;
    }


    public void setBrochureIds(String[] brochureIds) {

        this.brochureIds = brochureIds;
    }


    public void setBrochureSector(String sectorName) {

        mSectorId = sectorName;
    }

    public void setBrochureSectorNormalizedName(String sectorNormalizedName) {

        mSectorNormalizedName = sectorNormalizedName;
    }


    public void setBrochureTitles(String[] brochureTitles) {

        this.brochureTitles = brochureTitles;
    }


    /**
     * Sets the current page in the viewer and updates the page view count.
     *
     * @param currentPage the new page
     */
    public void setCurrentPage(int currentPage) {

        int pageCount = getPageCount();

        // A turn counts only when the page changes and does not exceed the page count; an
        // out-of-range page is still stored but not counted.
        mPageTurn = ((currentPage != mCurrentPage) && (currentPage <= pageCount));

        if (mPageTurn) {
            mPageViewCount++;
            // A double spread counts its second page too when it exists; e.g. with 10 pages,
            // double at 9 adds 2 and double at 10 adds 1.
            if ((mIsDoublePage) && ((currentPage + 1) <= pageCount)) {
                mPageViewCount++;
            }
        }

        mCurrentPage = currentPage;
        // The double flag applies to one call only, so a later single-page call counts one page.
        mIsDoublePage = false;
    }


    public void setCurrentPageDouble(int currentPage) {

        // The flag must be set before setCurrentPage, which reads and then clears it.
        mIsDoublePage = true;
        setCurrentPage(currentPage);
    }


    public void setCurrentPageForBrochureId(String brochureId) {

        // Moves the preview page, not mCurrentPage, to the first matching index; no match leaves
        // it unchanged. brochureIds and brochureId must be non-null.
        for (int i = 0; i < brochureIds.length; i++) {
            if (brochureId.equals(getBrochureIdAt(i))) {
                setCurrentPreviewPage(i);
                break;
            }
        }
    }


    /**
     * Sets the current preview page in the viewer.
     *
     * @param currentPreviewPage the new preview page
     */
    public void setCurrentPreviewPage(int currentPreviewPage) {

        mCurrentPreviewPage = currentPreviewPage;
    }


    public void setDatesFrom(String[] datesFrom) {

        this.datesFrom = datesFrom;
    }


    public void setDatesUntil(String[] datesUntil) {

        this.datesUntil = datesUntil;
    }

    public void setDirectBrochureUrls(String[] directBrochureUrls) {

        this.directBrochureUrls = directBrochureUrls;
    }

    public void setLocation(String location) {

        this.location = location;
    }

    public void setRetailerIds(String[] retailerIds) {

        this.retailerIds = retailerIds;
    }


    public void setRetailerNames(String[] retailerNames) {

        this.retailerNames = retailerNames;
    }


    public void setSearchPages(Integer[] searchPages) {

        this.searchPages = searchPages;
    }


    /**
     * @param b true if the init event was tracked, otherwise false
     */
    public void setTrackedInitEvent(boolean b) {

        mInitEventTracked = b;
    }


    public void setSource(Source source) {

        this.source = source;
    }
}
