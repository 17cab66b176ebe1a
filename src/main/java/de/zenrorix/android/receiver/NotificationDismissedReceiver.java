/*
 * Logs a "PushNotificationDiscard" analytics event for each broadcast, adding the "campaignId"
 * extra as "Campaign" and the "id" extra as "Brochure" when present.
 */
package de.zenrorix.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.zenrorix.android.utils.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

public class NotificationDismissedReceiver extends BroadcastReceiver {

	private String campaignId = null;
	private String brochureId = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();

		Map<String, String> params = getTrackingValues(extras);

		AnalyticsManager.logEvent("PushNotificationDiscard", params);
	}

	/**
	 * Without extras the map is empty and the event is still logged; keys missing from the bundle
	 * are left out.
	 */
	private Map<String, String> getTrackingValues(Bundle extras) {
		Map<String, String> mapParams = new HashMap<String, String>();
		if (extras != null) {
			if (extras.containsKey("campaignId")) {
				this.campaignId = extras.getString("campaignId");
				mapParams.put("Campaign", this.campaignId);
			}

			if (extras.containsKey("id")) {
				this.brochureId = extras.getString("id");
				mapParams.put("Brochure", this.brochureId);
			}
		}
		return mapParams;
	}
}
