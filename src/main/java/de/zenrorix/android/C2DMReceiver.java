/*
 * Receives push messages through the C2DM base receiver, keeps the registration id in Settings,
 * and turns each message meant for this installation into a system notification. onMessage
 * compares the message's "deviceid" extra with the local installation id. On a match it parses the
 * extras into a PushNotification, posts the notification and logs an analytics event. On a
 * mismatch it requests the "alertInit" template URL for that id instead. showNotification uses
 * PushNotification's three intent builders for the tap target and two action buttons. It shows a
 * picture through the static remote_picture, which setBrochureRemotePicture must fill just before
 * it is read.
 */
package de.zenrorix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.c2dm.C2DMBaseReceiver;

import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.receiver.NotificationDismissedReceiver;
import de.zenrorix.android.utils.AnalyticsManager;
import de.zenrorix.android.utils.BasicConfig;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.ImageCacheManager;
import de.zenrorix.android.utils.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

public class C2DMReceiver extends C2DMBaseReceiver {

	public static final String TAG = "C2DMBaseReceiver";
	public static final String REGISTRATION_ID = "registrationId";
	public static final String STATUS = "status";
	public static final String TICKER_TYPE = "TICKER_TYPE";
	public static final String TICKER_COUNT = "TICKER_COUNT";
	public static final String TICKER_NEW_VALUES = "TICKER_NEW_VALUES";
	/**
	 * Shared static state. setBrochureRemotePicture resets and refills it for every notification,
	 * and showNotification reads and then crops it right after, so the two must run in that order.
	 */
	private static Bitmap remote_picture;
	
	/**
	 * Static, so its contents live as long as the process; resetNotificationItems empties it.
	 */
	private static List<String> sNewItemsValues = new ArrayList<String>();
	
	/**
	 * The no-argument constructor hands a fixed sender id to the base receiver; the other
	 * constructor takes it from the caller.
	 */
	public C2DMReceiver() {
		super("c2dm@sender.example");
	}
	
	public C2DMReceiver(String senderId) {
		super(senderId);
	}

	@Override
	public void onError(Context context, String errorId) {
	}
	
	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {		
		Settings.getInstance(context).setRegistrationId(registrationId);
	}
	
	@Override
	public void onUnregistered(Context context) {
		// Unregistering stores an empty id rather than removing the setting.
		Settings.getInstance(context).setRegistrationId("");
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		String messageInstallId = intent.getExtras().getString("deviceid");
		String installId = Settings.getInstance(context).getInstallationId(this);
		
		// Only a message whose "deviceid" equals this installation's id is shown. A missing extra
		// (null) or any other id goes to the else branch.
		if (messageInstallId != null && messageInstallId.equals(installId)) {
			// Notification id in 0..998, because Math.random() is below 1 and the cast truncates;
			// for example, 0.5 gives 499. If two messages draw the same id, the later notification
			// replaces the earlier one.
			int mId = (int) (Math.random() * 999);
			PushNotification mPushNotification = new PushNotification(intent);
			long when = System.currentTimeMillis();
			
			showNotification(context, when, mId, mPushNotification);
			AnalyticsManager.onStartSession(context);
			
			String brochureId = mPushNotification.brochureId;
			String campaignId = mPushNotification.campaignId;
			// Either value is null when the message lacked the matching extra.
			Map<String, String> trackingValues = new HashMap<String, String>();
			trackingValues.put("Campaign", campaignId);
			trackingValues.put("Brochure", brochureId);
			AnalyticsManager.logEvent("PushNotificationReceive", trackingValues);
		}
		else {
			// Requests the server URL that switches off ticker alerts for the id carried by the
			// message, which can be null here.
			disableRemoteTickerNotification(context, messageInstallId);
		}
	}
	
