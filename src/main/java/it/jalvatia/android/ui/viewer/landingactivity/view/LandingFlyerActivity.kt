/*
 * Hosts a flyer landing screen: onCreate builds the shared viewer view model and the landing view
 * model from the intent extras, then starts one coroutine per view model stream and hands each
 * value to ScreenController, which does the actual view work. The preferred-retailer heart in the
 * menu pairs the MenuItem emitted from onPrepareOptionsMenu with the toggle status, so the icon
 * updates whenever either side changes. Back and up navigation either pop the details fragment or
 * close the viewer. The call order in onCreate matters because several lateinit fields and lazy
 * values read one another.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import com.melretec.sftracker.dvc.session.identifiers.StoreSessionIdentifier
import it.jalvatia.android.data.model.interfaces.UpdateViewerPage
import it.jalvatia.android.databinding.LandingFlyerBinding
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.retailer.contract.model.Store
import it.jalvatia.android.retailer.feature.router.RetailerRouter
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets
import it.jalvatia.android.ui.mainscreen.landingpermission.LandingMode
import it.jalvatia.android.ui.mainscreen.landingpermission.landingPermissionIntent
import it.jalvatia.android.ui.preferredretailers.setupPreferredRetailersView
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleViewModel
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailerViewModelFactory
import it.jalvatia.android.ui.viewer.admob.AdViewHolder
import it.jalvatia.android.ui.viewer.admob.AdvRetailerMediaTopBannerHelper
import it.jalvatia.android.ui.viewer.admob.AdvRetailerMediaTopBannerHelperImpl
import it.jalvatia.android.ui.viewer.admob.BannerInfoListenerImpl
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoListener
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingTab
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingViewModel
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingViewModelFactoryProvider
import it.jalvatia.android.ui.viewer.productdetails.view.fragment.ProductDetailsFragment
import it.jalvatia.android.ui.viewer.shared.emptystate.EmptyStateListener
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerBaseData
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerSharedViewModel
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerSharedViewModelFactory
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerSharedViewModelProvider
import it.jalvatia.android.utils.coroutines.CoroutineDispatchers
import it.jalvatia.android.utils.ext.displayErrorMessage
import it.jalvatia.android.utils.ext.shouldFadeOnExit
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.utils.permissions.LocationPermissionManager
import it.jalvatia.android.utils.permissions.location.LocationPermissionCallback
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LandingFlyerActivity :
    ViewerBaseActivity(),
    BannerInfoListener,
    EmptyStateListener,
    UpdateViewerPage {

    internal lateinit var binding: LandingFlyerBinding
    internal lateinit var preferredRetailersToggleViewModel: PreferredRetailersToggleViewModel

    internal lateinit var advRetailerMediaTopBannerHelper: AdvRetailerMediaTopBannerHelper

    /**
     * Last status seen from the toggle view model, cached so onPrepareOptionsMenu can paint the
     * icon at once before the combined flow emits; null until the first status arrives.
     */
    private var preferredRetailerStatus: it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle? = null
    internal lateinit var viewModel: LandingViewModel
    internal lateinit var viewerSharedViewModel: ViewerSharedViewModel

    /**
     * Reads binding, viewModel and viewerSharedViewModel when first accessed, so it must not be
     * touched before initViewModels has run; the first access is screenController.value.setup() in
     * init().
     */
    internal val screenController: Lazy<ScreenController> = lazy {
        ScreenController(
            this,
            binding,
            viewModel,
            viewerSharedViewModel
        )
    }

    /**
     * Falls back to -1 when the launching intent carries no push id extra.
     */
    private val pushId: Lazy<Long> = lazy { intent.getLongExtra(EXTRA_PUSH_ID, -1) }

    /**
     * No replay and no buffer: if nothing is collecting, for example while the activity is
     * stopped, an emitted item is dropped and is only delivered again on the next
     * onPrepareOptionsMenu.
     */
    private var menuItemFlow = MutableSharedFlow<MenuItem>()

    internal var sessionTracker: ExitMethod = SessionIdentifiers.defaultExitMethod

    private val locationHelper: Lazy<LocationPermissionCallback> =
        lazy { LocationPermissionCallback(this) }

    private val permissionsHelper: Lazy<LocationPermissionManager> =
        lazy { LocationPermissionManager(this) }

    internal val locationPermissionRequester: Lazy<LocationPermissionRequester> =
        lazy {
            LocationPermissionRequester(
                locationHelper.value,
                permissionsHelper.value
            )
        }

    private val retailerRouter: Lazy<RetailerRouter> = lazy { RetailerRouter(this) }

    private val composeView: Lazy<ComposeView> = lazy { binding.composeView }
    private val retailerRouterInstance: RetailerRouter
        get() = retailerRouter.value

    private fun handlePreferredRetailerMenuItem() {
        // The cache is only refreshed while this flow is collected, that is while the activity is
        // at least STARTED.
        val statusFlow =
            preferredRetailersToggleViewModel.preferredStatus.onEach { status ->
                preferredRetailerStatus = status
            }
        // combine waits until both the menu item and a status have emitted once, then re-emits the
        // pair whenever either one changes, so a new status repaints the current item and a
        // rebuilt menu gets the current status.
        val retailerFlow =
            combine<MenuItem, it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle, Pair<MenuItem, it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle>>(
                menuItemFlow,
                statusFlow
            ) { menuItem, preferredRetailerStatus ->
                menuItem to preferredRetailerStatus
            }

        // repeatOnLifecycle cancels collection on stop and restarts it on start, so icon updates
        // never reach a menu item while the screen is not visible.
        lifecycleScope.launch(CoroutineDispatchers.mainDispatcher()) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                retailerFlow.collect { (menuItem, preferredRetailerStatus) ->
                    applyFavoriteStatus(menuItem, preferredRetailerStatus)
                }
            }
        }

        setupPreferredRetailersView(composeView.value, viewModel)
    }

    private fun checkLocationPermission() {
        // Runs from onResume, so coming back from the landing permission screen with the
        // permission now granted notifies the controller.
        if (LocationPermissionManager().hasLocationPermission()) {
            screenController.value.onLocationPermissionGranted()
        }
    }

    private fun setupTopBannerAdv() {
        // Must be assigned before observeTopBannerStatus and before the onResume, onPause and
        // onDestroy calls that use this lateinit field.
        advRetailerMediaTopBannerHelper =
            AdvRetailerMediaTopBannerHelperImpl(
                binding.topBannerAdvContainer,
                binding.topBannerAdv,
                binding.topBannerBg,
                BannerInfoListenerImpl(this),
                AdViewHolder(AdManagerAdView(this)),
                BannerInfoListenerAdapter()
            )
    }

    /**
     * Observers
     */

    private fun observeBannerInfo() {
        // Collectors launched without repeatOnLifecycle, like this one, keep running from onCreate
        // until the lifecycle scope is cancelled on destroy, including while the activity is
        // stopped.
        lifecycleScope.launch {
            viewModel.bannerInfo().collect { bannerInfo ->
                screenController.value.showBannerInfo(bannerInfo)
            }
        }
    }

    private fun observeCurrentLandingStatus() {
        lifecycleScope.launch {
            viewModel
                .currentLandingStatus()
                .collect { landingStatus ->
                    screenController.value.updateLandingStatus(landingStatus)
                }
        }
    }

    private fun observeFineLocationLandingTypeToShow() {
        lifecycleScope.launch {
            viewModel
                .fineLocationLandingTypeToShow()
                .collect { landingMode ->
                    openLandingPermission(landingMode)
                }
        }
    }

    private fun observeRequestLocation() {
        lifecycleScope.launch {
            viewModel.requestLocation().collect {
                locationPermissionRequester.value.requestLocationPermission()
            }
        }
    }

    private fun observeSharedAction() {
        lifecycleScope.launch {
            // Calls the base class implementation directly, bypassing this class's override, so
            // fragment popping and onDetailsClosed are not applied to back requests coming from
            // the shared view model.
            viewerSharedViewModel.sharedAction().collect { isHomeAsUp ->
                super.handleBackNavigation(isHomeAsUp)
            }
        }
    }

    private fun observeSessionIdentifier() {
        lifecycleScope.launch(CoroutineDispatchers.mainDispatcher()) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The push id is read here for the first time; each new identifier replaces
                // sessionTracker, which later decides the exit animation in
                // finishWithFadeTransition.
                viewModel.sessionIdentifier(pushIdOf).collect { sessionIdentifier ->
                    sessionTracker = sessionIdentifier
                }
            }
        }
    }

    private fun observeSnackbarNoPermission() {
        lifecycleScope.launch {
            viewModel
                .snackbarNoPermission()
                .collect {
                    screenController.value.showNoPermissionSnackbar()
                }
        }
    }

    private fun observeStatusViewer() {
        lifecycleScope.launch {
            // onEach runs before collect, so sessionTracker is refreshed from the controller
            // before each status is applied to the view.
            viewModel.statusViewer()
                .onEach { sessionTracker = screenController.value.sessionIdentifier() }
                .collect { statusViewer ->
                    screenController.value.updateStatusViewer(statusViewer)
                }
        }
    }

    private fun observeTabSelected() {
        lifecycleScope.launch {
            viewModel.tabSelected().collect { tab ->
                screenController.value.selectTab(tab)
            }
        }
    }

    private fun observeToolbarData() {
        lifecycleScope.launch {
            viewModel.toolbarData().collect { toolbarData ->
                screenController.value.updateToolbar(toolbarData)
            }
        }
    }

    private fun observeTopBannerStatus() {
        lifecycleScope.launch {
            viewModel.topBannerStatus().collect { topBannerStatus ->
                advRetailerMediaTopBannerHelper.onTopBannerStatus(topBannerStatus)
            }
        }
    }

    /**
     * Data
     */

    private fun getIntentArgs(): ViewerSharedViewModel.OpeningData {
        val extras = intent?.extras
        val enrichmentId = extras?.getString(EXTRA_ENRICHMENT_ID)
        // Bundle.getInt returns 0 when the key is missing, so the -1 defaults here apply only when
        // the intent has no extras at all.
        val pageToOpen = extras?.getInt(EXTRA_PAGE) ?: -1
        val positionGIBCollection = extras?.getInt(EXTRA_POSITION_GIB_COLLECTION) ?: -1
        return ViewerSharedViewModel.OpeningData(pageToOpen, enrichmentId, positionGIBCollection)
    }

    private fun initViewModels() {
        val viewerData =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 and later use the typed getter; older versions use the deprecated untyped
                // one and a safe cast, so a missing or mismatched extra yields null on both paths.
                intent.getParcelableExtra(EXTRA_VIEWER_DATA, ViewerBaseData::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(EXTRA_VIEWER_DATA) as? ViewerBaseData
            }

        // Stays null when the extra is absent, leaving the choice of opening tab to the landing
        // view model.
        val openingTab =
            if (intent.hasExtra(EXTRA_OPENING_TAB)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(EXTRA_OPENING_TAB, LandingTab::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getSerializableExtra(EXTRA_OPENING_TAB) as? LandingTab
                }
            } else {
                null
            }

        val retailerState = getIntentArgs()

        // The provider is a shared instance that must be set up with the intent data before the
        // factory below reads it; onDestroy clears it again.
        val viewerSharedViewModelProvider = ViewerSharedViewModelProvider.instance()
        viewerSharedViewModelProvider.setup(viewerData, retailerState)
        viewerSharedViewModel =
            ViewModelProvider(
                this,
                ViewerSharedViewModelFactory(
                    viewerSharedViewModelProvider,
                    this
                )
            )[ViewerSharedViewModel::class.java]

        // Built after viewerSharedViewModel because its factory needs that instance, and before
        // the toggle view model, which derives its retailer from this model's toolbar data.
        viewModel =
            ViewModelProvider(
                this,
                LandingViewModelFactoryProvider(
                    this,
                    openingTab,
                    viewerSharedViewModel,
                    permissionsHelper.value,
                    locationHelper.value
                )
            )[LandingViewModel::class.java]

        createPreferredRetailersToggleViewModel()
    }

    internal fun openLandingPermission(landingMode: LandingMode) {
        startActivity(landingPermissionIntent(this, landingMode))
    }

    /**
     * Preferred retailer
     */

    internal fun applyFavoriteStatus(
        item: MenuItem,
        status: it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
    ) {
        when (status) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same heart resource.
            it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle.ADDED -> {
                getDrawable(
                    es.galrobex.android.R.drawable.icon_heart_full
                )?.let {
                    it.mutate().setTint(
                        ContextCompat.getColor(
                            this,
                            es.galrobex.android.R.color.primary_t1_a100
                        )
                    )
                    item.icon = it
                }
            }

            it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle.REMOVED -> {
                getDrawable(
                    es.galrobex.android.R.drawable.icon_heart
                )?.let {
                    item.icon = it
                }
            }

            // The menu icon is left as it was and only an error message is shown.
            it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle.ERROR ->
                displayErrorMessage()
        }
    }

    private fun createPreferredRetailersToggleViewModel() {
        // Each toolbar update supplies the retailer whose preferred status is toggled.
        val retailerFlow: Flow<Retailer> =
            viewModel.toolbarData().map { toolbarData ->
                toolbarData.retailer
            }

        preferredRetailersToggleViewModel =
            ViewModelProvider(
                this,
                PreferredRetailerViewModelFactory(
                    retailerFlow,
                    { screenController.value.sessionIdentifier() },
                    this
                )
            )[PreferredRetailersToggleViewModel::class.java]

        lifecycleScope.launch {
            preferredRetailersToggleViewModel
                .preferredAction
                .collect { toggleEvent ->
                    screenController.value.onPreferredRetailerEvent(toggleEvent)
                }
        }
    }

    override fun onRetailerInfoUpdated() {
        // Rebuilding the menu runs onPrepareOptionsMenu again, which refreshes visibility,
        // repaints from the cached status and emits the item into menuItemFlow.
        invalidateOptionsMenu()
    }

    /**
     * Empty state
     */

    override fun onEmptyStateShown(type: EmptyStatePresets.EmptyStateType) {
    }

    override fun shouldShowEmptyState(type: EmptyStatePresets.EmptyStateType): Boolean {
        // Whether the empty state may appear is left to the landing view model.
        return viewModel.canShowEmptyState()
    }

    override fun onEmptyStateRetry() {
        viewModel.retry()
    }

    override fun handleBackNavigation(isHomeAsUpReal: Boolean) {
        // Number of fragment transactions on the back stack, where 0 means only the base viewer
        // content is showing.
        val currentFragmentIndex = supportFragmentManager.backStackEntryCount

        if (isHomeAsUpReal) {
            if (currentFragmentIndex > 0) {
                // Pops every entry down to and including the one named by
                // ProductDetailsFragment.TAG, so one up press leaves the details completely.
                supportFragmentManager.popBackStack(ProductDetailsFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                screenController.value.onDetailsClosed()
            } else {
                // With no fragments stacked, up press opens the main screen, finishes this one,
                // records the close and clears the view model, in that order.
                IntentHelper.openMainScreen(this)
                finishWithFadeTransition()
                viewModel.trackClose()
                viewModel.clear()
            }
        } else {
            if (currentFragmentIndex > 0) {
                // Only the last remaining entry counts as closing the details: with 2 entries one
                // is popped and nothing is notified; with 1 entry the controller is told first,
                // then it is popped.
                if (currentFragmentIndex == 1) screenController.value.onDetailsClosed()
                supportFragmentManager.popBackStack()
            } else {
                // Back with nothing stacked is handed to the shared view model, which decides how
                // to close.
                viewerSharedViewModel.requestClose()
            }
        }
    }

    override fun onStoreClicked(store: Store) {
        // Marks the session as store-originated before the store screen opens.
        viewerSharedViewModel.trackSessionIdentifier(StoreSessionIdentifier)
        retailerRouterInstance.openStore(store, screenController.value.sessionIdentifier(), 1)
    }

    override fun onNoPermissionClick() = viewModel.onNoPermissionClick()

    override fun finishWithFadeTransition() {
        // On this path the screen finishes with the fade animation without the base implementation.
        if (sessionTracker.shouldFadeOnExit()) {
            finish()
            // Called right after finish() so the fade pair replaces the default exit animation for
            // this activity.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            return
        }
        super.finishWithFadeTransition()
    }

    override fun onBackPressed() {
        // The controller may consume back presses, and then neither the default handling nor the
        // shared view model is notified.
        if (screenController.value.handleBackPressed()) return

        super.onBackPressed()
        // Runs after the default back handling, so the shared view model is told after the
        // activity has already handled the press.
        viewerSharedViewModel.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding must be set before anything reads screenController or composeView.
        binding = LandingFlyerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBarVisible(true)

        // View models first, then controller setup, then the collectors; setupTopBannerAdv comes
        // just before the observer that uses the helper, and start() runs last so the view model
        // begins emitting once the collectors are in place.
        initViewModels()
        init()
        handlePreferredRetailerMenuItem()
        observeCurrentLandingStatus()
        observeStatusViewer()
        observeTabSelected()
        observeToolbarData()
        observeBannerInfo()
        observeSharedAction()
        observeSessionIdentifier()
        observeFineLocationLandingTypeToShow()
        observeRequestLocation()
        observeSnackbarNoPermission()
        setupTopBannerAdv()
        observeTopBannerStatus()

        viewModel.start()
    }

    private fun init() {
        setupToolbar(true)

        screenController.value.setup()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(es.galrobex.android.R.menu.menu_preferred_retailer, menu)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        advRetailerMediaTopBannerHelper.onDestroy()
        // Clears the shared provider that initViewModels set up, so the next viewer opening starts
        // from fresh data.
        ViewerSharedViewModelProvider.instance().clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Up presses go to the visible viewer fragment first; its return value is ignored and
            // the base handling always runs afterwards.
            android.R.id.home, es.galrobex.android.R.id.home -> {
                val viewerScreenFragment =
                    screenController.value.currentFragment()
                viewerScreenFragment?.onOptionsItemSelected(item)
                super.onOptionsItemSelected(item)
            }

            es.galrobex.android.R.id.action_preferred_retailer -> {
                // The new status comes back through preferredStatus and the combined flow, which
                // repaints the heart; nothing is changed on the item here.
                preferredRetailersToggleViewModel.togglePreferred()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onPause() {
        super.onPause()
        viewModel.onPause()
        advRetailerMediaTopBannerHelper.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(es.galrobex.android.R.id.action_preferred_retailer)?.also { menuItem ->
            menuItem.isVisible = !viewerSharedViewModel.shouldHidePreferredRetailer()
            preferredRetailerStatus?.also { applyFavoriteStatus(menuItem, it) }
            lifecycleScope.launch {
                menuItemFlow.emit(menuItem)
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the request code and results are forwarded; the permission names are not passed on
        // to the view model.
        viewModel.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        advRetailerMediaTopBannerHelper.onResume()

        // Runs after the view model and banner are resumed, so the controller sees a resumed
        // screen when it is told that permission was granted.
        checkLocationPermission()
    }

    override fun onUpdatePage(page: Int) {
        // The viewer reports page changes here, and the landing view model records the new page.
        viewModel.updatePage(page)
    }

    internal val pushIdOf: Long
        get() = pushId.value

    companion object {
        /**
         * Intent extra keys read by this activity; callers must use these exact strings, since a
         * key that does not match leaves the extra unread and its default is used.
         */
        const val EXTRA_VIEWER_DATA = "LandingFlyerActivity.viewer_data"
        const val EXTRA_OPENING_TAB = "LandingFlyerActivity.openingTab"
        const val EXTRA_ENRICHMENT_ID = "LandingFlyerActivity.enrichment_id"
        const val EXTRA_PAGE = "LandingFlyerActivity.page_to_open"
        const val EXTRA_POSITION_GIB_COLLECTION = "LandingFlyerActivity.position_gib_collection"
        const val EXTRA_PUSH_ID = "LandingFlyerActivity.push_id"
    }
}
