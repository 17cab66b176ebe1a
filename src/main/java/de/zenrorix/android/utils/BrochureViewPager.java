package de.zenrorix.android.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import de.zenrorix.android.views.BoringPageView;

public class BrochureViewPager extends ViewPager implements BoringPageView.OnZoomChangedListener {
	public BrochureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean mPagerActive = true; // Start in active (zoomed out) mode
	private static final String TAG = "BrochureViewPager";

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean overrideTouch = false;
		// if inactive, don't touch it
		if (!mPagerActive) {
			overrideTouch = false;
		}
		else {
			try {
				overrideTouch = super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				// ignore errors from the pager and don't intercept
			}
		}

		return overrideTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Never inactive, as onInterceptTouchEvent makes sure of that
		try {
			return super.onTouchEvent(ev);

		} catch (ArrayIndexOutOfBoundsException e) {
			// pointer index out of range
			AnalyticsManager.logError("PagerTouchException", "ArrayIndexOutOfBoundsException" + Build.VERSION.SDK_INT);
		} catch (IllegalArgumentException e) {
			AnalyticsManager.logError("PagerTouchException", "IllegalArgumentException" + Build.VERSION.SDK_INT);
		} catch (NullPointerException e) {
			AnalyticsManager.logError("PagerTouchException", "NullPointerException" + Build.VERSION.SDK_INT);
		}

		return false;
	}


	@Override
	public void setZoomedOut(boolean active) {
		mPagerActive = active;
	}

}
