package de.zenrorix.android.models;

import android.content.Context;
import android.content.res.Resources;

import de.zenrorix.android.helper.Helper;
import de.zenrorix.android.helper.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/** Wrapper for a single Brochure JSON object, providing easy access to all brochure data. */
public class Brochure implements Serializable {

    /**
     * Highlights and poll/overlay fields are stored here too, so their types must be Serializable
     * for the whole object to serialize.
     */
    private static final long serialVersionUID = 1L;

    public static final String BROCHURE_DIRECT_BROCHURE_URL = "directBrochureUrl";
    public static final String BROCHURE_STORE = "store";
    public static final String BROCHURE_HIGHLIGHTS = "highlights";
    public static final String PRODUCT_OVERLAYS = "products";
    public static final String BROCHURE_PAGES = "pages";

    public static final String BROCHURE_TITLE = "title";
    public static final String BROCHURE_ID = "id";
    public static final String CAMPAIGN_ID = "campaignId";
    public static final String BROCHURE_SECTOR = "sector";
    public static final String BROCHURE_RETAILER_ID = "retailerId";
    public static final String BROCHURE_RETAILER_NAME = "retailerName";
    public static final String BROCHURE_PREVIEW_URLS = "previewUrls";
    public static final String IMAGE_MEDIUM = "medium";
    public static final String IMAGE_NORMAL = "normal";
    public static final String IMAGE_ZOOM = "zoom";
    public static final String IMAGE_LARGE_PREVIEW = "largePreview";
    public static final String IMAGE_SMALL = "small";
    public static final String IMAGE_SMALL_PREVIEW = "smallPreview";
    public static final String IMAGE_IPHONE_FULLSCREEN = "iphoneFullscreen";
    public static final String IMAGE_IPAD_FULLSCREEN = "ipadFullscreen";
    public static final String IMAGE_IPAD_PREVIEW = "ipadPreview";
    public static final String BROCHURE_PAGE_COUNT = "pageCount";
    public static final String BROCHURE_VALID_FROM = "validFrom";
    public static final String BROCHURE_VALID_UNTIL = "validUntil";
    public static final String BROCHURE_DISTANCE = "distance";
    public static final String BROCHURE_MIN_DISTANCE = "minDistance";
    public static final String BROCHURE_FEATURED = "showFeaturedPage";

    public static final String PAGE_NORMAL = "normal";
    public static final String PAGE_ZOOM = "zoom";
    public static final String PAGE_SMALL_PREVIEW = "smallPreview";
    public static final String PAGE_LARGE_PREVIEW = "largePreview";
    public static final String PAGE_IPHONE_PREVIEW = "iphonePreview";
    public static final String PAGE_IPHONE_FULLSCREEN = "iphoneFullscreen";
    public static final String PAGE_IPAD_FULLSCREEN = "ipadFullscreen";
    public static final String PAGE_IPAD_PREVIEW = "ipadPreview";
    public static final String PAGE_IMAGE_URLS = "imageUrls";

    public static final String CURRENT_PAGE = "currentPage";
    public static final String SHOW_ADS = "showAds";

    public static final String POLL = "poll";
    public static final String POLL_HAS_POLL = "hasPoll";
    public static final String POLL_HAS_POLL_IMAGE = "hasPollImage";
    public static final String POLL_POLL_IMAGE = "mobileSquareImage";
    public static final String POLL_POLL_URL = "pollUrl";
    public static final String HAS_PRODUCT_OVERLAYS = "hasProductOverlays";

    /**
     * The possible traffic sources describing how a {@link Brochure} was reached.
     */
    public static final String TRAFFIC_SOURCE = "trafficSource";
    /**
     * These values are what gets reported, and several differ from their constant names:
     * TRAFFIC_SOURCE_OFFER is "Home", TRAFFIC_SOURCE_TICKER is "Alert" and TRAFFIC_SOURCE_LPD is
     * "LastPageDisplay".
     */
    public static final String TRAFFIC_SOURCE_SEARCH = "Search";
    public static final String TRAFFIC_SOURCE_LPD = "LastPageDisplay";
    public static final String TRAFFIC_SOURCE_OFFER = "Home";
    public static final String TRAFFIC_SOURCE_PUSH = "Push";
    public static final String TRAFFIC_SOURCE_MEMO = "Memo";
    public static final String TRAFFIC_SOURCE_BROCHURE_VIEWER = "BrochureViewer";
    public static final String TRAFFIC_SOURCE_PRODUCT_SEARCH = "ProductSearch";
    public static final String TRAFFIC_SOURCE_RETAILER_SEARCH = "RetailerSearch";
    public static final String TRAFFIC_SOURCE_TICKER = "Alert";
    public static final String TRAFFIC_SOURCE_STORES = "StoreDetails";
    public static final String TRAFFIC_SOURCE_MALL = "MallBrochuresDisplay";

