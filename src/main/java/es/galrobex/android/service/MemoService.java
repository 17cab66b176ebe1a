/*
 * Posts one notification about memo alerts read from a content provider, when the memo feature
 * flag is on. The query runs on the intent's data URI, filtered by the optional "country" extra;
 * exactly one row yields a title, a days-left text, an optional note and a preview image
 * downloaded and scaled in place, while several rows yield a generic message. The notification
 * opens HomeActivity on tab 9 with the country and always uses id 123, so a new post replaces the
 * previous one. previewBitmap is static and shared by every instance of the service.
 */
package es.galrobex.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.Helper;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.ui.activities.HomeActivity;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import unnamed.CountryCodes;

public class MemoService extends IntentService {

  private String country;
  private static Bitmap previewBitmap;

  public MemoService() {
    super(MemoService.class.getSimpleName());
  }

  @Override protected void onHandleIntent(Intent intent) {

    if (ConfigurationUtil.isFeatureEnabled(this, R.bool.feature_memo)) {
      country = intent.getExtras().getString("country");
      // Without a country extra the query gets no selection arguments.
      String countryQuery = (country != null) ? "country = ?" : "";
      String[] countryArgs = (country != null) ? new String[] { country } : null;
      final Cursor data =
          getContentResolver().query(intent.getData(), null, countryQuery, countryArgs, null);

      // moveToFirst leaves the cursor on row 0, which the single-row branch reads.
      if (data != null && data.moveToFirst() && data.getCount() > 0) {
        int icon;

        String body = "";
        String title = "";

        icon =
            CountryCodes.isDefaultCountry(this) ? R.drawable.ic_notification_small_es
                : R.drawable.ic_notification_small_fr;

        if (data.getCount() == 1) {

          String retailerName = data.getString(data.getColumnIndex("retailerName"));
          String largePreviewImageUrl = data.getString(data.getColumnIndex("previewImageUrl"));
          title = retailerName;

          String validUntil = data.getString(data.getColumnIndex("validUntil"));
          int daysLeft = 0;

          try {
            // Whole days left by truncating division: 86,400,000 ms is one day, so 36 hours left
            // gives 1 and 20 hours gives 0; a past date gives a negative value and an unparsable
            // one leaves 0.
            Date endLive = Helper.getNewDateFormat(Helper.DATE_FORMAT_DATABASE).parse(validUntil);
            Date today = new Date();
            daysLeft = (int) ((endLive.getTime() - today.getTime()) / 86400000L);
          } catch (ParseException ignored) {
          }

          // try to download the preview image
          previewBitmap = null;
          if (!TextUtils.isEmpty(largePreviewImageUrl)) {
            try {
              // Picasso's get() blocks until the image loads, which is allowed here on the
              // IntentService worker thread; an IOException leaves previewBitmap null and the
              // text-only style is used.
              previewBitmap = Picasso.get().load(largePreviewImageUrl).get();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          // Only a positive count uses the plural template; 0, negative or unparsed values fall
          // back to the "more days" string with the title alone.
          body = daysLeft > 0
              ? getResources().getQuantityString(R.plurals.template_live_days_until_duration,
                  daysLeft, title, daysLeft)
              : getResources().getString(R.string.template_live_x_until_duration_more_days, title);

          String note = data.getString(data.getColumnIndex("note"));
          if (!TextUtils.isEmpty(note)) {
            // The note goes on its own line above the days text.
            body = note + "\n" + body;
          }
        } else {
          body = getResources().getString(R.string.memo_body_more_new_alerts);
        }

        Intent activityIntent = new Intent(this, HomeActivity.class);
        activityIntent.putExtra("tab", 9);
        activityIntent.putExtra("notificationMemoLanguage", country);

        int idx = 0;
        // Fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras with the latest ones.
        PendingIntent pending =
            PendingIntent.getActivity(this, idx, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String caption =
            getString(
                CountryCodes.isDefaultCountry(this) ? R.string.app_name_report_version
                    : R.string.app_name_comparete_version);
        caption = caption + " " + getString(R.string.memo_header);

        NotificationCompat.Builder mostRecentNotificationBuilder =
            new NotificationCompat.Builder(this).setContentTitle(caption)
                .setContentText(body)
                .setSmallIcon(icon);

        mostRecentNotificationBuilder.setColor(getResources().getColor(R.color.galrobex_primary));
        mostRecentNotificationBuilder.setAutoCancel(true).setContentIntent(pending);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          mostRecentNotificationBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        SpannableString fullText = new SpannableString(body);
        // Only a match after the first character is bolded, for example a title that follows a
        // prepended note line.
        if (!TextUtils.isEmpty(title)) {
          int pos = body.indexOf(title);
          if (pos > 0) {
            fullText.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          }
        }

        Bitmap resizedBitmap = null;

        // The bolded fullText is shown only when a preview exists; otherwise the plain body is
        // used.
        if (previewBitmap != null) {

          if (previewBitmap != null) {
            // scale the longer side to 192px
            final int imgHeight = 192;

            int srcWidth = previewBitmap.getWidth();
            int srcHeight = previewBitmap.getHeight();
            boolean landscape = srcWidth > srcHeight;
            // The longer side becomes 192 px and the other keeps the aspect ratio: 400x300 gives
            // ratio 1.33 and 192x144, 300x600 gives ratio 2 and 96x192; filtering is off.
            float ratio = landscape ? (srcWidth / (float) srcHeight) : (srcHeight / (float) srcWidth);
            int otherSide = (int) (imgHeight / ratio);

            resizedBitmap =
                Bitmap.createScaledBitmap(previewBitmap, landscape ? imgHeight : otherSide,
                    landscape ? otherSide : imgHeight, false);
          }

          mostRecentNotificationBuilder.setStyle(
              new NotificationCompat.BigTextStyle().bigText(fullText).setBigContentTitle(caption));
          mostRecentNotificationBuilder.setLargeIcon(resizedBitmap);
        } else {
          mostRecentNotificationBuilder.setStyle(
              new NotificationCompat.BigTextStyle().bigText(body).setBigContentTitle(caption));
        }

        Notification alertNotification = mostRecentNotificationBuilder.build();

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(123, alertNotification);
      }
      // Closed whether or not the cursor had rows.
      if (data != null) {
        data.close();
      }
    } else {
      stopSelf();
    }
  }
}
