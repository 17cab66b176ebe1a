/*
 * Holds one image's URL and size string, plus an optional zoom URL, and never changes them after
 * construction because there are no setters. The constants are JSON keys for two layouts: per-page
 * keys such as "normal" and "zoom", and a newer layout under "imageUrls" that pairs most image
 * keys with a matching size key. Nothing here reads JSON.
 */
package es.galrobex.android.domain.entities;

public class ImageData {

    /**
     * Keys of the images in JSON
     */
    public static final String CURRENT_PAGE = "currentPage";
    /**
     * PAGE_ZOOM and IMAGE_ZOOM share the value "zoom", and PAGE_NORMAL and IMAGE_NORMAL share
     * "normal", so both layouts use those key names.
     */
    public static final String PAGE_ZOOM = "zoom";
    public static final String PAGE_NORMAL = "normal";
    public static final String PAGE_LARGE_PREVIEW = "largePreview";
    public static final String PAGE_SMALL_PREVIEW = "smallPreview";
    public static final String PAGE_IPAD_PREVIEW = "ipadPreview";
    public static final String PAGE_IPAD_FULLSCREEN = "ipadFullscreen";
    public static final String PAGE_IPHONE_FULLSCREEN = "iphoneFullscreen";
    public static final String PAGE_IPHONE_PREVIEW = "iphonePreview";

    // New JSON format
    public static final String PAGE_IMAGE_URLS = "imageUrls";
    public static final String IMAGE_ZOOM = "zoom";
    public static final String IMAGE_ZOOM_SIZE = "zoomSize";
    public static final String IMAGE_W375 = "w375";
    public static final String IMAGE_W375_SIZE = "w375Size";
    public static final String IMAGE_NORMAL = "normal";
    public static final String IMAGE_NORMAL_SIZE = "normalSize";
    public static final String IMAGE_LARGE = "large";
    public static final String IMAGE_LARGE_SIZE = "largeSize";
    public static final String IMAGE_LARGE_PREVIEW = "largePreview";
    public static final String IMAGE_MEDIUM = "medium";
    public static final String IMAGE_SMALL = "small";
    public static final String IMAGE_SMALL_SIZE = "smallSize";
    public static final String IMAGE_SMALL_PREVIEW = "smallPreview";
    public static final String IMAGE_IPAD_PREVIEW = "ipadPreview";
    /**
     * The iPad full-screen key is the short "ipadFull", unlike the iPhone key "iphoneFullscreen",
     * so take it from this constant.
     */
    public static final String IMAGE_IPAD_FULLSCREEN = "ipadFull";
    public static final String IMAGE_IPAD_FULLSCREEN_SIZE = "ipadFullSize";
    public static final String IMAGE_IPHONE_FULLSCREEN = "iphoneFullscreen";
    public static final String IMAGE_IPHONE_FULLSCREEN_SIZE = "iphoneFullscreenSize";

    /**
     * The size is kept as the exact string passed in; nothing parses it into numbers here.
     */
    private String mImageSize;
    private String mImageUrl, mZoomImageUrl;


    /**
     * Constructor
     *
     * @param imageUrl
     * @param imageSize
     * @param zoomUrl
     */
    public ImageData(String imageUrl, String imageSize, String zoomUrl) {
        mImageUrl = imageUrl;
        mImageSize = imageSize;
        mZoomImageUrl = zoomUrl;
    }

    /**
     * Constructor
     *
     * @param imageUrl
     * @param imageSize
     */
    public ImageData(String imageUrl, String imageSize) {
        // This constructor leaves mZoomImageUrl null, so getZoomImageUrl returns null for images
        // built without a zoom URL.
        mImageUrl = imageUrl;
        mImageSize = imageSize;
    }

    public String getImageSize() {
        return this.mImageSize;
    }

    public String getImageUrl() {
        return this.mImageUrl;
    }

    public String getZoomImageUrl() {
        return this.mZoomImageUrl;
    }


}
