/*
 * Models one brochure as a serializable bean holding its identity, title, retailer, store,
 * validity dates, location, page image URLs and ad and poll flags, plus the Source and
 * BrochureAction enums. Most members only store and return values. The logic sits in the validity
 * text, the distance formatting and getPageImageUrl, which picks a page URL from the normal or
 * zoom array and otherwise derives one from the preview image URL. Setters fill the object piece
 * by piece, so a getter can return null until its setter has run.
 */
package es.galrobex.android.domain.entities;

import android.content.Context;
import android.content.res.Resources;

import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.presentation.utils.FormatterUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Brochure implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized Brochure
     * instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Labels for where a brochure was opened from. toString returns the label, not the constant
     * name; for example, VIEWER_SWIPE_MAIN gives "InfiniteMain".
     */
    public enum Source {
        DEFAULT("Default"),
        HOME("Home"),
        SEARCH("Search"),
        RECOMMENDATIONS("Recommendations"),
        MEMO("Memo"),
        MALL("MallBrochuresDisplay"),
        STORES("StoreDetails"),
        FAVOURITES("Favourites"),
        WELCOME_FAVOURITES("WelcomeFavourites"),
        INBOX("Inbox"),
        PRODUCT_SEARCH("ProductSearch"),
        PUSH("Push"),
        BRAZE("Braze"),
        INSTALL_CAMPAIGN("InstallCampaign"),
        VIEWER("BrochureViewer"),
        VIEWER_SWIPE_MAIN("InfiniteMain"),
        VIEWER_SWIPE_RETAILER("InfiniteRetailer"),
        VIEWER_SWIPE_PRODUCT("InfiniteProduct"),
        VIEWER_NEXT_BUTTON("NextButton"),
        VIEWER_NEXT_BUTTON_TOOLBAR("NextButtonToolbar"),
        VIEWER_CAROUSEL("Carousel"),
        DEEPLINK("deeplink");

        Source(String s) {
            name = s;
        }

        @Override
        public String toString() {
            return this.name;
        }

        private String name;
    }

    public enum BrochureAction {
        BROCHURE_VIEW("BROCHURE_VIEW"),
        EXTERNAL_VIEW("EXTERNAL_VIEW");
        private String name;

        BrochureAction(String text) {
            this.name = text;
        }

        /**
         * Only an exact, case-sensitive match with "EXTERNAL_VIEW" gives EXTERNAL_VIEW, and any
         * other string gives BROCHURE_VIEW. A null text throws NullPointerException because equals
         * is called on it.
         */
        public static BrochureAction getFromString(String text) {
            if (text.equals(EXTERNAL_VIEW.name)) {
                return EXTERNAL_VIEW;
            } else {
                return BROCHURE_VIEW;
            }
        }
    }

    /**
     * Key names published for other classes; nothing in this class reads them.
     */
    public static final String BROCHURE_ID = "id";
    public static final String BROCHURE_DATA_URL = "brochureDataUrl";
    public static final String BROCHURE_DIRECT_BROCHURE_URL = "directBrochureUrl";
    public static final String BROCHURE_TITLE = "title";
    public static final String BROCHURE_VALID_FROM = "validFrom";
    public static final String BROCHURE_VALID_UNTIL = "validUntil";
    public static final String BROCHURE_RETAILER_ID = "retailerId";
    public static final String BROCHURE_RETAILER_NAME = "retailerName";
    public static final String RETAILER_WEB_LINK = "retailerWebLink";
    public static final String BROCHURE_SECTOR = "sector";
    public static final String BROCHURE_STORE = "store";
    public static final String BROCHURE_PAGE = "page";
    public static final String BROCHURE_DISTANCE = "distance";
    public static final String BROCHURE_PAGES = "pages";
    public static final String BROCHURE_PAGE_COUNT = "pageCount";
    public static final String BROCHURE_PREVIEW_URLS = "previewUrls";
    public static final String BROCHURE_ACTION = "brochureAction";
    public static final String BROCHURE_HIGHLIGHTS = "highlights";
    public static final String BROCHURE_FEATURED = "showFeaturedPage";

    public static final String BROCHURE_MIN_DISTANCE = "minDistance";

    public static final String HAS_PRODUCT_OVERLAYS = "hasProductOverlays";
    public static final String PRODUCT_OVERLAYS = "products";

    public static final String CAMPAIGN_ID = "campaignId";
    public static final String ORIGIN_ID = "originId";

    public static final String SHOW_ADS = "showAds";

    public static final String POLL = "poll";
    public static final String POLL_POLL_URL = "pollUrl";
    public static final String POLL_HAS_POLL = "hasPoll";

    public static final String POLL_HAS_POLL_IMAGE = "hasPollImage";
    public static final String POLL_POLL_IMAGE = "mobileSquareImage";

    public static final String EXTRA_SOURCE = "trafficSource";

    private String mBrochureId;
    private String mBrochureDataUrl;
    private String mDirectBrochureUrl;
    private String mTitle;
    private String mBrochurePreviewImage;
    /**
     * Stays 0 until setPreviewImageRatio is called.
     */
    private float mBrochurePreviewImageRatio;
    private Date mValidFrom;
    private Date mValidUntil;
    private String mRetailerId;
    private String mRetailerName;
    private String mStoreId;
    private String mCity;
    /**
     * Holds already formatted distance text, not a number; setDistance builds it.
     */
    private String mDistancePretty;
    private int mSearchPage;
    private int mPageCount;
    private String mRetailerWebLink;

    private String lat;
    private String lng;

    private BrochureAction mBrochureAction;
    /**
     * Starts as an empty list, but setHighlights replaces the reference, so passing null makes
     * getHighlights return null.
     */
    private ArrayList<Highlight> mHighlights = new ArrayList<Highlight>();

    private Boolean hasOverlays = false;

    private String mCampaignId;
    private String mSourceId;

    /**
     * These boxed flags stay null until set, so their getters can return null, and unboxing that
     * result throws NullPointerException.
     */
    private Boolean showAds;
    private String pollUrl;
    private Boolean hasPoll;
    private Boolean hasPollImage;

    private String pollImage;

    /**
     * Per-page URL arrays indexed from 0. getPageImageUrl falls back to the preview image when the
     * chosen array is null or too short for the page.
     */
    private String[] mImageUrlsNormal;

    private String[] mImageUrlsZoom;

    private String[] mImageUrlsPreview;

    public String[] getImageUrlsPreview() {
        return mImageUrlsPreview;
    }

    public void setImageUrlsPreview(String[] imageUrlsPreview) {
        this.mImageUrlsPreview = imageUrlsPreview;
    }

    public void setRetailerWebLink(String retailerWebLink) {
        this.mRetailerWebLink = retailerWebLink;
    }

    public String getRetailerWebLink() {
        return mRetailerWebLink;
    }


    public BrochureAction getBrochureAction() {
        return mBrochureAction;
    }

    public void setHighlights(ArrayList<Highlight> highlights) {
        mHighlights = highlights;
    }

    public void setBrochureAction(BrochureAction ba) {
        mBrochureAction = ba;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public ArrayList<Highlight> getHighlights() {
        return mHighlights;
    }

    public String getBrochureId() {
        return mBrochureId;
    }

    public String getBrochureDataUrl() {
        return mBrochureDataUrl;
    }

    public String getDirectBrochureUrl() {
        return mDirectBrochureUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBrochurePreviewImage() {
        return mBrochurePreviewImage;
    }

    public float getBrochurePreviewImageRatio() {
        return mBrochurePreviewImageRatio;
    }

    public Date getValidFromDate() {
        return mValidFrom;
    }

    public Date getValidUntilDate() {
        return mValidUntil;
    }

    /**
     * Both validity dates must be set, since their times are read without a check. Helper turns
     * the two millisecond values into the displayed text.
     */
    public String getValidityText(Resources res) {
        return Helper.getDaysValid(mValidFrom.getTime(), mValidUntil.getTime(), res);
    }

    public String getRetailerId() {
        return mRetailerId;
    }

    public String getRetailerName() {
        return mRetailerName;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public String getCity() {
        return mCity;
    }

    public String getPrettyDistance() {
        return mDistancePretty;
    }

    /**
     * Returns the same stored text as the no-argument version; radius and context are not read.
     */
    public String getPrettyDistance(String radius, Context context) {
        return mDistancePretty;
    }

    public int getSearchPage() {
        return mSearchPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setBrochureId(String brochureId) {
        this.mBrochureId = brochureId;
    }

    public void setBrochureDataUrl(String brochureDataUrl) {
        this.mBrochureDataUrl = brochureDataUrl;
    }

    public void setDirectBrochureUrl(String directBrochureUrl) { this.mDirectBrochureUrl = directBrochureUrl; }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setPreviewImage(String previewImage) {
        this.mBrochurePreviewImage = previewImage;
    }

    public void setPreviewImageRatio(float previewImageRatio) {
        this.mBrochurePreviewImageRatio = previewImageRatio;
    }

    public void setValidFrom(Date validFrom) {
        this.mValidFrom = validFrom;
    }

    public void setValidUntil(Date validUntil) {
        this.mValidUntil = validUntil;
    }


    public void setRetailerId(String retailerId) {
        this.mRetailerId = retailerId;
    }

    public void setRetailerName(String retailerName) {
        this.mRetailerName = retailerName;
    }

    public void setStoreId(String storeId) {
        this.mStoreId = storeId;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    /**
     * NaN becomes "-", and any other value goes through FormatterUtil. A null distance throws
     * NullPointerException at isNaN.
     */
    public void setDistance(Double distance) {
        this.mDistancePretty = distance.isNaN() ? "-" : FormatterUtil.getPrettyDistance(distance);
    }

    public void setSearchPage(int searchPage) {
        this.mSearchPage = searchPage;
    }

    public void setPageCount(int pageCount) {
        this.mPageCount = pageCount;
    }

    /**
     * page indexes the chosen array directly, so a negative page throws
     * ArrayIndexOutOfBoundsException. When the array is null or page is at or past its end, the
     * URL is derived from the preview image, which must then be set.
     */
    public String getPageImageUrl(int page, boolean zoomUrls) {
        if (zoomUrls ? mImageUrlsZoom != null && page < mImageUrlsZoom.length
                : mImageUrlsNormal != null && page < mImageUrlsNormal.length) {
            return zoomUrls ? mImageUrlsZoom[page] : mImageUrlsNormal[page];
        } else {
            // Build the page URL from the preview image, which always points at "page_0"
            int pageIndex = page - 1;
            // Worked example: for page 3 with no usable array, a preview URL containing 190x200
            // and page_0 becomes one with normal and page_2. String.replace changes every
            // occurrence, and a null preview image throws NullPointerException here.
            return mBrochurePreviewImage.replace("190x200", "normal").replace("page_0", "page_" + pageIndex);
        }
    }

    /**
     * Returns null when page is at or past the length of the normal URL array. Otherwise it reads
     * the preview array at that page, so mImageUrlsNormal must be set and mImageUrlsPreview must
     * hold that page.
     */
    public String getPagePreviewImageUrl(int page) {
        if (page >= mImageUrlsNormal.length) return null;
        return mImageUrlsPreview[page];
    }

    public void setImageUrlsNormal(String[] pageUrls) {
        this.mImageUrlsNormal = pageUrls;
    }

    public void setImageUrlsZoom(String[] imageUrlsZoom) {
        this.mImageUrlsZoom = imageUrlsZoom;
    }

    public void setHasOverlays(Boolean hasOverlays) {
        this.hasOverlays = hasOverlays;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    public void setCampaignId(String mCampaignId) {
        this.mCampaignId = mCampaignId;
    }

    /**
     * The origin id is stored in mSourceId and is set through setSourceId.
     */
    public String getOriginId() {
        return mSourceId;
    }

    public void setSourceId(String mSourceId) {
        this.mSourceId = mSourceId;
    }

    public Boolean hasShowAds() {
        return showAds;
    }

    public void setShowAds(Boolean showAds) {
        this.showAds = showAds;
    }

    public Boolean hasPoll() {
        return hasPoll;
    }

    public void setHasPoll(Boolean hasPoll) {
        this.hasPoll = hasPoll;
    }

    public void setPollImage(String pollImage) {
        this.pollImage = pollImage;
    }

    public String getPollImage() {
        return pollImage;
    }

    public void setPollUrl(String pollUrl) {
        this.pollUrl = pollUrl;
    }

    public String getPollUrl() {
        return pollUrl;
    }

    public Boolean hasPollImage() {
        return hasPollImage;
    }

    public void setHasPollImage(Boolean hasPollImage) {
        this.hasPollImage = hasPollImage;
    }
}
