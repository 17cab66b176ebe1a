/*
 * Entry screen that routes a launch by location state and deep link. Without a stored user
 * location it goes straight to onboarding. Otherwise any data URI in the launch intent is stored
 * in DeepLinkManager, and checkDeepLink reports back through the DeepLinkListener callbacks. A
 * received link marks onboarding as shown and is handed to the manager; an invalid one is logged
 * and opens home; a failure opens the favourites welcome screen.
 */
package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import es.galrobex.android.R;
import es.galrobex.android.domain.entities.Event;
import es.galrobex.android.presentation.deeplink.DeepLinkManager;
import es.galrobex.android.presentation.listener.DeepLinkListener;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.ui.on_boarding.WelcomeActivity;
import es.galrobex.android.presentation.ui.on_boarding.WelcomeFavouritesActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

public class DeepLinkActivity extends AppCompatActivity implements DeepLinkListener {

    private static final String EXTRA_NORMAL_INTENT = "normal_intent";

    private DeepLinkManager mDeepLinkManager;
    private Uri mDeepLinkUri;

    public DeepLinkActivity() {
        // A manager is created per instance, while the link itself goes through the static
        // DeepLinkManager.setDeepLink.
        mDeepLinkManager = new DeepLinkManager();
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, DeepLinkActivity.class);
        intent.putExtra(EXTRA_NORMAL_INTENT, true);
        return intent;
    }

    private void goToOnboarding() {
        startActivity(WelcomeActivity.buildIntent(this));
        // Zero resource ids turn off the transition animation; finish removes this screen from the
        // back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    private boolean hasAppIndexingDeepLink(Intent intent) {
        // Stores the URI as a side effect for setAppIndexingDeepLink, which must be called only
        // after this returns true, or mDeepLinkUri would be null there.
        mDeepLinkUri = intent.getData();

        return mDeepLinkUri != null;
    }

    private void markOnboardingAsShown() {
        // Writes ONBOARDING_SHOWN to the private "main_prefs" file; apply saves asynchronously.
        SharedPreferences sharePrefs = getSharedPreferences("main_prefs", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharePrefs.edit();
        editor.putBoolean(ConfigurationUtil.ONBOARDING_SHOWN, true);
        editor.apply();
    }

    private void setAppIndexingDeepLink() {
        DeepLinkManager.setDeepLink(mDeepLinkUri.toString());
        LogUtil.deepLink("App indexing deep link: " + mDeepLinkUri.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        // Smaller screens are locked to portrait; screens of large size or bigger keep free
        // orientation.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources()))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isUserLocated = UserLocationUtil.isLocated(this);
        if (isUserLocated) {
            if (hasAppIndexingDeepLink(getIntent()))
                setAppIndexingDeepLink();

            // Runs whether or not the intent had a URI; the result comes back through the three
            // callbacks below.
            mDeepLinkManager.checkDeepLink(this, this);

        } else {
            goToOnboarding();
        }
    }

    @Override
    public void onDeepLinkFailed() {
        // Unlike goToOnboarding, this does not finish the current screen.
        startActivity(WelcomeFavouritesActivity.buildIntent(this, "deeplink"));
    }

    @Override
    public void onDeepLinkReceived() {
        LogUtil.deepLink("onDeepLinkReceived");
        Event.sendFirebase(this,"deeplink_action_received");
        markOnboardingAsShown();
        mDeepLinkManager.manageDeepLink();
    }

    @Override
    public void onInvalidDeepLinkReceived(String deepLink) {
        Bundle bundle = new Bundle();
        bundle.putString("deeplink", deepLink);
        Event.sendFirebase(this,"deeplink_action_failed",bundle);
        // The rejected link text is sent with "deeplink_action_failed" under the key "deeplink"
        // before home opens.
        startActivity(HomeActivity.buildIntent(this));
    }
}
