/*
 * Loads the flyer named by the shared viewer data and exposes the landing's state as flows; viewer
 * status, landing status, toolbar data and top banner all derive from one status StateFlow. After
 * a successful load it fetches the nearest store of the flyer's retailer for the banner, or marks
 * the banner as needing location permission. Permission results and banner taps become one-shot
 * events on buffered shared flows. It also keeps the current page and mode for tracking events,
 * and counts this flyer's products in the shopping list.
 */
package it.jalvatia.android.ui.viewer.landingactivity.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodPush
import com.melretec.sftracker.dvc.session.identifiers.ViewerSessionIdentifier
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.contract.model.Store
import it.jalvatia.android.ui.mainscreen.landingpermission.LandingMode
import it.jalvatia.android.ui.preferredretailers.PreferredRetailer
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.ui.shoppinglist.ShoppingListItem
import it.jalvatia.android.ui.shoppinglist.ShoppingListRepository
import it.jalvatia.android.ui.viewer.admob.TopBannerAd
import it.jalvatia.android.ui.viewer.admob.TopBannerStatus
import it.jalvatia.android.ui.viewer.advretailermedia.model.GetAdvRetailerMediaConfigUseCase
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoType
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerSharedViewModel
import it.jalvatia.android.ui.viewer.viewerfragment.utils.ViewerSessionStoreImpl
import it.jalvatia.android.utils.permissions.LocationPermissionManager
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSIONS
import it.jalvatia.android.utils.permissions.location.LOCATION_PERMISSION_REQUEST
import it.jalvatia.android.utils.permissions.location.LocationPermissionCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The flyer landing: the flyer (pages and products) and the nearest store of its retailer from the
 * server, the store banner, the top banner ad, and the location permission the banner needs.
 */
