/*
 * Posts a memo notification for the rows found at the content URI carried by the intent, but only
 * when the memo feature is enabled. A single row names its retailer in the text, while several
 * rows show only their count. One particular retailer id, when a second feature flag is on, gets
 * its own fixed text and notification id. Tapping the notification opens HomeActivity on the memo
 * tab.
 */
package de.zenrorix.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import de.zenrorix.android.HomeActivity;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.utils.Settings;

public class MemoService extends IntentService {

    public final static String MEMO_NOTIFICATION = "memoNotification";
    /**
     * These are the two notification ids. Because they differ, both notifications can be shown at
     * once, and each new post replaces only the earlier one with the same id.
     */
    private static final int NOTIFICATION_MEMO = 123;
    private static final int NOTIFICATION_MCD = 124;

    public MemoService() {
        super(MemoService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if(Settings.getInstance(getApplicationContext()).isFeatureEnabled(this, R.bool.feature_memo))
        {
            Cursor c = getContentResolver().query(intent.getData(), null, null, null, null);
            // moveToFirst puts the cursor on row 0, which showNotification reads for the
            // single-row case. An empty result posts nothing.
            if (c.moveToFirst() && c.getCount() > 0) {
                showNotification(c);
            }
            c.close();
        } else {
            stopSelf();
        }
    }

    private void showNotification(Cursor c) {
        String notificationText = getResources().getQuantityString(R.plurals.memo_notification_message, 2, c.getCount(), "");

        // clicking on a notification should switch to a specific tab
        Intent cursorIntent = new Intent(this, HomeActivity.class);
        int notificationId = NOTIFICATION_MEMO;


        if (c.getCount() == 1) {
            String name = c.getString(c.getColumnIndex("retailerName"));
            String retailerId = c.getString(c.getColumnIndex("retailerID"));

            // The special text for this retailer id is used only if feature_memo_mcd is on.
            // Otherwise the row falls through to the named plural message like any other single
            // retailer.
            if(retailerId.equalsIgnoreCase("209835372") && Settings.getInstance(getApplicationContext()).isFeatureEnabled(this, R.bool.feature_memo_mcd)){

                notificationId = NOTIFICATION_MCD;
                notificationText = getResources().getString(R.string.memo_notification_mc_donalds);
            }
            else {
                notificationText = getResources().getQuantityString(R.plurals.memo_notification_message, c.getCount(), c.getCount(), name);
            }
        } else {
            // With two or more rows the count picks the plural form and the name argument is
            // empty; for example, 3 rows gives the plural string formatted with 3.
            notificationText = getResources().getQuantityString(R.plurals.memo_notification_message, c.getCount(), c.getCount(), "");
        }

        // fill Intent with Extra indicating which tab should be shown to user
        cursorIntent.putExtra("tab", HomeActivity.EXTRA_TAB_MEMO);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every memo
        // notification and replaces its extras with the current ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                cursorIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this);
        notifiBuilder.setContentTitle(getString(R.string.memo_notification_title))
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.ic_stat_memo)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notification = notifiBuilder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);

    }

}
