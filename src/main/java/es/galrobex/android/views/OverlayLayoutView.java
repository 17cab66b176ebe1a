/*
 * A RelativeLayout whose PageOverlay children are positioned by BoringPageView. The overlay list
 * and anchors are static, so they are shared by all instances. Each BoringPageView overlay update
 * replaces the list, fills it through collectOverlays and positions every entry. notifyOverlays
 * later refreshes whichever list the last update built.
 */
package es.galrobex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import unnamed.PageOverlay;

public class OverlayLayoutView extends RelativeLayout {
    BoringPageView pageView;
    static List<PageOverlay> overlays;
    public boolean touchable = false;
    static float anchorX = 0f;
    static float anchorY = 0f;

    public OverlayLayoutView(Context context) {
        super(context);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * overlays must already be assigned by the caller. Children that are not PageOverlay are
     * skipped.
     */
    final void collectOverlays() {
        if (this.getChildCount() > 0) {
            for (int i = 0, n = this.getChildCount(); i < n; i++) {
                View child = this.getChildAt(i);
                if (child instanceof PageOverlay) {
                    overlays.add((PageOverlay) child);
                }
            }
        }
    }

    /**
     * Refreshes each collected overlay. Before the first update it does nothing.
     */
    public static void notifyOverlays() {
        if (overlays != null) {
            for (PageOverlay overlay : overlays) {
                overlay.refresh();
            }
        }
    }
}
