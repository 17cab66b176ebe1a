/*
 * Robolectric checks of Home's favourites tab against the stub server, which holds each device's
 * alerts and their results. Setup starts the server, signs up a user, deletes all ticker rows and
 * launches Home. Each test adds favourites through addFavourite, which picks a suggestion from the
 * toolbar search. Results are checked on screen through row() and the tab's views, and on the
 * server through serverAlerts() and serverResults(). reload() follows each change because the list
 * reloads after a delay. longPressAndPick drives a row's context menu for mark-read and delete.
 */
package es.galrobex.android.presentation.ui.favourites_list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.persistence.db.provider.TickerProvider;
import es.galrobex.android.host.AppTest;
import es.galrobex.android.host.Hosting;
import es.galrobex.android.host.Screens;
import es.galrobex.android.host.SignedUp;
import es.galrobex.android.presentation.ui.favourite_detail.FavouriteActivity;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's favourites tab: add from the search, open one, mark it read, delete. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTest {

    private StubServer server;
    private Context app;
    private Activity home;

    @Before
    public void openFavouritesTab() throws Exception {
        server = Hosting.startServer();
        // The context returned here is used for every later udid and string lookup.
        app = SignedUp.user("es", "Madrid", 40.41685, -3.7032);
        // The ticker database is held in a static field that outlives each test's Application:
        // start from none, as a new install does.
        app.getContentResolver().delete(TickerProvider.getBaseUri(app).buildUpon().appendPath("all").build(), null, null);
        // Home is launched once per test and shared by all the helpers below.
        home = Hosting.launch(HomeActivity.buildIntent(app, 4)).get();
    }

    /** Types in the tab's add-favourite search and taps the suggestion named name. */
    private void addFavourite(String typed, String name) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        MenuItem add = toolbar.getMenu().findItem(R.id.add_fav);
        // Expanding the item creates its SearchView, so the query can be set on it.
        add.expandActionView();
        ((SearchView) add.getActionView()).setQuery(typed, false);
        Hosting.settle();
        ListView suggestions = home.findViewById(R.id.list_search_view);
        // Only rows that are laid out are scanned. Each row whose name matches exactly is clicked;
        // if none matches, nothing is added and nothing fails here.
        for (int i = 0; i < suggestions.getChildCount(); i++) {
            TextView row = suggestions.getChildAt(i).findViewById(R.id.search_item_name);
            if (row.getText().toString().equals(name)) suggestions.performItemClick(suggestions.getChildAt(i), i, i);
        }
        reload();
    }

    /** The list reloads half a second after a change. */
    private static void reload() {
        Hosting.settle();
        // Moves the main looper clock one second ahead, past the half-second reload delay. The
        // settles before and after let the queued work on either side run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Hosting.settle();
    }

    private View row(String name) {
        RecyclerView list = home.findViewById(R.id.alerts_user_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) return row;
        }
        // The failure lists every text in the list so the missing name can be compared with what
        // is shown.
        throw new AssertionError(name + " not listed: " + Screens.texts(list));
    }

    /** Long-presses the row and picks the context menu entry. */
    private void longPressAndPick(String name, String entry) {
        row(name).performLongClick();
        Hosting.settle();
        // The row's context menu is the latest dialog, shown as an AlertDialog with a list.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getCount(); i++) {
            // Entries are matched by text, so the caller passes the same string resource the menu
            // shows.
            if (entries.getAdapter().getItem(i).toString().equals(entry)) {
                entries.performItemClick(entries.getChildAt(i), i, i);
            }
        }
        reload();
    }

    /** The device's alerts as the server holds them. */
    private JsonArray serverAlerts() {
        // The server keys each device by "es:" followed by the device's udid.
        String key = "es:" + ConfigurationUtil.getUdid(app);
        return server.state().getAsJsonObject("devices").getAsJsonObject(key).getAsJsonArray("alerts");
    }

    /** How many results the server has for the device's alert with that id. */
    private int serverResults(String alertId) throws Exception {
        // Asks the server's results endpoint for this alert and counts the entries in
        // alertResults.
        return WebHelper.getHttpJson(server.url() + "/es/api/v1/alert/" + ConfigurationUtil.getUdid(app)
                + "/results/" + alertId).getJSONArray("alertResults").length();
    }

    @Test
    public void addedRetailerAndProductAreListedWithTheirBrochureCounts() throws Exception {
        addFavourite("merc", "Mercado Sol");
        addFavourite("lec", "Leche entera 1 l");

        JsonArray alerts = serverAlerts();
        // One alert per added favourite.
        assertEquals(2, alerts.size());
        for (int i = 0; i < alerts.size(); i++) {
            String subject = alerts.get(i).getAsJsonObject().get("subject").getAsString();
            int results = serverResults(alerts.get(i).getAsJsonObject().get("id").getAsString());
            assertTrue(results > 0);
            TextView count = row(subject).findViewById(R.id.offers_number);
            // Rows are found by the alert's subject, so the shown name must equal it, and the
            // count on each row must equal the server's result count.
            assertEquals(subject, String.valueOf(results), count.getText().toString());
        }
    }

    @Test
    public void openingAFavouriteShowsItsBrochures() throws Exception {
        addFavourite("merc", "Mercado Sol");
        row("Mercado Sol").performClick();
        // Tapping the row starts FavouriteActivity from Home.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(FavouriteActivity.class.getName(), opened.getComponent().getClassName());

        Activity favourite = Hosting.launch(opened).get();
        List<String> grid = Screens.texts((View) favourite.findViewById(R.id.viewpager));
        String alertId = serverAlerts().get(0).getAsJsonObject().get("id").getAsString();
        // The retailer name appears once per server result, one tile each.
        assertEquals(grid.toString(), serverResults(alertId), Collections.frequency(grid, "Mercado Sol"));
        // none of them is read yet: each tile says it is new
        assertEquals(grid.toString(), serverResults(alertId), Collections.frequency(grid, "New"));
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp") // a map large enough to take in a store of the favourite
    public void theMapPageShowsTheFavouritesStores() throws Exception {
        addFavourite("merc", "Mercado Sol");
        row("Mercado Sol").performClick();
        Activity favourite = Hosting.launch(shadowOf(home).getNextStartedActivity()).get();
        ((ViewPager) favourite.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The map asks for the stores once it is laid out and its camera has settled.
        for (int i = 0; i < 20 && server.hits().stream().noneMatch(h -> h.contains("GetStores") && h.contains("101")); i++) reload();

        assertTrue(server.hits().toString(), server.hits().stream().anyMatch(h -> h.contains("GetStores") && h.contains("101")));
        // The first SupportMapFragment among the activity's fragments.
        SupportMapFragment map = (SupportMapFragment) ((AppCompatActivity) favourite).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof SupportMapFragment).findFirst().get();
        // The markers come as each store's icon is downloaded.
        for (int i = 0; i < 20 && map.getMap().getMarkers().isEmpty(); i++) Hosting.settle();
        // Each marker's snippet holds a store id.
        List<String> shown = map.getMap().getMarkers().stream().map(Marker::getSnippet).collect(Collectors.toList());
        assertFalse(shown.isEmpty());
        // Mercado Sol's stores in the server's data.
        assertTrue(shown.toString(), Arrays.asList("10001", "10007", "10013").containsAll(shown));
    }

    @Test
    public void markingReadClearsTheBadgeAndTheServersUnreadResults() throws Exception {
        addFavourite("merc", "Mercado Sol");
        // The badge is visible while the favourite has unread results.
        assertEquals(View.VISIBLE, row("Mercado Sol").findViewById(R.id.offers_read).getVisibility());

        longPressAndPick("Mercado Sol", app.getString(R.string.favourite_mark_as_read));

        assertEquals(View.GONE, row("Mercado Sol").findViewById(R.id.offers_read).getVisibility());
        String alertId = serverAlerts().get(0).getAsJsonObject().get("id").getAsString();
        // After marking as read, the server's read list holds as many entries as the alert has
        // results.
        assertEquals(serverResults(alertId), serverAlerts().get(0).getAsJsonObject().getAsJsonArray("read").size());
    }

    @Test
    public void deletingOneKeepsTheOtherHereAndOnTheServer() throws Exception {
        addFavourite("merc", "Mercado Sol");
        addFavourite("lec", "Leche entera 1 l");

        longPressAndPick("Mercado Sol", app.getString(R.string.remove_favorite));

        List<String> shown = Screens.texts((View) home.findViewById(R.id.alerts_user_list));
        assertFalse(shown.contains("Mercado Sol"));
        assertTrue(shown.contains("Leche entera 1 l"));
        // Only the other favourite's alert remains on the server.
        assertEquals(1, serverAlerts().size());
        assertEquals("Leche entera 1 l", serverAlerts().get(0).getAsJsonObject().get("subject").getAsString());
    }

    @Test
    public void submittingATextWithNoSuggestionsAddsNoFavourite() throws Exception {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        MenuItem add = toolbar.getMenu().findItem(R.id.add_fav);
        add.expandActionView();
        SearchView search = (SearchView) add.getActionView();
        // The first text brings in suggestions that the longer text must not reuse.
        search.setQuery("merc", false);
        Hosting.settle();
        // nothing on the server matches the longer text: the earlier suggestions must not be used
        search.setQuery("mercxyz", false);
        Hosting.settle();
        // True submits the text. With no suggestion matching it, no favourite may be created.
        search.setQuery("mercxyz", true);
        reload();

        assertEquals(0, serverAlerts().size());
    }

    @Test
    public void deletingTheLastOneShowsTheEmptyState() throws Exception {
        addFavourite("merc", "Mercado Sol");
        longPressAndPick("Mercado Sol", app.getString(R.string.remove_favorite));

        // Deleting the last favourite also empties the device's alerts on the server.
        assertEquals(0, serverAlerts().size());
        // The empty state covers the list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_alerts).getVisibility());
    }
}
