/*
 * Posts a poll notification when a broadcast carries category "pushShowPoll" plus a poll id and
 * question number. Tapping it opens HomeActivity with the same id and number. The body is the
 * question text, or a default string when the text is missing or empty.
 */
package de.zenrorix.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.lib.R;

public class PollAlarmReceiver extends BroadcastReceiver {

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = R.drawable.ic_push_galrobex;

        if (intent.hasCategory("pushShowPoll")) {
            // -1 is the default for a missing extra, so it marks an absent value; a real id or
            // number of -1 would also skip the notification.
            int nextQuestionNumber = intent.getIntExtra("pushQuestionNumber", -1);
            int pollId = intent.getIntExtra("pushPollId", -1);
            String questionText = intent.getStringExtra("pushQuestionText");

            if (nextQuestionNumber != -1 && pollId != -1) {

                // Create explicit intent for HomeActivity
                Intent pushIntent = new Intent(context, HomeActivity.class);
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                pushIntent.addCategory("pushShowPoll");
                pushIntent.putExtra("pushPollId", pollId);
                pushIntent.putExtra("pushQuestionNumber", nextQuestionNumber);

                // A time-based request code keeps each poll's PendingIntent separate, so
                // FLAG_UPDATE_CURRENT does not replace the extras of one still shown.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                if (questionText == null || questionText.isEmpty()) {
                    questionText = context.getString(R.string.internal_poll_push_default_content);
                }
                String contentText = questionText;
                String contentTitle = context.getString(R.string.internal_poll_push_title);


                String channelId = "pollChannel";
                // On Android O and later a notification needs an existing channel, so
                // "pollChannel" is created with high importance before the builder uses it; the
                // title string becomes the channel name users see.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    channelManager.createNotificationChannel(new NotificationChannel(channelId, contentTitle, NotificationManager.IMPORTANCE_HIGH));
                }

                NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(notificationId)
                        .setAutoCancel(true)
                        .setContentTitle(contentTitle)
                        .setVibrate(new long[]{0, 500, 175, 500})
                        .setContentText(contentText)
                        .setTicker(contentTitle)
                        .setContentIntent(pendingIntent);

                // Priority takes effect below Android O; from O the channel importance set above
                // governs instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notifiBuilder.setPriority(Notification.PRIORITY_MAX);
                    notifiBuilder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(contentText)
                            .setBigContentTitle(contentTitle));
                }

                Notification notification = notifiBuilder
                        .build();

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Math.random() * 999 cast to int gives 0 to 998, so successive poll notifications
                // usually stack rather than replace each other, though two can land on the same id
                // and the later replaces the earlier.
                int finalNotificationId = (int)(Math.random() * 999);
                notificationManager.notify(finalNotificationId, notification);
            }
        }
    }
}
