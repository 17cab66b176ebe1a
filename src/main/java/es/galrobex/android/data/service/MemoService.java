/*
 * Runs on the IntentService worker thread. When the memo feature is on, it queries the intent's
 * data URI through the content resolver, filtered by the country extra if there is one, and if any
 * row comes back it builds and posts one notification. A single row yields a detailed message with
 * the retailer, the days left, an optional note and a downloaded preview image; several rows yield
 * a generic message. The country is kept in a field so that the notification's tap intent can pass
 * it on to HomeActivity.
 */
package es.galrobex.android.data.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import unnamed.ToStringHelper;

public class MemoService extends IntentService {

    /**
     * Fixed id, so each new memo notification replaces the one already shown instead of stacking.
     */
    private static final int NOTIFICATION_MEMO = 123;
    private String mMemoCountry;
    /**
     * Shared between calls: setBrochureRemotePicture clears and reloads it, and showNotification
     * reads it to choose between the image layout and the text-only layout.
     */
    private static Bitmap remote_picture;

    public MemoService() {
        super(MemoService.class.getSimpleName());
    }

    /**
     * Scales the image so its longer side is 192 px and the shorter side keeps the aspect ratio. A
     * 400x200 image gives aspect 2.0 and size 96, so 192x96; 300x600 gives 96x192; a square is not
     * landscape, has aspect 1 and becomes 192x192. Null passes through unchanged.
     */
    private Bitmap prepareLargeIconForPush(Bitmap scaledLargeIcon) {
        if (scaledLargeIcon != null) {
            float largeIconWidth = (float) scaledLargeIcon.getWidth();
            float largeIconHeight = (float) scaledLargeIcon.getHeight();
            boolean largeIconIsLandscape = largeIconWidth > largeIconHeight;
            float largeIconAspect = largeIconIsLandscape
                    ? (largeIconWidth / largeIconHeight)
                    : (largeIconHeight / largeIconWidth);

            // resize scaledLargeIcon for best aspect ratio
            final int LARGE_ICON_MAXSIZE = (int) (192 / largeIconAspect);
            scaledLargeIcon = Bitmap.createScaledBitmap(
                    scaledLargeIcon,
                    largeIconIsLandscape ? 192 : LARGE_ICON_MAXSIZE,
                    largeIconIsLandscape ? LARGE_ICON_MAXSIZE : 192,
                    false
            );
        }
        return scaledLargeIcon;
    }


    private void setBrochureRemotePicture(String previewUrl) {
        remote_picture = null;

        if (!TextUtils.isEmpty(previewUrl)) {
            try {
                // Picasso's get() loads synchronously, which is allowed here because
                // onHandleIntent runs off the main thread; on IOException the picture stays null.
                remote_picture = Picasso.get().load(previewUrl).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotification(Cursor cursor) {
        String retailerName = "";
        String message;
        // Details are shown only when exactly one row matches. The cursor is already on that row,
        // moved there by onHandleIntent.
        if (cursor.getCount() == 1) {
            retailerName = cursor.getString(cursor.getColumnIndex("retailerName"));
            String previewUrl = cursor.getString(cursor.getColumnIndex("previewImageUrl"));
            String validUntil = cursor.getString(cursor.getColumnIndex("validUntil"));

            int numDays = 0;
            try {
                Date date = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(validUntil);
                // Days from now to the validUntil date; zero or less selects the today message
                // below.
                numDays = Helper.daysBetween(new Date(), date);
            } catch (ParseException e) {
                // unparseable date: treated as expiring today
            }

            setBrochureRemotePicture(previewUrl);
            if (numDays > 0) {
                message = (getResources().getQuantityString(R.plurals.memo_notification_message, numDays, retailerName, numDays));
            } else {
                message = (getResources().getString(R.string.memo_notification_today, retailerName));
            }

            String note = cursor.getString(cursor.getColumnIndex("note"));
            if (!TextUtils.isEmpty(note)) {
                // The note goes on its own line above the expiry message.
                message = ToStringHelper.join(note, "\n", message);
            }
        } else {
            message = (getResources().getString(R.string.memo_notification_default));
        }


        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("tab", 9);
        notificationIntent.putExtra("notificationMemoLanguage", mMemoCountry);
        // FLAG_UPDATE_CURRENT with request code 0 makes a pending intent that already exists take
        // these new extras, so a tap carries the latest country.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.app_name) + " " + getString(R.string.memo_note_reminder);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title).setContentText(message)
                .setSmallIcon(R.drawable.ico_push_galrobex)
                .setColor(getResources().getColor(R.color.primary))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        builder.setPriority(Notification.PRIORITY_MAX);

        SpannableString spannableString = new SpannableString(message);
        if (!TextUtils.isEmpty(retailerName)) {
            int start = message.indexOf(retailerName);
            // Bolds the first occurrence of the retailer name. indexOf gives -1 when the name is
            // absent, and this check also skips a name found at index 0.
            if (start > 0) {
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, start + retailerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (remote_picture != null) {
            Bitmap scaledLargeIconForPush = prepareLargeIconForPush(remote_picture);

            builder.setStyle(
                    (new NotificationCompat.BigTextStyle())
                            .bigText(spannableString)
                            .setBigContentTitle(title)
            )
                    .setLargeIcon(scaledLargeIconForPush);
        } else {
            builder.setStyle(
                    (new NotificationCompat.BigTextStyle())
                            .bigText(message)
                            .setBigContentTitle(title)
            );
        }

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_MEMO, notification);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // With the feature off, the intent is dropped before any query or notification.
        if (!ConfigurationUtil.isFeatureEnabled(this, R.bool.feature_memo)) {
            stopSelf();
            return;
        }

        Bundle extras = intent.getExtras();
        mMemoCountry = extras.getString("country");

        String selection = "";
        String[] selectionArgs = null;

        // Without a country extra, the selection stays empty with no arguments, so every row at
        // the URI is queried.
        if (mMemoCountry != null) {
            selection = "country = ?";
            selectionArgs = new String[]{mMemoCountry};
        }

        Cursor cursor = this.getContentResolver().query(
                intent.getData(),
                null,
                selection,
                selectionArgs,
                null
        );
        try {
            // moveToFirst positions the cursor for showNotification's column reads and fails on an
            // empty result, so no notification is posted then.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                showNotification(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
