// Stand-in for the Google Maps v1 add-on (maps.jar) com.google.android.maps.MapView (not served):
// A plain ViewGroup without tiles or projection.
// It keeps a centre point, which its controller moves, and lays out child views placed at a point:
// a child at the centre point sits at the middle of the view, shifted by its x/y offsets and aligned
// by its alignment gravity; a child at any other point is off screen.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
    private final MapController mController = new MapController(this);
    private GeoPoint mMapCenter;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    void setMapCenter(GeoPoint point) {
        mMapCenter = point;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int x = 0;
            int y = 0;
            int alignment = Gravity.CENTER;
            if (params instanceof LayoutParams) {
                LayoutParams mapParams = (LayoutParams) params;
                if (mapParams.point != null && !mapParams.point.samePlaceAs(mMapCenter)) {
                    child.layout(-width, -height, 0, 0);
                    continue;
                }
                x = mapParams.x;
                y = mapParams.y;
                alignment = mapParams.alignment;
            }
            int childLeft = centerX + x;
            switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    childLeft -= width;
                    break;
                case Gravity.LEFT:
                    break;
                default:
                    childLeft -= width / 2;
            }
            int childTop = centerY + y;
            switch (alignment & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    childTop -= height;
                    break;
                case Gravity.TOP:
                    break;
                default:
                    childTop -= height / 2;
            }
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    /** Places a child at a map point, offset by x/y pixels and aligned by a Gravity value. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