    /**
     * The Brochure's ID.
     */
    private int mBrochureId;
    private String mCampaignId;

    /**
     * The Brochure's retailer ID.
     */
    private int mRetailerId;
    private String mRetailerName;

    /**
     * The Brochure's Title.
     */
    private String mTitle;

    private int mPageCount;
    /**
     * Page numbers in this class are 1-based, so the default of 1 points an alert at the first
     * page.
     */
    private int mAlertPage = 1;

    /**
     * The Date this Brochure becomes valid.
     */
    private Date mValidFrom;

    /**
     * The Date this Brochure goes out of being valid.
     */
    private Date mValidUntil;

    private String mDistancePretty;

    /**
     * The URL of the preview image.
     */
    private String mBrochurePreviewImage;
    private float mBrochurePreviewImageRatio;

    /**
     * The Brochure's image URLs in all different sizes.
     */
    private String[] mImageUrlsNormal;
    private String[] mImageUrlsZoom;
    private String[] mImageUrlsPreview;

    /**
     * The information on the Brochures highlights.
     */
    private ArrayList<Highlight> mHighlights = new ArrayList<Highlight>();

    private String mCity;
    private String lat;
    private String lng;
    private int mStoreId;
    private String mDirectBrochureUrl;
    /**
     * hasPoll, showAds and hasPollImage stay null until their setters run, so their getters can
     * return null. Only hasOverlays starts as false.
     */
    private Boolean hasPoll;
    private Boolean showAds;
    private Boolean hasPollImage;
    private Boolean hasOverlays = false;
    private String pollUrl;
    private String pollImage;
    public HashMap<String, ArrayList<ProductOverlay>> productOverlays = new HashMap<String, ArrayList<ProductOverlay>>();

    /**
     * Returns whether the Brochure contains all pages (these are the pages displayed in the brochure
     * viewer).
     */
    public boolean includesPages() {
        // Only the normal array is checked here. The page getters then also index the zoom and
        // preview arrays, so all three must be set together.
        return mImageUrlsNormal != null;
    }

    /** Returns whether the Brochure contains highlights. */
    public boolean includesHighlights() {
        // The list starts empty, so this is false until highlights are supplied. Passing null to
        // setHighlights makes this throw.
        return mHighlights.size() > 0;
    }

    /** Returns the Brochure's Highlights. */
    public ArrayList<Highlight> getHighlights() {
        return mHighlights;
    }

    public String getPrettyDistance(String query, Context context) {
        return mDistancePretty;
    }

    public String getPrettyDistance() {
        return mDistancePretty;
    }

    /**
     * Returns the URL of the image for the given page.
     *
     * @param pageNr
     *            Page number to reach the image for.
     * @param highDefinition
     *            Whether the user wants the highest possible image quality.
     * @return The image's URL.
     */
    public String getPageImageUrl(int pageNr, boolean highDefinition) {
        // If brochure contains the imagesUrls at all, use them.
        if (mImageUrlsNormal != null) {
            // pageNr is 1-based. A value of 0, or one above the array length, throws
            // ArrayIndexOutOfBoundsException.
            if (highDefinition) {
                return mImageUrlsZoom[pageNr - 1];
            } else {
                return mImageUrlsNormal[pageNr - 1];
            }
        }
        // Otherwise build dynamic image URL based on the known schema.
        else {
            // Current scheme of regular brochure pages:
            // Change the size of the preview image to 'normal'.
            String url = mBrochurePreviewImage.replace("190x200", "normal");
            // Change the page number to the requested page (API-count starts at 0).
            return url.replace("page_0", "page_" + (pageNr - 1));
        }
    }

    /**
     * Returns the preview image URL for a desired page. Works only if the Brochure contains ALL
     * page.
     */
    public String getPagePreviewImageUrl(int pageNr) {
        // The bound is taken from the normal array while the preview array is read. Both arrays
        // must therefore have the same length. Pages above that length yield null instead of
        // throwing.
        if (pageNr > mImageUrlsNormal.length) return null;
        return mImageUrlsPreview[pageNr - 1];
    }

    /**
     * Returns the Brochure's ID.
     */
    public int getId() {
        return mBrochureId;
    }

    public String getCampaignId() {
        return mCampaignId;
    }

