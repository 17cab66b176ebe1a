/*
 * Drives the flyer landing's views from the view-model states the activity passes in, and sends
 * user actions back to the activity and LandingViewModel. setup() wires the banner listener, the
 * empty-state retry and the scroll listener. render() rebuilds the page list whenever the viewer
 * status or the tab changes, and records page headers that the scroll listener uses to report the
 * page in view. The mode decides whether the banners and compose area show. A back press in viewer
 * mode returns to the landing.
 */
package it.jalvatia.android.ui.viewer.landingactivity.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.dvc.session.identifiers.ViewerSessionIdentifier
import es.galrobex.android.R
import it.jalvatia.android.databinding.LandingFlyerBinding
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersMenu
import it.jalvatia.android.ui.preferredretailers.viewmodel.toggle.PreferredRetailersToggleState
import it.jalvatia.android.ui.viewer.landingactivity.customview.BannerInfoType
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.FlyerProduct
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingStatus
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingTab
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingViewModel
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.RetailerState
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ScreenMode
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.ViewerStatus
import it.jalvatia.android.ui.viewer.productdetails.view.fragment.ProductDetailsFragment
import it.jalvatia.android.ui.viewer.shared.viewmodel.ViewerSharedViewModel

/**
 * The views of the flyer landing: toolbar, store banner, the pages with their products (or the
 * products alone), the product details, loading and empty state, and the landing/viewer mode.
 */
