package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import es.galrobex.android.domain.entities.ImageData;

/**
 * Chooses which of the image renditions the server lists for a brochure page or preview fits the
 * screen. Each ImageData holds the JSON key of the image URL, the JSON key of its size ("[w,h]")
 * or, for pages, the size name the viewer maps to its pixel limits, and the key of the zoom image.
 */
public class ImageQualityManager {

    private static final int SMALL_SCREEN_WIDTH = 480;
    private static final int MEDIUM_SCREEN_WIDTH = 720;
    private static final int LARGE_SCREEN_WIDTH = 1080;

    private ImageQualityManager() {
    }

    /**
     * The page image for the viewer, chosen by the screen width in pixels: "iphoneFullscreen"
     * below 480, "w375" below 720, "ipadFull" below 1080 and "zoom" from 1080 up. The zoom image
     * is always "zoom".
     */
    public static ImageData getBrochureImageData(Context context) {
        int width = getScreenWidth(context != null ? context.getResources() : Resources.getSystem());
        if (width < SMALL_SCREEN_WIDTH) {
            return new ImageData(ImageData.IMAGE_IPHONE_FULLSCREEN, ImageData.IMAGE_IPHONE_FULLSCREEN_SIZE,
                    ImageData.IMAGE_ZOOM);
        } else if (width < MEDIUM_SCREEN_WIDTH) {
            return new ImageData(ImageData.IMAGE_W375, ImageData.IMAGE_W375_SIZE, ImageData.IMAGE_ZOOM);
        } else if (width < LARGE_SCREEN_WIDTH) {
            // ViewerActivity names this size "ipadFullscreenSize"
            return new ImageData(ImageData.IMAGE_IPAD_FULLSCREEN, "ipadFullscreenSize", ImageData.IMAGE_ZOOM);
        }
        return new ImageData(ImageData.IMAGE_ZOOM, ImageData.IMAGE_ZOOM_SIZE, ImageData.IMAGE_ZOOM);
    }

    /**
     * The brochure cover for grids and lists: "large" with "largeSize" on screens 720 pixels wide
     * or more, otherwise "normal" with "normalSize".
     */
    public static ImageData getPreviewImageData() {
        int width = getScreenWidth(Resources.getSystem());
        if (width >= MEDIUM_SCREEN_WIDTH) {
            return new ImageData(ImageData.IMAGE_LARGE, ImageData.IMAGE_LARGE_SIZE);
        }
        return new ImageData(ImageData.IMAGE_NORMAL, ImageData.IMAGE_NORMAL_SIZE);
    }

    private static int getScreenWidth(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The shorter side, so the choice does not change with the orientation
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