    /**
     * Returns the Brochure's retailer ID.
     */
    public int getRetailerId() {
        return mRetailerId;
    }

    /**
     * Returns the Brochure's Retailer name.
     */
    public String getRetailerName() {
        return mRetailerName;
    }

    /**
     * Returns the amount of pages of the Brochure.
     */
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * Returns the page an LPD alert links to
     */
    public int getAlertPage() {
        return mAlertPage;
    }

    /**
     * Returns the date from which this Brochure valid.
     */
    public String getValidFrom() {
        // Requires setValidFrom to have been called with a non-null date; formatting null throws.
        return Helper.getNewDateFormat(1).format(mValidFrom);
    }

    /**
     * Returns the date until which this Brochure valid.
     */
    public String getValidUntil() {
        // Requires setValidUntil to have been called with a non-null date.
        return Helper.getNewDateFormat(1).format(mValidUntil);
    }


    public Date getValidFromDate() {
        return mValidFrom;
    }

    public Date getValidUntilDate() {
        return mValidUntil;
    }

    /**
     * Returns the Brochure's Title.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the URL to the Brochure's preview image.
     */
    public String getBrochurePreviewImage() {
        return mBrochurePreviewImage;
    }

    public float getBrochurePreviewImageRatio() {
        return mBrochurePreviewImageRatio;
    }

    /**
     * The three URL arrays are held by reference and indexed by page number minus one.
     */
    public void setImageUrlsNormal(String[] mImageUrlsNormal) {
        this.mImageUrlsNormal = mImageUrlsNormal;
    }

    public void setImageUrlsZoom(String[] mImageUrlsZoom) {
        this.mImageUrlsZoom = mImageUrlsZoom;
    }

    public void setImageUrlsPreview(String[] mImageUrlsPreview) {
        this.mImageUrlsPreview = mImageUrlsPreview;
    }

    public String[] getImageUrlsPreview() {
        return mImageUrlsPreview;
    }

    public void setHighlights(ArrayList<Highlight> highlights) {
        mHighlights = highlights;
    }

    public void setBrochureId(int id) {
        mBrochureId = id;
    }

    public void setCampaignId(String id) {
        mCampaignId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setRetailerId(int id) {
        mRetailerId = id;
    }

    public void setRetailerName(String name) {
        mRetailerName = name;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public void setAlertPage(int page) {
        mAlertPage = page;
    }

    public void setValidFrom(Date validFrom) {
        mValidFrom = validFrom;
    }

    public void setValidUntil(Date validUntil) {
        mValidUntil = validUntil;
    }

    public void setDistance(Double distance) {
        // distance must not be null, because calling isNaN on a null Double throws. NaN is shown
        // as "-" instead of being formatted.
        if (distance.isNaN()){
            mDistancePretty = "-";
        }
        else {
            this.mDistancePretty = LocationHelper.getPrettyDistance(distance);
        }
    }

    public void setPreviewImage(String previewImage) {
        mBrochurePreviewImage = previewImage;
    }

    public void setPreviewImageRatio(float previewImageRatio) {
        mBrochurePreviewImageRatio = previewImageRatio;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getCity() {
        return mCity;
    }

    public void setStoreId(int mStoreId) {
        this.mStoreId = mStoreId;
    }

    public int getStoreId() {
        return mStoreId;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLng() {
        return lng;
    }

    public String getDirectBrochureUrl() {
        return mDirectBrochureUrl;
    }

    public void setDirectBrochureUrl(String url) {
        mDirectBrochureUrl = url;
    }

    public String getValidityText(Resources res) {
        // Both validity dates must be set. Their millisecond values are what gets passed on.
        return Helper.getDaysValid(mValidFrom.getTime(), mValidUntil.getTime(), res);
    }

    public void setShowAds(Boolean show) {
        showAds = show;
    }

    public void setHasPoll(Boolean has) {
        hasPoll = has;
    }

    public void setHasPollImage(Boolean has) {
        hasPollImage = has;
    }

    public void setPollImage(String image) {
        pollImage = image;
    }

    public void setPollUrl(String url) {
        pollUrl = url;
    }

    public Boolean hasShowAds() {
        return showAds;
    }

    public Boolean hasPoll() {
        return hasPoll;
    }

    public Boolean hasPollImage() {
        return hasPollImage;
    }

    public String getPollImage() {
        return pollImage;
    }

    public String getPollUrl() {
        return pollUrl;
    }

    public void setHasOverlays(Boolean has) {
        hasOverlays = has;
    }

    public Boolean getHasOverlays() {
        return hasOverlays;
    }

}
