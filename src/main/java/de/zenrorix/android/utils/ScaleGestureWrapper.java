/*
 * Wraps ScaleGestureDetector so that pinch gestures scale a BoringPageView, passing each step's
 * scale factor and focus point to scaleImage. Callers first call checkAvailable, which runs the
 * static check, then build the wrapper and pass every touch event to onTouchEvent.
 */
package de.zenrorix.android.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import de.zenrorix.android.views.BoringPageView;

//The static initializer fails if ScaleGestureDetector is not available,
//so callers can check for it with checkAvailable()
public class ScaleGestureWrapper {
	
	private ScaleGestureDetector mScaleInstance;
	
	static {
		try {
			Class.forName("android.view.ScaleGestureDetector");
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static void checkAvailable() {}
	
	public ScaleGestureWrapper(Context context, final BoringPageView view) throws NoSuchMethodError 
	{
		mScaleInstance =  new ScaleGestureDetector(
			context, 
			new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					view.scaleImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), false);
					// Returning true makes the detector treat this step as handled, so the next
					// scale factor is relative to this one.
					return true;
				}
			});
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return mScaleInstance.onTouchEvent(event);
	}
}
