package es.galrobex.android.presentation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Util class to store push messages and be able to consult them later.
 */
public abstract class PushNotificationManager {

    /** Identifier for getting SharedPreferences for the push messages. */
    private static final String PUSH_NOTIFICATION_MANAGER_PREFS = "push_notification_manager_prefs";

    /** Field for storing SharedPreferences. There can be just one instance for the whole application life. */
    private static SharedPreferences preferences;

    /** Stores a new value for an identifier only if it was never stored before. */
    public static void addNotification(Context context, String id, String text) {
        // The first text stored for an id is kept; later texts with the same id are ignored until
        // clearNotification removes it.
        checkPreferences(context);
        // Only add new notification if there is no notification stored with the same identifier
        if (!preferences.contains(id))
            preferences.edit().putString(id, text).apply();
    }

    /** Check preferences field and instantiates it if needed. */
    private static void checkPreferences(Context context) {
        // Cached from the first context passed in and reused for the rest of the process.
        if (preferences == null)
            preferences = context.getSharedPreferences(PUSH_NOTIFICATION_MANAGER_PREFS, Context.MODE_PRIVATE);
    }

    /** Removes a stored notification. */
    public static void clearNotification(Context context, String id) {
        checkPreferences(context);
        // Clears the notification for an id only if the id exists.
        if (preferences.contains(id))
            preferences.edit().remove(id).apply();
    }

    /** Method to get all the stored notifications. */
    public static List<String> getNotifications(Context context) {
        checkPreferences(context);
        // Only the stored texts are returned; the ids used as keys are dropped.
        List<String> result = new ArrayList(preferences.getAll().values());

        // Return notifications in reverse order
        Collections.reverse(result);
        return result;
    }

}
