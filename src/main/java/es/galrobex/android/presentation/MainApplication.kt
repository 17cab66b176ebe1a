/*
 * Prepares the whole process at startup: it starts Koin with moduleList, initializes the Firebase
 * and Facebook SDKs, counts the launch, wires Appboy and AppsFlyer, opens an install referrer
 * connection, registers AppLifeCycle, requests a last-location update and fetches Firebase Remote
 * Config. The remote config outcome lands in the companion flag favouritesMandatoryAbTestMutable,
 * which stays true until a fetch succeeds. The instance also observes the process lifecycle, so
 * the shared background flag turns true on ON_STOP and false on ON_START, and setAppInBackground
 * writes that same flag.
 */
package es.galrobex.android.presentation

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.appboy.Appboy
import com.appboy.AppboyLifecycleCallbackListener
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import es.galrobex.android.R
import es.galrobex.android.data.helper.AppLaunchHelper
import es.galrobex.android.domain.entities.params.SetUserLastLocationParams
import es.galrobex.android.domain.use_case.SetUserLastLocationUseCase
import org.koin.android.ext.android.getKoin
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : Application(), LifecycleObserver {

    var mIsFirstSessionBrochureView = true
    var mNeedMainApplicationInit = true

    override fun onCreate() {
        // Registered first so the process-level ON_START that follows the first visible activity
        // already reaches onAppForegrounded.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Koin has to be running before getKoin() resolves SetUserLastLocationUseCase further down
        // in this method.
        startKoin {
            androidContext(this@MainApplication)
            modules(moduleList)
        }
        FirebaseApp.initializeApp(this)
        FacebookSdk.fullyInitialize()
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
        //increase nb launch
        AppLaunchHelper.increaseLaunchNumber(this)
        // Runs after the SDK initialization above, because the logger relies on an initialized
        // Facebook SDK.
        AppEventsLogger.activateApp(this)
        // Braze initialization
        initAppboySessions()

        //Install Referrer
        initInstallReferrer()

        //Register on Lifecycle
        registerActivityLifecycleCallbacks(AppLifeCycle())

        //Location user
        getKoin().get<SetUserLastLocationUseCase>()
            .executeAsync(SetUserLastLocationParams(null), {})

        // Remote config
        // Create Remote Config settings.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()

        // Get Remote Config instance.
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // Apply config settings and default values.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        // These XML defaults are the values served until a fetch has been activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.onboarding_favourites_ab_test)

        // Fetch remote config.
        try {

            // The fetch is asynchronous, so code that reads the flag early in this launch still
            // sees its initial true.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnFailureListener {
                }
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The Boolean of fetchAndActivate is true only when this call activated
                        // newly fetched values; for example, a second launch with an unchanged
                        // config yields false, and the flag stores that outcome rather than a
                        // config key.
                        val updated = task.result!!
                        favouritesMandatoryAbTestMutable = updated
                    }
                }
        } catch (e: Exception) {
            // nothing
        }

        super.onCreate()
    }

    /**
     * Opens a one-shot connection to the install referrer service and closes it as soon as setup
     * reports a response code; no referrer details are read here.
     */
    private fun initInstallReferrer() {
        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection couldn't be established.
                    }
                }
                // Placed after the when, so the connection is closed for every response code,
                // including codes not listed above.
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })

    }

    private fun initAppboySessions() {
        // Activity callbacks are invoked in registration order, so this listener runs before the
        // AppLifeCycle one registered later in onCreate.
        registerActivityLifecycleCallbacks(AppboyLifecycleCallbackListener(true, false))
        AppboyInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(this)
        //AppsFlyer
        val afExtraData = HashMap<String, Any>()
        val appBoyInstance = Appboy.getInstance(this)
        val attributionData = appBoyInstance.installTrackingId
        // Passes the Appboy install tracking id to AppsFlyer under the "customData" key, so
        // attribution data from both SDKs can be joined.
        afExtraData["customData"] = attributionData
        AppsFlyerLib.getInstance().setAdditionalData(afExtraData)
    }

    companion object {
        /**
         * Process-wide flag shared by the lifecycle observer and static callers; it starts false
         * until the first ON_STOP.
         */
        private var isAppInBackground = false
        @JvmStatic
        fun isAppInBackground() = isAppInBackground
        @JvmStatic
        fun setAppInBackground(inBackground: Boolean) {
            isAppInBackground = inBackground
        }
        /**
         * Set only in the remote config completion listener; defaults to true.
         */
        internal var favouritesMandatoryAbTestMutable = true
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        isAppInBackground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        isAppInBackground = false
    }

}
