package de.zenrorix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import de.zenrorix.android.fragment.MapParentFragment;
import de.zenrorix.android.fragment.ReportWrongDataFragment;
import de.zenrorix.android.fragment.StoreDetailsBrochureGridFragment;
import de.zenrorix.android.fragment.StoreMapFragment;
import de.zenrorix.android.helper.LocationHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.loader.MallBrochuresLoader;
import de.zenrorix.android.models.Brochures;
import de.zenrorix.android.utils.Settings;
import es.galrobex.android.host.Hosting;
import es.galrobex.android.host.Screens;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older program's brochures, viewer, stores and product search, on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    private static boolean hit(StubServer server, String part) {
        return server.hits().stream().anyMatch(h -> h.contains(part));
    }

    /** Settles until the background work done is seen (a loader's thread is not the main looper's). */
    private static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        Hosting.settle();
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Hosting.settle();
        }
    }

    /** Home's offers tab shows the popular brochures; a tap opens the viewer on that brochure. */
    @Test
    public void offersGridOpensTheViewer() throws Exception {
        StubServer server = Hosting.startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        Hosting.settle();

        assertTrue(server.hits().toString(), hit(server, "/api/v2/brochures/popular"));
        List<String> texts = Screens.texts(home);
        assertTrue(texts.toString(), texts.contains("Mercado Sol"));
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.gridview);
        View first = grid.getChildAt(1);
        grid.performItemClick(first, 1, grid.getAdapter().getItemId(1));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Home", viewer.getStringExtra("trafficSource"));
    }

    /** The viewer shows the brochure's pages and overlays and tracks the view; no poll in its JSON is fine. */
    @Test
    public void viewerShowsTheBrochure() throws Exception {
        StubServer server = Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewerActivity.class)
                .putExtra("id", 1003).putExtra("trafficSource", "Home");
        Activity viewer = Hosting.launch(intent).get();
        Hosting.settle();

        assertTrue(server.hits().toString(), hit(server, "/api/v1/brochure/1003?"));
        assertTrue(server.hits().toString(), hit(server, "/api/v1/brochure/1003/page/1"));
        assertTrue(server.hits().toString(), hit(server, "/api/v1/track/view"));
        assertTrue(Screens.texts(viewer).toString(), Screens.texts(viewer).contains("ElectroMax"));
        assertTrue(!viewer.isFinishing());
    }

    /** A store's page: address, hours, phone, the static map from the server, its brochures. */
    @Test
    public void storeDetailShowsTheStore() throws Exception {
        StubServer server = Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("storeId", 10001);
        Activity store = Hosting.launch(intent).get();
        Hosting.settle();

        List<String> texts = Screens.texts(store);
        assertTrue(texts.toString(), texts.contains("Calle Mayor 100") && texts.contains("+34 91 555 001"));
        assertTrue(server.hits().toString(), hit(server, "/_host/maps.googleapis.com/maps/api/staticmap"));
        assertEquals(View.VISIBLE, store.findViewById(R.id.map).getVisibility());
    }

    /** Tapping the header above a store's brochure grid opens nothing and does not crash. */
    @Test
    public void storeBrochureGridHeaderTapDoesNothing() throws Exception {
        Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("storeId", 10001);
        StoreDetailActivity store = (StoreDetailActivity) Hosting.launch(intent).get();
        Hosting.settle();

        StoreDetailsBrochureGridFragment brochures = null;
        for (android.support.v4.app.Fragment f : store.getSupportFragmentManager().getFragments()) {
            if (f instanceof StoreDetailsBrochureGridFragment) brochures = (StoreDetailsBrochureGridFragment) f;
        }
        AdapterView<?> grid = (AdapterView<?>) brochures.getView().findViewById(R.id.gridview);
        grid.performItemClick(grid, 0, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A store picked on the store list that the store page opened is the store the page shows then. */
    @Test
    public void storePickedFromTheListIsShown() throws Exception {
        Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("storeId", 10001);
        Activity store = Hosting.launch(intent).get();
        store.findViewById(R.id.storeList).performClick();
        Intent list = shadowOf(store).getNextStartedActivityForResult().intent;
        shadowOf(store).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("storeId", 10002));
        Hosting.settle();

        assertTrue(Screens.texts(store).toString(), Screens.texts(store).contains("Gran Vía 150"));
    }

    /** The store page comes back without the wrong-data report that was open when the process died. */
    @Test
    public void storePageComesBackAfterTheProcessDiedUnderTheReport() throws Exception {
        Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("storeId", 10001);
        ActivityController<? extends Activity> controller = Hosting.launch(intent);
        controller.get().findViewById(R.id.wrongInfo).performClick();
        Hosting.settle();
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved).stop().destroy();
        Field kept = ReportWrongDataFragment.class.getDeclaredField("mStore");
        kept.setAccessible(true);
        kept.set(null, null); // what a new process holds

        StoreDetailActivity again = Robolectric.buildActivity(StoreDetailActivity.class, intent).setup(saved).get();
        Hosting.settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** A page of a mall's brochures that fails to load leaves the brochures already shown. */
    @Test
    public void failedMallBrochurePageKeepsTheList() throws Exception {
        Hosting.startServer();
        Brochures shown = new Brochures(RuntimeEnvironment.getApplication());
        MallBrochuresLoader.resetOffset(true);
        MallBrochuresLoader loader = new MallBrochuresLoader(RuntimeEnvironment.getApplication(), 999, "lat=40.43&lng=-3.68", true, shown);
        assertSame(shown, loader.loadInBackground());
    }

    /**
     * The map tab opens close around the user, where no store is (the map stays up); zoomed out,
     * it loads the stores of the visible region as markers and list rows.
     */
    @Test
    public void storeMapLoadsTheStoresAround() throws Exception {
        StubServer server = Hosting.startServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        Hosting.settle();
        home.setDrawerItem(1, false);
        Hosting.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settleUntil(() -> hit(server, "/api/v2/stores?"));
        assertTrue(server.hits().toString(), hit(server, "/api/v2/stores?"));
        AdapterView<?> list = (AdapterView<?>) home.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount());

        StoreMapFragment map = (StoreMapFragment) home.getSupportFragmentManager().findFragmentByTag(MapParentFragment.STORE_MAP_FRAGMENT);
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(map.getMap().getCameraPosition().target, 12));
        Hosting.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settleUntil(() -> list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);
        assertEquals(list.getAdapter().getCount(), map.getMap().getMarkers().size());
    }

    /** A product search lists the brochures with the product, nearest first. */
    @Test
    public void productSearchListsTheHits() throws Exception {
        StubServer server = Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("Altavoz"));
        Activity search = Hosting.launch(intent).get();
        Hosting.settle();

        assertTrue(server.hits().toString(), hit(server, "/api/v1/product/search?query=Altavoz"));
        assertTrue(server.hits().toString(), hit(server, "/api/v1/track/search?query=Altavoz"));
        List<String> texts = Screens.texts(search);
        assertTrue(texts.toString(), texts.contains("3 results") && texts.contains("TecnoPunto"));
    }

    /** Back after a second product search shows the first search's results again instead of leaving. */
    @Test
    public void backAfterSecondSearchStaysOnTheSearch() throws Exception {
        Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("Altavoz"));
        ActivityController<? extends Activity> controller = Hosting.launch(intent);
        Activity search = controller.get();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("Cafetera")).putExtra("searchRetailerId", -1));
        Hosting.settle();

        search.onBackPressed();
        Hosting.settle();
        assertTrue("Back left the search screen", !search.isFinishing());
    }

    /** Tapping the header above the search hits shows no brochure error. */
    @Test
    public void productSearchHeaderTapDoesNothing() throws Exception {
        Hosting.startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class)
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("Altavoz"));
        Activity search = Hosting.launch(intent).get();
        Hosting.settle();

        int toasts = ShadowToast.shownToastCount();
        AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** The store map marks the stores around; it keeps its map over a pause, and a new filter's stores replace the marks. */
    @Test
    public void storeMapMarksTheStoresAroundAndKeepsItsMapOverAPause() throws Exception {
        StubServer server = Hosting.startServer();
        Context app = RuntimeEnvironment.getApplication();
        LocationHelper.initUserLocation(app, false);
        ActivityController<? extends Activity> controller = Hosting.launch(new Intent(app, StoreMapActivity.class));
        MapView mapView = (MapView) controller.get().findViewById(R.id.mapview);
        settleUntil(() -> !mapView.getMap().getMarkers().isEmpty());
        int withOffers = mapView.getMap().getMarkers().size();

        Settings.getInstance(app).setUserFilterHasOffer(app, false);
        controller.pause().resume();
        assertEquals("Google Map", mapView.getChildAt(0).getContentDescription());
        settleUntil(() -> server.hits().stream().filter(h -> h.contains("/api/v2/stores")).count() == 2);
        assertEquals(2, server.hits().stream().filter(h -> h.contains("/api/v2/stores")).count());
        settleUntil(() -> mapView.getMap().getMarkers().size() > withOffers); // what marks twice would reach
        Set<String> marks = new HashSet<>();
        for (Marker marker : mapView.getMap().getMarkers()) marks.add(marker.getTitle() + " " + marker.getPosition());
        assertEquals(withOffers, marks.size()); // the same stores around have offers
        assertEquals(marks.size(), mapView.getMap().getMarkers().size());
    }
}
