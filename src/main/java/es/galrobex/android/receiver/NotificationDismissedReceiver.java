/*
 * Collects a dismissed push notification's campaignId, id and xinboxId extras into a map keyed
 * Campaign, Brochure and Inbox.
 */
package es.galrobex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link BroadcastReceiver} used to receive user actions on Push Notifications
 */
public class NotificationDismissedReceiver extends BroadcastReceiver
{
    private static final String TAG = NotificationDismissedReceiver.class.getSimpleName();

    public NotificationDismissedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Retrieve extra data included in the Intent
        Bundle bundle = intent.getExtras();

        // Created per broadcast; each entry is added only when its key is in the bundle, so an
        // intent carrying just "id" yields a single Brochure entry, and no extras leave the map
        // empty.
        Map<String, String> trackignParams = new HashMap<>();

        if (bundle != null)
        {
            if (bundle.containsKey("campaignId"))
            {
                String campaignId = bundle.getString("campaignId");
                // A key present with a non-string or null value maps to null, since
                // Bundle.getString returns null then.
                trackignParams.put("Campaign", campaignId);
            }

            if (bundle.containsKey("id"))
            {
                String id = bundle.getString("id");
                trackignParams.put("Brochure", id);
            }

            if (bundle.containsKey("xinboxId"))
            {
                String xinboxId = bundle.getString("xinboxId");
                trackignParams.put("Inbox", xinboxId);
            }
        }
    }
}
