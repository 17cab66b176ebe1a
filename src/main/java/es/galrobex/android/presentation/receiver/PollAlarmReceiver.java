/*
 * Handles broadcasts that carry the "pushShowPoll" category, a poll id and a question number, and
 * posts a high-priority notification for them. Tapping the notification opens HomeActivity with
 * the same category, poll id and question number. The notification text falls back to a default
 * string when none is supplied.
 */
package es.galrobex.android.presentation.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;

public class PollAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.hasCategory("pushShowPoll")) {

            int questionNumber = intent.getIntExtra("pushQuestionNumber", -1);
            String pollId = intent.getStringExtra("pushPollId");
            String pollContentText = intent.getStringExtra("pushQuestionText");

            // -1 marks a missing question number; without both values the broadcast is ignored.
            if (questionNumber != -1 && pollId != null) {

                Intent showIntent = new Intent(context, HomeActivity.class);
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showIntent.addCategory("pushShowPoll");
                showIntent.putExtra("pushPollId", pollId);
                showIntent.putExtra("pushQuestionNumber", questionNumber);

                // A time-based request code keeps each PendingIntent separate, so a new one does
                // not overwrite the extras of an earlier one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                String pollText = pollContentText;
                if (pollText == null || pollText.isEmpty()) {
                    pollText = context.getString(R.string.internal_poll_push_default_content);
                }

                String pollTitle = context.getString(R.string.internal_poll_push_title);

                String channelId = "pollChannel";
                // Channels exist only from Android O; creating one with an existing id does not
                // add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    channelManager.createNotificationChannel(new NotificationChannel(channelId, pollTitle, NotificationManager.IMPORTANCE_HIGH));
                }

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
                notificationBuilder.setSmallIcon(R.drawable.ico_push_galrobex)
                        .setAutoCancel(true)
                        .setContentTitle(pollTitle)
                        .setContentText(pollText)
                        .setTicker(pollTitle)
                        .setContentIntent(pendingIntent);

                // Governs heads-up behaviour before Android O; from O the channel importance
                // applies.
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(pollText)
                        .setBigContentTitle(pollTitle));

                Notification notification = notificationBuilder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Ids fall in 0–998, so each post usually adds a notification, though equal ids
                // replace one another.
                notificationManager.notify((int) (Math.random() * 999), notification);
            }
        }
    }


}
