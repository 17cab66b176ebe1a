/*
 * Shows the detail screen for one retailer. It reads the retailer, starting tab, map sheet status
 * and bottom sheet type from the launching intent, then builds a tabbed pager whose adapter
 * receives those values. A toggle view model drives the preferred-retailer heart icon in the
 * options menu, shows snackbars for toggle results and receives menu clicks. Each resume reports a
 * retailer-detail view to the tracker and, when a user location is known, also sends a viewed
 * event. onCreate must read the extras before it builds the pager or first touches the lazy toggle
 * view model, because both use the retailer.
 */
package it.jalvatia.android.ui.search.retailerdetails

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextSwitcher
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import com.melretec.sftracker.dvc.retailerdetail.RetailerDetailTracker
import com.melretec.sftracker.dvc.retailerdetail.RetailerDetailViewedEvent
import com.melretec.sftracker.dvc.session.identifiers.RetailerDetailSessionIdentifier
import es.galrobex.android.R
import it.jalvatia.android.data.remote.logoUrl
import it.jalvatia.android.databinding.RetailerDetailsBinding
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.common.customviews.RetailerLogoActionView
import it.jalvatia.android.ui.common.transformers.DefaultPageTransformer
import it.jalvatia.android.ui.mainscreen.header.HeaderLocationObserver
import it.jalvatia.android.ui.map.MapFragment
import it.jalvatia.android.ui.map.viewmodel.MapSheetStatus
import it.jalvatia.android.ui.preferredretailers.showPreferredRetailerErrorSnackbar
import it.jalvatia.android.ui.preferredretailers.showPreferredRetailerSnackbar
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleState
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleViewModel
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailerViewModelFactory
import it.jalvatia.android.ui.search.retailerdetails.adapters.RetailerDetailsPagerAdapter
import it.jalvatia.android.utils.coroutines.CoroutineDispatchers
import it.jalvatia.android.utils.ext.customizeTabs
import it.jalvatia.android.utils.ext.getImpressionIdentifier
import it.jalvatia.android.utils.ext.showGenericError
import it.jalvatia.android.utils.location.LocationPositionFactory
import it.jalvatia.android.utils.permissions.PermissionManager
import it.jalvatia.android.utils.permissions.location.LocationPermissionController
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class RetailerDetailsActivity : BaseRetailerActivity(),
    RetailerDetailsView {
    //region MEMBERS
    private lateinit var binding: RetailerDetailsBinding
    /**
     * These lazy views read the lateinit binding, so any access before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private val viewPager: ViewPager by lazy { binding.viewPager }
    private val rootLayout: ConstraintLayout by lazy { binding.container }
    private val tabLayout: TabLayout by lazy { binding.toolbarLayout.tabLayout }

    /**
     * Stays null when the intent has no extras or the extra is not a Retailer; tracking then falls
     * back to id -1 and an empty name.
     */
    private var retailer: Retailer? = null
    /**
     * Pager position to open on; zero means keep the first page. restoreTabPosition clears it
     * after using it once.
     */
    private var initialTab: Int = 0
    private var bottomSheetType: BottomSheetType? = null

    /**
     * The factory is built on first use, and flowOf(retailer) captures the retailer at that
     * moment. First use happens in collectAction during onCreate, after readIntentExtras has set
     * the retailer; later reassignments are not seen.
     */
    private val toggleViewModelHolder by lazy { createToggleModel() }
    private val toggleViewModel by lazy { createToggleViewModel() }
    /**
     * Keeps the default exit method unless readIntentExtras replaces it from the intent.
     */
    private var impressionIdentifier: ExitMethod = SessionIdentifiers.defaultExitMethod
    private var mapType: MapSheetStatus = MapSheetStatus.STORE_DETAIL

    /**
     * The tracker below and sendRetailerViewedEvent share this one event bus.
     */
    private val eventBus: BaseTracker = SfTrackerHolder.getTracker()

    private val tracker = RetailerDetailTracker.create(eventBus)

    private var preferredMenuItem: MenuItem? = null

    private val locationProvider by lazy { createLocationProvider() }

    private fun createToggleViewModel(): PreferredRetailersToggleViewModel {
        // ViewModelProvider returns the instance already stored for this activity, so the factory
        // only builds a new view model when none exists.
        return ViewModelProvider(this, toggleViewModelHolder).get(
            PreferredRetailersToggleViewModel::class.java
        )
    }

    private fun createToggleModel() =
        PreferredRetailerViewModelFactory(
            flowOf(retailer),
            { provideSessionIdentifier() },
            this
        )

    private fun createLocationProvider() = LocationPositionFactory.create()

    private fun provideSessionIdentifier() = RetailerDetailSessionIdentifier

    //endregion

    //region RetailerDetailsView implementation
    override fun createSfTracker(): SfTracker {
        return SessionTracker(tracker)
    }

    override fun onImpressionIdentified(impressionIdentifier: ExitMethod) {
        tracker.setImpressionIdentifier(impressionIdentifier)
    }

    override fun onTabSelected(position: Int) {
        tracker.trackTabSelected(position)
    }
    //endregion

    //region SUPERCLASS CALLBACK
    override fun onBackPressed() {
        // Only MapFragment pages are considered, and only the first one found gets the chance to
        // handle back.
        val fragments = supportFragmentManager.fragments
            .filter { it is MapFragment }
        val activeFragment = fragments.getOrNull(0)
        if (activeFragment == null) {
            super.onBackPressed()
            return
        }
        // A fragment with no view counts as not visible, and so does one whose view is fully off
        // screen, such as a map kept alive on a non-current page.
        val isVisible = activeFragment.view?.getGlobalVisibleRect(Rect()) ?: false
        // A true result means the map consumed the press; otherwise default back handling runs.
        if (isVisible && (activeFragment as MapFragment).onBackPressed())
            return
        else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be read before the adapter and the toggle factory capture retailer, mapType
        // and bottomSheetType.
        readIntentExtras(intent)
        binding = RetailerDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        collectAction()
        setupViewPager()
        registerLocationObserver()
    }

    override fun onResume() {
        super.onResume()
        // Without a retailer this reports id -1 and an empty name rather than skipping the call.
        tracker.trackRetailerDetail(retailer?.id ?: -1, retailer?.name ?: "")
        sendRetailerViewedEvent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_preferred_retailer, menu)
        preferredMenuItem = menu.findItem(R.id.action_preferred_retailer)
        // Status collection starts only once the menu item exists, so icon updates have a target.
        collectStatusAfterMenuCreated()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_preferred_retailer -> {
                // The result is not handled here; it comes back through the preferredAction and
                // preferredStatus flows collected below.
                toggleViewModel.togglePreferred()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun collectAction() {
        // No repeatOnLifecycle here, so snackbar actions are collected from onCreate until the
        // lifecycle scope is cancelled, including while the activity is stopped.
        lifecycleScope.launch {
            toggleViewModel.preferredAction.collect(ToggleActionCollector(this@RetailerDetailsActivity))
        }
    }

    /**
     * A nested collector class that holds the activity so it can reach the private views and view
     * model.
     */
    private class ToggleActionCollector(private val activity: RetailerDetailsActivity) :
        FlowCollector<PreferredRetailersToggleState> {
        override suspend fun emit(value: PreferredRetailersToggleState) {
            when (value) {
                is PreferredRetailersToggleState.PreferredRetailersToggleStateSelected ->
                    activity.showPreferredRetailerSnackbar(
                        value.message,
                        activity.rootLayout,
                        RetailerDetailSessionIdentifier
                    )
                is PreferredRetailersToggleState.PreferredRetailersToggleStateError ->
                    activity.showPreferredRetailerErrorSnackbar(value.message) {
                        // The error snackbar's action asks the view model to repeat the failed
                        // toggle.
                        activity.toggleViewModel.retry()
                    }
            }
        }
    }

    private fun collectStatusAfterMenuCreated() {
        lifecycleScope.launch(CoroutineDispatchers.mainDispatcher()) {
            // Collection stops each time the activity drops below STARTED and restarts when it is
            // started again, so the icon only updates while the screen is visible.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                toggleViewModel.preferredStatus.collect(ToggleStatusCollector(this@RetailerDetailsActivity))
            }
        }
    }

    private class ToggleStatusCollector(private val activity: RetailerDetailsActivity) :
        FlowCollector<PreferredRetailersToggle> {
        override suspend fun emit(value: PreferredRetailersToggle) {
            when (value) {
                PreferredRetailersToggle.ADDED -> activity.showHeartFilledIcon()
                PreferredRetailersToggle.REMOVED -> activity.showHeartOutlineIcon()
                // An error leaves the current icon unchanged and only shows the generic error.
                PreferredRetailersToggle.ERROR ->
                    showGenericError(activity)
            }
        }
    }
    //endregion

    //region PRIVATE

    private fun showHeartOutlineIcon() {
        AppCompatResources.getDrawable(this, R.drawable.icon_heart)?.let {
            setMenuIcon(it)
        }
    }

    private fun showHeartFilledIcon() {
        AppCompatResources.getDrawable(this, R.drawable.icon_heart_full)?.let {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same resource.
            it.mutate().setTint(ContextCompat.getColor(this, R.color.icon_color))
            setMenuIcon(it)
        }
    }

    private fun setMenuIcon(drawable: Drawable) {
        // Does nothing until onCreateOptionsMenu has stored the item.
        preferredMenuItem?.icon = drawable
    }

    private fun restoreTabPosition() {
        // For example, with initialTab 2 the pager jumps to page 2, and the reset to 0 stops any
        // later call from forcing that page again.
        if (initialTab != 0) {
            viewPager.currentItem = initialTab
            initialTab = 0
        }
    }

    /**
     * Create view elements
     */
    private fun setupViewPager() {
        // The tabbed toolbar mode is set before the toolbar is initialised.
        setTabbedToolbar(true)
        setupToolbar()
        supportActionBar?.elevation = 0f
        // The adapter receives the values readIntentExtras produced, so a missing retailer reaches
        // the pages as null.
        val adapter =
            RetailerDetailsPagerAdapter(
                supportFragmentManager,
                impressionIdentifier,
                retailer,
                mapType,
                bottomSheetType
            )

        viewPager.apply {
            setPageTransformer(false, DefaultPageTransformer())
            setAdapter(adapter)
            // ViewPager keeps up to three pages on each side of the current one alive instead of
            // destroying them.
            offscreenPageLimit = 3
        }

        // Tabs are generated from the adapter's pages, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.customizeTabs(null)
        // Applied after the adapter is attached so the requested position exists.
        restoreTabPosition()
    }

    private fun setupToolbar() {
        initToolbar(getToolbarStyle())
        setBackButtonEnabled(true)

        getToolbar()?.let {
            it.apply {
                // Sets the title's start inset when a navigation icon is present.
                setContentInsetStartWithNavigation(resources.getDimensionPixelSize(R.dimen.default_margin))

                findViewById<RetailerLogoActionView>(R.id.toolbar_action_view)?.run {
                    bindToolbarLogo(this)
                }
                // The subtitle switcher is hidden for this screen.
                findViewById<TextSwitcher>(R.id.toolbar_subtitle).visibility = View.GONE
            }
        }
    }

    private fun bindToolbarLogo(view: RetailerLogoActionView) {
        view.apply {
            // Without a retailer there is no logo to load.
            retailerImageUrl = retailer?.logoUrl()
            title = retailer?.name
        }
    }

    private fun sendRetailerViewedEvent() {
        // The location comes from the factory-created provider and may be null.
        val location = locationProvider.userLocation()
        // No viewed event is sent when there is no known location.
        location?.let {
            val event =
                RetailerDetailViewedEvent(
                    retailer?.id ?: -1,
                    impressionIdentifier,
                    it.latitude,
                    it.longitude
                )
            eventBus.track(event)
        }
    }

    private fun readIntentExtras(intent: Intent?) {
        intent?.extras?.let {
            // Typed extras getters exist only from API 33
            val sdkVersion = Build.VERSION.SDK_INT
            retailer = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(EXTRA_RETAILER, Retailer::class.java)
            } else {
                // A safe cast turns a wrong extra type into null instead of throwing.
                it.getParcelable<Parcelable>(EXTRA_RETAILER) as? Retailer
            }
            impressionIdentifier =
                it.getImpressionIdentifier("BaseSessionActivity.extraSource")
            // Reads through getIntent(), which in onCreate is the same Intent passed in, and
            // defaults to tab 0 when absent.
            initialTab = getIntent().getIntExtra(EXTRA_SHOW_TAB, 0)
            val sheetStatus = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                getIntent().getSerializableExtra(
                    EXTRA_TYPE_SHEET_STATUS,
                    MapSheetStatus::class.java
                )
            } else {
                getIntent().getSerializableExtra(EXTRA_TYPE_SHEET_STATUS) as? MapSheetStatus
            }
            // A missing or mistyped sheet status falls back to STORE_DETAIL.
            mapType = sheetStatus ?: MapSheetStatus.STORE_DETAIL
            bottomSheetType = if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                getIntent().getParcelableExtra(EXTRA_BOTTOM_SHEET_TYPE, BottomSheetType::class.java)
            } else {
                // Unlike mapType, bottomSheetType keeps null when the extra is missing or of
                // another type.
                getIntent().getParcelableExtra<Parcelable>(EXTRA_BOTTOM_SHEET_TYPE) as? BottomSheetType
            }
        }
    }

    private fun registerLocationObserver() {
        val permissionManager = PermissionManager(this)
        val permissionsHelper = LocationPermissionController(
            LocationPermissionRequester(this),
            permissionManager
        )
        // The observer gets the permission controller and lifecycleScope, so its work follows this
        // activity's lifecycle.
        lifecycle.addObserver(
            HeaderLocationObserver(
                permissionsHelper,
                lifecycleScope
            )
        )
    }
    //endregion

    companion object {
        /**
         * Keys are prefixed with the class's canonical name, so for example EXTRA_SHOW_TAB ends in
         * "RetailerDetailsActivity.showTab" and does not clash with extras from other screens.
         */
        private val CLASS_NAME = RetailerDetailsActivity::class.java.canonicalName

        val EXTRA_RETAILER = "${CLASS_NAME}.retailer"

        val EXTRA_SHOW_TAB = "${CLASS_NAME}.showTab"

        val EXTRA_TYPE_SHEET_STATUS = "${CLASS_NAME}.typeSheetStatus"

        val EXTRA_BOTTOM_SHEET_TYPE = "$CLASS_NAME.bottomSheetType"
    }
}
