/*
 * Responds to the notification's dismiss action in three independent steps. It records in the
 * private malls_preference_key file that the first geofence question has been answered, removes
 * the notification shown under GeofenceManager's first-question id, and switches geofencing off in
 * the application's default preferences.
 */
package de.zenrorix.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.zenrorix.android.MainApplication;
import de.zenrorix.android.utils.GeofenceManager;

/**
 * Handle decision given by user to the "dismiss forever" button from the notification
 */
public class DismissGeofenceActionService extends IntentService {

    public DismissGeofenceActionService() {
        super(DismissGeofenceActionService.class.getSimpleName());
    }

    public DismissGeofenceActionService(String name) {
        super(name);
    }

    protected void onHandleIntent(Intent intent) {

        // Remember that the geofence question has been answered
        android.content.SharedPreferences mallsPreferences = this
                .getSharedPreferences("malls_preference_key", Context.MODE_PRIVATE);
        // commit() writes to disk synchronously, which is fine here because onHandleIntent runs on
        // the IntentService worker thread rather than the main thread.
        mallsPreferences.edit().putBoolean("geofence_first_question_asked_key", true).commit();


        // cancel the notification
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(GeofenceManager.GEOFENCE_PUSH_FIRST_QUESTION_ID);

        // Deactivate geofencing
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        // The geofencing switch lives in the application's default preferences, which is a
        // different file from the one written above, so both writes are needed.
        settings.edit().putBoolean("geofencing_activated", false).commit();


    }
}
