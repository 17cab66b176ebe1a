/*
 * Shows one favourite in a two-page ViewPager with tabs: the brochure grid and the store map.
 * onCreate reads the launch extras into fields, and the pager adapter passes them to each fragment
 * in instantiateItem, where the map fragment also gets this activity as its loading listener.
 * Loading reports from the map go through onLoading into updateLoadingState, which stores the flag
 * and shows the progress bar only on the map page. The page-change listener reapplies the stored
 * flag on every tab switch. The menu actions build a geo URI for an external maps app, or confirm
 * and remove the favourite and then finish.
 */
package es.galrobex.android.presentation.ui.favourite_detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.UtilFavourites;
import es.galrobex.android.presentation.listener.OnLoadingListener;
import es.galrobex.android.presentation.ui.base.BaseActivity;

import java.util.Locale;

/**
 * One favourite (ticker): a tab with the grid of its brochures and a tab with the map of its
 * stores. Started from the favourites list with the extras ticker_uri_key (the ticker's provider
 * URI), subject (its name), objectId (the retailer's id), locality, type, lat and lng. The toolbar
 * menu (ticker_details_menu, inflated by the grid) opens the place in Google Maps or removes the
 * favourite.
 */
public class FavouriteActivity extends BaseActivity implements OnLoadingListener {

    public static final String EXTRA_TICKER_URI = "ticker_uri_key";
    public static final String EXTRA_SUBJECT = "subject";
    public static final String EXTRA_OBJECT_ID = "objectId";
    public static final String EXTRA_LOCALITY = "locality";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";

    /**
     * Pager positions; getItem, getPageTitle and the loading check all compare against PAGE_MAP,
     * and getCount must stay at two to match.
     */
    private static final int PAGE_BROCHURES = 0;
    private static final int PAGE_MAP = 1;

    private String objectId;
    private String subject;
    private String locality;
    private String type;
    private Uri tickerUri;
    private double lat;
    private double lng;

    private ProgressBar mMapLoading;
    private ViewPager mViewPager;
    /**
     * Last flag reported by the map fragment, kept so a tab switch can show or hide the spinner
     * without a new report.
     */
    private boolean loading = false;

    public static Intent buildIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, FavouriteActivity.class);
        // With null extras the intent carries none, and onCreate then leaves the strings null and
        // both coordinates at 0.0.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            objectId = extras.getString(EXTRA_OBJECT_ID);
            subject = extras.getString(EXTRA_SUBJECT);
            locality = extras.getString(EXTRA_LOCALITY);
            type = extras.getString(EXTRA_TYPE);
            tickerUri = extras.getParcelable(EXTRA_TICKER_URI);
            // getDouble returns 0.0 for a missing key, which openInGoogleMaps treats as having no
            // position.
            lat = extras.getDouble(EXTRA_LAT);
            lng = extras.getDouble(EXTRA_LNG);
        }

        mMapLoading = findViewById(R.id.progress);
        setLoadingVisible(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(subject);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FavouritePagerAdapter(getSupportFragmentManager()));
        mViewPager.setCurrentItem(PAGE_BROCHURES);
        // Reapplies the stored flag on each tab change: a load reported while the grid is shown
        // stays hidden, then appears once the user moves to the map tab.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateLoadingState(loading);
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Up navigation just finishes this activity instead of rebuilding a parent task.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_google_maps) {
            openInGoogleMaps();
            return true;
        } else if (id == R.id.menu_remove_favourite) {
            confirmRemoveFavourite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the favourite's stores in the maps app: a search for its name around the favourite's
     * position (or, without one, in its locality).
     */
    private void openInGoogleMaps() {
        String query = subject != null ? subject : "";
        // The locality is added only when both coordinates are exactly 0.0, because the geo URI
        // then has no real centre. For example, subject "Shop", locality "Vigo" and lat = lng = 0
        // give the query "Shop Vigo".
        if (locality != null && !locality.isEmpty() && (lat == 0.0 && lng == 0.0)) {
            query = query + " " + locality;
        }
        // Locale.US keeps the decimal point, so a comma locale cannot write "0,000000" and split
        // the coordinates. Uri.encode turns the space in the query into %20.
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%s", lat, lng, Uri.encode(query)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // If no app handles the geo URI, the exception is caught and the tap has no effect.
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No maps app installed
        }
    }

    private void confirmRemoveFavourite() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ticker_message_remove, subject))
                .setPositiveButton(R.string.icon_badge_ticker_remove, (dialog, which) -> {
                    // Runs only on the positive button and uses the name as the favourite's key;
                    // the activity then finishes. Cancel only dismisses the dialog.
                    UtilFavourites.getInstance().toggleFavourite(getApplicationContext(), subject, true,
                            Brochure.Source.FAVOURITES.toString(), null);
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onLoading(boolean isLoading) {
        updateLoadingState(isLoading);
    }

    /**
     * The loading flag is always recorded; the spinner shows only while the map tab is selected.
     */
    private void updateLoadingState(boolean isLoading) {
        loading = isLoading;
        // The null check covers any report that arrives before the pager is assigned in onCreate.
        setLoadingVisible(isLoading && mViewPager != null && mViewPager.getCurrentItem() == PAGE_MAP);
    }

    private void setLoadingVisible(boolean visible) {
        if (mMapLoading != null) {
            // GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
            mMapLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The brochure grid and the store map. Uses the pager's user-visible hint, which the map
     * fragment reads to load its stores when its page is shown.
     */
    private class FavouritePagerAdapter extends FragmentPagerAdapter {

        @SuppressWarnings("deprecation")
        FavouritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Fragments are created without arguments; their data arrives only in instantiateItem.
            // Any position other than PAGE_MAP gives the grid.
            return position == PAGE_MAP ? new FavouriteMapFragment() : new FavouriteDetailsGridFragment();
        }

        /**
         * Also reached for fragments the fragment manager restored, which getItem never saw, so
         * the favourite is handed over here.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof FavouriteMapFragment) {
                FavouriteMapFragment mapFragment = (FavouriteMapFragment) item;
                // Null id or type become empty strings, while the grid receives tickerUri even
                // when it is null.
                mapFragment.setFavourite(objectId != null ? objectId : "", type != null ? type : "");
                mapFragment.setLoadingListener(FavouriteActivity.this);
            } else if (item instanceof FavouriteDetailsGridFragment) {
                ((FavouriteDetailsGridFragment) item).setUri(tickerUri);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager in onCreate.
            return getString(position == PAGE_MAP ? R.string.menu_item_stores : R.string.menu_item_offers);
        }
    }
}
