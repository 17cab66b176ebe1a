/*
 * Lets the user change the stored user location and country through a map, a Play Services
 * location client, a place-autocomplete screen and a country spinner. Lookups run in tasks that
 * receive the activity. Static helpers such as saveLocation, applyCurrentLocation and the refresh
 * methods let code holding an activity reference read or change its private state. The loading
 * flag, changed through setLoading, makes the locate button and map taps ignore input while a
 * lookup is flagged as running. The map arrives asynchronously, so marker updates before
 * onMapReady draw nothing until the map is ready.
 */
package es.galrobex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.ReverseAddress;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.adapter.CountryListAdapter;
import es.galrobex.android.presentation.utils.SystemUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.views.GifMovieView;

import unnamed.BaseFilterActivity;
import unnamed.EnableLocationAction;
import unnamed.OpenAppSettingsAction;
import unnamed.LocateTask;
import unnamed.CityLookupTask;
import unnamed.CancelListener;
import unnamed.ConfirmCountryListener;
import unnamed.DismissListener;
import unnamed.CountriesLoadTask;
import unnamed.MapClickLookupTask;

/**
 * Location picker. The user can use GPS, a map tap, place autocomplete or the country spinner. The
 * city label and the map marker are always redrawn from the stored user location, so they must
 * be refreshed after every save.
 */
