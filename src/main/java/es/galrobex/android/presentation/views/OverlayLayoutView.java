/*
 * Passes the page image position from BoringPageView on to every ProductOverlay child. Each scale
 * call stores the position and the page view, collects the overlay children afresh, and calls
 * postInvalidate with the page view and the stored position on each of them.
 */
package es.galrobex.android.presentation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import es.galrobex.android.domain.entities.ProductOverlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayLayoutView extends RelativeLayout {

    private BoringPageView mPageView;
    /**
     * The position fields are static, so all instances share the position from the latest scale
     * call.
     */
    private static float mImagePositionX;
    private static float mImagePositionY;
    public boolean isImageLoaded = false;
    private List<ProductOverlay> overlays;

    public OverlayLayoutView(Context context) {
        super(context);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilt on every update, so children added or removed since the last call are reflected.
     */
    private void checkOverlaysArray() {
        overlays = new ArrayList<>();
        getOverlays();
    }

    private void getOverlays() {
        if (getChildCount() > 0) {
            for (int i = 0, j = getChildCount(); i < j; i++) {
                View child = getChildAt(i);
                if (child instanceof ProductOverlay) overlays.add((ProductOverlay) child);
            }
        }
    }

    private void updateOverlays() {
        this.checkOverlaysArray();
        if (getChildCount() > 0) {
            for (ProductOverlay item : overlays) {
                item.postInvalidate(mPageView, mImagePositionX, mImagePositionY);
            }
        }
    }

    /**
     * Called from BoringPageView.scaleOverlays after each position clamp and each new bitmap.
     */
    public void scale(BoringPageView pageView, float posX, float posY) {
        mImagePositionX = posX; mImagePositionY = posY;
        mPageView = pageView;
        this.updateOverlays();
    }

}
