/*
 * Turns a push message's key-value data into a posted system notification and the intent it opens.
 * The constructor copies the short data keys into fields. When the search value starts with
 * "http", it also reads the value's "o" query parameter to choose between an external URL viewer
 * and WebActivity. show creates the channel on Android O and later, and wraps
 * getNotificationIntent plus an extras bundle in a PendingIntent. It styles the notification with
 * downloaded brochure images or big text and posts it. It then logs an event, records an inbox
 * entry and broadcasts an inbox change. Picasso's blocking get is used for images, so show must
 * run off the main thread.
 */
package es.galrobex.android.data.messaging;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.ui.activities.WebActivity;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.PushNotificationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushNotification
{
    /**
     * Keys read from the incoming data map; the EXTRA_ constants further down are the keys written
     * into the resulting intent.
     */
    public static final String ACTION = "a";
    public static final String ACTION_DONT_OPEN_VIEWER = "doNotOpenViewer";
    public static final String ACTION_OPEN_VIEWER = "openViewer";
    public static final String ACTION_SEARCH_PARAMETER = "SEARCH";

    public static final String BROCHURE_ID = "b";
    public static final String BROCHURE_IMAGE = "bi";
    public static final String BROCHURE_THUMBNAIL = "bit";
    public static final String CAMPAIGN_ID = "c";
    public static final String COUNTRY_CODE = "i";
    public static final String HEADER = "h";
    public static final String INBOX_ID = "iid";
    public static final String EXTRA_IS_BACK_OFFICE = "isBackOffice";

    public static final String PAGE_NUM = "p";
    public static final String SEARCH = "s";
    public static final String TEXT = "t";
    public static final String TYPE = "type";
    public static final String UDID = "deviceid";

    /**
     * Values of the "a" key that pick which screen or action a notification opens.
     */
    private static final String ACTION_ALERTS = "ALERTS";
    private static final String ACTION_APPSTORE = "OPEN_APPSTORE";
    private static final String ACTION_CONFIG = "CONFIG";

    private static final String ACTION_MAIN_PAGE = "MAIN_PAGE";
    private static final String ACTION_MALLS = "MALLS";
    private static final String ACTION_MY_LIST = "MY_LIST";
    private static final String ACTION_SEARCH = "SEARCH";
    private static final String ACTION_SIDEBAR = "SIDEBAR";
    private static final String ACTION_URL = "OPEN_URL";
    /**
     * Shared by the channel created in createNotificationChannel and by the builder in show, so
     * both must keep the same value.
     */
    private static final String CHANNEL_ID = "10";
    private static final String CHANNEL_DESCRIPTION = "GalrobexNotifications";
    private static final String CHANNEL_NAME = "GalrobexChannel";

    private static final String TYPE_ALERT = "ALERT";
    private static final String TYPE_GLOBAL = "GLOBAL";

    /**
     * Actions that name a HomeActivity tab, filled once by the static block. A GLOBAL brochure
     * push whose action is not listed here falls back to the main page tab.
     */
    public static final List<String> PUSH_NOTIFICATION_TAB_ACTIONS = new ArrayList<>();

    public static final String EXTRA_BROCHURE_ID = "xbrochureId";
    public static final String EXTRA_PAGE_NUMBER = "xpageNum";
    public static final String EXTRA_BROCHURE_IMAGE = "xbrochureImage";
    public static final String EXTRA_BROCHURE_SMALL_IMAGE = "xbrochureThumbnail";
    public static final String EXTRA_COUNTRY_CODE = "xcountryCode";
    public static final String EXTRA_CAMPAIGN_ID = "xcampaignId";
    public static final String EXTRA_INBOX_ID = "xinboxId";
    public static final String EXTRA_ORIGIN_ID = "xoriginId";
    public static final String ACTION_NEAR_STORE = "nearStore";
    public static final String EXTRA_SEARCH_QUERY = "xsearchQuery";


    private String mAction;
    private String mPageNum;
    private String mBrochureId;
    private String mBrochureImage;
    private String mBrochureThumbnail;
    private String mText;
    private String mHeaderText;
    private String mType;
    private String mSearch;
    private String mCampaignId;
    private String mInboxId;
    private String mCountryCode;
    private boolean mOpenExternalUrl;

    static
    {
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_MAIN_PAGE);
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_SIDEBAR);
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_MALLS);
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_ALERTS);
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_MY_LIST);
        PUSH_NOTIFICATION_TAB_ACTIONS.add(ACTION_CONFIG);
    }

    /**
     * Keys missing from data leave their fields null. Example: a search value starting with "http"
     * and ending in "?o=true" yields {o=true}, so mOpenExternalUrl becomes true. Any other or
     * missing "o" value gives false, since Boolean.valueOf(null) is false.
     */
    public PushNotification(Map<String, String> data)
    {
        mAction = data.get(ACTION);
        mPageNum = data.get(PAGE_NUM);
        mBrochureId = data.get(BROCHURE_ID);
        mBrochureImage = data.get(BROCHURE_IMAGE);
        mBrochureThumbnail = data.get(BROCHURE_THUMBNAIL);
        mText = data.get(TEXT);
        mHeaderText = data.get(HEADER);
        mType = data.get(TYPE);
        mSearch = data.get(SEARCH);
        mCampaignId = data.get(CAMPAIGN_ID);
        mInboxId = data.get(INBOX_ID);
        mCountryCode = data.get(COUNTRY_CODE);

        if (isAnUrl(mSearch))
        {
            final Map<String, String> urlParams = getUrlParams(mSearch);
            mOpenExternalUrl = Boolean.valueOf(urlParams.get("o"));
        }
    }

    public String getAction()
    {
        return mAction;
    }

    public String getBrochureId()
    {
        return mBrochureId;
    }

    public String getBrochureImage()
    {
        return mBrochureImage;
    }

    public String getBrochureThumbnail()
    {
        return mBrochureThumbnail;
    }

    public String getCampaignId()
    {
        return mCampaignId;
    }

    public String getCountryCode()
    {
        return mCountryCode;
    }

    public String getHeaderText()
    {
        return mHeaderText;
    }

    public String getInboxId()
    {
        return mInboxId;
    }

    /**
     * ALERT pushes open the alerts tab, and open the viewer only when a brochure id exists. GLOBAL
     * pushes with a brochure open the viewer. Without a brochure they go by action: store listing,
     * URL, or main page with an optional search. Any other type, or GLOBAL with neither brochure
     * nor action, keeps only the base extras. A null mType also keeps only the base extras.
     */
    public Intent getNotificationIntent(Context context)
    {
        Intent intent = new Intent(context, HomeActivity.class);
        // The private overload later calls setFlags, which replaces this flag with NEW_TASK and
        // CLEAR_TOP for notifications shown by show.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Base extras put on every intent; the APPSTORE and URL branches below replace the intent,
        // dropping them.
        intent.putExtra(EXTRA_CAMPAIGN_ID, mCampaignId);
        intent.putExtra(EXTRA_COUNTRY_CODE, mCountryCode);
        intent.putExtra(EXTRA_INBOX_ID, mInboxId);

        if (PushNotification.TYPE_ALERT.equals(mType))
        {
            if (mBrochureId != null)
            {
                intent.putExtra("tab", ACTION_ALERTS);
                setIntentForBrochureView(intent);
            }
            else
            {
                intent.putExtra("tab", ACTION_ALERTS);
                intent.addCategory(ACTION_DONT_OPEN_VIEWER);
            }
        }
        else if (PushNotification.TYPE_GLOBAL.equals(mType))
        {
            if (mBrochureId != null)
            {
                if (mAction != null && !mAction.isEmpty())
                {
                    // Only listed tab actions are used as the tab; anything else opens the main
                    // page with the brochure viewer.
                    if (PUSH_NOTIFICATION_TAB_ACTIONS.contains(mAction))
                    {
                        intent.putExtra("tab", mAction);
                    }
                    else
                    {
                        intent.putExtra("tab", ACTION_MAIN_PAGE);
                    }
                    setIntentForBrochureView(intent);
                }
                else
                {
                    intent.putExtra("tab", ACTION_MAIN_PAGE);
                    setIntentForBrochureView(intent);
                }
            }
            else
            {
                if(mAction!= null)
                {
                    switch (mAction)
                    {
                        case (ACTION_APPSTORE):

                            // Stripping ".debug" points debug builds at the store listing of the
                            // release package name.
                            String appPackageName = context.getPackageName().replace(".debug", "");
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" + appPackageName));

                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;

                        case (ACTION_URL):

                            // mOpenExternalUrl is true only when mSearch started with "http" and
                            // carried o=true.
                            if(mOpenExternalUrl)
                            {
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(mSearch));
                            }
                            else
                            {
                                intent = new Intent(context, WebActivity.class);
                                intent.putExtra(WebActivity.EXTRA_TYPE, WebActivity.EXTRA_TYPE_CUSTOM);
                                intent.putExtra("url", mSearch);
                            }
                            break;

                        default:

                            // Reached for any other non-null action, including the empty string.
                            intent.addCategory(ACTION_DONT_OPEN_VIEWER);
                            intent.putExtra("tab", ACTION_MAIN_PAGE);

                            // A non-empty search wins: the tab stays main page and the query is
                            // passed with the SEARCH category. Otherwise a non-empty action
                            // becomes the tab name, even if it is not in the tab list.
                            if (!TextUtils.isEmpty(mSearch))
                            {
                                intent.addCategory(ACTION_SEARCH);
                                intent.putExtra(PushNotification.EXTRA_SEARCH_QUERY, mSearch);
                            }
                            else if(mAction != null && !mAction.isEmpty())
                            {
                                intent.putExtra("tab", mAction);
                            }
                            break;
                    }
                }
            }
        }
        return intent;
    }

    public String getSearch()
    {
        return mSearch;
    }

    public String getText()
    {
        return mText;
    }

    public String getType()
    {
        return mType;
    }

    public void show(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel(context);
        }

        Bundle dataToSend = getNotificationExtras();
        // The extras bundle is merged into the intent inside the private overload before the
        // PendingIntent is created.
        PendingIntent intent = getNotificationIntent(context, dataToSend);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

        CharSequence simpleHeader;
        // Falls back to a string resource when the data has no "h" header.
        simpleHeader = (getHeaderText() != null) ? getHeaderText() : context.getText(R.string.ticker_notification_title);

        Notification notification;

        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.primary))
                .setSmallIcon(R.drawable.ico_push_galrobex)
                .setAutoCancel(true)
                .setContentTitle(simpleHeader)
                .setContentText(getText())
                .setTicker(simpleHeader)
                .setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        // May block while brochure images download, before the notification is posted.
        styleNotification(simpleHeader, notificationBuilder);

        // The id is the count of stored notifications before this one is added, so ids grow with
        // each shown push. If that store shrinks, an id can repeat and replace a notification
        // still on screen.
        int notificationId = PushNotificationManager.getNotifications(context).size();

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        notification =  notificationBuilder.build();

        // Event parameters always start with "BO", followed by whichever of campaign id, brochure
        // id and type are non-null, in that order.
        ArrayList<String> params = new ArrayList<>();
        params.add("BO");

        if(mCampaignId != null) params.add(mCampaignId);
        if(mBrochureId != null) params.add(mBrochureId);
        if(mType != null) params.add(mType);

        // The event and inbox entry are recorded only when a notification was posted, but the
        // inbox broadcast below is sent in either case.
        if(notificationManager!=null)
        {
            notificationManager.notify(notificationId, notification);
            Event.sendInternal(context, "push_notification_shown", "push_notification", params);
            PushNotificationManager.addNotification(context, getInboxId(), getText());
        }

        updateInbox(context);
    }

    /**
     * Creates a notification channel for Android Oreo or newer versions of it
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context)
    {
        // The platform keeps an existing channel's importance when the same id is created again,
        // so calling this on every show only updates its name and description.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
        {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Gets notification picture based from given url
     * @param url url of the picture, may be empty
     */
    private Bitmap getBrochurePicture(String url)
    {
        // Picasso's get loads synchronously on the calling thread. An empty or null url, or an
        // IOException, yields null.
        if (!TextUtils.isEmpty(url))
        {
            Bitmap brochure;
            try
            {
                brochure = Picasso.get().load(url).get();
            }
            catch (IOException iOException)
            {
                iOException.printStackTrace();
                brochure = null;
            }
            return brochure;
        }
        return null;
    }

    @NonNull
    private Bundle getNotificationExtras()
    {
        // Uses "campaignId" and "id" rather than the EXTRA_ keys. EXTRA_INBOX_ID repeats the same
        // value the intent already holds, so the merge leaves it unchanged.
        Bundle dataToSend = new Bundle();
        dataToSend.putString("campaignId", getCampaignId());
        dataToSend.putString("id", getBrochureId());
        dataToSend.putString(EXTRA_INBOX_ID, getInboxId());
        dataToSend.putBoolean(EXTRA_IS_BACK_OFFICE, true);
        return dataToSend;
    }

    /**
     * Gets url params
     * @param url url to manage
     * @return Map of Key:Value elements
     */
    private static Map<String,String> getUrlParams(String url)
    {
        // Only the text after the first "?" and before any second "?" is parsed, and values are
        // not URL-decoded. Example: "a?x=1&y=&z=2=3" gives {x=1}, because "y=" splits to one part
        // and "z=2=3" to three.
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(url))
        {
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1)
            {
                String query = urlParts[1];
                for (String param : query.split("&"))
                {
                    if (param.contains("="))
                    {
                        String[] pair = param.split("=");
                        if (pair.length == 2)
                        {
                            params.put(pair[0], pair[1]);
                        }
                    }
                }
            }
        }

        return params;
    }

    private Bitmap getVisiblePushArea(Bitmap bitmap)
    {
        // Keeps the top 256 pixels at full width, so tall images are cropped, not scaled.
        if(bitmap.getHeight() > 256)
        {
            bitmap = Bitmap.createBitmap(bitmap,
                                      0,
                                      0,
                                      bitmap.getWidth(),
                                      256);
        }
        return bitmap;
    }

    private boolean isAnUrl(String valueToCheck)
    {
        if(valueToCheck != null)
        {
            // Case-sensitive prefix test, which also accepts "https".
            return  (valueToCheck.startsWith("http"));
        }
        else return false;
    }

    /**
     * Scales the bitmap so its longer side is 192 pixels and keeps the aspect ratio. Example:
     * 400x200 has ratio 2, giving 192x96. A square falls into the height branch, giving 192x192.
     * Filtering is off, so scaling is unsmoothed.
     */
    private Bitmap prepareLargeIconForPush(Bitmap bitmap)
    {
        if(bitmap!=null)
        {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();

            boolean isBiggerWidth = bitmapWidth > bitmapHeight;

            float longerSide = 192;
            int shorterSide = (int)(longerSide / ((isBiggerWidth) ? bitmapWidth/bitmapHeight : bitmapHeight/bitmapWidth));

            bitmap = Bitmap.createScaledBitmap(bitmap,
                                             (isBiggerWidth) ? (int)longerSide : shorterSide,
                                             (isBiggerWidth) ? shorterSide : (int)longerSide,
                                            false);
        }
        return bitmap;
    }

    private PendingIntent getNotificationIntent(Context context, Bundle extras)
    {
        Intent intent = getNotificationIntent(context);
        // setFlags replaces every flag set earlier, including SINGLE_TOP from the public builder.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras must be set before the PendingIntent is created, later changes are not delivered
        intent.putExtras(extras);
        // A request code taken from the current time, truncated to int, keeps each notification's
        // PendingIntent distinct. With FLAG_UPDATE_CURRENT, a shared code would make older
        // notifications open with the newest extras.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setIntentForBrochureView(Intent intent)
    {
        // Adds the brochure fields plus the open-viewer category; the tab must already have been
        // chosen by the caller.
        intent.putExtra(PushNotification.EXTRA_BROCHURE_ID, mBrochureId);
        intent.putExtra(PushNotification.EXTRA_PAGE_NUMBER, mPageNum);
        intent.putExtra(PushNotification.EXTRA_BROCHURE_IMAGE, mBrochureImage);
        intent.putExtra(PushNotification.EXTRA_BROCHURE_SMALL_IMAGE, mBrochureThumbnail);
        intent.addCategory(PushNotification.ACTION_OPEN_VIEWER);
    }

    /**
     * Broadcasts locally that the inbox has changed
     */
    private void updateInbox(Context context)
    {
        final String BROADCAST_TYPE_INBOX = "inbox-intent";
        final String EXTRA = "InboxManager";

        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // "inbox-intent" get it.
        Intent intent = new Intent(BROADCAST_TYPE_INBOX);
        intent.putExtra(EXTRA, true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void styleNotification(CharSequence simpleHeader, NotificationCompat.Builder notificationBuilder)
    {
        // Both images download one after the other. If the big picture fails, the downloaded
        // thumbnail is not used at all.
        Bitmap picture = getBrochurePicture(getBrochureImage());
        Bitmap pictureThumb = getBrochurePicture(getBrochureThumbnail());

        if(picture != null)
        {
            picture = getVisiblePushArea(picture);

            if(pictureThumb == null)
            {
                // Without a separate thumbnail, the cropped big picture doubles as the large icon
                // after being scaled to 192 pixels.
                pictureThumb = picture;
            }

            pictureThumb = prepareLargeIconForPush(pictureThumb);

            notificationBuilder
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(simpleHeader)
                            .setSummaryText(getText())
                            .bigPicture(picture)
                            .bigLargeIcon(pictureThumb))
                    .setLargeIcon(pictureThumb);
        }
        else
        {
            notificationBuilder
                    .setStyle(new NotificationCompat.BigTextStyle()
                                                    .bigText(getText())
                                                    .setBigContentTitle(simpleHeader));
        }
    }
}
