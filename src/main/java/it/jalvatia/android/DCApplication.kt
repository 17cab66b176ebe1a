package it.jalvatia.android

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmerio.engage.SdkBootstrap
import com.melretec.ads_contract.ghostover.GhostOverContract
import com.melretec.core.Country
import com.melretec.location.country.data.SupportedCountriesImpl
import com.melretec.location.data.model.UserLocation
import com.melretec.location.position.LocationHandler
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.categorieslist.CategoriesListSession
import es.galrobex.android.R
import it.jalvatia.android.analytics.install.InstallAnalytics
import it.jalvatia.android.data.bus.EventBus
import it.jalvatia.android.data.local.preference.PreferencesUseCase
import it.jalvatia.android.data.local.preference.appPreferences
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.session.CategoriesRepository
import it.jalvatia.android.session.coroutines.SequentialEventBus
import it.jalvatia.android.ui.common.repositories.coroutines.CarouselCardRepository
import it.jalvatia.android.ui.stories.all.AllStoriesViewModel
import it.jalvatia.android.utils.bus.ConnectionEventBus
import it.jalvatia.android.ui.common.customviews.discovery.controller.SessionDiscoveryController
import it.jalvatia.android.ui.leavereview.LeaveReviewSessionHandler
import it.jalvatia.android.ui.mainscreen.MainActivity
import it.jalvatia.android.ui.mainscreen.MainViewModel
import it.jalvatia.android.ui.mainscreen.category.component.CategoriesListViewModel
import it.jalvatia.android.ui.mainscreen.category.screen.CategoriesListScreenViewModel
import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import it.jalvatia.android.ui.mainscreen.sequentialevent.SequentialEventController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The newer program's Application. No Hilt processor runs in this build, so it creates what the
 * screens' @Inject fields and `by viewModels()` need itself: inject(activity) fills the fields,
 * viewModelFactory builds the view models.
 */
class DCApplication : Application() {

    val supportedCountries = SupportedCountriesImpl()

    /** The user's position as the server places this device (or the place last known). */
    val locationHandler by lazy {
        LocationHandler { known: UserLocation? ->
            withContext(Dispatchers.IO) {
                val query = known?.let { "?lat=${it.latitude}&lng=${it.longitude}" } ?: ""
                val o = ApiClient.get("position$query").asJsonObject
                UserLocation(o["latitude"].asDouble, o["longitude"].asDouble, o["displayName"]?.asString)
            }
        }
    }
    val leaveReviewSessionHandler by lazy { LeaveReviewSessionHandler() }
    val sequentialController by lazy { SequentialEventController() }

    /** Ghost-over ads never fill here: there is no ad to show. */
    private val ghostOver = object : GhostOverContract {
        override fun view() = null
        override suspend fun initialize(activity: android.app.Activity) {}
        override suspend fun onUserTap() {}
    }

    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
            MainViewModel::class.java -> MainViewModel(locationHandler)
            SharedViewModel::class.java -> SharedViewModel(
                SequentialEventBus, ghostOver,
                SessionDiscoveryController("category_tab_bar"), SessionDiscoveryController("shopping_list")
            )
            AllStoriesViewModel::class.java -> AllStoriesViewModel(CarouselCardRepository(), locationHandler, Dispatchers.IO)
            CategoriesListScreenViewModel::class.java -> CategoriesListScreenViewModel(
                CategoriesRepository(), ConnectionEventBus(), EventBus.events(), SfTrackerHolder.getTracker(),
                CategoriesListSession(SfTrackerHolder.getTracker()), Dispatchers.IO
            )
            CategoriesListViewModel::class.java -> CategoriesListViewModel(PreferencesUseCase())
            else -> throw IllegalArgumentException("no view model $modelClass")
        } as T
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        // The first steps store the user's privacy choices in the SDK before Engage is initialised.
        SdkBootstrap.initialize(this)
        FirebaseApp.initializeApp(this)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("show_onboarding_retailers" to true))
        SfTrackerHolder.init(BaseTracker(
            eventsUrl = { "${ApiClient.baseUrl()}/streamfully/v1/events" },
            header = { mapOf("ai" to getString(R.string.engage_app_id), "cid" to InstallAnalytics.installId(), "cc" to country().code) }
        ))
    }

    /** The country the user chose in the first steps, else the default one. */
    fun country(): Country = Country.fromCode(appPreferences().getString("country", null)) ?: supportedCountries.getDefaultCountry()

    fun setCountry(country: Country) = appPreferences().edit().putString("country", country.code).apply()

    fun inject(activity: MainActivity) {
        activity.leaveReviewSessionHandler = leaveReviewSessionHandler
        activity.locationHandler = locationHandler
        activity.sequentialController = sequentialController
    }

    companion object {
        private lateinit var instance: DCApplication

        @JvmStatic
        fun getInstance(): DCApplication = instance
    }
}
