/*
 * Handles geofencing broadcasts from Play services location. For an enter, dwell or exit event
 * without error, each triggering geofence's request id is split on "&". An id with exactly two
 * parts is parsed by GeofenceParser into a GeofencePoint and reported through a GeofenceTrackTask
 * on the thread pool. On enter or dwell at a mall point it also becomes a notification, posted
 * only while GeofenceManager.isMallActive allows that mall; its actions open HomeActivity or
 * DismissGeofenceActionService, and its dismissal reaches GeofenceNotificationDismissedReceiver.
 * Any other id becomes a point named by the raw id, and after an exit refreshGeofences scans these
 * points for the update key.
 */
package es.galrobex.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import de.zenrorix.android.utils.GeofenceManager;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.exceptions.HttpException;
import es.galrobex.android.jsonmodel.GeofencePoint;
import es.galrobex.android.service.DismissGeofenceActionService;
import es.galrobex.android.service.GeofenceIntentService;
import es.galrobex.android.ui.activities.HomeActivity;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import unnamed.GeofenceParser;
import unnamed.GeofenceTrackTask;

/**
 * {@link BroadcastReceiver} used for triggering Mall notifications on {@link GeofencingEvent} received.
 */
public class GeofenceEventReceiver extends BroadcastReceiver
{
    private static final String TAG = GeofenceEventReceiver.class.getSimpleName();

    /**
     * Context from the most recent onReceive, null before the first broadcast; getContext,
     * refreshGeofences and createMallPendingIntent all read it.
     */
    private Context context = null;

    public GeofenceEventReceiver()
    {
        super();
    }

    // Accessor for the context of the given receiver
    public static Context getContext(GeofenceEventReceiver receiver)
    {
        // Returns null if the receiver has not yet received a broadcast.
        return receiver.context;
    }

