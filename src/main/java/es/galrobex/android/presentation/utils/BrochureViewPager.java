package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import es.galrobex.android.presentation.views.BoringPageView;

/**
 * The brochure viewer's pager (AndroidX). While a page is zoomed in, the pager stops
 * intercepting touches so the page view gets the whole pan gesture; the page reports its zoom
 * through {@link BoringPageView.OnZoomChangedListener}. Touch handlers never let an exception from
 * the base class escape: such an event is reported as not consumed.
 * Same behaviour as the older layer's es.galrobex.android.utils.BrochureViewPager (support
 * library), which stays for the older viewer activities.
 */
public class BrochureViewPager extends ViewPager implements BoringPageView.OnZoomChangedListener {

    /**
     * When false, the pager never intercepts, so child views keep the whole gesture.
     */
    public boolean swipeEnabled = true;

    /**
     * Starts zoomed out, that is, with paging active.
     */
    private boolean mPagerActive = true;

    public BrochureViewPager(Context context) {
        super(context);
    }

    public BrochureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || !mPagerActive) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param zoomedOut true when the current page shows at its normal size, so paging is allowed
     */
    @Override
    public void setZoomedOut(boolean zoomedOut) {
        mPagerActive = zoomedOut;
    }
}
