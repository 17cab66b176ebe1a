/*
 * Lets the user pick a country and city by hand when automatic location did not settle one. A
 * country spinner sets the search region, and the city field opens a place-autocomplete overlay
 * filtered to that country. The coordinates of the picked place are passed to ResolveCityTask. The
 * static helpers let other classes set the city text, read the country index and store the pending
 * location. setLocation shows the continue button, and a click on it saves the location and runs
 * FinishOnboardingTask.
 */
package es.galrobex.android.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.adapter.CountryListAdapter;
import es.galrobex.android.presentation.utils.UserLocationUtil;
import es.galrobex.android.views.ParallaxView;

import unnamed.BaseActivity;
import unnamed.FinishOnboardingTask;
import unnamed.ResolveCityTask;

public class WelcomeUserLocationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    @Bind(R.id.city)
    TextView mCity;
    @Bind(R.id.button)
    View mButton;
    @Bind(R.id.countriesSpinner)
    Spinner mCountriesSpinner;
    @Bind(R.id.loading)
    ProgressBar mLoading;
    @Bind(R.id.text)
    TextView mText;
    @Bind(R.id.image)
    ImageView mImage;
    @Bind(R.id.parallax_view)
    ParallaxView mParallaxView;

    private UserLocation location;
    /**
     * Spinner index of the selected country. It stays at 2 when no country code extra arrives.
     */
    private int countryPosition = 2;
    /**
     * Key shared by createIntent and onCreate for the optional country code.
     */
    private static String countryCodeExtra = "country_code";

    public static Intent createIntent(Context context, String countryCode) {
        Intent intent = new Intent(context, WelcomeUserLocationActivity.class);
        // A null code adds no extra, which leaves countryPosition at its default.
        if(countryCode != null) {
            intent.putExtra(countryCodeExtra, countryCode);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_user_location);
        ButterKnife.bind(this);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey(countryCodeExtra)) {
                String code = extras.getString(countryCodeExtra);
                if(code != null) {
                    countryPosition = CountryUtil.getCountryIndexForPath(code);
                }
            }
        }

        // When fine location is granted, the screen switches to the unlocated image, background
        // and geolocation_found text and logs the no-GPS entry. Otherwise the layout's defaults
        // stay.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mImage.setImageResource(R.drawable.ic_unlocated);
            mParallaxView.setImageResource(R.drawable.ic_unlocated_background);
            mText.setText(R.string.geolocation_found);
            Event.sendInternal(this, "tutorial_enter_no_gps", "tutorial");
        } else {
            Event.sendInternal(this, "tutorial_enter_manual_location", "tutorial");
        }

        // The listener is attached before setSelection, and onItemSelected ignores a selection
        // equal to countryPosition, so this first selection clears nothing.
        mCountriesSpinner.setOnItemSelectedListener(this);
        CountryListAdapter adapter = new CountryListAdapter(this, CountryListAdapter.Type.WELCOME);
        mCountriesSpinner.setAdapter(adapter);
        mCountriesSpinner.setSelection(countryPosition);

        // The sensor must be initialised here, before onResume calls startListening.
        mParallaxView.initSensor();
    }

    @Override
    protected void onResume() {
        mParallaxView.startListening();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mParallaxView.stopListening();
        super.onPause();
    }

    @OnClick(R.id.button)
    public void onButtonClick() {
        // Nothing happens until setLocation has stored a location. The button stays hidden until
        // then and is hidden again by a country change.
        if (location != null) {
            UserLocationUtil.setUserLocation(getApplicationContext(), location);
            // The button gives way to the progress bar while FinishOnboardingTask runs, so an
            // invisible button cannot be pressed a second time.
            mButton.setVisibility(View.INVISIBLE);
            mLoading.setVisibility(View.VISIBLE);
            FinishOnboardingTask task = new FinishOnboardingTask(this);
            task.execute();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Event.sendInternal(this, "tutorial_exit_no_gps", "tutorial");
            } else {
                Event.sendInternal(this, "tutorial_exit_manual_location", "tutorial");
            }
        }
    }

    @OnClick(R.id.city)
    public void onCityClick(View view) {
        try {
            AutocompleteFilter.Builder placesFilterBuilder = new AutocompleteFilter.Builder();
            // The autocomplete is limited to the country at countryPosition, and request code 10
            // is matched in onActivityResult.
            placesFilterBuilder.setCountry(CountryUtil.getCountryCodeByIndex(countryPosition));
            AutocompleteFilter filter = placesFilterBuilder.build();
            startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).setFilter(filter).build(this), 10);

        } catch (Exception e) {
            // Any exception from building or launching the picker ends in a long snackbar on the
            // tapped view.
            Snackbar.make(view, R.string.google_services_error_update, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            // The place's coordinates are passed to ResolveCityTask in longitude, latitude order.
            Place place = PlaceAutocomplete.getPlace(this, data);
            double lat = place.getLatLng().latitude;
            double lng = place.getLatLng().longitude;

            // get the city name
            new ResolveCityTask(this, lng, lat).execute();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Compares the spinner's current position with the stored index, so only a real change
        // resets the city text, the pending location and the button. For example, with 2 stored
        // and the user picking 5, countryPosition becomes 5, the city is cleared, location becomes
        // null and the button hides. Picking 5 again changes nothing.
        if(mCountriesSpinner.getSelectedItemPosition() != countryPosition) {
            countryPosition = position;
            mCity.setText("");
            location = null;
            setButtonVisible(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public static void setCityText(WelcomeUserLocationActivity activity, String placeInfo) {
        activity.mCity.setText(placeInfo);
    }

    /**
     * Returns the current spinner index, which onItemSelected keeps in step with the user's
     * choice.
     */
    public static int getCountryPosition(WelcomeUserLocationActivity activity) {
        return activity.countryPosition;
    }

    private void setButtonVisible(boolean visible) {
        // INVISIBLE keeps the button's space in the layout.
        int buttonVisibility = View.INVISIBLE;
        if(visible) {
            buttonVisibility = View.VISIBLE;
        }

        mButton.setVisibility(buttonVisibility);
    }

    /**
     * Replaces any pending location and shows the continue button. This is the only path in this
     * class that makes onButtonClick take effect.
     */
    public static void setLocation(WelcomeUserLocationActivity activity, String cityName, double latitude, double longitude) {
        activity.location = new UserLocation(cityName, latitude, longitude);
        activity.setButtonVisible(true);
    }
}
