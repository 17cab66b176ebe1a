/*
 * Displays a flyer's web page in a WebView, reading the flyer, retailer id, category, deep link
 * and push job id from intent extras. On first creation and on each new intent it records an open
 * event, while flyer, category and retailer details go to a flyer-specific tracker that
 * `createTracker` wraps in a `SessionTracker`. The toolbar shows the retailer logo and flyer
 * title, and clicking it opens retailer details. Menu actions share the page URL, toggle the
 * preferred-retailer state through a view model, and step back through web history. For next-type
 * flyers, `loadUrl` reads the GDPR profiling consent first and appends it to the URL.
 */
package it.jalvatia.android.ui.base.activity.web

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.melretec.core.StringUtils
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.flyerwebview.FlyerWebViewTracker

import es.galrobex.android.R

import it.jalvatia.android.analytics.trackingevents.ui.FlyerTrackingEvents
import it.jalvatia.android.data.remote.UserAgentProvider
import it.jalvatia.android.data.remote.RetailerLogoUrlProvider
import it.jalvatia.android.databinding.FlyerWebViewBinding
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.retailer.RetailersRepository
import it.jalvatia.android.session.SessionRepository
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.common.customviews.RetailerLogoActionView
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersMenu
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleState
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleViewModel
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailerViewModelFactory
import it.jalvatia.android.ui.search.retailerdetails.RetailerDetailsBuilder
import it.jalvatia.android.ui.shoppinglist.eventbus.ShoppingListEventBus
import it.jalvatia.android.ui.shoppinglist.utils.ShoppingListSnackbarUtils
import it.jalvatia.android.ui.viewer.viewerfragment.utils.ViewerSessionStore
import it.jalvatia.android.ui.viewer.viewerfragment.utils.ViewerSessionStoreImpl
import it.jalvatia.android.utils.coroutines.CoroutineDispatchers
import it.jalvatia.android.utils.ext.isNextType
import it.jalvatia.android.utils.ext.isS2S
import it.jalvatia.android.utils.ext.showGenericError
import it.jalvatia.android.utils.ext.toTrackingSource
import it.jalvatia.android.utils.ext.trackingFormat
import it.jalvatia.android.utils.gdpr.GdprPermissionRepository
import it.jalvatia.android.utils.gdpr.GdprPermissionType
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.viewer.contract.model.flyer.Flyer
import it.jalvatia.dataaccess.entity.gdpr.permission.GdprPermissionEntityFactory