public class UserLocationActivity extends BaseFilterActivity implements
    AdapterView.OnItemSelectedListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    @Bind(R.id.toolbar) public Toolbar mToolbar;

    @Bind(R.id.city) TextView mCity;

    @Bind(R.id.loadingIndicator) GifMovieView mGifLoading;

    @Bind(R.id.mapLoadingIndicator) View mLoading;

    @Bind(R.id.map_is_loading) ProgressBar mMapLoading;

    @Bind(R.id.country) public Spinner mCountriesSpinner;

    /**
     * Stays null when Play Services is unavailable, and getLastLocation then returns null.
     */
    private GoogleApiClient apiClient;

    /**
     * Spinner index of the country in effect, which onItemSelected compares against to tell a real
     * change from a programmatic selection; the initial 2 is replaced in onCreate from the stored
     * country path.
     */
    private int mCountryPosition = 2;

    /**
     * Null until onMapReady; updateMapMarker returns early while it is null.
     */
    private GoogleMap map;

    /**
     * True while a lookup is flagged as running; the click handlers read it to ignore further
     * input.
     */
    private boolean loading = false;

    /**
     * Gives code outside the class access to the private spinner position.
     */
    public static int getCountryPosition(UserLocationActivity activity) {
        return activity.mCountryPosition;
    }

    /**
     * Returns the value it stores, so callers can assign and use it in one expression.
     */
    public static int setCountryPosition(UserLocationActivity activity, int countryPosition) {
        activity.mCountryPosition = countryPosition;
        return countryPosition;
    }

    /**
     * Same lookup as the autocomplete path, but with showProgress set to true.
     */
    public static void lookupCityAndCenterMap(UserLocationActivity activity, double latitude, double longitude) {
        activity.lookupCity(latitude, longitude, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker_activity);
        ButterKnife.bind(this);

        if (mToolbar != null) {
            mToolbar.setTitle(R.string.btn_change_location);
            mToolbar.setNavigationIcon(R.drawable.common_cancel_dark);
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        if (mMapLoading != null) {
            Drawable progressDrawable = mMapLoading.getIndeterminateDrawable();
            progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.galrobex_blue), PorterDuff.Mode.SRC_ATOP);
        }

        // getMapAsync calls onMapReady later, so map stays null for the rest of onCreate.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Without Play Services the client is never built, and onStart, onStop and getLastLocation
        // skip it.
        boolean playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        if (playServicesAvailable && apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // The listener is attached before setSelection, but the selection equals mCountryPosition,
        // so onItemSelected finds no change and shows no dialog.
        mCountriesSpinner.setOnItemSelectedListener(this);
        CountryListAdapter adapter = new CountryListAdapter(this, CountryListAdapter.Type.DEFAULT);
        mCountriesSpinner.setAdapter(adapter);
        mCountryPosition = CountryUtil.getCountryIndexForPath(CountryUtil.getCountryPath(this));
        mCountriesSpinner.setSelection(mCountryPosition);
        updateCityLabel();
    }

    @Override
    protected void onStart() {
        // Connecting here and disconnecting in onStop means getLastLocation can only report a fix
        // while the activity is started.
        if (apiClient != null) {
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home finishes the activity, yet the method still returns the superclass result for
            // the item.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the superclass back handling.
        finish();
    }

    private void updateCityLabel() {
        if (mCity != null) {
            UserLocation city = UserLocationUtil.getUserLocation(this);
            mCity.setText(city.getCity());
            mCity.setVisibility(View.GONE); // hack to force redraw
            mCity.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.detectLocation)
    public void onFloatingActionButtonClick(final View view) {
        // ignore clicks while a lookup is already running
        if(!loading) {
            // The flag is raised before the checks so a second tap is ignored. Each branch that
            // cannot locate lowers it again, while the LocateTask branch leaves it raised.
            setLoading(true, false);

            // Only fine location is checked here, whereas getLastLocation also requires coarse
            // location.
            int permissionFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionFine == PackageManager.PERMISSION_GRANTED) {
                if (SystemUtil.INSTANCE.isLocationEnabled(this)) {
                    new LocateTask(this).execute();
                } else {
                    setLoading(false, false);
                    Snackbar.make(view, R.string.msg_location_unavailable, Snackbar.LENGTH_LONG)
                            .setAction(R.string.enable, new EnableLocationAction(this))
                            .show();
                }
            } else {
                setLoading(false, false);
                Snackbar.make(view, R.string.msg_no_fine_access_location, Snackbar.LENGTH_LONG)
                        .setAction(R.string.enable, new OpenAppSettingsAction(this))
                        .show();
            }
        }
    }

    @OnClick(R.id.city)
    public void onChangeCityClick(View view) {
        Intent intent = null;
        try {
            AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
            // Predictions are restricted to the country code stored by CountryUtil.
            builder.setCountry(CountryUtil.getCountryCode(this));
            AutocompleteFilter filter = builder.build();
            intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).setFilter(filter).build(this);
        } catch (Exception e) {
            Snackbar.make(view, R.string.msg_city_autocmplete_not_implemented, Snackbar.LENGTH_LONG).show();
        }

        // Request code 10 must match the check in onActivityResult.
        if (intent != null) startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // Retrieve the city...
            final Place place = PlaceAutocomplete.getPlace(this, data);
            // showProgress is false on this path.
            lookupCity(place.getLatLng().latitude, place.getLatLng().longitude, false);
            // The mode is recorded as MANUAL right after the lookup is started, without waiting
            // for its result.
            UserLocationUtil.setMode(getApplicationContext(), UserLocationUtil.Mode.MANUAL);
        }
    }

    private void lookupCity(final double latitude, final double longitude, final boolean showProgress) {
        // The task takes longitude before latitude, the reverse of this method's parameter order.
        new CityLookupTask(this, longitude, latitude, showProgress).execute();
    }

    public static void saveLocation(UserLocationActivity activity, String city, double latitude, double longitude, boolean setMapCenter) {
        // A null or empty city is saved as the "location unavailable" string instead.
        if (TextUtils.isEmpty(city)) city = activity.getString(R.string.utils_location_unavailable);

        UserLocationUtil.setUserLocation(activity, new UserLocation(city, latitude, longitude));

        // Both updates read back the stored location, so they must run after the save.
        activity.updateMapMarker(setMapCenter);
        activity.updateCityLabel();
    }

    public final Location getLastLocation() {
        Location lastLocation = null;
        // Returns null unless fine and coarse location are both granted and the client exists and
        // is connected; the fused provider may also return null when it has no fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && apiClient != null && apiClient.isConnected()) {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }
        return lastLocation;
    }

    public static void applyCurrentLocation(UserLocationActivity activity) {
        Location lastLocation = activity.getLastLocation();
        // Without a fix, each coordinate falls back to the stored user location, read from storage
        // separately for latitude and longitude.
        double latitude = lastLocation != null ? lastLocation.getLatitude() : UserLocationUtil.getUserLocation(activity).getLatitude();
        double longitude = lastLocation != null ? lastLocation.getLongitude() : UserLocationUtil.getUserLocation(activity).getLongitude();

        // Neither branch below updates the city label or the map marker; refreshCityLabel and
        // refreshMapMarker do that separately.
        boolean insideCountry = UserLocationUtil.isUserLocationInSelectedCountry(activity.getApplicationContext(), latitude,
                longitude);

        // With no fix, the stored coordinates are tested instead. If they are inside the country
        // and location is enabled, they are re-resolved and recorded as AUTOLOCATED.
        if (SystemUtil.INSTANCE.isLocationEnabled(activity) && insideCountry) {
            // we have a location and we are inside the current country
            ReverseAddress builder = new ReverseAddress(activity.getApplicationContext(), latitude, longitude);
            builder.requestAddress();
            UserLocation cityLocation = new UserLocation(builder.getCity(), latitude, longitude);
            UserLocationUtil.setUserLocation(activity.getBaseContext(), cityLocation);
            UserLocationUtil.setMode(activity.getApplicationContext(), UserLocationUtil.Mode.AUTOLOCATED);
        } else {
            // either location is disabled or we are outside the country,
            // so we fall back to the default location for the country
            UserLocationUtil.setUserLocation(activity, CountryUtil.getBaseLocationForCountry(activity));
            UserLocationUtil.setMode(activity.getApplicationContext(), UserLocationUtil.Mode.FORCED);
        }

    }

    @Override
    public final void onMapReady(GoogleMap map) {
        this.map = map;
        // The built-in my-location button is turned off, leaving relocation to the detect-location
        // button.
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setOnMapClickListener(this);
        // Draws the stored location now that the map exists, animating to it rather than jumping.
        updateMapMarker(false);
    }

    public static void openSearch(UserLocationActivity activity) {
        // Opens the search UI with an empty, unselected initial query, no app data, and not as a
        // global search.
        activity.startSearch("", false, null, false);
    }

    private void updateMapMarker(final boolean setMapCenter) {
        UserLocation location = UserLocationUtil.getUserLocation(this);
        // A marker is drawn only when both coordinates are non-zero, so a stored point such as
        // (40.4, 0.0) on the prime meridian leaves the map unchanged.
        if(location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (this.map == null) return;
            // Clearing first removes every earlier marker, so at most one marker is shown.
            this.map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
            this.map.addMarker(markerOptions);
            // With setMapCenter true the camera jumps to zoom 16 at once; with false it animates
            // there.
            if (setMapCenter)
                this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            else
                this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
    }

    public static void refreshCityLabel(UserLocationActivity activity) {
        activity.updateCityLabel();
    }

    /**
     * Passes false, so the camera animates to the marker.
     */
    public static void refreshMapMarker(UserLocationActivity activity) {
        activity.updateMapMarker(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
        // Compares the spinner's current selection, not pos, with the position in effect. With 2
        // in effect, picking 5 opens the dialog and sends the code for index 5 to the confirm
        // listener; picking 2 again does nothing.
        if (mCountriesSpinner.getSelectedItemPosition() != mCountryPosition) {
            final String countryCode = CountryUtil.getCountryCodeByIndex(pos);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_location_changed))
                .setMessage(getString(R.string.dialog_question_location_changed));
            DismissListener dismissListener = new DismissListener(this);
            builder.setOnDismissListener(dismissListener);
            // mCountryPosition is not updated here, so until setCountryPosition is called a later
            // selection is still compared with the old position.
            builder.setPositiveButton(R.string.dialog_btn_confirm, new ConfirmCountryListener(this, countryCode, this))
                .setNegativeButton(R.string.dialog_btn_cancel, new CancelListener(this))
                .show();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Static entry point that starts a CountriesLoadTask for the given country code.
     */
    public static void loadCountries(UserLocationActivity activity, Context context, String countryCode) {
        new CountriesLoadTask(activity, context, countryCode).execute();
    }

    /**
     * forResult picks the indicator: true toggles the full loading overlay with the GIF, and false
     * toggles the small progress bar over the map. The flag is stored even when mGifLoading is
     * null and no indicator changes.
     */
    public final void setLoading(boolean loading, boolean forResult) {
        this.loading = loading;
        if(forResult) {
            if(mGifLoading != null){
                if (loading) {
                    mLoading.setVisibility(View.VISIBLE);
                    mGifLoading.resetMovie();
                    mGifLoading.setRestart(false);
                    mGifLoading.stopped = true;
                } else {
                    mLoading.setVisibility(View.GONE);
                    mGifLoading.setRestart(true);
                    mGifLoading.stopped = false;
                }
            }
        } else {
            if(loading) {
                mMapLoading.setVisibility(View.VISIBLE);
            } else {
                mMapLoading.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        // Ignored while loading; otherwise the map progress bar is shown and a lookup starts for
        // the tapped point.
        if(!loading){
            setLoading(true, false);
            new MapClickLookupTask(this, latLng).execute();
        }
    }
}
