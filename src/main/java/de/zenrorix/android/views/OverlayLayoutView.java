/*
 * A relative layout that repositions its ProductOverlay children whenever the page image moves or
 * scales. scale stores the page view and image offset, then rebuilds a list of the current
 * ProductOverlay children. It detaches each one, re-attaches it and asks it to redraw against that
 * page view and offset. Other child views stay where they are.
 */
package de.zenrorix.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import de.zenrorix.android.models.ProductOverlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayLayoutView extends RelativeLayout {

    /**
     * The image position fields are static, so all instances share them and the most recent scale call wins.
     */
    private List<ProductOverlay> overlays;
    private BoringPageView mPageView;
    private static float mImagePositionX = 0.0f;
    private static float mImagePositionY = 0.0f;
	public   boolean isImageLoaded = false;

    public OverlayLayoutView(Context context) {
        super(context);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

  	public void scale(BoringPageView pageView, float imagePositionX, float imagePositionY) {

        mImagePositionX = imagePositionX;
        mImagePositionY = imagePositionY;

        mPageView =  pageView;

        // Removing and re-adding puts each overlay at the end of the child order, so overlays draw
        // above non-overlay children while keeping their order among themselves.
        removeThenAddOverlays();
    }

    private void removeThenAddOverlays() {

        checkOverlaysArray();

        if (getChildCount() > 0) {

            for (ProductOverlay overlay : overlays) {
                removeView(overlay);
            }

            for (ProductOverlay overlay : overlays) {
                addView(overlay);
                overlay.postInvalidate(mPageView, mImagePositionX, mImagePositionY);
            }
        }
    }

    private void checkOverlaysArray() {
        // The list is rebuilt on every call, so overlays added or removed since the last scale are
        // picked up.
        overlays = new ArrayList<>();
        getOverlays();
    }

    private void getOverlays() {
        if (getChildCount() > 0) {
            for (int i = 0,  childrenCount = getChildCount(); i < childrenCount; i ++) {
                View childView = getChildAt(i);

                if (childView instanceof ProductOverlay) {
                    overlays.add((ProductOverlay) childView);
                }
            }
        }
    }
}
