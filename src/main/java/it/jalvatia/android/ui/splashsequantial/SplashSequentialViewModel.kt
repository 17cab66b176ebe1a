/*
 * Drives the first-launch sequence as a state machine. next() reads per-step flags from
 * preferences and publishes the first unfinished step as status. Each on...-callback stores its
 * flag and calls next() again, so steps advance in the order tested there. Loading the default
 * retailers is tracked only in memory by loaded, so it runs on every launch; a failure publishes
 * Error, and retry() re-enters next(). Once all flags are set, status becomes Navigate, with the
 * target chosen from the launch data.
 */
package it.jalvatia.android.ui.splashsequantial

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melmerio.sdk.Engage
import com.melmerio.sdk.EngagePrivacy
import com.melretec.core.Country
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodDeeplink
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.retailer.RetailersRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The first steps, in order: country (once), init (loads the retailers every start), privacy
 * policy, profilation, choose retailers, onboarding and discovery (each once), then the screen the
 * launch asked for: a deep link, a push or the main screen.
 */
class SplashSequentialViewModel(
    private val app: DCApplication,
    private val intent: Intent,
    private val hasPush: Boolean,
    private val deeplink: Uri?,
    private val pushSource: String?,
    private val pushCampaignId: String?
) : ViewModel() {

    /**
     * Starts at Init, and init calls next() at once, so the first real status is set while the
     * view model is being created.
     */
    private val mutableStatus = MutableStateFlow<SplashStatus>(SplashStatus.Init)
    val status: StateFlow<SplashStatus> = mutableStatus
    private var loaded = false

    init {
        next()
    }

    /**
     * Flags are stored as splash_<step>; for example, complete("privacy") sets splash_privacy to
     * true.
     */
    private fun done(step: String) = appPreferences().getBoolean("splash_$step", false)

    private fun complete(step: String) {
        appPreferences().edit().putBoolean("splash_$step", true).apply()
        next()
    }

    private fun next() {
        // Built on every pass, although only the privacy and profilation statuses carry it.
        val args = bundleOf("country" to app.country().code)
        mutableStatus.value = when {
            !done("country") -> SplashStatus.Country
            // Each pass that reaches this branch while loaded is false starts a new load; this is
            // how retry repeats a failed one.
            !loaded -> SplashStatus.Init.also { load() }
            !done("privacy") -> SplashStatus.PrivacyPolicy(args)
            !done("profilation") -> SplashStatus.Profilation(args)
            !done("retailers") -> SplashStatus.ChooseRetailers
            !done("onboarding") -> SplashStatus.Onboarding
            !done("discovery") -> SplashStatus.Discovery
            else -> SplashStatus.Navigate(navigation())
        }
    }

    private fun load() {
        viewModelScope.launch {
            // loaded is set before next(), so the following pass moves past Init instead of
            // loading again.
            RetailersRepository.loadDefaults()
                .onSuccess { loaded = true; next() }
                .onFailure { mutableStatus.value = SplashStatus.Error(SplashError.Loading(it)) }
        }
    }

    private fun navigation(): SplashNavigation = when {
        // A deep link takes precedence when both a deep link and a push are present.
        deeplink != null -> SplashNavigation.Deeplink(deeplink, ExitMethodDeeplink, pushSource)
        // A missing deep link extra or missing extras throw inside runCatching, so Push then
        // carries a failed Result instead of the error escaping here.
        hasPush -> SplashNavigation.Push(runCatching {
            Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(SplashSequentialActivity.DEEPLINK_EXTRA)!!))
                .setPackage(app.packageName)
                .putExtras(intent.extras!!)
        })
        else -> SplashNavigation.Main
    }

    fun retry() = next()

    fun onCountrySelected(country: Country) {
        // The country is set before the flag, so the next() that complete triggers puts the new
        // code into args.
        app.setCountry(country)
        complete("country")
    }

    fun onPrivacyAccepted() = complete("privacy")

    fun onProfilationAnswered(accepted: Boolean) {
        Engage.updatePrivacy(EngagePrivacy.PROFILING, accepted)
        complete("profilation")
    }

    fun onRetailersChosen() = complete("retailers")

    fun onOnboardingCompleted() = complete("onboarding")

    fun onDiscoveryCompleted() = complete("discovery")

    fun trackPushOpened(pushId: Long) = SfTrackerHolder.getTracker().track(
        TrackerEvent("push_opened", "push_id" to pushId, "campaign_id" to pushCampaignId, "source" to pushSource)
    )

    fun trackDeeplinkSource(source: String) = SfTrackerHolder.getTracker().track(
        TrackerEvent("deeplink_opened", "source" to source, "uri" to deeplink)
    )
}

class SplashSequentialViewModelFactory(
    private val app: Context,
    private val intent: Intent,
    private val hasPush: Boolean,
    private val deeplink: Uri?,
    private val pushSource: String?,
    private val pushCampaignId: String?
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SplashSequentialViewModel(
        app.applicationContext as DCApplication, intent, hasPush, deeplink, pushSource, pushCampaignId
    ) as T
}
