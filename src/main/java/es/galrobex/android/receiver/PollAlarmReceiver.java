package es.galrobex.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import es.galrobex.android.R;
import es.galrobex.android.ui.activities.HomeActivity;

/**
 * Broadcast Receiver used to start Poll notifications
 */
public class PollAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only broadcasts with the "pushShowPoll" category are handled; all others are ignored.
        if (intent.hasCategory("pushShowPoll"))
        {
            // -1 marks a missing number, so an explicit -1 is treated as absent too. The
            // notification id below is random in 0..998, so two polls can collide and replace each
            // other.
            int pushQuestionNumber = intent.getIntExtra("pushQuestionNumber", -1);
            String pushPollId = intent.getStringExtra("pushPollId");
            String pushQuestionText = intent.getStringExtra("pushQuestionText");

            // Since a question number was received (which also means valid pollId)
            // A notification is sent
            if (pushQuestionNumber != -1 && pushPollId != null)
            {
                // Create an Intent to start the Activity where the poll is answered
                Intent pollActivityIntent = new Intent(context, HomeActivity.class);

                // Mandatory
                pollActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Add the category for the Poll
                pollActivityIntent.addCategory("pushShowPoll");

                // Bundle the pushPollId and pushQuestionNumber
                pollActivityIntent.putExtra("pushPollId", pushPollId);

                // And the pushQuestionNumber
                pollActivityIntent.putExtra("pushQuestionNumber", pushQuestionNumber);

                // Create the pending intent (PendingIntent.FLAG_UPDATE_CURRENT,
                // will update the intent's extras data on multiple notifications)
                PendingIntent pollPendingIntent =
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), pollActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // If the question was not provided by the server
                // Get a generic question
                if (pushQuestionText == null || pushQuestionText.isEmpty())
                {
                    // A null or empty server text falls back to a generic string resource.
                    pushQuestionText = context.getString(R.string.poll_notification_question);
                }

                // Copy to easily identify the needed value
                String pollQuestion = pushQuestionText;

                // Get the notification ticker text
                String pollTicker = context.getString(R.string.poll_notification_ticker);

                // Get a notification builder, on a channel from Android 8 on
                String channelId = "pollChannel";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    channelManager.createNotificationChannel(new NotificationChannel(channelId, pollTicker, NotificationManager.IMPORTANCE_HIGH));
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                // The question is the title and the ticker is the body; the expanded style below
                // keeps that split.
                notificationBuilder
                        .setSmallIcon(R.drawable.ico_push_galrobex)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setTicker(pollTicker)
                        .setContentTitle(pollQuestion)
                        .setContentText(pollTicker)
                        .setContentIntent(pollPendingIntent);

                // For API >= 16, show an expanded notification with high priority
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // High priority and big text apply only on API 16+.
                    notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pollQuestion).bigText(pollTicker));
                }

                // Build the notification with the builder
                Notification pollNotification = notificationBuilder.build();

                // Open the Notification Manager
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Send the notification to the user
                notificationManager.notify((int) (Math.random() * 999.0), pollNotification);
            }
        }
    }
}
