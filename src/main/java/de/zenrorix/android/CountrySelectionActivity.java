/*
 * Runs a first-run country picker that either skips straight to home or shows a country list and a
 * select button. The flag FIRST_COUNTRY_SELECTION_SHOWN in "main_prefs" has three states: absent,
 * false (picker shown but not confirmed) and true (confirmed). The list reports picks through
 * countryChanged, which saves the country without confirming it. The select button confirms the
 * pick, but only with a network connection; it then sets the flag to true and goes home with the
 * tour. gotoHome opens either the campaign's brochure view or HomeActivity, then finishes.
 */
package de.zenrorix.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.zenrorix.android.lib.R;
import de.zenrorix.android.receiver.CampaignTrackingReceiver;
import de.zenrorix.android.utils.CountryManager;
import de.zenrorix.android.utils.NetworkManager;
import de.zenrorix.android.utils.Settings;
import de.zenrorix.android.views.CountryDialog;
import de.zenrorix.android.views.CountryLinearLayout;

public class CountrySelectionActivity extends ActionBarActivity implements CountryDialog.CountrySelectorListener {

	/**
	 * Static, so the layout reference is shared by all instances of this activity.
	 */
	private static CountryLinearLayout countryLayout;
	
	private static final String FIRST_COUNTRY_SELECTION_SHOWN = "first_country_selection_shown";
	/**
	 * Holds the latest pick until the select button confirms it.
	 */
	private static String currentCountrySelection = null;
	public static final String SHOW_TOUR = "show_tour_at_init";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_selection);
	}

	@Override
    protected void onStart() {
    	// Runs on every start, so the skip-or-show decision is taken again each time the activity
    	// becomes visible.
    	checkIfCountrySet();		
    	super.onStart();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
	}
	
	private void checkIfCountrySet() {		
		SharedPreferences prefs = getSharedPreferences("main_prefs", MODE_PRIVATE);
		boolean hasInstallationId = Settings.hasInstallationId(getApplicationContext());
		boolean countrySelectionShown = prefs.contains(FIRST_COUNTRY_SELECTION_SHOWN);
		boolean isCountryAlreadySelected = prefs.getBoolean(FIRST_COUNTRY_SELECTION_SHOWN, false);
		
		// An existing installation id with no flag stored skips the picker, and so does a stored
		// true. A stored false, or no id at all, shows the picker again.
		if ((hasInstallationId && !countrySelectionShown) || isCountryAlreadySelected) {
			gotoHome(false);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			// Writing false marks the picker as shown. After this, an installation id alone no
			// longer skips it; only a confirmed pick does.
			editor.putBoolean(FIRST_COUNTRY_SELECTION_SHOWN, false);
			editor.commit();
			initCountrySelection();
		}
	}
	
	private void initCountrySelection() {
		initSelectButton();
		initCountryLayout();
	}
	
	private void initCountryLayout() {
		countryLayout = (CountryLinearLayout) findViewById(R.id.country_selection_container);
		countryLayout.initCountryLinearLayout(getApplicationContext(), getSupportFragmentManager(), this);
	}
	
	private void initSelectButton() {
		final Button buttonSelection = (Button)findViewById(R.id.buttonSelect);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/oswaldregular.ttf");
		buttonSelection.setTypeface(typeface);
		
		// Preselects the default country and saves it with the same false argument that
		// countryChanged uses; only the button passes true.
		currentCountrySelection = CountryManager.getDefaultCountryPath();
		CountryManager.setCountry(getApplicationContext(), currentCountrySelection, false);
		
		buttonSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){				
				final String[] countries = getResources().getStringArray(R.array.countries_array);
				// Without a connection, nothing is confirmed and the picker stays open.
				if (NetworkManager.isConnected(getApplicationContext())) {
					
					if (currentCountrySelection != null) {
						CountryManager.setCountry(getApplicationContext(), 
								currentCountrySelection, true);				
					}

					// Names the country by indexing countries_array with the selected index, so
					// that index must fall inside the array.
					Toast.makeText(getApplicationContext(), getString(R.string.country_loading_data, 
							countries[CountryManager.getSelectedCountryIndex(getApplicationContext())]), 
							Toast.LENGTH_LONG).show();
					
					SharedPreferences prefs = getSharedPreferences("main_prefs", MODE_PRIVATE);
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putBoolean(FIRST_COUNTRY_SELECTION_SHOWN, true);
			    	editor.commit();

					// Passing true makes HomeActivity receive SHOW_TOUR.
					gotoHome(true);
				} else {					
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), 
							Toast.LENGTH_SHORT).show();
				}
			}
        });		
	}
	
	private void gotoHome(boolean showTour) {
		boolean gotoHomeActivity = true;
		// If an install campaign was received and its country equals the current country path, the
		// campaign's brochure view opens instead of HomeActivity.
		if (CampaignTrackingReceiver.hasReceivedInstallationCampaign()) {
			String campaignCountry = CampaignTrackingReceiver.getCampaignCountry();
			if (campaignCountry != null &&
					CountryManager.getCountryPath(getApplicationContext()).equals(campaignCountry)) {
				gotoHomeActivity = false;
				CampaignTrackingReceiver.initCampaignBrochureView(this);
			}
		}
		if (gotoHomeActivity) {
			Intent intent = new Intent(this, HomeActivity.class);
			if (showTour)
				intent.putExtra(SHOW_TOUR, true);
			startActivity(intent);
		}
		// Home (or the campaign's screen) replaces this one, so Back from there leaves the app.
		finish();
	}
	
	/**
	 * Keeps the pick in the static field and saves it with false, which leaves it unconfirmed.
	 */
	private void changeCountryInPreferences(String newCountry) {		
		currentCountrySelection = newCountry;
		CountryManager.setCountry(getApplicationContext(), newCountry, false);	
	}

	@Override
	public void countryChanged(String newCountry, CountryLinearLayout countryLayout) {
		changeCountryInPreferences(newCountry);
		
		// The index is derived from the path so the layout can show the new selection; a null
		// layout is skipped.
		if (countryLayout != null) {
			countryLayout.updateCountry(getApplicationContext(), 
					CountryManager.getCountryIndexForPath(newCountry));
		}
	}

}
