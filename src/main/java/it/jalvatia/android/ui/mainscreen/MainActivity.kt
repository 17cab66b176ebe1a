/*
 * Runs the main screen: a drawer, a toolbar, a search bar and a bottom bar whose items swap
 * fragments into the main container. onCreate inflates the binding, registers the activity-result
 * launchers, wires the toolbar, search button, bottom bar and drawer, then launches coroutines on
 * lifecycleScope that collect view-model and event-bus flows and hand each value to a collector
 * object built around this activity. A tab asked for by an intent is held in selectedTabId and
 * pendingImpression and applied only from onResume, once the user location loads. The launchers
 * must be registered before the lazy sequentialEventController is first read, because its
 * constructor takes two of them.
 */
package it.jalvatia.android.ui.mainscreen

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.localytics.androidx.Localytics
import com.melmerio.sdk.Engage
import com.melretec.core.ImpressionListener
import com.melretec.core.sftracker.ExitMethod
import com.melretec.location.data.model.UserLocation
import com.melretec.location.position.LocationHandler
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.cardplustouchpoints.CardPlusExternalOpenedEvent
import com.melretec.sftracker.dvc.cardplustouchpoints.CardPlusTabOpenedEvent
import com.melretec.sftracker.dvc.leavereview.LeaveReviewDismissedEvent
import com.melretec.sftracker.dvc.leavereview.LeaveReviewEvent
import com.melretec.sftracker.dvc.leavereview.LeaveReviewEventType
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodBack
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodHome
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodLocation
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodSettings
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodSettingsLocation
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifier
import com.melretec.sftracker.dvc.useraction.AppOpenUserAction
import dagger.hilt.android.AndroidEntryPoint
import es.galrobex.android.R
import it.jalvatia.android.analytics.engage.FeatureToggleEngage
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.data.local.preference.PushPreferences
import it.jalvatia.android.databinding.ActivityMainBinding
import it.jalvatia.android.ui.base.fragment.ScrollableFragment
import it.jalvatia.android.ui.cardplus.utils.CardPlusHandler
import it.jalvatia.android.ui.cardplus.utils.CardPlusManager
import it.jalvatia.android.ui.cardplus.utils.CardPlusSource
import it.jalvatia.android.ui.common.customviews.discovery.DiscoveryType
import it.jalvatia.android.ui.common.customviews.discovery.controller.categorytabbar.CategoryTabBarController
import it.jalvatia.android.ui.drawer.DrawerController
import it.jalvatia.android.ui.drawer.location.settingslocation.LocationSettingsFlow
import it.jalvatia.android.ui.leavereview.LeaveReviewListener
import it.jalvatia.android.ui.leavereview.LeaveReviewScenario
import it.jalvatia.android.ui.leavereview.LeaveReviewSessionHandler
import it.jalvatia.android.ui.leavereview.flow.LeaveReviewFlow
import it.jalvatia.android.ui.mainscreen.bottombar.BottomBarController
import it.jalvatia.android.ui.mainscreen.featurediscovery.FeatureDiscovery
import it.jalvatia.android.ui.mainscreen.header.HeaderLifecycleObserver
import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import it.jalvatia.android.ui.search.activity.SearchActivity
import it.jalvatia.android.ui.mainscreen.login.session.LoginSession
import it.jalvatia.android.ui.mainscreen.sequentialevent.SequentialEventController
import it.jalvatia.android.ui.mainscreen.sequentialevent.SequentialEventObserver
import it.jalvatia.android.ui.mainscreen.toolbar.ToolbarController
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.coroutines.CoroutineDispatchers
import it.jalvatia.android.utils.events.EventDispatcher
import it.jalvatia.android.utils.ext.ExtrasUtils
import it.jalvatia.android.utils.ext.makeInvisible
import it.jalvatia.android.utils.ext.makeVisible
import it.jalvatia.android.utils.ext.toggleHighlightStyle
import it.jalvatia.android.utils.featuretoggle.FeatureToggle
import it.jalvatia.android.utils.intent.IntentUtils
import it.jalvatia.android.utils.location.LocationCallbackHelper
import it.jalvatia.android.utils.location.LocationServicesHelper
import it.jalvatia.android.utils.permissions.PermissionManager
import it.jalvatia.android.utils.permissions.PermissionsHandler
import it.jalvatia.android.utils.permissions.location.DefaultLocationPermissionHelper
import it.jalvatia.android.utils.permissions.location.LocationPermissionChecker
import it.jalvatia.android.utils.permissions.location.LocationPermissionController
import it.jalvatia.android.utils.permissions.location.LocationPermissionDelegate
import it.jalvatia.android.utils.permissions.location.LocationPermissionHelper
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import it.jalvatia.android.utils.permissions.location.LocationPermissionSetup
import it.jalvatia.android.utils.permissions.location.coroutines.LocationPermissionEventBus
import it.jalvatia.android.utils.viewability.ViewabilityTracker
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MainActivity : MainScreenBaseActivity(), ImpressionListener{

    /**
     * Set in onCreate before any lazy view property is read; every view below goes through it.
     */
    private lateinit var binding : ActivityMainBinding
    /**
     * Stays null when setupToolbarAndActionBar finds no toolbar; every use goes through ?. so
     * titles and location names are then skipped.
     */
    private var toolbarController: ToolbarController? = null

    companion object {
        /**
         * Intent extra keys, prefixed with the canonical class name; EXTRA_SHOW_TAB carries a
         * bottom bar item id, where 0 means no tab to select.
         */
        val EXTRA_SHOW_TAB = MainActivity::class.java.canonicalName + ".showTab"
        val EXTRA_SOURCE_TAB = MainActivity::class.java.canonicalName + ".sourceTab"
        val EXTRA_SHOW_CATEGORY_TAB = MainActivity::class.java.canonicalName + ".showCategoryTab"

        private val TAG = MainActivity::class.java.canonicalName
        /**
         * Bundle key under which onSaveInstanceState stores the selected bottom bar item and
         * onCreate reads it back.
         */
        private val STATE_CURRENT_TAB_ID = "$TAG.stateCurrentTabId"
    }

    @Inject
    lateinit var leaveReviewSessionHandler: LeaveReviewSessionHandler

    @Inject
    lateinit var locationHandler: LocationHandler

    /**
     * Becomes true when a drawer item is clicked; nothing in this class resets it except
     * setDrawerOpened.
     */
    private var drawerOpenedByUser = false

    internal val isDrawerOpenedByUser get() = drawerOpenedByUser

    internal fun setDrawerOpened(opened: Boolean) {
        drawerOpenedByUser = opened
    }

    @Inject
    lateinit var sequentialController: SequentialEventController

    /**
     * Read from the launching intent and passed to showFragment on every tab selection; a new
     * intent without the extra sets it back to null.
     */
    private var category: Category? = null
    /**
     * 0 means no pending tab; applyPendingTab acts only on a nonzero value and resets it to 0
     * afterwards.
     */
    private var selectedTabId: Int = 0
    /**
     * Starts as ExitMethodHome, but handleIntentExtras replaces it with the source-tab extra,
     * which is null when the intent lacks it.
     */
    private var pendingImpression: ExitMethod? = ExitMethodHome

    /**
     * All five launchers are registered in onCreate, as registerForActivityResult must be called
     * before the activity reaches STARTED.
     */
    private lateinit var settingsResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var memoExpireDiscoveryResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var requestMemoPermissionLauncher: ActivityResultLauncher<Intent>
    internal lateinit var resolvableApiExceptionResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var facebookLoginResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Taken from the holder once, when the activity object is constructed.
     */
    internal val eventTracker: BaseTracker = SfTrackerHolder.getTracker()
    private val cardPlusManager: CardPlusHandler by lazy { CardPlusManager() }

    private val searchBinding by lazy { binding.searchLayout }
    private val searchButton: Button by lazy { searchBinding.searchBar }
    internal val bottomNavigationView by lazy { binding.bottomNavigationView }
    private val drawerLayout by lazy { binding.drawerLayout }
    private val discoveryView by lazy { binding.discovery }

    /**
     * Its two callbacks are assigned in setupLocationCallbacks; before that call they are not set
     * by this class.
     */
    internal val locationServicesHelper: LocationServicesHelper by lazy { LocationCallbackHelper(this) }
    private val bottomBarController by lazy { BottomBarController(bottomNavigationView) }
    internal val drawerController by lazy {
        DrawerController(
            this,
            drawerLayout,
            leaveReviewListener = leaveReviewListener,
            coroutineScope = lifecycleScope
        )
    }
    private val actionBarDrawerToggle by lazy { MainActivityDrawerToggle(this, drawerLayout) }
    /**
     * Being lazy, one PermissionManager and one LocationPermissionRequester are shared by
     * locationPermissionHelper, locationPermissionManager and the header observer.
     */
    internal val permissionsController: PermissionsHandler by lazy { PermissionManager(this) }
    private val locationPermissionRequester: LocationPermissionChecker by lazy { LocationPermissionRequester(this) }
    private val locationPermissionHelper: LocationPermissionHelper by lazy {
        DefaultLocationPermissionHelper(permissionsController, locationPermissionRequester)
    }
    internal val locationPermissionManager: LocationPermissionDelegate by lazy {
        LocationPermissionController(locationPermissionRequester, permissionsController)
    }

    /**
     * Both view models use this activity's store and default factory, so they outlive
     * configuration changes along with the activity's view model store.
     */
    private val mainViewModel: MainViewModel by ViewModelLazy(MainViewModel::class, ViewModelStoreGetter(this), DefaultViewModelFactoryGetter(this))

    internal val sharedViewModel: SharedViewModel by ViewModelLazy(SharedViewModel::class, ViewModelStoreGetter(this), DefaultViewModelFactoryGetter(this))

    private val categoryTabBar by lazy { CategoryTabBarController() }

    /**
     * First read in onCreate after the launchers are registered; reading it earlier would hit an
     * uninitialized lateinit launcher.
     */
    private val sequentialEventController by lazy {
        SequentialEventObserver(
            this,
            bottomBarController,
            sequentialController,
            memoExpireDiscoveryResultLauncher,
            facebookLoginResultLauncher
        )
    }

    private val overlayView : View by lazy {
        binding.overlayView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before anything that touches the lazy view properties, which all read binding.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The launchers and flow collectors are set up before the UI setup calls and before
        // mainViewModel.start at the end.
        observeNeedToShowShoppingListDiscovery()
        settingsResultLauncher = registerSettingsLauncher()
        memoExpireDiscoveryResultLauncher = registerMemoLauncher()
        requestMemoPermissionLauncher = registerFeatureDiscoveryLauncher()
        resolvableApiExceptionResultLauncher = registerIntentSenderLauncher()
        facebookLoginResultLauncher = registerFacebookLoginLauncher()

        observeGooglePlayServicesError()

        observeLocationModeChange()

        startViewabilityTracking()
        setupToolbarAndActionBar()
        setupSearchButton()
        setupBottomBar()
        setupDrawer()

        eventTracker.track(AppOpenUserAction)
        // A null bundle means a fresh launch rather than a recreation, so the push and badge flags
        // are cleared only on a fresh launch.
        if (savedInstanceState == null) {
            PushPreferences.setPushEnabled(false)
            PushPreferences.setBadgeEnabled(false)
        }

        // On recreation the saved bottom bar item is selected again; a bundle without the key
        // leaves the bar as it is.
        savedInstanceState?.run {
            if (containsKey(STATE_CURRENT_TAB_ID)) {
                bottomBarController.selectTab(getInt(STATE_CURRENT_TAB_ID))
            }
        }

        observeNotifyRequestPermission()

        collectLocationStatus()

        setupLocationCallbacks()

        observeRequestLocation()

        observeResponseLocation()

        // Results of whatever FeatureDiscovery starts with this launcher arrive in
        // onFeatureDiscoveryResult.
        FeatureDiscovery.show(this, bottomBarController, requestMemoPermissionLauncher)
        // The observer is removed again in onDestroy through detachObservers.
        lifecycle.addObserver(sequentialEventController)

        setupHeader()

        // Paired with the unsubscribe in onDestroy so the dispatcher does not keep the permissions
        // controller after the activity is gone.
        EventDispatcher.subscribe(permissionsController)

        observeDiscoveryStatus()

        initGhostOverIfNeeded()

        observeDiscoveryTrigger()

        // Waits for the API engine setup while the lifecycle is at least STARTED.
        lifecycleScope.launch {
            observeApiEngineSetUpCompleted(this@MainActivity, Lifecycle.State.STARTED)
        }

        // Called last, after the collectors above have been launched, so the view model starts
        // once its observers are in place.
        mainViewModel.start()
    }

    private fun addLifecycleObservers() {
        (sequentialEventController as? DefaultLifecycleObserver)?.apply {
            lifecycle.addObserver(this)
        }
    }

    /**
     * The as? cast means nothing is removed when the observer is not a DefaultLifecycleObserver.
     */
    internal fun detachObservers() {
        (sequentialEventController as? DefaultLifecycleObserver)?.apply {
            lifecycle.removeObserver(this)
        }
    }

    /**
     * Replaces all three pending values each time: a missing intent or extra gives tab 0, a null
     * impression and a null category. From API 33 the typed getParcelableExtra is used; below it
     * the value is cast, and anything that is not a Category becomes null.
     */
    private fun handleIntentExtras(intent: Intent?) {
        selectedTabId = intent?.getIntExtra(EXTRA_SHOW_TAB, 0) ?: 0
        pendingImpression = ExtrasUtils.getSerializableExtra(intent?.extras, EXTRA_SOURCE_TAB)
        category = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra(EXTRA_SHOW_CATEGORY_TAB, Category::class.java)
        } else {
            (intent?.getParcelableExtra<Parcelable>(EXTRA_SHOW_CATEGORY_TAB) as? Category)
        }
    }

    private fun applySelectedTab() {
        applyPendingTab()
    }

    /**
     * The impression is set before the tab is selected so the selection sees it, then both values
     * are cleared so the tab is applied once. Example: an intent with the shopping list id and a
     * source exit method selects that tab with that method; the next onResume finds 0 and does
     * nothing.
     */
    private fun applyPendingTab() {
        if (selectedTabId != 0) {
            bottomBarController.let { controller ->
                controller.setImpressionIdentifier(selectedTabId, pendingImpression)
                controller.selectTab(selectedTabId)
            }
            selectedTabId = 0
            pendingImpression = null
        }
    }

    /**
     * Setup is ensured first and only then is the view model told it has completed.
     */
    internal fun onSetupRequired() {
        ActivityHelper.ensureSetup(this)
        mainViewModel.onSetupCompleted()
    }

    /**
     * Intent extras are read only for a fresh start; on recreation the base class restores state
     * and the intent's tab is not applied again.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            intent?.let {
                handleIntentExtras(it)
            }
        } else {
            super.onRestoreState(savedInstanceState)
        }
    }

    /**
     * Set up location services callbacks
     */
    private fun setupLocationCallbacks(){
        // A location request that needs the system setting opens the settings flow; a failed
        // request shows the location error in a coroutine.
        locationServicesHelper.settingsRequiredCallback = {
            showLocationSettingsDialog()
        }
        locationServicesHelper.requestFailedCallback = {
            onLocationRequestFailed()
        }
    }

    private fun observeLocationModeChange(){
        lifecycleScope.launch {
            mainViewModel.observeLocationMode().collect(LocationModeCollector(this@MainActivity))
        }
    }

    /**
     * Uses ExitMethodLocation, while openSettings uses ExitMethodSettingsLocation and also records
     * ExitMethodSettings; both results come back to onSettingsResult.
     */
    internal fun showLocationSettingsDialog() {
        LocationSettingsFlow()
            .attach(this).withExitMethod(ExitMethodLocation).build().create().startFor(settingsResultLauncher)
    }

    private fun observeNeedToShowShoppingListDiscovery(){
        lifecycleScope.launch {
            sharedViewModel.observeSessionThird().collect(ShoppingListDiscoveryCollector(this@MainActivity))
        }
    }

    private fun onLocationRequestFailed() {
        lifecycleScope.launch {
            showLocationErrorCoroutine(this@MainActivity)
        }
    }

    /**
     * A position without a display name shows the default toolbar title instead.
     */
    override fun onPositionUpdated(position: UserLocation) {
        toolbarController?.let { toolbar ->
            val message = position.displayName ?: getString(R.string.deafult_position_toolbar_title)
            toolbar.setLocationName(message)
        }
    }

    private fun observeNotifyRequestPermission() {
        lifecycleScope.launch {
            // The same collector type also handles the helper's request stream in
            // observeRequestLocation.
            LocationPermissionEventBus.observeRequestPermission().collect(LocationPermissionCollector(this@MainActivity))
        }
    }

    private fun collectLocationStatus() {
        lifecycleScope.launch {
            mainViewModel.observeLocationStatus().collect(LocationStatusCollector(this@MainActivity))
        }
    }

    private fun observeRequestLocation() {
        lifecycleScope.launch {
            locationPermissionHelper.observeRequestLocation().collect(LocationPermissionCollector(this@MainActivity))
        }
    }

    private fun observeResponseLocation(){
        lifecycleScope.launch {
            locationPermissionHelper.observeResponseLocation().collect(PermissionStateCollector(this@MainActivity))
        }
    }

    /*
     * Leave review listener
     */
    private val leaveReviewListener = object : LeaveReviewListener {

        // Each callback only forwards to a private handler. drawerController is lazy and first
        // read in setupDrawer, after this property's initializer has run, so the drawer never
        // receives a null listener.
        override fun onUnlike() = onUnlikeLeaveReview()

        override fun onDismiss() = onDismissLeaveReview()

        override fun onLike() = onLikeLeaveReview()
    }

    /*
     * Forward dismiss leave review event handler to session handler
     */
    private fun onDismissLeaveReview() {
        // The CLOSE action runs in a coroutine, while the dismiss event below is tracked right
        // away, so tracking does not wait for the session handler.
        lifecycleScope.launch {
            leaveReviewSessionHandler.onAction(LeaveReviewSessionHandler.Action.CLOSE)
        }

        // With no current location, lat and lng are sent as null.
        val userLocation = locationHandler.getCurrentLocation()

        eventTracker.track(LeaveReviewDismissedEvent(
            sessionId = SessionIdentifier,
            type = LeaveReviewEventType.LEAVE_REVIEW,
            lat = userLocation?.latitude?.toFloat(),
            lng = userLocation?.longitude?.toFloat()
        ))
    }

    /*
     * Forward unlike leave review response
     */
    private fun onUnlikeLeaveReview() {
        // The negative flow is shown first, then the UNLIKE event is tracked with the current
        // location when one exists.
        sendLeaveReviewResponse(LeaveReviewScenario.NEGATIVE)
        val userLocation = locationHandler.getCurrentLocation()

        eventTracker.track(LeaveReviewEvent(
            sessionId = SessionIdentifier,
            type = LeaveReviewEventType.UNLIKE,
            lat = userLocation?.latitude?.toFloat(),
            lng = userLocation?.longitude?.toFloat()
        ))
    }

    /*
     * Forward like leave review response
     */
    private fun onLikeLeaveReview() {
        // Same order as the unlike case, with the positive scenario and a LIKE event.
        sendLeaveReviewResponse(LeaveReviewScenario.POSITIVE)
        val userLocation = locationHandler.getCurrentLocation()

        eventTracker.track(LeaveReviewEvent(
            sessionId = SessionIdentifier,
            type = LeaveReviewEventType.LIKE,
            lat = userLocation?.latitude?.toFloat(),
            lng = userLocation?.longitude?.toFloat()
        ))
    }

    /*
     * Show preferred retailers tab
     */
    private fun showPreferredRetailersTab() {
        toolbarController?.setTitle(getString(R.string.title_preferred_retailers_tab))

        lifecycleScope.launch {
            preferredRetailersTabCoroutine()
        }

        // The impression is set only when the tab has none yet. It is pendingImpression when this
        // tab is the one pending from an intent, otherwise ExitMethodHome.
        if (bottomBarController.getImpressionIdentifier(R.id.bottom_bar_preferred_retailers) == null) {
            bottomBarController.setImpressionIdentifier(
                R.id.bottom_bar_preferred_retailers,
                if (selectedTabId == R.id.bottom_bar_preferred_retailers) pendingImpression else ExitMethodHome
            )
        }
    }

    /*
     * Show shopping list tab
     */
    private fun showShoppingListTab() {
        toolbarController?.setTitle(getString(R.string.title_shoppinglist))

        lifecycleScope.launch {
            shoppingListTabCoroutine()
        }

        // Example: if the pending tab is the shopping list and the source extra held a method,
        // that method is used; for any other pending tab or none, ExitMethodHome.
        val identifier = if (selectedTabId == R.id.bottom_bar_shoppinglist) {
            pendingImpression
        } else {
            ExitMethodHome
        }

        // An impression already set, for example by applyPendingTab or onBackPressed, is kept.
        if (bottomBarController.getImpressionIdentifier(R.id.bottom_bar_shoppinglist) == null) {
            bottomBarController.setImpressionIdentifier(
                R.id.bottom_bar_shoppinglist,
                identifier
            )
        }
    }

    /*
     * Show leave review response
     */
    private fun sendLeaveReviewResponse(scenario: LeaveReviewScenario) {
        LeaveReviewFlow()
            .attach(this)
            .withScenario(scenario)
            .create()
            .show()
    }

    private fun openSettings() {
        // The shared exit method is set before the flow starts; a canceled intent-sender result
        // also leads here.
        sharedViewModel.setExitMethod(ExitMethodSettings)
        LocationSettingsFlow()
            .attach(this)
            .withExitMethod(ExitMethodSettingsLocation)
            .build()
            .create().startFor(settingsResultLauncher)
    }

    /*
     * Dismiss discovery view
     */
    internal fun dismissDiscovery() {

        // Does nothing when the discovery view is not visible; otherwise it hides the view, runs
        // the dismiss coroutine and tells the shared view model the ghost over was tapped.
        if (discoveryView.visibility == View.VISIBLE) {
            discoveryView.hideDiscovery()

            lifecycleScope.launch {
                dismissDiscoveryCoroutine()
            }

            sharedViewModel.notifyGhostOverUserTap()
        }
    }

    /*
     * Observe the ghost over state in order to eventually show it
     */
    private fun initGhostOverIfNeeded(){
        lifecycleScope.launch {
            sharedViewModel.observeSessionFirst().collect(InitGhostOverCollector(this@MainActivity))
        }
    }

    /*
     * Observe and handle the discovery triggers
     */
    private fun observeDiscoveryTrigger() {
        // Unlike the other collectors, this one runs on the dispatcher given by
        // CoroutineDispatchers.
        lifecycleScope.launch(context = CoroutineDispatchers.mainDispatcher()) {
            discoveryTriggerCoroutine(this@MainActivity, Lifecycle.State.STARTED)
        }
    }

    /*
     * Show discovery view
     */
    internal fun showDiscovery(event: SharedViewModel.DiscoveryStatus.NeedToShowCategoryTabBarDiscovery) {

        // A discovery already visible is not replaced. The primary and tertiary actions dismiss
        // it; the secondary action only stops the category tab bar discovery in the view model.
        if (discoveryView.visibility != View.VISIBLE) {
            val discoveryType =
                DiscoveryType.ActionDiscovery(event.view,
                    onPrimaryAction = {
                        onDiscoveryPrimaryAction(this)
                    },
                    onSecondaryAction = {
                        onDiscoverySecondaryAction(this)
                    },
                    onTertiaryAction = {
                        onDiscoveryTertiaryAction(this)
                    }
                )
            discoveryView.setUpDiscovery(discoveryType)
        }
    }

    private fun onDiscoveryPrimaryAction(activity: MainActivity) {
        activity.dismissDiscovery()
    }

    private fun onDiscoverySecondaryAction(activity: MainActivity) {
        activity.sharedViewModel.stopCategoryTabBarDiscovery()
    }

    private fun onDiscoveryTertiaryAction(activity: MainActivity) = activity.dismissDiscovery()

    internal fun isIdleStatus(event: SharedViewModel.DiscoveryStatus): Boolean {
        return event is SharedViewModel.DiscoveryStatus.Idle
    }

    internal fun isShoppingListDiscoveryStatus(event: SharedViewModel.DiscoveryStatus): Boolean {
        return event is SharedViewModel.DiscoveryStatus.NeedToShowShoppingListDiscovery
    }

    /**
     * True only when the event is a category tab bar discovery and the tab bar controller also
     * agrees it should be shown.
     */
    internal fun isCategoryTabEvent(event: SharedViewModel.DiscoveryStatus) : Boolean {
        return event is SharedViewModel.DiscoveryStatus.NeedToShowCategoryTabBarDiscovery &&
                categoryTabBar.shouldShowDiscovery()
    }

    /*
     * Show discovery view
     */
    internal fun showSecondaryDiscovery(event: SharedViewModel.DiscoveryStatus.NeedToShowShoppingListDiscovery) {
        // Same guard as showDiscovery; the second callback stops the shopping list discovery,
        // while the first and third dismiss the view.
        if (discoveryView.visibility != View.VISIBLE) {
            val discoveryType = DiscoveryType.HighlightDiscovery(
                event.view,
                { onSecondaryDiscoveryAction(this) },
                { onTertiaryDiscoveryAction(this) },
                { onDiscoveryQuaternaryAction(this) })
            discoveryView.setUpDiscovery(discoveryType)
        }
    }

    private fun onSecondaryDiscoveryAction(activity: MainActivity) = activity.dismissDiscovery()

    private fun onTertiaryDiscoveryAction(activity: MainActivity) {
        activity.sharedViewModel.stopShoppingListDiscovery()
    }

    private fun onDiscoveryQuaternaryAction(activity: MainActivity) = activity.dismissDiscovery()

    private fun observeDiscoveryStatus(){
        lifecycleScope.launch {
            sharedViewModel.observeDiscoveryStatus().collect(DiscoveryStatusCollector(this@MainActivity))
        }
    }

    /**
     * The new extras replace the pending tab, impression and category; onResume follows and
     * applies the tab once the location loads.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        onNewIntentReceived(intent)
    }

    private fun onNewIntentReceived(intent: Intent) {
        this@MainActivity.handleIntentExtras(intent)
        Engage.onNewIntent(this, intent)
        Localytics.onNewIntent(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Observers are detached after super.onDestroy returns.
        detachObservers()
        EventDispatcher.unsubscribe(permissionsController)
    }

    // Setup ToolBar and ActionBar for this ViewComponent
    override fun setupToolbarAndActionBar() {
        // The toolbar controller's callback opens settings; without a toolbar, toolbarController
        // stays null and the home icon setting is skipped.
        super.enableHomeButton(true)
        findToolbar()?.let { tb ->
            toolbarController = ToolbarController(this, tb) { openSettings() }
            supportActionBar?.setDisplayShowHomeEnabled(false)
        }
    }

    /**
     * Clicking a drawer item marks the drawer as opened by the user; the toggle is added as a
     * listener before the drawer is set up.
     */
    private fun setupDrawer(){

        drawerController.setListener(object : DrawerController.Listener{
            override fun onDrawerItemClick(drawerItemId: Int) {
                this@MainActivity.drawerOpenedByUser = true
            }
        })

        drawerLayout.addDrawerListener(actionBarDrawerToggle)

        invalidateOptionsMenu()
        initDrawer()
    }

    /**
     * setupToolbar runs before drawerController.setup, replacing the drawer indicator with a
     * custom icon.
     */
    private fun initDrawer() {
        setupToolbar()
        drawerController.setup()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle must see configuration changes and the post-create state to keep its
        // indicator in step with the drawer.
        actionBarDrawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        actionBarDrawerToggle.syncState()
    }

    override fun shouldShowBackButton() = true

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the currently selected bottom bar item for onCreate to restore.
        outState.putInt(STATE_CURRENT_TAB_ID, bottomBarController.getSelectedItemId())
        super.onSaveInstanceState(outState)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle gets the item first; only when it does not consume it does the base
        // class handle it.
        return actionBarDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(
            item
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        lifecycleScope.launch {
            // The result is handed to the location helper in a coroutine, whose response stream is
            // collected by observeResponseLocation.
            locationPermissionHelper.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    /*
     * Lifecycle resume routine
     */
    override fun onResume() {
        super.onResume()

        // The engage feature toggle is initialized once; later resumes skip it.
        if (!FeatureToggleEngage.getInstance().isInitialized()) {
            FeatureToggleEngage.getInstance().initialize(this)
        }

        // Runs on every resume, so a pending tab from an intent is applied here.
        setupIfNeeded()
    }

    override fun onBackPressed() {
        // Back closes an open drawer first. Otherwise, from any tab other than highlight it
        // switches to highlight with ExitMethodBack, and only from highlight does it fall through
        // to the default back behavior.
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else {
            bottomBarController.let { controller ->
                if(controller.getSelectedItemId() != R.id.bottom_bar_highlight) {
                    controller.setImpressionIdentifier(R.id.bottom_bar_highlight, ExitMethodBack)
                    controller.selectTab(R.id.bottom_bar_highlight)
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /** The server has answered the main screen: the place it knows is shown. */
    override fun onLocationChanged() = onSettingsChanged()

    private fun setupHeader(){
        // The observer receives toolbarController as it is now, so setupToolbarAndActionBar must
        // run before this in onCreate.
        lifecycle.addObserver(
            HeaderLifecycleObserver(
                permissionsController,
                locationPermissionManager,
                lifecycleScope,
                toolbarController
            )
        )
    }

    private fun setupLocationPermissions(){
        // Builds its own LocationPermissionController instead of using locationPermissionManager,
        // sharing the same requester and permissions controller.
        val locationRequester = LocationPermissionController(locationPermissionRequester, permissionsController)
        LocationPermissionSetup.setup(this@MainActivity, drawerLayout, locationRequester)
    }

    private fun setupBottomBar() {
        setupItemSelectedListener(bottomBarController)
        setupItemReselectedListener(bottomBarController)
    }

    private fun setupItemReselectedListener(controller: BottomBarController) {
        controller.setOnItemReselectedListener { menuItem -> onBottomBarItemReselected(menuItem) }
    }

    // Scrolls the current tab to the top when its bottom bar item is selected again
    private fun onBottomBarItemReselected(menuItem: MenuItem) {
        // Returns when the bar has no fragment for the item.
        val fragment = bottomBarController.findFragment(supportFragmentManager, menuItem.itemId) ?: return
        // Only the categories, preferred retailers and shopping list items scroll; other items do
        // nothing on reselect.
        when (menuItem.itemId) {
            R.id.bottom_bar_categories,
            R.id.bottom_bar_preferred_retailers,
            R.id.bottom_bar_shoppinglist -> {
                if (fragment is ScrollableFragment) {
                    fragment.scrollToTop()
                } else {
                    "${fragment.javaClass.simpleName} is not an instance of ${ScrollableFragment::class.java.simpleName}"
                }
            }
        }
    }

    private fun setupItemSelectedListener(controller: BottomBarController) {
        controller.setOnItemSelectedListener { menuItem -> onBottomBarItemSelected(menuItem) }
    }

    // Returns false when the card plus item opens an external screen instead of a tab
    private fun onBottomBarItemSelected(menuItem: MenuItem): Boolean {
        // Every selection resets the shared exit method to ExitMethodHome before the tab is
        // handled.
        sharedViewModel.setExitMethod(ExitMethodHome)
        val itemId = menuItem.itemId
        // The toolbar highlight style is on only for the highlight item.
        getActivityToolbar()?.toggleHighlightStyle(itemId == R.id.bottom_bar_highlight)
        // The search bar and overlay are updated before the my_cards branch, so they change even
        // when the external app opens and false is returned.
        updateToolbarForTab(itemId)
        updateBottomBarVisibility(itemId)
        if (itemId != R.id.my_cards) {
            when (itemId) {
                R.id.bottom_bar_categories,
                R.id.bottom_bar_highlight -> lifecycleScope.launch {
                    categoriesTabCoroutine()
                }
                R.id.bottom_bar_preferred_retailers -> showPreferredRetailersTab()
                R.id.bottom_bar_shoppinglist -> showShoppingListTab()
            }
        } else {
            // With the external app enabled, the launch intent is started, when there is one, and
            // false is returned without showing a fragment; otherwise the card plus tab opens
            // inside this screen.
            if (cardPlusManager.isExternalAppEnabled()) {
                cardPlusManager.setSource(CardPlusSource.NAVIGATION)
                eventTracker.track(CardPlusExternalOpenedEvent(ExitMethodHome))
                cardPlusManager.getLaunchIntent()?.let { intent ->
                    IntentUtils.startActivitySafely(this, intent)
                }
                return false
            }
            eventTracker.track(CardPlusTabOpenedEvent(ExitMethodHome))
            toolbarController?.setTitle(getString(R.string.title_cardplus))
            lifecycleScope.launch {
                cardPlusTabCoroutine()
            }
        }
        // Reached for each item except the external card plus case; the current category goes
        // along with it.
        bottomBarController.showFragment(supportFragmentManager, itemId, R.id.main_container, category)
        return true
    }

    private fun updateBottomBarVisibility(bottomBarItemId : Int){
        // Shows the search layout for the highlight item, and also when moving from highlight to
        // my_cards with the external app enabled, since the screen stays on highlight.
        setLinearLayoutVisible( bottomBarItemId == R.id.bottom_bar_highlight ||
                (bottomBarController.getSelectedItemId() == R.id.bottom_bar_highlight && bottomBarItemId == R.id.my_cards && cardPlusManager.isExternalAppEnabled()))
    }

    private fun updateToolbarForTab(bottomBarItemId : Int)
    {
        val currentItem = bottomBarController.getSelectedItemId()
        // The overlay uses the negation of the search layout condition, so exactly one of the two
        // is visible. Example: from highlight, tapping my_cards with the external app hides the
        // overlay; tapping shopping list shows it.
        setOverlayVisible(!(bottomBarItemId == R.id.bottom_bar_highlight ||
                    (currentItem == R.id.bottom_bar_highlight &&
                            bottomBarItemId == R.id.my_cards &&
                            cardPlusManager.isExternalAppEnabled())
                            ))
    }

    private fun setupSearchButton() {
        // The hint text is chosen by a feature toggle.
        searchButton.text = FeatureToggle.textFor(R.string.search_hint, R.string.search_hint_without_products)
        // A click only notifies the view model; SearchActivity opens when the click comes back
        // through searchClickEvents.
        searchButton.setOnClickListener { onSearchClick(this@MainActivity) }
        lifecycleScope.launch {
            sharedViewModel.searchClickEvents.collect { startActivity(SearchActivity.intent(this@MainActivity, ExitMethodHome)) }
        }
    }

    private fun onSearchClick(mainActivity : MainActivity) {
        mainActivity.sharedViewModel.notifySearchClick()
    }

    override fun onImpressionUpdated(bottomBarItemId: Int, impressionIdentifier: ExitMethod) {
        // The impression is set before the tab is selected, in the same order as applyPendingTab.
        bottomBarController.setImpressionIdentifier(bottomBarItemId, impressionIdentifier)
        bottomBarController.selectTab(bottomBarItemId)
    }

    private fun observeGooglePlayServicesError(){
        lifecycleScope.launch {
            // Each error is wrapped in a ShowErrorDialog event before it reaches the dialog
            // collector.
            mainViewModel.observeGooglePlayServicesError().map { DialogEvent.ShowErrorDialog(it) }.collect(DialogEventCollector(this@MainActivity))
        }
    }

    private fun startViewabilityTracking() {
        ViewabilityTracker().start()
    }

    private fun setLinearLayoutVisible(setVisible:Boolean)
    {
        searchBinding.root.let{
            if(setVisible) it.makeVisible()
            else it.makeInvisible()
        }
    }

    private fun setOverlayVisible(setVisible:Boolean){
        overlayView.let {
            if(setVisible) it.makeVisible()
            else it.makeInvisible()
        }
    }

    private fun setupIfNeeded() {
        // Nothing is loaded when the activity is finishing.
        if(isFinishing) {
            return
        }

        lifecycleScope.launch {
            mainViewModel.loadUserLocation().run {
                // On success the pending tab is applied and the location name set, falling back to
                // the default title when it has none; getOrThrow cannot throw here because
                // isSuccess was checked.
                if (isSuccess) {
                    val location = getOrThrow()
                    applySelectedTab()

                    toolbarController?.let { toolbar ->
                        val message = location.displayName ?: getString(R.string.deafult_position_toolbar_title)
                        toolbar.setLocationName(message)
                    }

                }

                // On failure the location settings flow is shown together with a GPS error
                // message; a Result is either success or failure, so exactly one branch runs.
                if (exceptionOrNull() != null) {
                    LocationSettingsFlow().attach(this@MainActivity).build().create().show()
                    ActivityHelper.showMessage(
                        this@MainActivity,
                        getString(R.string.message_error_gps_location_error)
                    )
                }
            }
        }
    }

    private fun registerSettingsLauncher() = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSettingsResult(this, result) }

    private fun onSettingsResult(activity: MainActivity, result: ActivityResult) {
        // Only result code 7 triggers onSettingsChanged; RESULT_OK and RESULT_CANCELED are
        // ignored.
        if (result.resultCode == 7) activity.onSettingsChanged()
    }

    private fun registerMemoLauncher() = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onMemoExpireResult(this, result) }

    private fun onMemoExpireResult(activity: MainActivity, result: ActivityResult) {
        // Only RESULT_OK switches to the shopping list tab.
        if (result.resultCode == RESULT_OK) activity.bottomBarController.selectTab(R.id.bottom_bar_shoppinglist)
    }

    private fun registerIntentSenderLauncher() = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result -> onIntentSenderResult(this, result) }

    private fun onIntentSenderResult(activity: MainActivity, result: ActivityResult) {
        // OK runs the follow-up coroutine, canceled opens settings, and any other code is ignored.
        when (result.resultCode) {
            RESULT_OK -> activity.lifecycleScope.launch {
                intentSenderResultCoroutine(activity)
            }

            RESULT_CANCELED -> activity.openSettings()
        }
    }

    private fun registerFacebookLoginLauncher() = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onFacebookLoginResult(result) }

    private fun onFacebookLoginResult(result: ActivityResult) {
        // Only RESULT_OK marks the login session as logged in; other results leave it unchanged.
        if (result.resultCode == RESULT_OK) {
            LoginSession.get().setLoggedIn(true)
        }
    }

    private fun setupToolbar() {
        findToolbar()?.let {
            // The drawer indicator is turned off and the custom icon shown, so the navigation
            // click listener below opens the drawer.
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false)
            actionBarDrawerToggle.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, R.drawable.icon_more))

            it.setNavigationOnClickListener { view -> onNavigationClick(this, view) }
        }
    }

    private fun onNavigationClick(activity: MainActivity, view: View) {
        activity.drawerLayout.openDrawer(Gravity.START)
    }

    private fun registerFeatureDiscoveryLauncher() =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onFeatureDiscoveryResult(this, result)
        }
    private fun onFeatureDiscoveryResult(activity: MainActivity, result: ActivityResult) {
        // The result is passed on only for RESULT_OK with non-null data.
        if (result.resultCode == RESULT_OK) {
            result.data?.run {
                FeatureDiscovery.handleResult(activity, this)
            }
        }
    }

}