	/**
	 * The bounds are set to the full bitmap size, so the drawable is scaled to fill a new
	 * ARGB_8888 bitmap of exactly widthPixels by heightPixels.
	 */
	private Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
		Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mutableBitmap);
		drawable.setBounds(0, 0, widthPixels, heightPixels);
		drawable.draw(canvas);

		return mutableBitmap;
	}
	
	private void showNotification(Context context, long when, int id, PushNotification pushNotification) {
		
		int icon = R.drawable.ic_push_galrobex;
		CharSequence title = context.getText(R.string.ticker_notification_title);
		// The campaign and brochure ids travel with the tap intent, the delete intent and both
		// action intents.
		Bundle extras = new Bundle();
		extras.putString("campaignId", pushNotification.campaignId);
		extras.putString("id", pushNotification.brochureId);
		
		Intent intent = pushNotification.getNotificationIntent(context);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The request code comes from the current time cast to int, so each notification usually
		// gets its own PendingIntent rather than FLAG_UPDATE_CURRENT rewriting one made for an
		// earlier message.
		PendingIntent pi = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
		intent.putExtras(extras);

		// notification dismissed:
		Intent openNotificationIntent = new Intent(this, NotificationDismissedReceiver.class);
		// PendingIntent matching compares actions but not extras. With request code 0 and flags 0,
		// a repeated action would return the existing PendingIntent with its old extras, so the
		// timestamp keeps each delete intent distinct.
		openNotificationIntent.setAction("delete-intent" + System.currentTimeMillis());
		openNotificationIntent.putExtras(extras);
		PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(context, 0, openNotificationIntent, 0);

		// Fills remote_picture, which the style choice below depends on.
		setBrochureRemotePicture(context, pushNotification);

		NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(context);
		
		notifiBuilder.setSmallIcon(icon)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setVibrate(new long[] { 0, 500, 175, 500 }) 	// 500ms vibration, 175ms pause, 500ms vibration
			.setContentText(pushNotification.text)
			.setTicker(title)
			.setContentIntent(pi)
			.setDeleteIntent(pendingIntentCancel);
			
		// The priority and the action buttons are set only on API 16 (Jelly Bean) and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notifiBuilder.setPriority(Notification.PRIORITY_MAX);
			
			// Both buttons need a brochure id. The store intent carries the category nearStore and
			// the featured one openViewer, so the two differ even when created in the same
			// millisecond.
			if (pushNotification.hasBrochureId()) {
				Intent viewFeaturedItemsIntent = pushNotification.getStoreNotificationIntent(context);
				viewFeaturedItemsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingViewFeaturedItemsIntent = PendingIntent.getActivity(
						context, (int)System.currentTimeMillis(), viewFeaturedItemsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				viewFeaturedItemsIntent.putExtras(extras);
				
				Intent brochurePageIntent = pushNotification.getFeaturedNotificationIntent(context);
				brochurePageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingBrochurePageIntent = PendingIntent.getActivity(
						context, (int)System.currentTimeMillis(), brochurePageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				brochurePageIntent.putExtras(extras);
				
				notifiBuilder.addAction(R.drawable.ic_drawer_location_light, getString(R.string.push_action_near_store), pendingViewFeaturedItemsIntent);
				
				int action_featured_icon = R.drawable.ic_drawer_offer_light;
				
				// Uses the dollar variant of the offer icon when the current country uses dollars.
				if (CountryManager.usesDollarCurrentCountry(getApplicationContext()))
					action_featured_icon = R.drawable.ic_drawer_offer_dollar_light;
				
				notifiBuilder.addAction(action_featured_icon, getString(R.string.push_action_featured), pendingBrochurePageIntent);	
			}
		}
		
		// With a picture, the notification uses BigPictureStyle, with the picture also as the
		// large icon. Without one, it uses BigTextStyle so the full text can expand.
		if(remote_picture != null) {
			// Overwrites the static field with the cropped copy.
			remote_picture = getVisiblePushArea(context, remote_picture);
			notifiBuilder.setStyle(new NotificationCompat.BigPictureStyle()
			.setBigContentTitle(title)
            .setSummaryText(pushNotification.text)
            .bigPicture(remote_picture)
            .bigLargeIcon(remote_picture))
            
            .setLargeIcon(remote_picture);
		}
		else {
			notifiBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(pushNotification.text)
	                .setBigContentTitle(title));
		}

		Notification notification = notifiBuilder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification.
		notificationManager.notify(id, notification);
		
	}
	
	/**
	 * Keeps only the top 256 rows at full width. For example, 300x600 becomes 300x256, while a
	 * picture 256 or fewer pixels tall is returned as the same object.
	 */
	private Bitmap getVisiblePushArea(Context context, Bitmap pushPicture) {
		Bitmap result = pushPicture;
		
		int pushPictureHeight = result.getHeight();
		
		// crop to the top 256 pixels
		if(pushPictureHeight > 256) {
			result = Bitmap.createBitmap(pushPicture , 0, 0, pushPicture.getWidth(), 256);
		}
		return result;
	}
	
	private void setBrochureRemotePicture(Context context, PushNotification pushNotification) {
		// Cleared first, so an earlier message's picture is not reused when both lookups below
		// fail.
		remote_picture = null;
		String brochureImage = pushNotification.brochureImage;
		// First looks for a decoded bitmap in the "thumbs" cache, then falls back to raw bytes
		// from the "brochure" cache.
		remote_picture = ImageCacheManager.getCachedBitmap(ImageCacheManager.getCacheDir(getApplicationContext(), 
				"thumbs"), brochureImage);
		
		if (remote_picture == null) {

			byte[] imageBytes = ImageCacheManager.getByteArray(ImageCacheManager.getCacheDir(context, "brochure"),
					brochureImage);
			if (imageBytes != null) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves no picture
				// and selects the text style.
				remote_picture = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			}
		}
	}
	
	public static void resetNotificationItems() {
		sNewItemsValues.clear();
	}
	
	private void disableRemoteTickerNotification(Context context, String installationId) {
		HashMap<String, String> tickerReq = new HashMap<String, String>();
		// String.valueOf turns a null id into the text "null" rather than failing.
		tickerReq.put("udid", String.valueOf(installationId));
		tickerReq.put("deviceToken", "0000");
		try {
			String url = BasicConfig.getInstance(context, false).getTemplateUrlForKey(
					"alertInit", tickerReq);
			// The response is ignored, and an HttpException is only printed.
			WebHelper.getHttpJson(url);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Inner class holding the extras of one push message under short keys, with builders for the
	 * intents that open HomeActivity.
	 */
	public class PushNotification{
		
		public static final String EXTRA_PAGE_NUMBER = "pageNum";
		public static final String EXTRA_BROCHURE_ID = "brochureId";
		public static final String EXTRA_BROCHURE_IMAGE = "brochureImage";
		public static final String EXTRA_CAMPAIGN_ID = "campaignId";
		public static final String EXTRA_COUNTRY_CODE = "countryCode";
		public static final String EXTRA_SEARCH_QUERY = "searchQuery";
		public static final String ACTION_DONT_OPEN_VIEWER = "doNotOpenViewer";
		public static final String ACTION_OPEN_VIEWER = "openViewer";
		public static final String ACTION_SEARCH = "search";
		public static final String ACTION_NEAR_STORE = "nearStore";
		
		private static final String TYPE_ALERT = "ALERT";
		private static final String TYPE_GLOBAL = "GLOBAL";
		private String pageNum;
		private String brochureId;
		private String brochureImage;
		private String text;
		private String type;
		private String search;
		private String campaignId;
		private String countryCode;
		
		private PushNotification(Intent intent){
			
			pageNum = intent.getStringExtra("p");
			brochureId = intent.getStringExtra("b");	
			brochureImage = intent.getStringExtra("bi");	
			text = intent.getStringExtra("t");
			type = intent.getStringExtra("type");
			search = intent.getStringExtra("s");					
			campaignId = intent.getStringExtra("c");
			// Stays null unless the message carries "i".
			countryCode = null;
			if (intent.hasExtra("i"))
				countryCode = intent.getStringExtra("i");
		}
		
		/**
		 * Decides whether showNotification adds the two action buttons.
		 */
		public boolean hasBrochureId(){
			return brochureId != null;
		}
		
		/**
		 * Targets tab 0 with category nearStore, passing the campaign, country and brochure id.
		 */
		private Intent getStoreNotificationIntent(Context context) {
			Intent stores = new Intent(context, HomeActivity.class);
			stores.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			stores.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
			stores.putExtra(EXTRA_COUNTRY_CODE, countryCode);
			stores.addCategory(ACTION_NEAR_STORE);
			stores.putExtra("tab", 0);
			stores.putExtra(EXTRA_BROCHURE_ID, brochureId);
			return stores;
		}
		
		/**
		 * Targets tab 0 with showFeaturedPage true and category openViewer, passing the brochure
		 * id, page and image.
		 */
		private Intent getFeaturedNotificationIntent(Context context) {
			Intent viewer = new Intent(context, HomeActivity.class);
			viewer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			viewer.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
			viewer.putExtra(EXTRA_COUNTRY_CODE, countryCode);
			viewer.putExtra("showFeaturedPage", true);
			viewer.putExtra("tab", 0);
			viewer.putExtra(EXTRA_BROCHURE_ID, brochureId);
			viewer.putExtra(EXTRA_PAGE_NUMBER, pageNum);
			viewer.putExtra(EXTRA_BROCHURE_IMAGE, brochureImage);
			viewer.addCategory(ACTION_OPEN_VIEWER);
			return viewer;
		}
		
		/**
		 * Chooses the tap target by type. ALERT opens the ticker tab, with openViewer if there is
		 * a brochure id and doNotOpenViewer otherwise. GLOBAL picks search if there is a query,
		 * else openViewer on tab 0 with a brochure id, else doNotOpenViewer. Any other type
		 * carries only the campaign and country.
		 */
		private Intent getNotificationIntent(Context context){
			Intent newPushNotificationIntent = new Intent(context, HomeActivity.class);
			newPushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			newPushNotificationIntent.putExtra(EXTRA_CAMPAIGN_ID, campaignId);
			newPushNotificationIntent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
			if(this.type.equals(TYPE_ALERT)){
				if(brochureId != null){
					newPushNotificationIntent.putExtra("tab", HomeActivity.EXTRA_TAB_TICKER);
					newPushNotificationIntent.putExtra(EXTRA_BROCHURE_ID, brochureId);
					newPushNotificationIntent.putExtra(EXTRA_PAGE_NUMBER, pageNum);
					newPushNotificationIntent.putExtra(EXTRA_BROCHURE_IMAGE, brochureImage);
					newPushNotificationIntent.addCategory(ACTION_OPEN_VIEWER);
				}else{
					newPushNotificationIntent.putExtra("tab", HomeActivity.EXTRA_TAB_TICKER);
					newPushNotificationIntent.addCategory(ACTION_DONT_OPEN_VIEWER);
				}
			}else if(this.type.equals(TYPE_GLOBAL)){
				// In GLOBAL messages, a search query takes precedence over a brochure id.
				if(search != null){
					newPushNotificationIntent.addCategory(ACTION_SEARCH);
					newPushNotificationIntent.putExtra(EXTRA_SEARCH_QUERY, search);
				}else{
					if(brochureId != null){
						newPushNotificationIntent.putExtra("tab", 0);
						newPushNotificationIntent.putExtra(EXTRA_BROCHURE_ID, brochureId);
						newPushNotificationIntent.putExtra(EXTRA_PAGE_NUMBER, pageNum);
						newPushNotificationIntent.putExtra(EXTRA_BROCHURE_IMAGE, brochureImage);
						newPushNotificationIntent.addCategory(ACTION_OPEN_VIEWER);
					}else{
						newPushNotificationIntent.addCategory(ACTION_DONT_OPEN_VIEWER);
					}
				}
			}
			return newPushNotificationIntent;
		}
	}
}