    // Sends the geofence tracking request of the given receiver
    public static void trackGeofence(GeofenceEventReceiver receiver, String geofence)
    {
        // Depends on onReceive having set the context; a failed request is only logged.
        try {
            // The geofence string goes to WebHelper.sendRequest unchanged, on whatever thread
            // calls this method.
            WebHelper.sendRequest(geofence);
        } catch (HttpException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stored first so that createMallPendingIntent and refreshGeofences, called later in this
        // same pass, see this broadcast's context.
        this.context = context;

        // Build the geofencing event from the intent extras. Any transition other than enter,
        // exit or dwell reads as -1 and is ignored below.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // An event with an error is dropped with no tracking, notification or refresh.
        if (!geofencingEvent.hasError())
        {
            // A GeofenceParser is constructed with the context ahead of the static parseGeofence
            // calls below; the new instance is not stored.
            new GeofenceParser(context);

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // Only these three transitions are handled; anything else ends processing here.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
            {
                List<Geofence> geofenceList = geofencingEvent.getTriggeringGeofences();

                // Parallel to geofenceList: slot i holds the point for geofence i, or null when a
                // two-part id fails to parse.
                GeofencePoint[] geofencePoints = new GeofencePoint[geofenceList.size()];

                for (int i = 0; i < geofencePoints.length; i++)
                {
                    String requestId = geofenceList.get(i).getRequestId();

                    // Example: the id "A&B" splits into two parts with type "B".
                    // "geofence_update_key" has no "&", so it takes the else branch and keeps its
                    // raw id as the point name, which is what refreshGeofences looks for. Ids with
                    // three or more parts also take the else branch.
                    String[] split = requestId.trim().split("&");

                    // If there are 2 elements (new geopoints added)
                    if (split.length == 2)
                    {
                        // Second element is the transaction type
                        String geofenceType = split[1];

                        // Gets the whole untrimmed id rather than the split parts; a null result
                        // skips both tracking and the notification.
                        GeofencePoint geofencePoint = GeofenceParser.parseGeofence(requestId);

                        geofencePoints[i] = geofencePoint;

                        if (context != null && geofencePoint != null)
                        {
                            // The task gets this receiver, the type from the id, the transition
                            // and the parsed point. executeOnExecutor with THREAD_POOL_EXECUTOR
                            // runs it in parallel, one task per triggering geofence, instead of
                            // queuing it on the serial default executor.
                            AsyncTask<String, Void, Void> geofenceTrackTask = new GeofenceTrackTask(this, geofenceType, geofenceTransition, geofencePoint);
                            // Start the asynchronous send task
                            try
                            {
                                // RejectedExecutionException, thrown when the pool cannot accept
                                // the task, is caught so that the remaining geofences and the
                                // notification still go ahead.
                                geofenceTrackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                            catch (RejectedExecutionException e)
                            {
                                // The task is not run
                            }
                        }

                        // Exit transitions never notify; only enter and dwell on a mall point
                        // reach the notification code.
                        if ((geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                                geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) &&
                                geofencePoint != null && geofencePoint.isMallGeofence() && context != null)
                        {
                            final String mallName = geofencePoint.getName();

                            // Retrieve the shared preferences telling whether the first question was already asked
                            SharedPreferences sharedPreferences =
                                    this.context.getSharedPreferences("geopoints_preference_key",
                                            Context.MODE_PRIVATE);

                            // Stays null unless the mall branch builds it, and a null value skips
                            // notify below.
                            Notification mallNotification = null;

                            // True only for the first-question form; it selects notification id
                            // 5000 and is passed to the delete intent.
                            boolean isFirstNotification = false;

                            // Questions are only asked on Api 16 onwards
                            boolean canAskQuestion = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);

                            if (geofencePoint.isMallGeofence())
                            {
                                String notificationTitle = "";
                                String notificationContent = "";

                                // The content intent opens the mall in HomeActivity with the
                                // pushShowMall category and the mall name, using a time-based
                                // request code.
                                PendingIntent geofenceActionIntent = createMallPendingIntent(mallName);

                                // First get the expanded notification title
                                //
                                // If we can't ask the question or if the first question was already asked
                                if (!canAskQuestion ||
                                        sharedPreferences.contains("geofence_first_question_asked_key"))
                                {
                                    // Regular form: the title comes from
                                    // push_mall_geofencing_content, and the text from
                                    // push_mall_geofencing_title formatted with the mall name.
                                    notificationTitle = this.context.getString(R.string.push_mall_geofencing_content);
                                    notificationContent = this.context.getString(R.string.push_mall_geofencing_title, mallName);
                                }
                                // This is the first geofence push (first question not asked yet and also API 16+)
                                else
                                {
                                    // Reached only on API 16+ when the preference key is absent;
                                    // this receiver reads geofence_first_question_asked_key but
                                    // never writes it.
                                    isFirstNotification = true;

                                    notificationTitle = this.context.getString(R.string.push_mall_geofencing_first_content, mallName);
                                    notificationContent = this.context.getString(R.string.push_mall_geofencing_title, mallName);
                                }

                                // Build the delete intent (called when the user dismisses a mall push)
                                Intent deleteIntent = new Intent(this.context, GeofenceNotificationDismissedReceiver.class);
                                // Appending the current time gives each delete intent a distinct
                                // action. getBroadcast with request code 0 and no flags then
                                // returns a new PendingIntent carrying this mall's extras, not an
                                // earlier matching one.
                                deleteIntent.setAction("delete-intent" + System.currentTimeMillis());
                                deleteIntent.putExtra("extraMallName", mallName);
                                deleteIntent.putExtra("extraIsFirstGeofencePush", isFirstNotification);
                                PendingIntent geofenceDeleteIntent = PendingIntent.getBroadcast(this.context, 0, deleteIntent, 0);

                                NotificationCompat.Builder mallNotificationBuilder =
                                        new NotificationCompat.Builder(this.context);
                                // NotificationCompat.Builder setters return the same builder, so
                                // iconBuilder, textBuilder and mallNotificationBuilder are one
                                // object and every setting lands in the notification built below.
                                NotificationCompat.Builder iconBuilder = mallNotificationBuilder
                                        .setSmallIcon(R.drawable.ico_push_galrobex)
                                        .setDefaults(Notification.DEFAULT_ALL);
                                iconBuilder.setColor(ContextCompat.getColor(this.context, R.color.galrobex_primary));
                                NotificationCompat.Builder textBuilder = iconBuilder
                                        .setTicker(notificationContent)
                                        .setContentTitle(notificationTitle)
                                        .setContentText(notificationContent);
                                textBuilder.setContentIntent(geofenceActionIntent);
                                // The delete intent fires when the user swipes the notification
                                // away.
                                textBuilder.setDeleteIntent(geofenceDeleteIntent);

                                // For API >= 16, show an expanded notification
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                {
                                    // This section is only performed when asking the first question
                                    if (isFirstNotification)
                                    {
                                        // Use high priority
                                        mallNotificationBuilder.setPriority(Notification.PRIORITY_MAX);

                                        // Also sets a big text to show a text summary when pulling down
                                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                                        // Sets the big text style to the mall notification
                                        mallNotificationBuilder.setStyle(bigTextStyle.setBigContentTitle(notificationTitle).bigText(notificationContent));

                                        // Adds the actions

                                        // This action opens the mall flagged as first geofence push
                                        Intent questionActivityIntent = new Intent(this.context, HomeActivity.class);
                                        questionActivityIntent.putExtra("extraMallName", mallName);
                                        // Same target as the content intent, but flagged as the
                                        // first geofence push.
                                        questionActivityIntent.putExtra("extraIsFirstGeofencePush", true);
                                        questionActivityIntent.addCategory("pushShowMall");
                                        questionActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                        // HomeActivity, which receives the intent through
                                        // onNewIntent instead of being recreated.
                                        questionActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // The time-based request code, truncated to int by the
                                        // cast, differs per call, so this PendingIntent does not
                                        // replace the content intent's; FLAG_UPDATE_CURRENT
                                        // refreshes extras only if codes collide.
                                        PendingIntent askQuestionsPendingIntent =
                                                PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), questionActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mallNotificationBuilder.addAction(R.drawable.ico_drawer_malls_bag_on, this.context.getString(R.string.push_action_mall_yes), askQuestionsPendingIntent);

                                        // This action dismisses the notification
                                        Intent dismissGeofenceActionService =
                                                new Intent(this.context, DismissGeofenceActionService.class);
                                        dismissGeofenceActionService.putExtra("extraMallName", mallName);
                                        // Request code 0 is shared by every dismiss PendingIntent,
                                        // so FLAG_CANCEL_CURRENT cancels the previous one and
                                        // creates a new one holding this mall's name.
                                        PendingIntent dismissGeofencePendingIntent =
                                                PendingIntent.getService(this.context, 0, dismissGeofenceActionService, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
                                        mallNotificationBuilder.addAction(R.drawable.ico_drawer_malls_bag_off, this.context.getString(R.string.push_action_mall_no), dismissGeofencePendingIntent);
                                    }
                                    else // We ask the regular question
                                    {
                                        // Use high priority
                                        mallNotificationBuilder.setPriority(Notification.PRIORITY_MAX);

                                        // Also sets a big text to show a text summary when pulling down
                                        NotificationCompat.BigTextStyle expandedNotificationStyle = new NotificationCompat.BigTextStyle();

                                        // Sets the big text style to the mall notification
                                        mallNotificationBuilder.setStyle(expandedNotificationStyle.setBigContentTitle(notificationTitle).bigText(notificationContent));

                                        // Adds the actions
                                        // This action navigates to the mall stores
                                        Intent storesIntent = new Intent(this.context, HomeActivity.class);
                                        storesIntent.putExtra("extraMallName", mallName);
                                        // The stores action uses the pushShowMallStores category,
                                        // while the mall action below uses pushShowMall.
                                        storesIntent.addCategory("pushShowMallStores");
                                        storesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        storesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PendingIntent storesPendingIntent =
                                                PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), storesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        mallNotificationBuilder.addAction(R.drawable.ic_drawer_location_light, this.context.getString(R.string.push_action_mall_stores), storesPendingIntent);

                                        // This action opens the mall
                                        Intent mallIntent = new Intent(this.context, HomeActivity.class);
                                        mallIntent.putExtra("extraMallName", mallName);
                                        mallIntent.addCategory("pushShowMall");
                                        mallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        PendingIntent mallPendingIntent =
                                                PendingIntent.getActivity(this.context, (int) System.currentTimeMillis(), mallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        // The action labelled push_action_mall_brochures opens
                                        // HomeActivity with the pushShowMall category.
                                        mallNotificationBuilder.addAction(R.drawable.ic_drawer_offer_light, this.context.getString(R.string.push_action_mall_brochures), mallPendingIntent);
                                    }
                                }

                                // Build the notification
                                mallNotification = mallNotificationBuilder.build();
                            }

                            // Show the notification if it is allowed for this mall
                            if (mallNotification != null && GeofenceManager.isMallActive(this.context, geofencePoint.getName())) {
                                // Called for the same mall name only when isMallActive allowed it,
                                // just before the notification is posted.
                                GeofenceManager.updateMallActive(this.context, geofencePoint.getName());
                                // Posting under a fixed id replaces any notification already shown
                                // with that id. At most one first-question notification (5000) and
                                // one regular mall notification (0) are visible at once.
                                int notificationId = isFirstNotification ? 5000 : 0;

                                // Get the notification manager
                                NotificationManager notificationManager =
                                        (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

                                // Build the Mall Geofence notification and show it to the user
                                notificationManager.notify(notificationId, mallNotification);
                            }
                        }
                    }
                    else
                    {
                        // Keep the raw request id as the point name
                        GeofencePoint geofencePoint = new GeofencePoint();
                        // The raw, untrimmed id becomes the name, while refreshGeofences compares
                        // the trimmed name.
                        geofencePoint.setName(requestId);
                        geofencePoints[i] = geofencePoint;
                    }
                }

                // Runs only on exit, after every triggering geofence has been handled and the
                // array is filled.
                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
                {
                    // Refresh geofences.
                    this.refreshGeofences(geofencePoints);
                }
            }
        }
    }

    /**
     * Starts GeofenceIntentService once for each point whose trimmed name equals
     * geofence_update_key. Null points, null names and a null context are skipped, and with no
     * match nothing is started.
     */
    private void refreshGeofences(GeofencePoint[] geofencePoints)
    {
        StringBuffer geofenceMessage = new StringBuffer();

        for (GeofencePoint geofencePoint : geofencePoints)
        {
            if (geofencePoint != null)
            {
                geofenceMessage.append(geofencePoint.getName()).append(" ");
            }
        }

        for (int i = 0; i < geofencePoints.length; i++)
        {
            if (geofencePoints[i] != null && geofencePoints[i].getName() != null)
            {
                // Trimming lets " geofence_update_key " with surrounding spaces match as well.
                if (geofencePoints[i].getName().trim().equals("geofence_update_key"))
                {
                    if (context != null)
                    {
                        GeofenceIntentService.startGeofenceService(context);
                    }
                }
            }
        }
    }

    /**
     * Builds the PendingIntent that opens the given mall in HomeActivity. It reads the context
     * field, so it must run after onReceive has set it; the request code is time-based with
     * FLAG_UPDATE_CURRENT, as for the action intents.
     */
    private PendingIntent createMallPendingIntent(String mallName)
    {
        Intent mallIntent = new Intent(context, HomeActivity.class);
        mallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mallIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mallIntent.addCategory("pushShowMall");
        mallIntent.putExtra("extraMallName", mallName);
        PendingIntent geofencePendingIntent =
                PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }
}