class ScreenController(
    private val activity: LandingFlyerActivity,
    private val binding: LandingFlyerBinding,
    private val viewModel: LandingViewModel,
    private val viewerSharedViewModel: ViewerSharedViewModel
) {
    /**
     * Tab and status are both kept, so an update to either can redraw with the other's last value.
     */
    private var tab = LandingTab.FLYER
    private var mode = ScreenMode.LANDING
    private var status: ViewerStatus = ViewerStatus.Loading
    /**
     * Page number and header view of each page drawn on the flyer tab, in page order. The list is
     * empty on the products tab, so no page is reported while scrolling there.
     */
    private val pageHeaders = mutableListOf<Pair<Int, View>>()

    fun setup() {
        binding.bannerInfo.listener = activity
        binding.landingEmptyState.setOnRetryListener(object : EmptyStateView.OnRetryClickListener {
            override fun onRetryClick(v: View) = activity.onEmptyStateRetry()
        })
        binding.landingPagesScroll.viewTreeObserver.addOnScrollChangedListener {
            val scrollY = binding.landingPagesScroll.scrollY
            // Reports the last header whose top is at or above the scroll offset. With header tops
            // 0, 800 and 1600 and scrollY 900, the page of the header at 800 is reported.
            pageHeaders.lastOrNull { it.second.top <= scrollY }?.let { activity.onUpdatePage(it.first) }
        }
    }

    /**
     * Before the flyer is ready there is no session tracker, so the default viewer identifier is
     * used.
     */
    fun sessionIdentifier(): ExitMethod = (status as? ViewerStatus.Ready)?.sessionTracker ?: ViewerSessionIdentifier

    fun onLocationPermissionGranted() = viewModel.onLocationPermissionGranted()

    fun showBannerInfo(bannerInfo: BannerInfoType) {
        binding.bannerInfo.setupBannerMode(bannerInfo)
        binding.bannerInfo.updateVisibility()
        // In viewer mode the banner is kept hidden even after new content, in line with applyMode.
        if (mode == ScreenMode.VIEWER) binding.bannerInfo.visibility = View.GONE
    }

    fun showNoPermissionSnackbar() {
        Snackbar.make(binding.root, R.string.banner_info_no_exact_permission_copy, Snackbar.LENGTH_LONG).show()
    }

    fun updateLandingStatus(landingStatus: LandingStatus) {
        // Progress shows only while loading and the pages only when ready. On error the empty
        // state appears only if the activity allows that type, and the activity is then told it
        // was shown.
        binding.landingProgress.visibility = if (landingStatus == LandingStatus.LOADING) View.VISIBLE else View.GONE
        binding.landingPagesScroll.visibility = if (landingStatus == LandingStatus.READY) View.VISIBLE else View.GONE
        val type = EmptyStatePresets.EmptyStateType.EMPTY_STATE_API_ERROR
        if (landingStatus == LandingStatus.ERROR && activity.shouldShowEmptyState(type)) {
            binding.landingEmptyState.setEmptyState(type)
            binding.landingEmptyState.visibility = View.VISIBLE
            activity.onEmptyStateShown(type)
        } else {
            binding.landingEmptyState.visibility = View.GONE
        }
    }

    fun updateStatusViewer(statusViewer: ViewerStatus) {
        status = statusViewer
        render()
    }

    fun selectTab(tab: LandingTab) {
        this.tab = tab
        render()
    }

    /** The pages of the flyer (each with its image and products) on the flyer tab, only the products on the products tab. */
    private fun render() {
        // Nothing is drawn until the flyer is ready. Each render empties the container and the
        // header list first, so repeated calls do not stack views.
        val ready = status as? ViewerStatus.Ready ?: return
        binding.landingPages.removeAllViews()
        pageHeaders.clear()
        // On the flyer tab each page adds a number header and its image, then its products. On the
        // products tab only the product rows are added.
        ready.flyer.pages.forEach { page ->
            if (tab == LandingTab.FLYER) {
                val header = TextView(activity).apply { text = activity.getString(R.string.landing_page_number, page.number) }
                binding.landingPages.addView(header)
                pageHeaders += page.number to header
                binding.landingPages.addView(ImageView(activity).apply {
                    contentDescription = header.text
                    // Tapping a page image switches the screen to viewer mode.
                    setOnClickListener { applyMode(ScreenMode.VIEWER) }
                    Glide.with(activity).load(page.imageUrl).into(this)
                })
            }
            page.products.forEach { product ->
                binding.landingPages.addView(TextView(activity).apply {
                    text = activity.getString(R.string.landing_product, product.name, product.price)
                    setOnClickListener { openProductDetails(product) }
                })
            }
        }
        // Scrolls to the page to open, posted so the header has been laid out and has its top.
        // Every render scrolls back to that page. On the products tab there are no headers, so
        // nothing scrolls.
        pageHeaders.firstOrNull { it.first == ready.pageToOpen }?.second?.let { header ->
            binding.landingPagesScroll.post { binding.landingPagesScroll.scrollTo(0, header.top) }
        }
    }

    private fun openProductDetails(product: FlyerProduct) {
        // The details fragment goes on the back stack so a back press pops it. The page list is
        // hidden meanwhile, and onDetailsClosed shows it again.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.product_details_container, ProductDetailsFragment.newInstance(product))
            .addToBackStack(ProductDetailsFragment.TAG)
            .commit()
        binding.landingPagesScroll.visibility = View.GONE
    }

    fun onDetailsClosed() {
        binding.landingPagesScroll.visibility = View.VISIBLE
    }

    /**
     * The fragment now in the details container, or null when none is there.
     */
    fun currentFragment(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.product_details_container)

    fun updateToolbar(toolbarData: RetailerState) {
        activity.supportActionBar?.title = toolbarData.retailer.name
        activity.supportActionBar?.subtitle = toolbarData.flyerTitle
        // The activity is told only after the toolbar title and subtitle are set.
        activity.onRetailerInfoUpdated()
    }

    fun onPreferredRetailerEvent(toggleEvent: PreferredRetailersToggleState) {
        // A selection shows a snackbar tagged with the current session identifier; an error shows
        // a dialog whose retry goes to the toggle view model.
        when (toggleEvent) {
            is PreferredRetailersToggleState.PreferredRetailersToggleStateSelected ->
                PreferredRetailersMenu.showSnackbar(activity, toggleEvent.message, binding.root, sessionIdentifier())
            is PreferredRetailersToggleState.PreferredRetailersToggleStateError ->
                PreferredRetailersMenu.showErrorDialog(activity, toggleEvent.message) { activity.preferredRetailersToggleViewModel.retry() }
        }
    }

    fun setSavedItemsCount(count: Int) {
        binding.savedItemsCount.text = activity.getString(R.string.landing_saved_items, count)
        // The count label shows only when the flyer has at least one saved product.
        binding.savedItemsCount.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /** The viewer mode shows the pages alone; the landing mode brings back the banners. */
    fun applyMode(screenMode: ScreenMode) {
        mode = screenMode
        // The view model is told too, so its resume tracking carries the mode code.
        viewModel.setMode(screenMode)
        val landing = if (screenMode == ScreenMode.LANDING) View.VISIBLE else View.GONE
        binding.composeView.visibility = landing
        // In landing mode the banner's own updateVisibility decides; in viewer mode the banner is
        // hidden.
        if (screenMode == ScreenMode.LANDING) binding.bannerInfo.updateVisibility() else binding.bannerInfo.visibility = View.GONE
    }

    /** Back in viewer mode returns to the landing. */
    fun handleBackPressed(): Boolean {
        // Returns false outside viewer mode, or while any back-stack entry such as open product
        // details exists, so the activity handles that press. Otherwise the press is consumed.
        if (mode != ScreenMode.VIEWER || activity.supportFragmentManager.backStackEntryCount > 0) return false
        applyMode(ScreenMode.LANDING)
        return true
    }
}
