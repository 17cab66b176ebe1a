/*
 * A ViewPager whose page swiping can be turned off through swipeEnabled. Any exception thrown by
 * the pager's own touch handling is caught, and the event is reported as unhandled.
 */
package es.galrobex.android.utils;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class BrochureViewPager extends ViewPager {

    // Flag para activar o no el intercepteo
    public boolean swipeEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is off, touches are never intercepted, so the pages' child views receive
        // them.
        if (swipeEnabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs whatever swipeEnabled says, so touches that reach the pager directly can still
        // move it.
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    public BrochureViewPager(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);

    }
}
