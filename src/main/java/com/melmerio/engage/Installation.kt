/*
 * Makes sure this device has one installation on the Engage server.
 * InstallationCreator.createIfMissing returns the stored installation when there is one. Otherwise
 * it posts a request built from app, OS, time zone and permission state, converts the answer with
 * toInstallation and saves it as JSON. InstallationStorage reads that JSON back, and
 * InstallationStore gives read-only access to it.
 */
package com.melmerio.engage

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.melmerio.sdk.EngagePrivacy
import com.melmerio.sdk.model.Installation
import com.melmerio.sdk.networking.installation.data.CreateInstallationRequestDTO
import com.melmerio.sdk.networking.installation.data.InstallationResponseDTO
import java.util.TimeZone

internal interface InstallationStore {
    val installation: Installation?
}

/** This device's installation as the Engage server created it, kept in the SDK's preferences. */
internal class InstallationStorage : InstallationStore {
    /**
     * Reads and parses the preferences again on every access; nothing is cached.
     */
    override val installation: Installation? get() = loadInstallation()

    /**
     * Null when nothing has been saved; malformed stored JSON throws from Gson.
     */
    fun loadInstallation(): Installation? =
        SdkBootstrap.preferences().getString("installation", null)?.let { Gson().fromJson(it, Installation::class.java) }

    internal fun save(installation: Installation) =
        SdkBootstrap.preferences().edit().putString("installation", Gson().toJson(installation)).apply()
}

/** The installation in an answer of the Engage server. */
internal fun toInstallation(json: String): Installation {
    // Copies the answer field by field; malformed JSON throws JsonSyntaxException to the caller.
    val dto = Gson().fromJson(json, InstallationResponseDTO::class.java)
    return Installation(
        createdAt = dto.createdAt, updatedAt = dto.updatedAt, installationId = dto.installationId,
        networkId = dto.networkId, appBuild = dto.appBuild, appVersion = dto.appVersion, osVersion = dto.osVersion,
        sdkVersion = dto.sdkVersion, platform = dto.platform, timezone = dto.timezone,
        notificationPermission = dto.notificationPermission, profilingPermission = dto.profilingPermission,
        locationPermissionExtended = dto.locationPermissionExtended,
        interestBasedAdvPermission = dto.interestBasedAdvPermission, locationAccuracy = dto.locationAccuracy,
    )
}

/** Creates this device's installation on the Engage server when it has none yet. */
internal class InstallationCreator(
    private val context: Context,
    private val api: EngageApi,
    private val storage: InstallationStorage,
    private val logger: Logger,
) {
    /**
     * Blocking, so callers wrap it in Dispatchers.IO. When an installation is stored, it returns
     * with no network call. IOException propagates, and a non-2xx answer saves nothing, so the
     * next call tries again.
     */
    internal fun createIfMissing(): Installation? {
        storage.loadInstallation()?.let { return it }
        val prefs = SdkBootstrap.preferences()
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // PackageInfo.versionCode is deprecated, hence the suppression. deviceIdentifier falls
        // back to the package name when ANDROID_ID is null. Location is "foreground" when either
        // fine or coarse location is granted, else "none". Profiling defaults to false, and
        // interest-based ads are always false.
        @Suppress("DEPRECATION")
        val request = CreateInstallationRequestDTO(
            deviceIdentifier = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: context.packageName,
            appBuild = packageInfo.versionCode.toString(),
            appVersion = packageInfo.versionName ?: "",
            osVersion = Build.VERSION.RELEASE ?: "",
            sdkVersion = SDK_VERSION,
            platform = "android",
            timezone = TimeZone.getDefault().id,
            profilingPermission = prefs.getBoolean("privacy_${EngagePrivacy.PROFILING}", false),
            notificationPermission = NotificationManagerCompat.from(context).areNotificationsEnabled(),
            locationPermissionExtended = if (ApplicationPermissionHandlerImpl.isLocationGranted(context)) "foreground" else "none",
            interestBasedAdvPermission = false,
        )
        val response = api.post("engage/v1/installations", Gson().toJson(request))
        if (!response.isSuccessful) {
            logger.logError("installation: HTTP ${response.code} ${response.body}")
            return null
        }
        val installation = toInstallation(response.body)
        // Saving only after a successful parse means later calls short-circuit on the stored copy.
        storage.save(installation)
        logger.info("installation created: ${installation.installationId}")
        return installation
    }

    companion object {
        /**
         * Also sent as sdkVersion in ad requests.
         */
        const val SDK_VERSION = "5.0.1"
    }
}
