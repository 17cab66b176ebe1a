/*
 * Drives the older program's service features end to end on Robolectric: alerts, C2DM push, mall
 * geofences, memo reminders, polls, location search, the More tab, the new-store report, the
 * install campaign and the memo provider. Most tests start the local server, launch a screen or
 * send a broadcast, call Hosting.settle() so the queued work finishes, and then check the server's
 * recorded hits, the shown texts or the posted notifications. Helpers build and settle Home and
 * turn a pushed C2DM message into the intent its single notification opens.
 */
package de.zenrorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.receiver.CampaignTrackingReceiver;
import de.zenrorix.android.utils.Settings;
import es.galrobex.android.host.Hosting;
import es.galrobex.android.host.Screens;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older program's alerts, push, malls, memo, polls, location, more and install campaign. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * True when any recorded request contains part anywhere; it does not check order or count.
     */
    private static boolean hit(StubServer server, String part) {
        return server.hits().stream().anyMatch(h -> h.contains(part));
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Settling before returning lets Home's loads and server calls finish before the caller
     * asserts.
     */
    private static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Hosting.settle();
        return home;
    }

    /** An alert added from a product search is registered at the server, listed on the alerts tab and opens its results. */
    @Test
    public void alertAddedFromSearchIsListed() throws Exception {
        StubServer server = Hosting.startServer();
        Activity search = Hosting.launch(new Intent(app(), ProductSearchActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("Altavoz"))).get();
        Hosting.settle();
        // The menu item adds the searched product as an alert; the registration carries type
        // SEARCH and the query.
        shadowOf(search).clickMenuItem(R.id.menu_ticker_add);
        Hosting.settle();
        assertTrue(server.hits().toString(), hit(server, "/register/SEARCH/Altavoz/"));

        HomeActivity home = home(new Intent());
        // Drawer position 2 is expected to be the alerts tab, which has to list the alert just
        // added.
        home.setDrawerItem(2, false);
        Hosting.settle();
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("Altavoz"));

        // the alert's results: the brochures with the product
        ListView alerts = (ListView) home.findViewById(R.id.alerts_user_list);
        // Clicking the first row with its adapter id opens that alert's results, which are fetched
        // from the server.
        alerts.performItemClick(alerts.getChildAt(0), 0, alerts.getAdapter().getItemId(0));
        Hosting.settle();
        assertTrue(server.hits().toString(), hit(server, "/results/"));
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("TecnoPunto"));
    }

    /** A push as C2DM broadcasts it for this device (its extras beside the device id); what its notification opens. */
    private static Intent pushed(String... extras) {
        // Every caller of pushed() therefore starts a fresh server before the broadcast.
        Hosting.startServer();
        // The push carries this installation's id as deviceid, which is how a push for this device
        // is sent.
        String installId = Settings.getInstance(app()).getInstallationId(app());
        // The category and package aim the broadcast at this app only, and the permission is the
        // one a C2DM sender must hold.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()).setPackage(app().getPackageName())
                .putExtra("deviceid", installId).putExtra("i", "es");
        // Extras come as key/value pairs: ("b", "1003") puts b=1003. An odd count throws
        // ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        app().sendBroadcast(push, app().getPackageName() + ".permission.C2D_MESSAGE");
        Hosting.settle();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Exactly one notification has to be posted; a second one or none fails here.
        assertEquals(1, posted.size());
        // Returns the intent saved in the notification's PendingIntent, which is what tapping it
        // would start.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    /** A push C2DM broadcasts for this device becomes a notification that opens Home on the brochure. */
    @Test
    public void pushBecomesANotification() throws Exception {
        // b=1003 has to reach Home as brochureId "1003", and the openViewer category shows the
        // viewer is to be opened.
        Intent open = pushed("b", "1003", "p", "2", "t", "Nuevas ofertas de ElectroMax", "type", "GLOBAL");
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.hasCategory("openViewer"));
        assertEquals("1003", open.getStringExtra("brochureId"));
    }

    /** An alert push without a brochure opens Home on the alerts tab. */
    @Test
    public void alertPushWithoutABrochureOpensTheAlerts() throws Exception {
        // The intent from the notification is launched as Home; without a brochure, Home has to
        // select the alerts tab.
        HomeActivity home = home(pushed("t", "Nuevas ofertas para tus alertas", "type", "ALERT"));
        assertEquals(HomeActivity.EXTRA_TAB_TICKER, home.getDrawerSelection());
        assertNotNull(home.findViewById(R.id.alerts_user_list));
    }

    /** C2DM's answers reach the app's receiver: registering when alerts are on, unregistering when they are switched off. */
    @Test
    public void c2dmRegistrationReachesTheReceiver() throws Exception {
        Settings settings = Settings.getInstance(app());
        // The registration id kept by Settings is read by reflection with access checks turned
        // off.
        Field current = Settings.class.getDeclaredField("sRegistrationId");
        current.setAccessible(true);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app());
        // commit() writes at once, so the check that follows sees the switch as off.
        preferences.edit().putBoolean("notification_activated", false).commit();
        settings.checkCloudRegistration(app()); // as at the program's start
        Hosting.settle();

        preferences.edit().putBoolean("notification_activated", true).commit();
        // Switching alerts on and checking again registers with C2DM, whose answer has to reach
        // the app's receiver and be stored in Settings.
        settings.checkCloudRegistration(app());
        Hosting.settle();
        String id = C2DMessaging.getRegistrationId(app());
        assertTrue(id.length() > 0);
        assertEquals(id, current.get(settings));

        // Switching off must unregister, and the stored id becomes the empty string.
        preferences.edit().putBoolean("notification_activated", false).commit();
        settings.checkCloudRegistration(app());
        Hosting.settle();
        assertEquals("", current.get(settings));
    }

    /** Home registers a geofence per mall; dwelling in one posts the mall notification. */
    @Test
    public void mallGeofenceNotifies() throws Exception {
        Hosting.startServer();
        home(new Intent());
        Location here = new Location("fused");
        here.setLatitude(40.430659);
        here.setLongitude(-3.684525);
        // deliverTransition returns true only if a geofence with this mall's name was registered,
        // which Home does at start.
        assertTrue(GeofencingClient.deliverTransition(app(), "Centro Comercial Río", Geofence.GEOFENCE_TRANSITION_DWELL, here));
        Hosting.settle();

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        // The mall's name has to appear in the notification's title.
        assertTrue(shadowOf(posted.get(0)).getContentTitle().toString().contains("Centro Comercial Río"));
    }

    /** A page added to the shopping list from the viewer is reminded by its alarm; the reminder opens Home on the memo tab, which lists it. */
    @Test
    public void memoFromViewerIsListedAndReminded() throws Exception {
        Hosting.startServer();
        Activity viewer = Hosting.launch(new Intent(app(), ViewerActivity.class)
                .putExtra("id", 1003).putExtra("trafficSource", "Home")).get();
        Hosting.settle();
        shadowOf(viewer).clickMenuItem(R.id.menu_memo);
        Hosting.settle();
        // The memo editor is the first platform DialogFragment on the viewer's fragment manager;
        // get() throws if none was shown.
        android.app.DialogFragment editor = (android.app.DialogFragment) viewer.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof android.app.DialogFragment).findFirst().get();
        editor.getDialog().findViewById(R.id.memo_add_button).performClick();
        Hosting.settle();

        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Sending the next scheduled alarm's PendingIntent fires the reminder at once instead of
        // waiting for its time.
        shadowOf(alarms).getNextScheduledAlarm().operation.send(); // the reminder's alarm fires
        Hosting.settle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification, which is the reminder.
        Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("ElectroMax"));
        // Home is built from the reminder's saved intent and has to show the brochure's memo.
        HomeActivity home = home(shadowOf(reminder.contentIntent).getSavedIntent());
        assertTrue(Screens.texts(home).toString(), Screens.texts(home).contains("ElectroMax"));
    }

    /** A poll question a push brings is asked on Home; the answer reaches the server. */
    @Test
    public void pushedPollQuestionIsAnswered() throws Exception {
        StubServer server = Hosting.startServer();
        // The pushShowPoll category, poll id 11 and question 1 make Home ask that poll's question.
        home(new Intent(app(), HomeActivity.class).addCategory("pushShowPoll")
                .putExtra("pushPollId", 11).putExtra("pushQuestionNumber", 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The question text may be in the title or in the message, so either one is accepted.
        assertTrue(shadowOf(dialog).getTitle() + "", String.valueOf(shadowOf(dialog).getTitle()).contains("Encontraste")
                || String.valueOf(shadowOf(dialog).getMessage()).contains("Encontraste"));
        // The positive button sends the answer, which has to show up as a hit on poll 11's answer
        // path.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Hosting.settle();
        assertTrue(server.hits().toString(), hit(server, "/api/v1/poll/11/answer/"));
    }

    /** A location search takes the server's first locality as the user's location. */
    @Test
    public void locationSearchSetsTheLocation() throws Exception {
        StubServer server = Hosting.startServer();
        // ACTION_SEARCH with the query makes the screen ask the server for matching localities.
        Activity location = Hosting.launch(new Intent(app(), UserLocationActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "Getafe")).get();
        Hosting.settle();
        assertTrue(server.hits().toString(), hit(server, "/api/v1/suggest/localities?query=Getafe"));
        // The screen finishes with RESULT_USER_LOCATION_UPDATE and takes the first locality as the
        // user's location.
        assertTrue(location.isFinishing());
        assertEquals(UserLocationActivity.RESULT_USER_LOCATION_UPDATE, shadowOf(location).getResultCode());
        // The latitude is compared with a tolerance of 0.0001.
        assertEquals(40.3083, de.zenrorix.android.helper.LocationHelper.getUserLocation().getLatitude(), 1e-4);
    }

    /** A saved location without postal code and city is listed by its coordinates. */
    @Test
    public void savedLocationWithoutCityIsListed() throws Exception {
        Hosting.startServer();
        // The postal code is empty and the city null, so the list has to fall back to
        // displayCoords().
        de.zenrorix.android.models.UserLocation saved = new de.zenrorix.android.models.UserLocation(40.41678, -3.70379, "Calle Mayor 5", "", null);
        java.util.ArrayList<de.zenrorix.android.models.UserLocation> list = new java.util.ArrayList<>();
        list.add(saved);
        de.zenrorix.android.helper.LocationHelper.setUserLocationPreference(app(), list);
        Activity location = Hosting.launch(new Intent(app(), UserLocationActivity.class)).get();
        Hosting.settle();
        assertTrue(Screens.texts(location).toString(), Screens.texts(location).contains(saved.displayCoords()));
    }

    /** About us on the More tab opens the web page the configuration names. */
    @Test
    public void moreOpensAboutUs() throws Exception {
        StubServer server = Hosting.startServer();
        HomeActivity home = home(new Intent());
        // Drawer position 9 is expected to be the More tab, whose first row is About us.
        home.setDrawerItem(9, false);
        Hosting.settle();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.listMore);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        // The started intent is only recorded, so the web screen is launched from it here.
        Activity page = Hosting.launch(web).get();
        Hosting.settle();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The loaded URL has to point at the local server and contain the about page's path.
        assertTrue(url, url.startsWith(server.url()) && url.contains("/page/about"));
    }

    /** A new-store report asks for the required fields, then hands the filled-in report to a mail app. */
    @Test
    public void newStoreReportBuildsTheMail() throws Exception {
        Hosting.startServer();
        Activity report = Hosting.launch(new Intent(app(), ReportNewStoreActivity.class)).get();
        ViewGroup form = (ViewGroup) report.findViewById(R.id.newStoreNameEditText).getParent();
        // The send button is taken as the last child of the form that holds the name field.
        View send = form.getChildAt(form.getChildCount() - 1);
        send.performClick();
        // With every field empty, the click shows the fill-all-fields toast instead of sending.
        assertEquals(app().getString(R.string.new_Store_fillAllField_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) report.findViewById(R.id.newStoreNameEditText)).setText("Bazar Luna");
        ((EditText) report.findViewById(R.id.newStoreStreetEditText)).setText("Calle Mayor 5");
        ((EditText) report.findViewById(R.id.newStoreCityEditText)).setText("28013 Madrid");
        send.performClick();
        // The started activity wraps the mail intent in EXTRA_INTENT, so the ACTION_SEND intent is
        // read from that extra.
        Intent mail = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject is "New store: " + name + ", " + street + " " + city, which gives "New
        // store: Bazar Luna, Calle Mayor 5 28013 Madrid".
        assertEquals("New store: Bazar Luna, Calle Mayor 5 28013 Madrid", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(report.isFinishing());
    }

    /** An install campaign for a product opens its first hit from the country screen. */
    @Test
    public void installCampaignOpensTheHit() throws Exception {
        StubServer server = Hosting.startServer();
        // The referrer names the product Altavoz and the country ES, and makes the receiver search
        // for that product at once.
        new CampaignTrackingReceiver().onReceive(app(), new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_campaign=Altavoz&utm_product=false&utm_country=ES"));
        Hosting.settle();
        assertTrue(server.hits().toString(), hit(server, "/api/v1/product/search?query=Altavoz"));

        // When the country screen starts after the campaign, it has to open Home on the first
        // hit's viewer instead of asking for a country.
        Robolectric.buildActivity(CountrySelectionActivity.class).setup();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasCategory("openViewer"));
    }

    /** A memo whose note alone is changed, without a fire date in the values, is updated. */
    @Test
    public void memoNoteAloneIsUpdated() throws Exception {
        Uri memos = Uri.parse("content://" + app().getPackageName() + ".provider.MemoProvider/memos");
        ContentValues values = new ContentValues();
        values.put("brochureID", 1003);
        // The memo is inserted with an empty fire date, so the note-only update below works
        // without a usable date.
        values.put("fireDate", "");
        Uri memo = app().getContentResolver().insert(memos, values);
        ContentValues note = new ContentValues();
        note.put("note", "Pilas");
        // An update whose values hold only the note has to change exactly one row.
        assertEquals(1, app().getContentResolver().update(memo, note, null, null));
    }
}
