/*
 * Builds the settings screen from the settings XML resource and registers itself as the click
 * listener for ten preferences. Each click is matched by key against string resources and sent to
 * one action: opening an activity, sending an email or share intent, opening one of three web
 * pages in WebActivity, rating the app, or saving the state of one of two switches through
 * ConfigurationUtil. Every key looked up in initPreferences must exist in the XML, because each
 * result is used without a null check.
 */
package es.galrobex.android.presentation.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.appboy.Appboy;

import es.galrobex.android.R;
import es.galrobex.android.presentation.ui.activities.ReportNewStoreActivity;
import es.galrobex.android.presentation.ui.activities.WebActivity;
import es.galrobex.android.presentation.ui.user_location.UserLocationActivity;
import es.galrobex.android.presentation.utils.BasicConfig;
import es.galrobex.android.presentation.utils.ConfigurationUtil;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        initPreferences();
    }

    /**
     * Each findPreference result is dereferenced at once, so a key missing from R.xml.settings
     * would throw when the screen is created.
     */
    private void initPreferences() {
        final Preference location = findPreference(getString(R.string.settings_location));
        location.setOnPreferenceClickListener(this);
        final Preference help = findPreference(getString(R.string.settings_help));
        help.setOnPreferenceClickListener(this);
        final Preference addStore = findPreference(getString(R.string.settings_add_store));
        addStore.setOnPreferenceClickListener(this);
        final Preference recommend = findPreference(getString(R.string.settings_recommend));
        recommend.setOnPreferenceClickListener(this);
        final Preference aboutUs = findPreference(getString(R.string.settings_about_us));
        aboutUs.setOnPreferenceClickListener(this);
        final Preference privacy = findPreference(getString(R.string.settings_privacy));
        privacy.setOnPreferenceClickListener(this);
        final Preference useConditions = findPreference(getString(R.string.settings_use_conditions));
        useConditions.setOnPreferenceClickListener(this);
        final Preference rateApp = findPreference(getString(R.string.settings_rate_app));
        rateApp.setOnPreferenceClickListener(this);
        final Preference ads = findPreference(getString(R.string.settings_ads));
        ads.setOnPreferenceClickListener(this);
        final Preference customContent = findPreference(getString(R.string.settings_custom_content));
        customContent.setOnPreferenceClickListener(this);
    }

    /**
     * Keys are compared in a fixed order and the first match wins. The two switch branches also
     * require the preference to be a SwitchPreference, and they store its current checked state.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();

        if (key.equals(getString(R.string.settings_location))) {
            startActivity(UserLocationActivity.Companion.buildIntent(getActivity(), UserLocationActivity.From.SETTINGS));
        } else if (key.equals(getString(R.string.settings_help))) {
            ConfigurationUtil.sendFeedbackEmail(getActivity());
        } else if (key.equals(getString(R.string.settings_add_store))) {
            final Intent intent = new Intent(getActivity(), ReportNewStoreActivity.class);
            startActivity(intent);
        } else if (key.equals(getString(R.string.settings_recommend))) {
            startEmailRecommendIntent();
        } else if (key.equals(getString(R.string.settings_about_us))) {
            openWebsite(0);
        } else if (key.equals(getString(R.string.settings_privacy))) {
            openWebsite(1);
        } else if (key.equals(getString(R.string.settings_use_conditions))) {
            openWebsite(2);
        } else if (key.equals(getString(R.string.settings_rate_app))) {
            goToRateApp();
        } else if (key.equals(getString(R.string.settings_ads)) && preference instanceof SwitchPreference) {
            SwitchPreference switchPreference = (SwitchPreference) preference;
            boolean status = switchPreference.isChecked();
            ConfigurationUtil.setAdvertisingActivated(getActivity(), status);
        } else if (key.equals(getString(R.string.settings_custom_content)) && preference instanceof SwitchPreference) {
            SwitchPreference switchPreference = (SwitchPreference) preference;
            boolean status = switchPreference.isChecked();
            ConfigurationUtil.setCustomContentFlag(getActivity(), status);
        }

        // Returning false means the click is not reported as handled, so the preference's own
        // click handling can still run.
        return false;
    }

    /**
     * Records a rated_app attribute for the current user before opening the store listing. The
     * store app's market URI is tried first, and the web listing is opened only when no activity
     * can handle it.
     */
    private void goToRateApp() {
        // Mark info on Appboy
        Appboy.getInstance(getActivity()).getCurrentUser().setCustomUserAttribute("rated_app", true);

        // Open Play Store
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.galrobex.android")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=es.galrobex.android")));
        }
    }

    /**
     * Email recommendation
     */
    public void startEmailRecommendIntent() {
        // Shares a plain-text recommendation through a chooser: the subject comes from a resource,
        // and the body is the recommend text, a space, then the Android store URL from
        // BasicConfig.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject));
        final StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.recommend_body));
        builder.append(" ");

        // If the URL lookup throws, the message is still sent, ending with the body text and a
        // trailing space.
        try {
            builder.append(BasicConfig.getInstance(getActivity()).getRealUrlForKey("appStoreAndroid"));
        } catch (Exception ignored) {

        }

        intent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.recommend_title)));
    }

    /**
     * The position is passed as extraType: 0 for about us, 1 for privacy and 2 for use conditions,
     * matching the calls in onPreferenceClick.
     */
    private void openWebsite(int position) {
        final Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("extraType", position);
        startActivity(intent);
    }
}
