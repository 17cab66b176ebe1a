package es.galrobex.android.presentation.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bolts.AppLinks;

import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import es.galrobex.android.R;
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil;
import es.galrobex.android.presentation.deeplink.DeepLinkManager;
import es.galrobex.android.presentation.receiver.CampaignCustomTrackingReceiver;
import es.galrobex.android.presentation.ui.home_screen.HomeActivity;
import es.galrobex.android.presentation.ui.on_boarding.WelcomeActivity;
import es.galrobex.android.presentation.utils.ConfigurationUtil;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.LogUtil;
import es.galrobex.android.presentation.utils.OriginCampaignTrackingManager;

import unnamed.AdvertisingIdFetcher;

/**
 * Launch screen that starts services, then hands off to the deep link screen, onboarding or home,
 * and finishes itself in every case.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /** Firebase */
    private FirebaseRemoteConfig mRemoteConfig;

    /** Deep links */
    private Uri mDeepLinkUri;

    /* Private methods */

    /**
     * Checks whether there is deep link or not, and if there is, stores it.
     *
     * @param intent Intent.
     *
     * @return True if there is a deep link, false otherwise.
     */
    private boolean hasAppIndexingDeepLink(Intent intent) {
        // Stores the URI as a side effect. The Facebook check below overwrites it, so the checks
        // must stay in this order.
        mDeepLinkUri = intent.getData();

        return mDeepLinkUri != null;
    }

    /**
     * Checks whether there is a deep link obtained from Facebook or not, and if there is one, stores it.
     *
     * @return True if there is a deep link, false otherwise.
     */
    private boolean hasFacebookDeepLink() {
        mDeepLinkUri = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());

        return mDeepLinkUri != null;
    }

    private void init() {
        Intent intent;

        if (shouldShowOnboarding()) {
            intent = WelcomeActivity.buildIntent(this);
        }
        else if (CampaignCustomTrackingReceiver.hasReceivedInstallationCampaign()
                && CountryUtil.getCountryPath(this).equals(CampaignCustomTrackingReceiver.getCampaignCountry())) {
            // An installation campaign of the current country opens home on its search instead.
            CampaignCustomTrackingReceiver.initCampaignBrochureView(this);
            overridePendingTransition(0,0);
            finish();
            return;
        }
        else {
            intent = HomeActivity.buildIntent(this);
        }

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void initAdvertisingId() {
        AsyncTask.execute(new AdvertisingIdFetcher(this));
    }

    private void initAppsFlyer() {
        AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_dev_id));
    }

    /**
     * Init Firebase remote config and activates it.
     */
    private void initRemoteConfig() {
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The listener outlives this activity. Flags change only on a successful fetch, and a
        // failure leaves the earlier values.
        mRemoteConfig.fetch().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                mRemoteConfig.activate().addOnCompleteListener(activated -> {
                    ConfigurationUtil.setAppboyBrochureViewTrack(mRemoteConfig.getBoolean("brochure_views_appboy_track"));
                    ConfigurationUtil.setAppboySearchTrack(mRemoteConfig.getBoolean("search_appboy_track"));
                });
            }
        });
    }

    /**
     * Initializes AppsFlyer and, if custom content is activated, the advertising id, and reports a
     * pending campaign origin.
     */
    private void initServices() {
        // Any exception here is swallowed so the launch always reaches routing.
        try {
            if (ConfigurationUtil.isCustomContentActivated(this)) {
                initAdvertisingId();
            }

            initAppsFlyer();
            // A campaign origin received before the installation id existed is reported now.
            OriginCampaignTrackingManager.track(this, ConfigurationUtil.getUdid(this));
        }
        catch (Exception e) {
            // Failures while initializing services are ignored.
        }
    }

    /**
     * Handles a deep link obtained within the app (AppIndexing).
     */
    private void manageAppIndexingDeepLink() {
        DeepLinkManager.setDeepLink(mDeepLinkUri.toString());

        LogUtil.deepLink("AppIndexing deeplink: " + mDeepLinkUri.toString());

        Intent intent = DeepLinkActivity.buildIntent(this);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Handles a deep link obtained from Facebook (FBAppLinks).
     */
    private void manageFacebookDeepLink() {
        // Keeps the text after "link=", for example "a?link=b" → "b". Without that marker, the
        // whole URI is used.
        String[] parts = mDeepLinkUri.toString().split("link=");
        String link;

        if (parts.length > 1) {
            link = parts[1];
        }
        else {
            link = parts[0];
        }

        DeepLinkManager.setDeepLink(link);

        LogUtil.deepLink("Facebook deeplink: " + link);

        Intent intent = DeepLinkActivity.buildIntent(this);

        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private boolean shouldShowOnboarding() {
        // Onboarding shows until the ONBOARDING_SHOWN key exists. Only its presence is checked,
        // not its value.
        SharedPreferences sp = getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
        return !sp.contains(ConfigurationUtil.ONBOARDING_SHOWN);
    }

    /* Lifecycle callbacks */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens smaller than large are locked to portrait.
        if (!DeviceScreenManager.isGreaterOrEqualThanLargeScreen(getResources())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        // Started before routing because every route finishes this activity right away.
        initServices();
        initRemoteConfig();

        // An App Indexing link takes precedence over a Facebook link.
        if (hasAppIndexingDeepLink(getIntent())) {
            manageAppIndexingDeepLink();
        }
        else if (hasFacebookDeepLink()) {
            manageFacebookDeepLink();
        }
        else {
            init();
        }
    }
}
