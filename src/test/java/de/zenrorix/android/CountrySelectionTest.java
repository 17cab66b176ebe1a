/*
 * Walks the older program's first run through the country screen. One test picks a country from
 * the list dialog, confirms it, builds Home from the intent the screen started, and checks the
 * configuration request for that country and the drawer's first entry. The other re-creates the
 * screen while the list is open and checks that a pick made after that is stored.
 */
package de.zenrorix.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.DrawerItem;
import de.zenrorix.android.utils.CountryManager;
import es.galrobex.android.host.Hosting;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older program's first run: the country screen, a country picked, Home with its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectionTest {

    @Test
    public void pickedCountryLoadsItsConfigurationAndOpensHome() throws Exception {
        StubServer server = Hosting.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        CountrySelectionActivity countries = Robolectric.buildActivity(CountrySelectionActivity.class, launcher).setup().get();

        // the user opens the country list and picks Colombia, then confirms
        countries.findViewById(R.id.country_selection_container).performClick();
        // The list dialog only appears once the main looper has run the posted work.
        shadowOf(countries.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1, passed as both position and id, is the list's second row; the comment above names
        // it Colombia.
        list.performItemClick(list.getChildAt(1), 1, 1);
        countries.findViewById(R.id.buttonSelect).performClick();

        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The country screen has to finish itself, or Back from Home would return to it.
        assertTrue("Back from Home must not come back to the country screen", countries.isFinishing());

        // Robolectric records the started intent without launching it, so Home is built by hand
        // from that intent.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Hosting.settle();
        HomeActivity activity = controller.get();
        // The picked country shows up as the path prefix of the configuration request, here
        // "/co/".
        assertTrue(server.hits().toString(), server.hits().stream().anyMatch(h -> h.startsWith("GET /co/api/v1/basicConfiguration")));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertNotNull(drawer);
        ListView drawerList = (ListView) activity.findViewById(R.id.left_drawer);
        // The drawer's first entry has to be the offers item, read from the adapter as a
        // DrawerItem.
        assertEquals(activity.getString(R.string.menu_item_offers), ((DrawerItem) drawerList.getAdapter().getItem(0)).name);
    }

    /** The country list open while the screen is re-created: a country picked then is still taken. */
    @Test
    public void countryPickedAfterRecreationIsTaken() throws Exception {
        Hosting.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<CountrySelectionActivity> controller = Robolectric.buildActivity(CountrySelectionActivity.class, launcher).setup();
        controller.get().findViewById(R.id.country_selection_container).performClick();
        shadowOf(controller.get().getMainLooper()).idle();

        // recreate() replaces the activity, so every later call goes through controller.get() to
        // reach the new instance.
        controller.recreate(); // e.g. a rotation
        shadowOf(controller.get().getMainLooper()).idle();
        // The dialog is fetched again after the re-creation, so the click lands on the list that
        // is shown then.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The pick always differs from the current selection: index 1 selected gives 2, anything
        // else gives 1, so the old selection cannot pass the check.
        int pick = CountryManager.getSelectedCountryIndex(controller.get()) == 1 ? 2 : 1;
        list.performItemClick(list.getChildAt(pick), pick, pick);
        // The stored path is read through the re-created activity, which proves that its list
        // still writes the selection.
        assertEquals(CountryManager.getCountryPathForIndex(pick), CountryManager.getCountryPath(controller.get()));
    }
}