import java.util.Locale

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class FlyerWebViewActivity : DCWebViewActivity() {

    /**
     * Assigned in `inflateBinding`; the lazy views below read it on first access, so touching them
     * earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var binding: FlyerWebViewBinding
    private val rootLayout by lazy { binding.rootLayout }
    private val flyerWebView: WebView by lazy { binding.webView }
    /**
     * Assigned in `setupViewModel`, which `onCreate` calls before any collector or menu action
     * reads it.
     */
    private lateinit var viewModel: PreferredRetailersToggleViewModel
    private val tracker = SfTrackerHolder.getTracker()

    // Carries the previous payload's values over into the new one
    private val flyerWebViewTracker = FlyerWebViewTracker.get(
        tracker
    ) { previousPayload, _ ->
        this.flyerId = previousPayload.flyerId
        this.flyerTitle = previousPayload.flyerTitle
        this.isSponsored = previousPayload.isSponsored
        this.flyerFormat = previousPayload.flyerFormat
        this.categoryId = previousPayload.categoryId
        this.categoryName = previousPayload.categoryName
        this.retailerId = previousPayload.retailerId
        this.retailerName = previousPayload.retailerName
    }
    /**
     * Queried by `isProfilingGranted` each time a next-type URL is loaded.
     */
    private val gdprConsentManager = GdprPermissionRepository(GdprPermissionEntityFactory().create())
    /**
     * Overwritten on every next-type `loadUrl` with the consent that was just read.
     */
    private var profilingConsent = false
    /**
     * `isEnterMode` is read before `reset`, so the value passed to `trackOpen` is the pre-reset
     * state.
     */
    private val viewerStateStore: ViewerSessionStore = ViewerSessionStoreImpl()

    /**
     * Recomputed on every access. A positive retailer id extra wins; a missing extra (default -1)
     * or 0 falls back to the flyer's `retailerId`, and the result is null when there is no flyer
     * either.
     */
    private val retailer: Retailer?
        get() {
            val retailerId = intent.getIntExtra(EXTRA_RETAILER_ID, -1)
            return if (retailerId > 0) {
                RetailersRepository.getRetailer(retailerId)
            } else {
                flyer?.let { RetailersRepository.getRetailer(it.retailerId) }
            }
        }

    /**
     * Re-read from the activity's current intent on every access; null when the extra is missing
     * or is not a `Flyer`. API 33+ uses the typed overload, older versions use the deprecated one
     * plus a safe cast.
     */
    private val flyer: Flyer?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(EXTRA_FLYER, Flyer::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Parcelable>(EXTRA_FLYER) as? Flyer
            }
        }

    private val shareText
        get() = getString(R.string.memo_share, retailer?.name)

    /**
     * Every extra key is the canonical class name plus a suffix, so keys stay distinct from other
     * activities' extras; callers build intents through the getters.
     */
    companion object {
        private val TAG = FlyerWebViewActivity::class.java.canonicalName

        private val EXTRA_FLYER = "$TAG.flyer"

        private val EXTRA_RETAILER_ID = "$TAG.retailerId"

        private val EXTRA_FCAT = "$TAG.fCat"

        private val EXTRA_DL_URI = "$TAG.dlUri"

        private val EXTRA_PUSH_API_JOB_ID = "$TAG.pushApiJobId"

        private val EXTRA_IS_S2S = "$TAG.isS2S"

        private val EXTRA_IS_NEXT_TYPE = "$TAG.isNextType"

        fun getFlyerKey() = EXTRA_FLYER

        fun getRetailerIdKey() = EXTRA_RETAILER_ID

        fun getCategoryKey() = EXTRA_FCAT

        fun getDlUriKey() = EXTRA_DL_URI

        fun getPushApiJobIdKey() = EXTRA_PUSH_API_JOB_ID

        fun getIsS2SKey() = EXTRA_IS_S2S

        fun getIsNextTypeKey() = EXTRA_IS_NEXT_TYPE
    }

    /**
     * Must run before `rootLayout` or `flyerWebView` is first read, because both lazily
     * dereference `binding`.
     */
    override fun inflateBinding() {
        binding = FlyerWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun createTracker(): SfTracker = SessionTracker(flyerWebViewTracker)

    /**
     * Turns off the ad container for this screen.
     */
    override fun isAdContainerEnabled(): Boolean = false

    override val webView: WebView
        get() = flyerWebView

    /**
     * Open tracking and tracker setup run only on a fresh start (`savedInstanceState == null`), so
     * recreation, e.g. after rotation, does not record a second open. Toolbar, view model and
     * event collection are set up on every creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            if (intent != null) {
                val isEnterMode = viewerStateStore.isEnterMode()
                if (isEnterMode) {
                    viewerStateStore.reset()
                }
                trackOpen(intent, isEnterMode)
                setupTracker()
            }
        }
        setupToolbar()
        setupViewModel()
        observeAddProduct()
    }

    /**
     * Both menu resources are inflated into the same menu; the preferred item's icon is then
     * driven by the view model's status flow.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_preferred_retailer, menu)
        menuInflater.inflate(R.menu.menu_share, menu)
        observePreferredStatus(menu.findItem(R.id.action_preferred_retailer))
        return true
    }

    /**
     * Records an open for the new intent but does not call `setupTracker`, so the flyer tracker
     * keeps the info set in `onCreate`.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val isEnterMode = viewerStateStore.isEnterMode()
        if (isEnterMode) {
            viewerStateStore.reset()
        }
        trackOpen(intent, isEnterMode)
    }

    /**
     * Every action is handled here only when a flyer is present; otherwise the whole menu falls
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return flyer?.let {
            when (item.itemId) {
                // Nothing is shared until the page has a URL. The message is formatted as
                // "shareText: url", with `Locale.US` fixing the format regardless of device
                // locale, but the action is consumed either way.
                R.id.action_share -> {
                    if (webView.url != null) {
                        val shareText = shareText
                        IntentHelper.share(
                            this,
                            String.format(Locale.US, "%s: %s", shareText, webView.url),
                            shareText,
                            null
                        )
                    }
                    true
                }
                R.id.action_preferred_retailer -> {
                    viewModel.togglePreferred()
                    true
                }
                // Both the platform and app home ids are matched. It steps back in web history
                // only for S2S flyers that have history; otherwise the superclass handles it.
                android.R.id.home, R.id.home -> {
                    if (canGoBackOnHome(it) && webView.canGoBack()) {
                        webView.goBack()
                        true
                    } else {
                        super.onOptionsItemSelected(item)
                    }
                }
                else -> super.onOptionsItemSelected(item)
            }
        }
            ?: super.onOptionsItemSelected(item)
    }

    /**
     * For next-type flyers, loading waits for a coroutine that reads consent, then appends
     * `profilingConsent`, e.g. "page?a=1" becomes "page?a=1&profilingConsent=false". The load does
     * not happen if `lifecycleScope` is cancelled before consent is read.
     */
    override fun loadUrl(url: String) {
        if (shouldShowProfiling(flyer)) {
            lifecycleScope.launch {
                profilingConsent = isProfilingGranted()
                val builder = Uri.parse(url).buildUpon()
                builder.appendQueryParameter("profilingConsent", profilingConsent.toString())
                webView.loadUrl(builder.build().toString())
            }
        } else {
            webView.loadUrl(url)
        }
    }

    /**
     * The title is hidden, so the retailer logo view acts as the header. A missing action bar,
     * toolbar or action view is tolerated and simply skipped.
     */
    private fun setupToolbar() {
        with(supportActionBar) {
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setHomeButtonEnabled(true)
            this?.setDisplayShowHomeEnabled(false)
            this?.setDisplayShowTitleEnabled(false)
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setContentInsetStartWithNavigation(
            resources.getDimensionPixelSize(R.dimen.default_margin)
        )
        val action = toolbar?.findViewById<RetailerLogoActionView>(
            R.id.toolbar_action_view
        )
        action?.setOnClickListener {
            onActionViewClicked(it)
        }
        setRetailerLogo(action)
        setSubtitle(action)
    }

    /**
     * The click is tracked only when both a flyer and a user agent exist. Retailer details open
     * whenever a retailer resolves, independent of tracking.
     */
    private fun onActionViewClicked(view: View) {
        val flyer = this.flyer
        val sdkPayload = UserAgentProvider.get()
            .getUserAgent()
        if (flyer != null && sdkPayload != null) {
            tracker.track(
                FlyerTrackingEvents.createRetailerClickEvent(flyer, sdkPayload)
            )
        }
        val retailer = this.retailer
        if (retailer != null) {
            RetailerDetailsBuilder().withContext(this)
                .withRetailer(retailer)
                .withSource(flyer.toTrackingSource())
                .build()
                .start()
        }
    }

    /**
     * False if the activity has no intent; otherwise true when the flyer is S2S or the S2S extra
     * is set.
     */
    private fun canGoBackOnHome(flyer: Flyer): Boolean {
        val isFromS2S =
            intent?.getBooleanExtra(getIsS2SKey(), false) ?: return false
        return flyer.isS2S() || isFromS2S
    }

    /**
     * Return true if at least one of the two values is true. The case that allow to show profiling are two:
     *  - the intent extras is next type
     *  - the flyer is next type
     */
    private fun shouldShowProfiling(flyer: Flyer?): Boolean {
        val isNextTypeInExtra = intent.getBooleanExtra(getIsNextTypeKey(), false)
        val isNextTypeFlyer = flyer?.isNextType() ?: false
        return isNextTypeInExtra || isNextTypeFlyer
    }

    /**
     * Return *true* if profiling gdpr permission is granted, *false* otherwise
     */
    private suspend fun isProfilingGranted(): Boolean {
        val statusFlow =
            gdprConsentManager.getPermissionsStatus()
        // Takes only the first emission. An empty flow, a null status or a missing PROFILING entry
        // all count as not granted.
        val status = statusFlow.firstOrNull()
        val profilingStatus = status?.permissions
        return profilingStatus?.get(GdprPermissionType.PROFILING)?.isGranted ?: false
    }

    /**
     * Collects for as long as `lifecycleScope` lives, including while stopped. Any event on the
     * bus shows the "product added" snackbar, whatever its contents.
     */
    private fun observeAddProduct() {
        lifecycleScope.launch {
            ShoppingListEventBus.getEvents()
                .collect {
                    handleAddProduct(it)
                }
        }
    }

    private fun handleAddProduct(event: ShoppingListEventBus.ShoppingListEvent) {
        ShoppingListSnackbarUtils.showProductAdded(this, rootLayout, flyer.toTrackingSource())
    }

    /**
     * Started from `setupViewModel` once `viewModel` is assigned.
     */
    private fun observePreferredAction() {
        lifecycleScope.launch {
            viewModel.preferredAction
                .collect {
                    handlePreferredAction(it)
                }
        }
    }

    /**
     * Dismissing the error dialog calls `retry` on the view model; a successful selection shows a
     * snackbar anchored to the root layout.
     */
    private fun handlePreferredAction(state: PreferredRetailersToggleState) {
        when (state) {
            is PreferredRetailersToggleState.PreferredRetailersToggleStateError -> {
                PreferredRetailersMenu.showErrorDialog(this, state.message) {
                    onPreferredRetailerDismissed()
                }
            }
            is PreferredRetailersToggleState.PreferredRetailersToggleStateSelected -> {
                PreferredRetailersMenu.showSnackbar(
                    this,
                    state.message,
                    rootLayout,
                    flyer.toTrackingSource()
                )
            }
        }
    }

    private fun onPreferredRetailerDismissed() {
        viewModel.retry()
    }

    /**
     * `repeatOnLifecycle(STARTED)` cancels collection on stop and restarts it on each start, so
     * icon updates arrive only while visible.
     */
    private fun observePreferredStatus(item: MenuItem?) {
        this.lifecycleScope.launch(CoroutineDispatchers.mainDispatcher()) {
            lifecycle.repeatOnLifecycle(
                Lifecycle.State.STARTED
            ) {
                viewModel.preferredStatus
                    .collect {
                        handleToggleStatus(it, item)
                    }
            }
        }
    }

    /**
     * Added shows the filled heart, removed shows the outline, and an error shows a generic error
     * without changing the icon.
     */
    private fun handleToggleStatus(state: PreferredRetailersToggle, item: MenuItem?) {
        when (state) {
            PreferredRetailersToggle.ADDED -> setHeartFilled(item)
            PreferredRetailersToggle.REMOVED -> setHeartOutline(item)
            PreferredRetailersToggle.ERROR -> showGenericError(this)
        }
    }

    /**
     * Nothing is tracked without a flyer. A missing category extra is passed as -1; deep link and
     * job id may be null.
     */
    private fun trackOpen(intent: Intent, isEnterMode: Boolean) {
        val flyer = this.flyer ?: return
        val fCat = intent.getIntExtra(getCategoryKey(), -1)
        val dlUri = intent.getStringExtra(getDlUriKey())
        val apiJobId = intent.getStringExtra(getPushApiJobIdKey())
        tracker.track(
            FlyerTrackingEvents.createOpenEvent(flyer, fCat, dlUri, sessionTracker, apiJobId, isEnterMode)
        )
    }

    /**
     * Logo and title are set only when the view, the retailer and its name all exist.
     */
    private fun setRetailerLogo(action: RetailerLogoActionView?) {
        val retailer = this.retailer

        if (action != null && retailer != null && retailer.name != null) {
            action.retailerImageUrl = RetailerLogoUrlProvider.getLogoUrl(retailer)
            action.title = retailer.name
        }
    }

    private fun setSubtitle(action: RetailerLogoActionView?) {
        if (action == null) return
        val flyer = flyer ?: return
        val subtitle = flyer.title
        // A null or empty title becomes an empty subtitle.
        action.subtitle = if (StringUtils.isNullOrEmpty(subtitle)) "" else subtitle
    }

    private fun setHeartOutline(item: MenuItem?) {
        getDrawable(R.drawable.icon_heart)?.let {
            item?.setIcon(it)
        }
    }

    /**
     * `mutate` gives this drawable its own state, so the tint does not change other users of the
     * same resource.
     */
    private fun setHeartFilled(item: MenuItem?) {
        getDrawable(R.drawable.icon_heart_full)?.let { drawable ->
            drawable.mutate()
                .setTint(ContextCompat.getColor(this, R.color.icon_color))
            item?.setIcon(drawable)
        }
    }

    /**
     * `retailer` is resolved once here into a single-value flow, while the tracking source lambda
     * reads the flyer each time it is invoked.
     */
    private fun setupViewModel() {
        val viewModelFactory = PreferredRetailerViewModelFactory(
            flowOf(retailer),
            { flyer.toTrackingSource() },
            this
        )
        viewModel =
            ViewModelProvider(this, viewModelFactory)[PreferredRetailersToggleViewModel::class.java]
        observePreferredAction()
    }

    /**
     * Skipped when there is no flyer. Category info is set only when the category extra (default
     * -1) resolves to a known category, and retailer info only when a retailer resolves.
     */
    private fun setupTracker() {
        val flyer = this.flyer ?: return

        flyerWebViewTracker.setFlyerInfo(flyer.id, flyer.title, flyer.type == 1, flyer.trackingFormat())
        val catId = intent.getIntExtra(getCategoryKey(), -1)
        val category = SessionRepository.getInstance().getCategory(catId)
        if (category != null) {
            flyerWebViewTracker.setCategoryInfo(catId, category.name)
        }
        val retailer = this.retailer
        if (retailer != null) {
            flyerWebViewTracker.setRetailerInfo(retailer.id, retailer.name)
        }
    }
}
