/*
 * Stores the settings that a finished onboarding leaves behind in the Robolectric Application: the
 * onboarding flag, accepted privacy, a country, and a city that is set by hand. It returns that
 * same Application as the Context, so a test can open any screen past onboarding.
 */
package es.galrobex.android.host;

import android.content.Context;

import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.data.persistence.sharedPreferences.UserUtil;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import org.robolectric.RuntimeEnvironment;

/** A user who went through onboarding: country chosen, privacy accepted, a city set by hand. */
public final class SignedUp {

    private SignedUp() {
    }

    public static Context user(String country, String city, double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the flag before it returns, unlike apply(), so the next read sees it.
        app.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding_shown", true).commit();
        new UserUtil(app).setAcceptedPrivacyPolicy();
        CountryUtil.setCountry(app, country, false);
        UserLocationUtil.setUserLocation(app, new UserLocation(city, lat, lng));
        UserLocationUtil.setMode(app, UserLocationUtil.Mode.MANUAL);
        return app;
    }
}
