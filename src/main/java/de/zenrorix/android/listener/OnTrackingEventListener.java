/*
 * Callback that receives a tracking event as a text message.
 */
package de.zenrorix.android.listener;

public interface OnTrackingEventListener {
	public void onLogEvent(String msg);
}
