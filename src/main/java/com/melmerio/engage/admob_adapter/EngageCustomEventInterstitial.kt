/*
 * Connects AdMob mediation to the Engage SDK for interstitial ads. initialize stores the context,
 * builds a logger once and reports success straight away. loadInterstitialAd checks that Engage is
 * initialized and that the user has opted in, and fails the mediation callback if either check
 * fails; otherwise it hands the callback, this adapter and the logger to Engage.loadAdv. Both
 * version methods parse the host app's versionName and read the lateinit context, so they throw if
 * called before initialize.
 */
package com.melmerio.engage.admob_adapter

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.Keep
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.melmerio.engage.admob.ofs.AdvLoadCallback
import com.melmerio.engage.admob.ofs.NotInitializedError
import com.melmerio.engage.admob.ofs.NotOptedInError
import com.melmerio.logstreamer.SFTimber
import com.melmerio.logstreamer.di.implementation.LogTree
import com.melmerio.logstreamer.di.implementation.StreamerTree
import com.melmerio.sdk.Engage
import com.melmerio.sdk.advertising.Advertisement

@Keep
class EngageCustomEventInterstitial : Adapter() {
    private lateinit var context: Context


    var adv: Advertisement? = null

    var logger: SFTimber? = null


    /**
     * Writes one info entry describing the app and device; engage_version is fixed text, not read
     * at runtime.
     */
    private fun autoDescribe(timber: SFTimber, context: Context){

        timber.i(
            (
                    """
        Engage admob adapter debug log - Phone information:
              engage_version: 5.1.0
              app_name: ${getApplicationName(context)}
              app_version: ${getApplicationVersion(context)}
              platform_version: ${Build.VERSION.RELEASE}
              hardware_manufacturer: ${Build.MANUFACTURER}
              hardware_model: ${Build.MODEL}
        """
                    ).trimIndent()
        )
    }

    /**
     * The null check means repeated initialize calls reuse the first logger, and the device
     * description is logged only once per adapter instance.
     */
    private fun buildLogger(context: Context) {
        if (this.logger != null) {
            return
        }
        LogTree()
        val streamerTree = StreamerTree(context)
        val timber = SFTimber()
        timber.plant(streamerTree)
        autoDescribe(timber, context)
        this.logger = timber
    }
    private fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label has no resource, so the plain nonLocalizedLabel is used
        // instead.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            stringId
        )
    }


    /**
     * Returns the host package's versionName; if the package lookup fails, the error text is
     * returned instead of throwing.
     */
    private fun getApplicationVersion(context: Context): String? {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown (" + e.message + ")"
        }
    }

    /**
     * Splits the host package's versionName on dots, for example "3.1.4" gives [3, 1, 4]. A part
     * that is not a number, as in "3.1.4-beta", raises NumberFormatException and yields [0, 0, 0].
     */
    private fun getSdkVersionName(context: Context): List<Int> {
        return try {
            val versionName =
                context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
            return versionName.split(".").map { it.toInt() }
        } catch (e: PackageManager.NameNotFoundException) {
            listOf(0, 0, 0)
        } catch (e: NumberFormatException) {
            listOf(0, 0, 0)
        }
    }

    override fun initialize(
        context: Context,
        completeCallback: InitializationCompleteCallback,
        configurations: List<MediationConfiguration>
    ) {
        this.context = context
        buildLogger(this.context)
        completeCallback.onInitializationSucceeded()
    }

    override fun loadInterstitialAd(
        adConfiguration: MediationInterstitialAdConfiguration,
        callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>
    ) {
        // The initialization check runs first, so a device that fails both checks reports
        // NotInitializedError.
        if (!Engage.isInitialized()) {
            logger?.d("Engage is not initialized. return")
            callback.onFailure(NotInitializedError.error)
            return
        }
        if (!Engage.isUserOptedIn()) {
            logger?.d("User is not opted in. return")
            callback.onFailure(NotOptedInError.error)
            return
        }
        // Engage.loadAdv is given the mediation callback, so on this path success or failure is
        // reported through AdvLoadCallback, not by this method.
        Engage.loadAdv(AdvLoadCallback(mediationAdLoadCallback = callback, eventInterstitial = this, logger = this.logger))
    }

    override fun getSDKVersionInfo(): VersionInfo {
        val versionInfo = getSdkVersionName(context)
        return VersionInfo(versionInfo.getOrElse(0) { 0 }, versionInfo.getOrElse(1) { 0 }, versionInfo.getOrElse(2) { 0 })
    }

    override fun getVersionInfo(): VersionInfo {
        // Reports the same triple as getSDKVersionInfo, because both read the host app's
        // versionName.
        val versionInfo = getSdkVersionName(context)
        return VersionInfo(versionInfo.getOrElse(0) { 0 }, versionInfo.getOrElse(1) { 0 }, versionInfo.getOrElse(2) { 0 })
    }

}
