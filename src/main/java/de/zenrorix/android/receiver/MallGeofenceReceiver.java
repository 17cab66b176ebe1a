/*
 * Turns geofencing broadcasts into mall notifications. onReceive collects the request ids of the
 * triggering geofences. On a dwell transition it joins them into one string and posts a
 * notification; on an exit it only builds the string; on an error it logs the code. From Jelly
 * Bean on, while the "geofence_first_question_asked_key" preference is absent, a first-question
 * notification with yes/no actions is built, otherwise a normal one with stores and brochures
 * actions. Either is posted only while GeofenceManager.isMallActive reports the joined string
 * active, and updateMallActive follows. That string also serves as the mall name in texts and
 * intent extras.
 */
package de.zenrorix.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.service.DismissGeofenceActionService;
import de.zenrorix.android.utils.GeofenceManager;

public class MallGeofenceReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_GEOFENCE = "de.zenrorix.android.receiver.ACTION_RECEIVE_GEOFENCE";

    private static final String TAG = MallGeofenceReceiver.class.getSimpleName();
    /**
     * Set at the start of each onReceive and read by every notification helper here, so those
     * helpers must run only after onReceive has set it.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            onError(event.getErrorCode());
        } else {
            // ENTER passes this test and its ids are collected, yet only DWELL and EXIT have a
            // handler below, so an enter event alone posts nothing.
            int transition = event.getGeofenceTransition();
            if (transition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    transition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                    transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                // One slot per triggering geofence, in the order the event lists them.
                String[] geofenceIds = new String[event.getTriggeringGeofences().size()];
                for (int index = 0; index < event.getTriggeringGeofences().size(); index++) {
                    geofenceIds[index] = event.getTriggeringGeofences().get(index).getRequestId();
                }
                // Dwelling inside a mall counts as having entered it
                if (transition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                    onEnteredGeofences(geofenceIds);
                } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    onExitedGeofences(geofenceIds);
                }
            }
        }
    }

    protected void onEnteredGeofences(String[] geofenceIds) {
        String ids = getIdsString(geofenceIds);
        notifyGeofenceTransition(true, ids);
    }


    protected void onExitedGeofences(String[] geofenceIds) {
        // No notification is shown on exit
        getIdsString(geofenceIds);
    }

    /**
     * Each id is followed by one space, so ["A","B"] gives "A B " and ["A"] gives "A "; that exact
     * string, trailing space included, is the key given to GeofenceManager and the name put into
     * texts and extras. An empty array gives "".
     */
    private String getIdsString(String[] geofenceIds) {
        StringBuffer sb = new StringBuffer();
        for (String id : geofenceIds) {
            sb.append(id).append(" ");
        }
        return sb.toString();
    }

    protected void onError(int errorCode) {
        Log.e(TAG, "onError code " + errorCode);
    }

    private void notifyGeofenceTransition(boolean enter, String id_geofence) {

        // With no context set by onReceive, nothing is built or posted.
        if (mContext != null) {
            final SharedPreferences mallsPreference = mContext.getSharedPreferences(
                    "malls_preference_key", Context.MODE_PRIVATE);

            // Set only on the first-question path, where it selects
            // GEOFENCE_PUSH_FIRST_QUESTION_ID instead of 0 as the notification id.
            boolean firstGeofence = false;
            boolean hasBigPush;
            Notification notification = null;
            boolean showNotification;
            int firstNotificationId = GeofenceManager.GEOFENCE_PUSH_FIRST_QUESTION_ID;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                hasBigPush = true;
            } else {
                hasBigPush = false;
            }
            // The yes/no buttons are only added from Jelly Bean, so older devices always get the
            // normal notification; nothing in this class writes the preference key, so the
            // question keeps being chosen while the key is absent.
            if (hasBigPush && !mallsPreference.contains("geofence_first_question_asked_key")) {
                firstGeofence = true;
                notification = getFirstMallNotification(id_geofence);
            } else {
                notification = getNormalMallNotification(enter, id_geofence);
            }

            // last check before sending notification
            showNotification = notification != null && GeofenceManager.isMallActive(this.mContext, id_geofence);

            // Mall state is updated only when a notification is actually posted, never when it is
            // suppressed.
            if (showNotification) {
                GeofenceManager.updateMallActive(this.mContext, id_geofence);
                NotificationManager notificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Every normal notification uses id 0, so a new one replaces the previous one; the
                // first-question notification has its own id and can appear beside it.
                int notificationId = firstGeofence ? firstNotificationId : 0;
                notificationManager.notify(notificationId, notification);
            }
        }
    }


    /**
     * Contruct and return the 1st Notification for mall geofence
     * @param id_geofence id of the triggering mall geofence
     * @return the notification
     */
    private Notification getFirstMallNotification(String id_geofence) {

        // Drawable resource used as the small icon, not a notification id.
        int notificationId = R.drawable.ic_push_galrobex;
        PendingIntent pendingIntent = getRootGeofencePendingIntent(id_geofence);

        // The mall string fills the format argument of both the body and the title.
        String contentText = mContext.getString(R.string.push_mall_geofencing_first_content, id_geofence);
        String contentTitle = mContext.getString(R.string.push_mall_geofencing_title, id_geofence);

        // Vibration pattern: wait 0 ms, vibrate 500 ms, pause 175 ms, vibrate 500 ms; auto-cancel
        // removes the notification when its body is tapped.
        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(notificationId)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setVibrate(new long[]{0, 500, 175, 500})
                .setContentText(contentText)
                .setTicker(contentTitle)
                .setContentIntent(pendingIntent);

        // Priority, big-text style and the two action buttons apply only from Jelly Bean, the same
        // check the caller uses before choosing this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notifiBuilder.setPriority(Notification.PRIORITY_MAX);
            notifiBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(contentText)
                    .setBigContentTitle(contentTitle));

            // Add "YES" action button. This will call HomeActivity with mall name to get flyers near
            // -> should act as "open mall" from list.

            Intent actionYesIntent = new Intent(mContext, HomeActivity.class);
            actionYesIntent.putExtra("extraMallName", id_geofence);
            actionYesIntent.addCategory("pushShowMall");
            actionYesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            actionYesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The current time cast to int is the request code, so this PendingIntent is kept
            // apart from earlier ones for matching intents and FLAG_UPDATE_CURRENT does not
            // overwrite their extras.
            PendingIntent actionYesPendingIntent =
                    PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), actionYesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.ico_drawer_malls_bag_on, mContext.getString(R.string.push_action_mall_yes), actionYesPendingIntent);

            Intent actionNoIntent = new Intent(mContext, DismissGeofenceActionService.class);
            // Fixed request code 0 with FLAG_CANCEL_CURRENT, so any earlier dismiss PendingIntent
            // is cancelled and replaced by this one; the service intent carries no extras.
            PendingIntent actionNoPendingIntent =
                    PendingIntent.getService(mContext, 0, actionNoIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.ico_drawer_malls_bag_off, mContext.getString(R.string.push_action_mall_no), actionNoPendingIntent);
        }

        Notification notification = notifiBuilder.build();

        return notification;
    }


    /**
     * Contruct and return the normal Notification for mall geofence
     * @param enter whether it is entering or exiting the geofence
     * @param id_geofence id of the triggering mall geofence
     * @return the notification
     */
    private Notification getNormalMallNotification(boolean enter, String id_geofence) {

        int notificationId = R.drawable.ic_push_galrobex;
        PendingIntent pendingIntent = getRootGeofencePendingIntent(id_geofence);

        // Unlike the first-question text, this body takes no mall argument; only the title names
        // the mall.
        String contentText =  mContext.getString(R.string.push_mall_geofencing_content);
        String contentTitle = mContext.getString(R.string.push_mall_geofencing_title, id_geofence);
        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(notificationId)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setVibrate(new long[]{0, 500, 175, 500})
                .setContentText(contentText)
                .setTicker(contentTitle)
                .setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notifiBuilder.setPriority(Notification.PRIORITY_MAX);
            notifiBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(contentText)
                    .setBigContentTitle(contentTitle));

            // Add action to open Stores at this mall
            Intent storesIntent = new Intent(mContext, HomeActivity.class);
            // Its category "pushShowMallStores" sets this intent apart from the brochures and
            // body-tap intents, which both use "pushShowMall". Because intent matching compares
            // categories, it also gets its own PendingIntent even within the same millisecond.
            storesIntent.putExtra("extraMallName", id_geofence);
            storesIntent.addCategory("pushShowMallStores");
            storesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            storesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent storesPendingIntent =
                    PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), storesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.ic_drawer_location_light, mContext.getString(R.string.push_action_mall_stores), storesPendingIntent);

            // Add action to open Brochures at this mall
            Intent brochuresIntent = new Intent(mContext, HomeActivity.class);
            // Same category and extra as the body-tap intent from getRootGeofencePendingIntent, so
            // this button and a tap on the notification send HomeActivity identical content.
            brochuresIntent.putExtra("extraMallName", id_geofence);
            brochuresIntent.addCategory("pushShowMall");
            brochuresIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            brochuresIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent brochuresPendingIntent =
                    PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), brochuresIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notifiBuilder.addAction(R.drawable.ic_drawer_offer_light, mContext.getString(R.string.push_action_mall_brochures), brochuresPendingIntent);
        }

        Notification notification = notifiBuilder
                .build();

        return notification;
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP lets an existing HomeActivity at the top of the task
     * receive this intent instead of a new instance being created.
     */
    private PendingIntent getRootGeofencePendingIntent(String id_geofence) {
        // Create explicit intent for HomeActivity
        Intent pushIntent = new Intent(mContext, HomeActivity.class);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        pushIntent.addCategory("pushShowMall");
        pushIntent.putExtra("extraMallName", id_geofence);

        PendingIntent pendingIntent =
                PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
