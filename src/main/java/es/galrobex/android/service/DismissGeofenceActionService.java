/*
 * Handles the dismiss action of the geofence prompt: it marks the first geofence question as
 * asked, cancels notification 5000 and switches geofencing off in the default shared preferences,
 * then collects the mall name from the intent into an event map.
 */
package es.galrobex.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class DismissGeofenceActionService extends IntentService {

  public DismissGeofenceActionService() {
    super(DismissGeofenceActionService.class.getSimpleName());
  }

  public DismissGeofenceActionService(String name) {
    super(name);
  }

  @Override protected void onHandleIntent(Intent intent) {

    SharedPreferences prefs = getSharedPreferences("geopoints_preference_key", MODE_PRIVATE);
    // commit() writes synchronously, so the flag is stored before the notification is cancelled.
    prefs.edit().putBoolean("geofence_first_question_asked_key", true).commit();

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(5000);

    // Same synchronous commit, but this key lives in the default preferences, not in the file
    // opened above.
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
        .edit()
        .putBoolean("geofencing_activated", false)
        .commit();

    // mall information
    String extraMallName = intent.getStringExtra("extraMallName");

    Map<String, String> eventInfo = new HashMap<>();
    eventInfo.put("Mall", extraMallName);
    eventInfo.put("Option", "Dismiss");
  }
}
