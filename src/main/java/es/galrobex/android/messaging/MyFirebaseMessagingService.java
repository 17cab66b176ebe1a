/*
 * Turns an incoming FCM data message into a system notification, but only when the message's
 * deviceid matches this install's UDID. The payload is wrapped in PushNotificationData, and its
 * type and tabKey decide what the notification opens: a HomeActivity tab, the store listing, a
 * browser or WebActivity. Images named by imageUrl and bigImageUrl are fetched synchronously with
 * Picasso to build a big-picture layout; without them a big-text layout is used. After posting,
 * the message text is stored in InboxPreferences under its inboxId, and a local "inbox-intent"
 * broadcast is sent.
 */
package es.galrobex.android.messaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.receiver.NotificationDismissedReceiver;
import es.galrobex.android.ui.activities.HomeActivity;
import es.galrobex.android.ui.activities.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.CountryCodes;
import unnamed.InboxPreferences;
import unnamed.PushNotificationData;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage != null) {
            // The payload: string values, without the google./gcm. keys, from, message_type and
            // collapse_key.
            Map<String, String> messageData = remoteMessage.getData();
            if (messageData != null) {
                String deviceId = messageData.get("deviceid");
                String localDeviceId = ConfigurationUtil.getUdid(this);

                // If deviceid is missing or names a different device, the message is dropped and
                // no notification is posted.
                if ((deviceId != null) && (deviceId.equals(localDeviceId))) {
                    PushNotificationData data = new PushNotificationData(messageData);
                    String countryCode = data.countryCode;
                    // The country icon is used only when a country code is present and
                    // CountryCodes.isKnown accepts it; for example, a null code gives the generic
                    // icon.
                    int smallIcon = (countryCode != null) && CountryCodes.isKnown(countryCode) ? R.drawable.ico_push_galrobex_country : R.drawable.ico_push_galrobex;

                    CharSequence contentTitle = getText(R.string.ticker_notification_title);
                    // This bundle is attached to both the content intent and the delete intent.
                    Bundle bundle = new Bundle();
                    bundle.putString("campaignId", data.campaignId);
                    bundle.putString("id", data.id);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        bundle.putString("xinboxId", data.inboxId);
                    }

                    // The default target is HomeActivity, carrying the campaign, country and inbox
                    // ids. The branches below either pick its tab or replace the intent entirely.
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("xcampaignId", data.campaignId);
                    intent.putExtra("xcountryCode", data.countryCode);
                    intent.putExtra("xinboxId", data.inboxId);

                    // ALERT messages always open the ALERTS tab. With an id, data.applyTo is
                    // applied to the intent; without one, the doNotOpenViewer category is added.
                    if (data.type.equals("ALERT")) {
                        if (data.id != null) {
                            intent.putExtra("tab", PushNotificationData.TABS.get("ALERTS"));
                            data.applyTo(intent);
                        } else {
                            intent.putExtra("tab", PushNotificationData.TABS.get("ALERTS"));
                            intent.addCategory("doNotOpenViewer");
                        }
                    } else if (data.type.equals("GLOBAL")) {
                        if (data.id != null) {
                            // A tabKey is honoured only if it is non-empty, present in TABS and
                            // also listed in VALID_TABS. For example, a key found in TABS but not
                            // in VALID_TABS opens MAIN_PAGE.
                            if ((data.tabKey != null) && (!data.tabKey.isEmpty()) && (PushNotificationData.TABS.containsKey(data.tabKey))) {
                                if (PushNotificationData.VALID_TABS.contains(data.tabKey))
                                    intent.putExtra("tab", PushNotificationData.TABS.get(data.tabKey));
                                else
                                    intent.putExtra("tab", PushNotificationData.TABS.get("MAIN_PAGE"));

                                data.applyTo(intent);
                            } else {
                                intent.putExtra("tab", PushNotificationData.TABS.get("MAIN_PAGE"));
                                data.applyTo(intent);
                            }
                        } else if (data.tabKey != null) {
                            switch (data.tabKey) {
                                case "OPEN_APPSTORE":
                                    // The intent is replaced here, so the campaign, country and
                                    // inbox extras set above do not reach the store listing for
                                    // this app's package.
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    break;
                                case "OPEN_URL":
                                    // openExternal chooses between a plain VIEW intent on
                                    // data.url, handled by whatever app claims it, and the in-app
                                    // WebActivity.
                                    if (data.openExternal) {
                                        intent = new Intent("android.intent.action.VIEW");
                                        intent.setData(Uri.parse(data.url));
                                    } else {
                                        intent = new Intent(this, WebActivity.class);
                                        intent.putExtra("extraType", 5);
                                        intent.putExtra("url", data.url);
                                    }
                                    break;
                                // Any other tabKey opens the main page without the viewer. A
                                // non-empty url is passed as a search query; otherwise a tabKey
                                // known to TABS selects the tab.
                                default:
                                    intent.addCategory("doNotOpenViewer");
                                    intent.putExtra("tab", PushNotificationData.TABS.get("MAIN_PAGE"));
                                    if (!TextUtils.isEmpty(data.url)) {
                                        intent.addCategory("SEARCH");
                                        intent.putExtra("xsearchQuery", data.url);
                                    } else if ((data.tabKey != null) && (!data.tabKey.isEmpty()) && (PushNotificationData.TABS.containsKey(data.tabKey))) {
                                        intent.putExtra("tab", PushNotificationData.TABS.get(data.tabKey));
                                    }
                            }
                        }
                    }

                    // setFlags replaces every flag set earlier, including SINGLE_TOP, so each
                    // target opens in a new task with the activities above it cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // A time-based request code gives each notification its own PendingIntent, so
                    // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
                    // notification.
                    int id = (int) System.currentTimeMillis();
                    PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    intent.putExtras(bundle);
                    // Prepare intent which is triggered if the
                    // notification is cancelled.
                    Intent deleteIntent = new Intent(this, NotificationDismissedReceiver.class);
                    // A unique action makes each delete intent a distinct PendingIntent, even
                    // though they all share request code 0.
                    deleteIntent.setAction("delete-intent" + System.currentTimeMillis());
                    deleteIntent.putExtras(bundle);
                    PendingIntent itDelete = PendingIntent.getBroadcast(this, 0, deleteIntent, 0);

                    // Both loads block on the network. A null result, from an empty URL or an IO
                    // failure, selects the big-text layout below.
                    Bitmap largeIcon = loadBitmap(data.imageUrl);
                    Bitmap bigImageUrl = loadBitmap(data.bigImageUrl);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    // A title in the payload overrides the default string title for the title,
                    // ticker and big-style heading.
                    if (data.title != null)
                        contentTitle = data.title;
                    int notifColor = ContextCompat.getColor(this, R.color.galrobex_primary);
                    builder.setColor(notifColor);
                    NotificationCompat.Builder notificationBuilder = builder.setSmallIcon(smallIcon).setAutoCancel(true).setContentTitle(contentTitle).setContentText(data.message).setTicker(contentTitle);
                    notificationBuilder.setContentIntent(contentIntent);
                    notificationBuilder.setDeleteIntent(itDelete);

                    // On API 16 and later the priority is set to PRIORITY_MAX. When a brochure id
                    // is present, wearables get two actions: View, which reuses contentIntent, and
                    // near-store, which opens tab 0 with the nearStore category and xbrochureId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder.setPriority(Notification.PRIORITY_MAX);
                        if (data.id != null) {
                            Intent nearStoreIntent = new Intent(this, HomeActivity.class);
                            nearStoreIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            nearStoreIntent.putExtra("xcampaignId", data.campaignId);
                            nearStoreIntent.putExtra("xcountryCode", data.countryCode);
                            nearStoreIntent.putExtra("xinboxId", data.inboxId);
                            nearStoreIntent.addCategory("nearStore");
                            nearStoreIntent.putExtra("tab", 0);
                            nearStoreIntent.putExtra("xbrochureId", data.id);
                            nearStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            int reqCode = (int) System.currentTimeMillis();
                            PendingIntent nearPendingIntent = PendingIntent.getActivity(this, reqCode, nearStoreIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            nearStoreIntent.putExtras(bundle);

                            NotificationCompat.Action ViewButton = new NotificationCompat.Action.Builder(R.drawable.ic_drawer_offer_light,
                                    getString(R.string.ticker_notification_view), contentIntent)
                                    .build();
                            NotificationCompat.Action NearButton = new NotificationCompat.Action.Builder(R.drawable.ic_drawer_location_light,
                                    getString(R.string.push_action_near_store), nearPendingIntent)
                                    .build();
                            final NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
                            extender.addAction(ViewButton).addAction(NearButton).extend(builder);
                            builder.setGroup("wereable_notifications_group");
                        }
                    }
                    Bitmap bigLargeIcon = null;

                    // The big-picture layout is used only when the large icon loaded. Images
                    // taller than 256 px are cropped to their top 256 rows, keeping the full
                    // width.
                    if (largeIcon != null) {
                        if (largeIcon.getHeight() > 256)
                            largeIcon = Bitmap.createBitmap(largeIcon, 0, 0, largeIcon.getWidth(), 256);
                        // Without a separate big image, the cropped large icon is also the source
                        // of the scaled icon.
                        if (bigImageUrl == null) {
                            bigImageUrl = largeIcon;
                        }

                        // The longer side is scaled to 192 and the shorter side in proportion. For
                        // example, 400x200 gives a ratio of 2.0 and a result of 192x96; 300x600
                        // gives 96x192; a square image is not landscape and becomes 192x192.
                        if (bigImageUrl != null) {
                            int width = bigImageUrl.getWidth();
                            int height = bigImageUrl.getHeight();
                            boolean isLandscape = width > height;
                            int dimension = 192;
                            float targetRatio = isLandscape ? (float) width / height : (float) height / width;
                            int secondDimension = (int) (dimension / targetRatio);
                            bigLargeIcon = Bitmap.createScaledBitmap(bigImageUrl, isLandscape ? dimension : secondDimension, isLandscape ? secondDimension : dimension, false);
                        }

                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().setBigContentTitle(contentTitle).setSummaryText(data.message);
                        // The expanded picture is the cropped large icon, while the 192-px scaled
                        // image is used as the large icon in both the collapsed and expanded
                        // views.
                        bigPictureStyle.bigPicture(largeIcon);
                        bigPictureStyle.bigLargeIcon(bigLargeIcon);
                        builder.setStyle(bigPictureStyle).setLargeIcon(bigLargeIcon);
                    } else {
                        // With no image, the expanded view shows the full message text under the
                        // title.
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(data.message).setBigContentTitle(contentTitle);
                        builder.setStyle(bigTextStyle);
                    }

                    InboxPreferences.init(this);
                    Collection<?> values = InboxPreferences.prefs.getAll().values();
                    List<?> messagesList = new ArrayList<>(values);
                    Collections.reverse(messagesList);
                    // The notification id is the number of stored inbox entries before this
                    // message is saved; the reversed list is used only for its size. For example,
                    // 3 entries give id 3. A repeated inboxId adds no entry, so the next message
                    // reuses the same id and replaces this notification.
                    int initialId = messagesList.size();
                    notificationManager.notify(initialId, builder.build());
                    InboxPreferences.init(this);

                    // Each inboxId is stored once, with the message text as its value. commit
                    // writes synchronously, so receivers of the broadcast below can already read
                    // the new entry.
                    if (!InboxPreferences.prefs.contains(data.inboxId)) {
                        InboxPreferences.prefs.edit().putString(data.inboxId, data.message).commit();
                    }

                    // LocalBroadcastManager delivers this only to receivers registered in this
                    // app's process.
                    Intent broadcastIntent = new Intent("inbox-intent");
                    broadcastIntent.putExtra("InboxManager", true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                }
            }
        }
    }

    /**
     * Returns null without any network call for a null or empty uri. Picasso's get() loads
     * synchronously and may not run on the main thread; an IOException is logged and null is
     * returned.
     */
    private Bitmap loadBitmap(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                return Picasso.get().load(uri).get();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