class LandingViewModel(
    private val openingTab: LandingTab?,
    private val viewerSharedViewModel: ViewerSharedViewModel,
    private val permissionsManager: LocationPermissionManager,
    private val locationCallback: LocationPermissionCallback
) : ViewModel() {

    private val tracker = SfTrackerHolder.getTracker()
    /**
     * -1 when the shared view model has no viewer data; the flyer request then uses that value.
     */
    private val flyerId = viewerSharedViewModel.viewerData?.flyerId ?: -1
    /**
     * Starts at the shared opening page and follows updatePage, so a reload opens at the page last
     * reported and tracking events carry it.
     */
    private var currentPage = viewerSharedViewModel.openingPage()
    private var mode = ScreenMode.LANDING
    private val source: ExitMethod = viewerSharedViewModel.viewerData?.source ?: ViewerSessionIdentifier

    private val status = MutableStateFlow<ViewerStatus>(ViewerStatus.Loading)
    private val banner = MutableStateFlow<BannerInfoType>(BannerInfoType.Hidden)
    /**
     * extraBufferCapacity 1 lets tryEmit succeed without suspending. These flows keep no replay,
     * so an event sent with no collector is dropped.
     */
    private val landingModes = MutableSharedFlow<LandingMode>(extraBufferCapacity = 1)
    private val locationRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val noPermission = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** The products of this flyer in the user's shopping list. */
    private val saved = MutableStateFlow(ShoppingListRepository.items().count { it.flyerId == flyerId })
    val savedItemsCount: StateFlow<Int> = saved

    /**
     * start, retry, onRetry and reloadData all go through load, which first resets the status to
     * Loading.
     */
    fun start() = load()

    private fun load() {
        status.value = ViewerStatus.Loading
        viewModelScope.launch {
            // Any failure, network or JSON, ends in Error. On success the retailer is stored in
            // the shared view model before Ready is published.
            status.value = runCatching {
                val flyer = withContext(Dispatchers.IO) { FlyerContent.from(ApiClient.get("flyers/$flyerId").asJsonObject) }
                viewerSharedViewModel.retailer = flyer.retailer
                ViewerStatus.Ready(flyer, currentPage, source)
            }.getOrElse { ViewerStatus.Error }
            // Runs after the status is set because loadBanner reads the Ready flyer from it; after
            // an error it returns at once.
            loadBanner()
        }
    }

    /** The nearest store of the flyer's retailer, or the missing location permission that would tell it. */
    private suspend fun loadBanner() {
        val flyer = (status.value as? ViewerStatus.Ready)?.flyer ?: return
        // Without location permission the banner asks for it instead of showing a store.
        if (!permissionsManager.hasLocationPermission()) {
            banner.value = BannerInfoType.NoExactPermission
            return
        }
        val place = DCApplication.getInstance().locationHandler.getCurrentLocation()
        // With no current location the query is empty and the store list is requested without
        // coordinates; latitude 1.5 and longitude 2.25 give ?lat=1.5&lng=2.25.
        val at = place?.let { "?lat=${it.latitude}&lng=${it.longitude}" } ?: ""
        // The first store of the reply is used. An empty list or a failed request or parse gives
        // Hidden.
        banner.value = runCatching {
            withContext(Dispatchers.IO) {
                ApiClient.get("retailers/${flyer.retailer.id}/stores$at").asJsonArray.firstOrNull()
                    ?.let { Store.from(it.asJsonObject, flyer.retailer) }
            }
        }.getOrNull()?.let { BannerInfoType.StoreBanner(it) } ?: BannerInfoType.Hidden
    }

    fun statusViewer(): StateFlow<ViewerStatus> = status

    /**
     * Mirrors status one to one: Loading, Ready and Error become LOADING, READY and ERROR.
     */
    fun currentLandingStatus(): Flow<LandingStatus> = status.map {
        when (it) {
            ViewerStatus.Loading -> LandingStatus.LOADING
            is ViewerStatus.Ready -> LandingStatus.READY
            ViewerStatus.Error -> LandingStatus.ERROR
        }
    }

    /**
     * Emits for each Ready status, so a reload sends the toolbar data again.
     */
    fun toolbarData(): Flow<RetailerState> =
        status.filterIsInstance<ViewerStatus.Ready>().map { RetailerState(it.flyer.retailer, it.flyer.title) }

    fun bannerInfo(): Flow<BannerInfoType> = banner

    fun tabSelected(): Flow<LandingTab> = flowOf(openingTab ?: LandingTab.FLYER)

    /** The top banner, once the flyer is on screen. */
    fun topBannerStatus(): Flow<TopBannerStatus> = status.filterIsInstance<ViewerStatus.Ready>().take(1).map {
        val adUnit = GetAdvRetailerMediaConfigUseCase()().adUnit
        if (adUnit.isEmpty()) TopBannerStatus.Hidden else TopBannerStatus.Load(TopBannerAd(adUnit))
    }

    fun fineLocationLandingTypeToShow(): Flow<LandingMode> = landingModes

    fun requestLocation(): Flow<Unit> = locationRequests

    fun snackbarNoPermission(): Flow<Unit> = noPermission

    fun preferredRetailers(): Flow<List<PreferredRetailer>> = PreferredRetailersRepository.getAll()

    fun sessionIdentifier(pushId: Long): Flow<ExitMethod> = flowOf(sessionIdentifierOf(pushId))

    /** How the user reached the flyer: a push, or the source it was opened with. */
    private fun sessionIdentifierOf(pushId: Long): ExitMethod = if (pushId >= 0) ExitMethodPush else source

    /** The user tapped the banner asking for the precise location. */
    fun onNoPermissionClick() {
        // Asks the screen to request the permission; the banner is refreshed later through
        // onLocationPermissionGranted.
        locationRequests.tryEmit(Unit)
    }

    fun onLocationPermissionGranted() {
        // Reloads the banner only while it still asks for permission; a store banner or a hidden
        // one is left as it is.
        if (banner.value == BannerInfoType.NoExactPermission) viewModelScope.launch { loadBanner() }
    }

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) return
        when {
            // A grant of the first result counts as full. Otherwise, any other grant shows the
            // fine-permission landing, all location permissions permanently denied shows the
            // don't-ask-again landing, and anything else a snackbar. For example, [denied,
            // granted] gives FINE_PERMISSION.
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED -> onLocationPermissionGranted()
            grantResults.any { it == PackageManager.PERMISSION_GRANTED } -> landingModes.tryEmit(LandingMode.FINE_PERMISSION)
            LOCATION_PERMISSIONS.all { locationCallback.isPermanentlyDenied(it) } -> landingModes.tryEmit(LandingMode.DONT_ASK_AGAIN)
            else -> noPermission.tryEmit(Unit)
        }
    }

    /**
     * Only the Error status allows the empty state.
     */
    fun canShowEmptyState() = status.value == ViewerStatus.Error

    fun retry() = load()

    fun onRetry() = retry()

    fun reloadData() = load()

    fun updatePage(page: Int) {
        currentPage = page
    }

    fun setMode(mode: ScreenMode) {
        this.mode = mode
    }

    /** Puts a product of the flyer in the user's shopping list. */
    fun saveProduct(product: FlyerProduct) {
        ShoppingListRepository.add(ShoppingListItem(product.id, product.name, product.price, null, flyerId))
        // The count is read again from the repository rather than incremented by one.
        saved.value = ShoppingListRepository.items().count { it.flyerId == flyerId }
    }

    /**
     * Resume events also carry the mode code (0 landing, 1 viewer); pause and close carry only the
     * flyer and the page.
     */
    fun onResume() = tracker.track(TrackerEvent("viewer_resume", "fid" to flyerId, "page" to currentPage, "mode" to mode.code))

    fun onPause() = tracker.track(TrackerEvent("viewer_pause", "fid" to flyerId, "page" to currentPage))

    fun trackClose() = tracker.track(TrackerEvent("viewer_close", "fid" to flyerId, "page" to currentPage))

    /** The flyer was left: the next flyer does not open in enter mode. */
    fun clear() = ViewerSessionStoreImpl().reset()
}

class LandingViewModelFactoryProvider(
    private val context: Context,
    private val openingTab: LandingTab?,
    private val viewerSharedViewModel: ViewerSharedViewModel,
    private val permissionsManager: LocationPermissionManager,
    private val locationCallback: LocationPermissionCallback
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked: whatever class is requested, this factory builds a LandingViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LandingViewModel(openingTab, viewerSharedViewModel, permissionsManager, locationCallback) as T
}
