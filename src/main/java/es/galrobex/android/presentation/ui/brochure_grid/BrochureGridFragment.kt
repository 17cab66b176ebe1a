/*
 * Shows a paged grid of brochures that a view model loads, with an optional promotional banner, a
 * floating location label and a location tooltip above it. onViewCreated wires the views and
 * starts the view model with the filter, sort option, device id and user location. Each observed
 * state then switches between the grid, the loading view, the error view and the no-offers view.
 * The scroller calls back onScrolled, onScrollStop and restartLoader to hide or show the label,
 * report impressions and fetch further pages. Filter text, sort option and the loading flag live
 * in the companion, so every instance shares them, and onResume compares them with stored
 * preferences to decide whether to reload.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.BroadcastReceiver
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import es.galrobex.android.R
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.data.geospot.GeoSpotHistoric
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.data.jsonmodel.CustomBanner
import es.galrobex.android.data.jsonmodel.Impression
import es.galrobex.android.data.loader.BrochureRecyclerGridScroller
import es.galrobex.android.data.loader.BrochuresLoader
import es.galrobex.android.data.persistence.sharedPreferences.UserUtilOld
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent
import es.galrobex.android.presentation.MainApplication
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter
import es.galrobex.android.presentation.adapter.RecyclerBrochuresGridAdapter.Companion.BrochureGridTypes
import es.galrobex.android.presentation.deeplink.DeepLinkManager
import es.galrobex.android.presentation.deeplink.DeepLinkUriMatcherUtil
import es.galrobex.android.presentation.extensions.forEachRange
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.extensions.setColorFilter
import es.galrobex.android.presentation.listener.OnFinishListener
import es.galrobex.android.presentation.ui.activities.FilterActivity
import es.galrobex.android.presentation.ui.activities.GeoSpotMapActivity
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.activities.SplashScreenActivity
import es.galrobex.android.presentation.ui.base.BaseHomeActivityFragment
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.ui.user_location.UserLocationActivity
import es.galrobex.android.presentation.utils.BannerUtil
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.DebugOptions
import es.galrobex.android.presentation.utils.DeviceScreenManager
import es.galrobex.android.presentation.utils.InvitesUtil
import es.galrobex.android.presentation.utils.LogUtil
import es.galrobex.android.presentation.utils.NetworkManager
import es.galrobex.android.presentation.utils.TrackingImpressions
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.android.presentation.views.CustomRecyclerView

import java.util.Locale

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragment managing the dynamic behaviour to enrich the offers data.
 * Handle onClick events, to send explicit/implicit Intents.
 */
class BrochureGridFragment : BaseHomeActivityFragment(), BrochureRecyclerGridScroller.ScrollableGridFragment,
        BrochuresLoader.TimeOutListener, Toolbar.OnMenuItemClickListener {

    /**
     * Koin supplies this view model. It emits the grid states, the tooltip flags and the paging
     * offset that this fragment observes or reads.
     */
    private val brochureGridViewModel: BrochureGridViewModel by viewModel()

    /* Grid list variables*/
    private var mGridView: CustomRecyclerView? = null
    /**
     * Built in initRecyclerView, where a span lookup gives each item type its width. restartLoader
     * also reads the first visible position from it.
     */
    private var mGridViewManager: GridLayoutManager? = null
    /**
     * Dropped to null on a full refresh, so the next successful load builds a fresh adapter
     * instead of appending to the old one.
     */
    private var mGridViewAdapter: RecyclerBrochuresGridAdapter? = null
    /**
     * Holds the list from the last successful state, and the adapter receives this same list.
     * Adapter positions are used directly as indexes into it. Brochure items sit at those
     * positions, and index 0 may hold the nested recommendations list that
     * showRecommendationInPosition reads.
     */
    private var mBrochures: ArrayList<Any>? = null

    /* Notified when a load finishes */
    private var mOnFinishListener: OnFinishListener? = null

    /* Empty views */
    private var mEmptyView: LinearLayout? = null
    /**
     * The next three views are found inside the android.R.id.empty container, which must be looked
     * up first.
     */
    private var mEmptyLoadingView: LinearLayout? = null
    private var mEmptyErrorView: LinearLayout? = null
    private var mNoOffersView: LinearLayout? = null

    /* Used to send the async data request on resume */
    private var restartLoader = false

    /**
     * Set through setLocation before the view exists. It is shown in the floating label by
     * onViewCreated, and null shows the unknown-city text.
     */
    private var mLocation: String? = null
    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null

    /* RecyclerListView scroller class */
    private var mScroller: BrochureRecyclerGridScroller? = null

    /**
     * Both animations are loaded lazily by animateFloatingLocation on the first scroll event.
     */
    private var mFloatingLocationOutAnimation: Animation? = null
    private var mFloatingLocationInAnimation: Animation? = null
    /**
     * Records the direction last requested. The out animation reads it when it ends, so the label
     * is not hidden after an in animation has been requested since.
     */
    private var mFloatingAnimationIn = false

    /**
     * Localized open URL of the shown banner. It stays null until fillBanner runs, so until then a
     * banner click only reports the tap.
     */
    private var mOpenUrl: String? = null

    private val linearLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

    /**
     * Result of the last tooltip check in observeData.
     */
    private var showLocationTooltip = true

    /**
     * The first grid index not yet reported as an impression. It only grows, so each position is
     * reported once per fragment instance.
     */
    private var lastImpressionIndex = 0

    /**
     * Runs on the main thread so the views can be touched. Because of the SupervisorJob, a failed
     * tooltip coroutine does not cancel the ones launched later in this context.
     */
    private val tooltipAnimationCoroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    /**
     * Catches exceptions thrown inside the tooltip coroutines, such as requireView failing after
     * the view is gone, and only prints the stack trace, so they do not crash the app.
     */
    private val coroutineExceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
        }
    }

    /**
     * retainInstance keeps this object across configuration changes, so mBrochures and the adapter
     * survive a rotation. The sort option is read with 2 as its default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        retainInstance = true
        sortOption = ConfigurationUtil.getSortOption(activity, 2)
    }

    /**
     * Sets up the views and listeners and starts loading the data.
     */
    @SuppressLint("ResourceAsColor")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tints the library loading spinner with the app loading colour.
        val progressBar = requireView().findViewById<ProgressBar>(LibR.id.loading)
        progressBar?.indeterminateDrawable?.setColorFilter(requireContext(),R.color.loading, PorterDuff.Mode.SRC_ATOP)
        // Needs the view, so it runs here and not in onCreateView. It runs before the empty views
        // are looked up because the grid binds its empty and loading views itself.
        initRecyclerView()
        initRefreshLayout()
        mEmptyView = view.findViewById<View>(android.R.id.empty) as LinearLayout
        mEmptyErrorView = mEmptyView!!.findViewById<View>(R.id.empty_error) as LinearLayout
        mNoOffersView = mEmptyView!!.findViewById<View>(R.id.no_offers_view) as LinearLayout
        mEmptyLoadingView = mEmptyView!!.findViewById<View>(R.id.loadingView) as LinearLayout
        val reloadButton = view.findViewById<View>(R.id.reload_button)
        reloadButton?.setOnClickListener {
            onReloadButtonClick()
        }
        // While the application still flags its first initialisation, the grid is hidden and only
        // the loading view shows. manageBrochuresReceived clears that flag on the first answer.
        val applicationContext = requireActivity().applicationContext as MainApplication?
        if (applicationContext!!.mNeedMainApplicationInit) {
            mGridView?.visibility = View.GONE
            setEmptyViewVisibility(View.VISIBLE)
            mEmptyErrorView?.visibility = View.GONE
            setEmptyLoadingGridViewVisibility(View.VISIBLE)
            mNoOffersView?.visibility = View.GONE
        }

        setFloatingLocation(mLocation)
        // setCompleteUpdate raises this shared flag from elsewhere. It is used up once here, and
        // only when a retained adapter exists, so that adapter clears its data.
        if (mNeedCompleteUpdate && mGridViewAdapter != null) {
            mNeedCompleteUpdate = false
            mGridViewAdapter?.resetData()
        }
        // Observers are registered before the load starts, so the progress state from start is
        // handled.
        observeData()

        view.findViewById<View>(LibR.id.include_location_tooltip)?.setOnClickListener { onFloatingLocationClick() }
        view.findViewById<FrameLayout>(LibR.id.banner)?.setOnClickListener { onBannerClick() }
        view.findViewById<TextView>(LibR.id.floating_location_text)?.setOnClickListener { onFloatingLocationClick() }
        val userLocation = UserLocationUtil.getUserLocation(context)
        val udid = ConfigurationUtil.getUdid(context)
        // The same call sequence as the reload button and a refresh: filter text, sort option,
        // device id, then latitude and longitude.
        brochureGridViewModel.start(mFilterSettings, sortOption, udid, userLocation.latitude, userLocation.longitude)
    }

    private fun observeData() {
        // Registers an observer with no action. Only the current value of this flag matters, and
        // it is read in the tooltip condition below.
        observe(this, brochureGridViewModel.loginTooltipShowLiveData) { }

        observe(this, brochureGridViewModel.showTooltipLiveData) { showTooltip ->
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            LocationManagerCompat.isLocationEnabled(locationManager)
            // The tooltip shows only when every part holds: the stored flag is not "false" (null
            // counts as true), and fine location permission is denied or location is off. The
            // login tooltip flag must also be "false", where null blocks it, and the user must be
            // logged in. For example, values "true", permission granted but location off, login
            // flag "false" and a logged-in user show it.
            showLocationTooltip = (showTooltip?.toBoolean() ?: true) &&
                    (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED ||
                            !LocationManagerCompat.isLocationEnabled(locationManager)) &&
                    !(brochureGridViewModel.loginTooltipShowLiveData.value?.toBoolean() ?: true) &&
                    UserUtilOld.isLogged(context)
            if (showLocationTooltip) {
                showLocationTooltip()
            }
        }

        // Any state other than progress or success is handled like an error.
        observe(this, brochureGridViewModel.brochureGridStatesLiveData) { state ->
            when (state) {
                is BrochureGridState.ProgressState -> {
                    // Turns on the swipe spinner and sets the shared loading flag that onTimeOut
                    // and onResume check.
                    setLoadingVisibility(View.VISIBLE)
                    isLoading = true
                }
                is BrochureGridState.SuccessState -> {
                    manageBrochuresReceived(state)
                }
                is BrochureGridState.ErrorState -> {
                    managerError()
                }
                else -> {
                    managerError()
                }
            }
        }
    }

    /**
     * Every tap is first reported to BannerUtil. With a URL, a loyalty-cards link only sends an
     * event. A login link resets the tap count for a logged-in user, and otherwise opens login and
     * finishes the activity. Any other link relaunches through the splash screen with the URL as
     * its data and finishes the current activity.
     */
    private fun onBannerClick() {
        BannerUtil.onBannerTap(activity)
        if (!TextUtils.isEmpty(mOpenUrl)) {
            val deepLinkType = DeepLinkUriMatcherUtil.getDeepLinkType(activity, mOpenUrl!!)
            if (deepLinkType == DeepLinkManager.Type.LOYALTY_CARDS) {
                Event.sendFirebase(requireContext(), "card_banner_top")
            } else if (deepLinkType == DeepLinkManager.Type.LOGIN) {
                if (UserUtilOld.isLogged(activity)) {
                    BannerUtil.setTaps(activity, 0L)
                } else {
                    startActivity(LoginActivity.buildIntent(requireActivity(), LoginActivity.Origin.BANNER))
                    activity?.finish()
                }
            } else {
                val bannerUrlActivity = Intent(activity, SplashScreenActivity::class.java)
                bannerUrlActivity.data = Uri.parse(mOpenUrl)
                startActivity(bannerUrlActivity)
                activity?.finish()
            }
        }
    }

    /**
     * The result arrives in onActivityResult under REQUEST_USER_LOCATION, and a successful result
     * makes the next onResume reload.
     */
    private fun onFloatingLocationClick() {
        hideLocationTooltip()
        startActivityForResult(UserLocationActivity.buildIntent(requireContext()), REQUEST_USER_LOCATION)
    }

    /**
     * Shows the loading view in place of the error view, then starts a full request as
     * onViewCreated does.
     */
    private fun onReloadButtonClick() {
        mEmptyErrorView?.visibility = View.GONE
        setEmptyLoadingGridViewVisibility(View.VISIBLE)
        mNoOffersView?.visibility = View.GONE
        val userLocation = UserLocationUtil.getUserLocation(context)
        val udid = ConfigurationUtil.getUdid(context)
        brochureGridViewModel.start(mFilterSettings, sortOption, udid,
                userLocation.latitude, userLocation.longitude)
    }

    private fun initRecyclerView() {
        mGridView = requireView().findViewById<View>(R.id.gridview) as CustomRecyclerView

        // The column count comes from a resource, so it can differ by screen size.
        mGridViewManager = GridLayoutManager(activity, resources.getInteger(R.integer.grid_columns))
        mGridViewManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Catalogs take one column, ads and unknown types two, and recommendations the whole
            // row. With 3 columns, a recommendations row spans 3, and an ad spans 2 and leaves one
            // cell for a catalog.
            override fun getSpanSize(position: Int): Int {
                return when (mGridViewAdapter?.getItemViewType(position)) {
                    BrochureGridTypes.CATALOG_TYPE.ordinal -> 1
                    BrochureGridTypes.AD_TYPE.ordinal -> 2
                    BrochureGridTypes.RECOMMENDATIONS_TYPE.ordinal -> resources.getInteger(R.integer.grid_columns)
                    else -> 2
                }
            }
        }
        mGridView?.layoutManager = mGridViewManager
        // With a retained instance, the earlier list is shown again at once after the view is
        // recreated.
        if (mBrochures != null) {
            initializeGridAdapter(mBrochures!!)
        }
        mGridView?.setEmptyView(view?.findViewById<View>(R.id.no_offers_view))
        mGridView?.setLoadingView(view?.findViewById<View>(R.id.loadingView))

        // The scroller reports back through the ScrollableGridFragment methods onScrolled,
        // onScrollStop and restartLoader(false) to fetch pages.
        mScroller = BrochureRecyclerGridScroller(activity, this)
        mGridView?.addOnScrollListener(mScroller!!)
    }

    private fun initRefreshLayout() {
        mSwipeRefreshLayout = view?.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout?
        mSwipeRefreshLayout?.setOnRefreshListener { restartLoader(true) }
        // Converts 64 dp to pixels, so the refresh spinner appears that far below the top. At
        // density 2 the offset is 128 px.
        val offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64f, resources.displayMetrics).toInt()
        mSwipeRefreshLayout?.setProgressViewOffset(false, 0, offset)
        mSwipeRefreshLayout?.setColorSchemeResources(R.color.loading)
    }

    private fun initializeGridAdapter(brochures: ArrayList<Any>) {
        // The adapter gets the same list instance as mBrochures, so the indexes in the click
        // handlers line up with adapter positions. The two listeners split taps on plain catalogs
        // from taps inside the recommendations row.
        mGridViewAdapter = RecyclerBrochuresGridAdapter(requireActivity(), brochureListener, recommendationsListener,
                R.layout.grid_brochure_item, brochures, true, true)

        mGridView?.adapter = mGridViewAdapter
    }

    private val brochureListener: RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener =
            object : RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener {
                override fun onItemClick(position: Int) {
                    showBrochureInPosition(position)
                }
            }

    private val recommendationsListener: RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener =
            object : RecyclerBrochuresGridAdapter.GridFragmentItemSelectorListener {
                override fun onItemClick(position: Int) {
                    showRecommendationInPosition(position)
                }
            }

    /**
     * Shows the received brochures in the grid, or the no offers view when the list is empty.
     */
    private fun manageBrochuresReceived(state: BrochureGridState.SuccessState) {

        // Replaces the held list with the state's list. The unchecked cast keeps the mixed item
        // types.
        mBrochures = state.brochuresList as ArrayList<Any>
        isLoading = false
        // The first answer ends the application's first load, so later views stop forcing the
        // loading view.
        (activity?.applicationContext as? MainApplication)?.mNeedMainApplicationInit = false
        /* Managing loading layout */
        setLoadingVisibility(View.GONE)
        // A non-empty list hides the empty views and shows the grid. An existing adapter is
        // updated in place, as happens after a page load, while the first adapter also sends a
        // single content_loaded event.
        if (mBrochures != null && mBrochures!!.isNotEmpty()) {
            /* Managing empty layout */
            setEmptyViewVisibility(View.GONE)
            if (mGridView != null && mEmptyErrorView != null && mNoOffersView != null) {
                mGridView!!.visibility = View.VISIBLE
                mEmptyErrorView!!.visibility = View.GONE
                setEmptyLoadingGridViewVisibility(View.GONE)
                mNoOffersView!!.visibility = View.GONE
            }

            if (mGridViewAdapter != null) {
                mGridViewAdapter!!.updateWithNewData(mBrochures!!)
            } else {
                initializeGridAdapter(mBrochures!!)
                Event.sendInternal(context?.applicationContext!!, "content_loaded", "recommendations",
                        "brochure_grid_screen")
            }
        } else if (mBrochures != null) {
            // An empty list detaches the adapter and shows the no-offers view. A null list leaves
            // the views as they are.
            if (mGridView != null && mEmptyErrorView != null && mNoOffersView != null) {
                mGridView!!.adapter = null
                setEmptyViewVisibility(View.VISIBLE)
                mEmptyErrorView!!.visibility = View.GONE
                setLoadingVisibility(View.GONE)
                setEmptyLoadingGridViewVisibility(View.GONE)
                mNoOffersView!!.visibility = View.VISIBLE
            }
        }
        // The first impression batch reaches a fixed index chosen by screen size. It is sent only
        // when the list has fewer than 20 items, and later batches come from onScrollStop.
        val index = if (DeviceScreenManager.isGreaterThanLargeScreen(activity)) {
            IMPRESSION_POSITION_TABLET
        } else {
            IMPRESSION_POSITION_PHONE
        }
        if (mBrochures != null && mBrochures!!.isNotEmpty() && mBrochures!!.size < 20) {
            trackBrochureImpressions(index)
        }
        // Undoes the scroll lock that restartLoader sets while the first item is visible.
        mGridView?.setScrollable(true)
        // An offset of 0 means the view model has just loaded a first page, so the scroller's
        // stored total is reset before paging counts again.
        if (brochureGridViewModel.offset == 0) {
            mScroller?.resetPreviousTotal()
        }
        // The listener is told after every successful load, including an empty one.
        if (mOnFinishListener != null) {
            mOnFinishListener?.onFinished()
        }
    }

    /**
     * Manage the error in the connection
     */
    private fun managerError() {
        // Loading error view
        if (mEmptyErrorView != null && mNoOffersView != null) {
            // Shows the error view in place of the grid. The snackbar is anchored to mGridView and
            // appears only when there is no network connection.
            mGridView?.visibility = View.GONE
            setEmptyViewVisibility(View.VISIBLE)
            mEmptyErrorView?.visibility = View.VISIBLE
            setEmptyLoadingGridViewVisibility(View.GONE)
            mNoOffersView?.visibility = View.GONE
            if (activity != null && !NetworkManager.isNetworkConnected(activity)) {
                Snackbar.make(mGridView!!, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Show brochure details
     *
     * @param mPos Position selected
     */
    private fun showBrochureInPosition(mPos: Int) {
        // Ads and the recommendations row are not Brochure, so the safe cast skips them and a tap
        // on them does nothing.
        if (mBrochures != null) {
            val brochure = mBrochures!![mPos] as? Brochure
            if (brochure != null) {
                BrochureHelper.initViewer(brochure.brochureId, brochure.retailerId, Brochure.Source.HOME, brochure.brochureAction, brochure.retailerWebLink)
                        .setPreviewUrl(brochure.brochurePreviewImage)
                        .view(activity)
            }
        }
    }

    /**
     * Show user recommendations in position mPos
     *
     * @param mPos Position selected
     */
    private fun showRecommendationInPosition(mPos: Int) {
        // Recommendations are read as the nested list at index 0, and mPos indexes inside that
        // list, not the grid.
        if (mBrochures != null && mBrochures!![0] != null) {
            val recommendations = mBrochures!![0] as? List<*>
            val brochure = recommendations?.get(mPos) as Brochure?
            if (brochure != null) {
                Event.sendInternal(context?.applicationContext!!, "open_catalog", "recommendations",
                        "brochure_grid_screen", listOf(brochure.retailerName, brochure.brochureId))
                BrochureHelper.initViewer(brochure.brochureId, brochure.retailerId, Brochure.Source.RECOMMENDATIONS, brochure.brochureAction, brochure.retailerWebLink)
                        .setPreviewUrl(brochure.brochurePreviewImage)
                        .view(activity)
            }
        }
    }

    /**
     * Reset the variables before and start the connection to fetch the data.
     * Empty the grid and main variables.
     *
     * @param refreshData True, if we use refresh layout, that help us to reset the elements.
     */
    override fun restartLoader(refreshData: Boolean) {
        // When the first item is visible, scrolling is locked until a successful load sets it
        // back. A refresh below re-enables it at once.
        if (mGridView != null && mGridViewManager?.findFirstVisibleItemPosition() == 0) {
            mGridView?.setScrollable(false)
        }

        // A refresh drops the adapter, so the next success builds a new one, and starts a full
        // request with location and device id. Otherwise only the next page is requested with the
        // current filter and sort.
        if (refreshData) {
            isLoading = false
            if (mGridView != null) {
                mGridView!!.setScrollable(true)
                mGridView!!.adapter = (null)
                mGridViewAdapter = null
            }
            setLoadingVisibility(View.GONE)
            val userLocation = UserLocationUtil.getUserLocation(context)
            brochureGridViewModel.start(mFilterSettings, sortOption, ConfigurationUtil.getUdid(context), userLocation.latitude, userLocation.longitude)
            // Clears the pending-reload flag, since the reload has now started.
            restartLoader = false
        } else {
            brochureGridViewModel.getBrochuresList(mFilterSettings, sortOption)
        }
    }

    /**
     * Used to display the floating loading layout (empty_loading_grid_view), only if we are scrolling on grid.
     * This method change the visibility of the grid views.
     *
     * @param state int (View.Visibility_...)
     */
    private fun setEmptyLoadingGridViewVisibility(state: Int) {
        // Looks the view up again if the cached reference is missing and the container is known.
        if (mEmptyLoadingView == null && mEmptyView != null) {
            mEmptyLoadingView = mEmptyView!!.findViewById<View>(R.id.loadingView) as LinearLayout
        }

        if (mEmptyLoadingView != null) {
            mEmptyLoadingView!!.visibility = state
        }
    }

    /**
     * Set visibility to mEmptyView
     *
     * @param state View.Visibility...
     */
    private fun setEmptyViewVisibility(state: Int) {
        // Proceeds only if the container is cached or a view exists to search, so calls before the
        // view exists do nothing.
        if (mEmptyView != null || view != null) {
            if (mEmptyView == null) {
                mEmptyView = view?.findViewById<View>(android.R.id.empty) as LinearLayout?
            }
            mEmptyView?.visibility = state
        }
    }

    /**
     * Set the refreshing state of the refresh layout.
     * It refreshes unless the state is GONE or INVISIBLE.
     *
     * @param state View.Visibility... (just use View.GONE/VISIBLE OR View.INVISIBLE
     */
    private fun setLoadingVisibility(state: Int) {
        // VISIBLE turns the spinner on. GONE or INVISIBLE turn it off.
        mSwipeRefreshLayout?.isRefreshing = !(state == View.GONE || state == View.INVISIBLE)
    }

    /**
     * true plays the in animation, which also refreshes the city text. false plays the out
     * animation, which hides the label when it ends.
     */
    private fun animateFloatingLocation(visibility: Boolean) {
        if (mFloatingLocationOutAnimation == null) {
            setFloatingLocationOutAnimation()
        }
        if (mFloatingLocationInAnimation == null) {
            setFloatingLocationInAnimation()
        }
        if (visibility) {
            mFloatingAnimationIn = true
            requireView().findViewById<TextView>(LibR.id.floating_location_text)?.startAnimation(mFloatingLocationInAnimation)
        } else {
            mFloatingAnimationIn = false
            requireView().findViewById<TextView>(LibR.id.floating_location_text)?.startAnimation(mFloatingLocationOutAnimation)
        }
    }

    private fun setFloatingLocationInAnimation() {
        mFloatingLocationInAnimation = AnimationUtils.loadAnimation(activity, R.anim.floating_location_in)
        mFloatingLocationInAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Every in animation rewrites the label with the stored city, so a changed
                // location appears after the next scroll stop.
                setFloatingLocation(UserLocationUtil.getUserLocation(activity).city)
            }

            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    private fun setFloatingLocationOutAnimation() {
        mFloatingLocationOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.floating_location_out)
        mFloatingLocationOutAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                // Skipped when an in animation was requested after this out animation began, so a
                // quick stop-start leaves the label shown.
                if (!mFloatingAnimationIn) {
                    requireView().findViewById<TextView>(LibR.id.floating_location_text)?.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Uses requireView, so it throws if called before the view exists, which is why setLocation
     * stores the value instead. A null or empty value shows the unknown-city string, and the label
     * is always made visible.
     */
    fun setFloatingLocation(location: String?) {
        if (location != null && !TextUtils.isEmpty(location)) {
            requireView().findViewById<TextView>(LibR.id.floating_location_text)?.text = location
        } else {
            requireView().findViewById<TextView>(LibR.id.floating_location_text)?.text = getString(R.string.unknown_city)
        }
        requireView().findViewById<TextView>(LibR.id.floating_location_text)?.visibility = View.VISIBLE
    }

    fun setLocation(location: String) {
        mLocation = location
    }

    fun setOnFinishListener(onFinishListener: OnFinishListener) {
        mOnFinishListener = onFinishListener
    }

    /**
     * Acts only while a load is in progress and the error view is not already showing, so repeated
     * timeouts are ignored. It ends loading, shows the error view in place of the grid, offers the
     * no-network snackbar and notifies the finish listener.
     */
    override fun onTimeOut() {
        if (mEmptyErrorView != null && mNoOffersView != null && isLoading && mEmptyErrorView!!.visibility != View.VISIBLE) {
            isLoading = false
            setLoadingVisibility(View.GONE)
            mGridView?.visibility = View.GONE
            setEmptyViewVisibility(View.VISIBLE)
            mEmptyErrorView?.visibility = View.VISIBLE
            setEmptyLoadingGridViewVisibility(View.GONE)
            mNoOffersView?.visibility = View.GONE
            if (activity != null && !NetworkManager.isNetworkConnected(activity)) {
                Snackbar.make(mGridView!!, getString(R.string.no_internet_connection), Snackbar.LENGTH_SHORT).show()
            }
            if (mOnFinishListener != null) {
                mOnFinishListener?.onFinished()
            }
        }
    }

    /**
     * Inflate the options action menu, highlighted when a filter or a non default sort is set.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // These locals shadow the companion fields and read the stored preferences directly, so
        // the menu reflects saved settings. && binds tighter than ||, so the highlighted menu is
        // used when the filter is non-empty or the sort differs from 2.
        val mFilterSettings = ConfigurationUtil.getUserFilterSettings(requireContext())
        val sortOption = ConfigurationUtil.getSortOption(requireContext(), 2)
        if (mFilterSettings != null && mFilterSettings.isNotEmpty() || sortOption != 2) {
            inflater.inflate(R.menu.brochure_list_menu_green, menu)
        } else {
            inflater.inflate(R.menu.brochure_list_menu, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * We use this method to check changes from the filter settings
     */
    override fun onResume() {
        // A stored filter or sort option that differs from the shared fields, or a location
        // result, sets restartLoader. A null stored filter leaves the current one in place.
        super.onResume()
        val settings = ConfigurationUtil.getUserFilterSettings(requireContext())
        if (settings != null && !settings.contentEquals(mFilterSettings)) {
            mFilterSettings = settings
            restartLoader = true
        }
        val sortOption = ConfigurationUtil.getSortOption(activity, 2)
        if (sortOption != BrochureGridFragment.sortOption) {
            BrochureGridFragment.sortOption = sortOption
            restartLoader = true
        }
        val applicationContext = activity?.applicationContext as MainApplication
        val needMainApplicationInit = applicationContext.mNeedMainApplicationInit
        // A pending reload scrolls to the top, clears the adapter and runs a full refresh.
        // Otherwise, when nothing is loading and the app's first load is done, the grid is shown
        // over any leftover empty or loading view.
        if (restartLoader) {
            mGridView?.scrollToPosition(0)
            mGridViewAdapter?.resetData()
            restartLoader(restartLoader)
            restartLoader = false
        } else if (!isLoading && !needMainApplicationInit) {
            setEmptyLoadingGridViewVisibility(View.GONE)
            setEmptyViewVisibility(View.GONE)
            mGridView?.visibility = View.VISIBLE
        }
        // Rebuilds the menu so onCreateOptionsMenu can pick the highlighted variant after the
        // filter or sort changes.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Inflate the fragment view and load the banner in portrait
     *
     * @return View with the layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The banner request is asynchronous, and its callback fills the banner views. Landscape
        // never requests it.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initBanner()
        }
        return inflater.inflate(R.layout.fragment_brochure_grid, container, false)
    }

    /**
     * Register the ticker receiver
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Unregistering first keeps a repeated call from registering the receiver twice. onDestroy
        // removes it.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mMessageReceiver)
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMessageReceiver, IntentFilter("custom-intent"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the reload is flagged here, and onResume, which runs after this result, performs
        // it.
        if (requestCode == REQUEST_USER_LOCATION && resultCode == Activity.RESULT_OK) {
            restartLoader = true
        }
    }

    /**
     * Manage when the data coming to the ticker service change
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Acts only when the flag is true and a retailer name is present. It then refreshes
            // the activity badge and marks that retailer's items in the adapter.
            val updateNewContent = intent.getBooleanExtra("TickerService", false)
            val retailerName = intent.getStringExtra("ticker-retailer-name")
            if (updateNewContent && retailerName != null) {
                (activity as? HomeActivity)?.updateBadge()
                mGridViewAdapter?.updateAlertDataSet(getGridPositionsForRetailer(retailerName))
            }
        }
    }

    /**
     * Returns catalog positions and recommendation positions for a retailer. Catalogs are found by
     * walking the attached child views and comparing the shown retailer name. getChildAt returns
     * null past the attached children, so only laid-out catalogs can match, and each adapter
     * position is converted with getCatalogPosition. Recommendation positions come straight from
     * the adapter.
     */
    private fun getGridPositionsForRetailer(retailerName: String): Pair<ArrayList<Int>, ArrayList<Int>> {
        val catalogsPositions = ArrayList<Int>()
        val recommendationsPositions = ArrayList<Int>()

        mGridViewAdapter?.let { gridViewAdapter ->
            for (i in 0 until gridViewAdapter.itemCount) {
                val gridItemView = mGridView?.getChildAt(i)
                gridItemView?.let {
                    if (mGridView?.getChildViewHolder(gridItemView) is CatalogHolder) {
                        val catalogHolder = mGridView?.getChildViewHolder(gridItemView) as CatalogHolder
                        if (catalogHolder.retailerName.text == retailerName) {
                            catalogsPositions.add(gridViewAdapter.getCatalogPosition(catalogHolder.adapterPosition))
                        }
                    }
                }
            }
            recommendationsPositions.addAll(gridViewAdapter.getRecommendationsPositionsForRetailer(retailerName))
        }
        return Pair(catalogsPositions, recommendationsPositions)
    }

    /**
     * Manage clicks from the action menu
     *
     * @param item Item selected
     * @return True if we want to trigger any action, false otherwise.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Filter and search open their screens, send an analytics event and return true. The other
        // entries are matched by their literal titles, run their action, and still fall through to
        // return false.
        val id = item.itemId
        val title = item.title
        when {
            id == R.id.menu_filter -> {
                val filterActivity = Intent(activity, FilterActivity::class.java)
                filterActivity.putExtra("withOnlyOffers", false)
                startActivity(filterActivity)
                GoogleAnalyticsEvent("offers", "FILTER").track()
                return true
            }
            id == R.id.menu_search -> {
                val searchIntent = Intent(activity, SearchActivity::class.java)
                searchIntent.action = Intent.ACTION_VIEW
                searchIntent.data = Uri.parse("")
                startActivity(searchIntent)
                GoogleAnalyticsEvent("offers", "GLASS").track()
                return true
            }
            title != null && title == "API Server" -> {
                DebugOptions.showDebugDialog(activity)
            }
            title != null && title == "UDID and GeoSpot Historic" -> {
                GeoSpotHistoric.sendEmail(activity)
            }
            title != null && title == "GeoSpot Map" -> {
                startActivity(Intent(activity, GeoSpotMapActivity::class.java))
            }
            title != null && title == "Invite" -> {
                InvitesUtil.invite(requireActivity())
            }
        }
        return false
    }

    /**
     * Manage clicks from the action menu
     *
     * @param item Item selected
     * @return True if we want to trigger any action, false otherwise.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Routes toolbar clicks the same way as onOptionsItemSelected, but Invite passes the
        // nullable activity instead of requireActivity.
        val id = item.itemId
        val title = item.title

        when {
            id == R.id.menu_filter -> {
                val filterActivity = Intent(activity, FilterActivity::class.java)
                filterActivity.putExtra("withOnlyOffers", false)
                startActivity(filterActivity)
                GoogleAnalyticsEvent("offers", "FILTER").track()
                return true
            }
            id == R.id.menu_search -> {
                val searchIntent = Intent(activity, SearchActivity::class.java)
                searchIntent.action = Intent.ACTION_VIEW
                searchIntent.data = Uri.parse("")
                startActivity(searchIntent)
                GoogleAnalyticsEvent("offers", "GLASS").track()
                return true
            }
            title != null && title == "API Server" -> {
                DebugOptions.showDebugDialog(activity)
            }
            title != null && title == "UDID and GeoSpot Historic" -> {
                GeoSpotHistoric.sendEmail(activity)
            }
            title != null && title == "GeoSpot Map" -> {
                startActivity(Intent(activity, GeoSpotMapActivity::class.java))
            }
            title != null && title == "Invite" -> {
                InvitesUtil.invite(activity)
            }
        }
        return false
    }

    override fun onDestroy() {
        // requireContext throws once the fragment has no host, so the receiver is removed only
        // while an activity is attached.
        if (activity != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mMessageReceiver)
        }
        super.onDestroy()
    }

    /**
     * Any scroll hides the tooltip and slides the location label out.
     */
    override fun onScrolled() {
        hideLocationTooltip()
        animateFloatingLocation(false)
    }

    /**
     * position is the index reached by the scroll. Impressions up to it are reported, and the
     * label slides back in.
     */
    override fun onScrollStop(position: Int) {
        trackBrochureImpressions(position)
        animateFloatingLocation(true)
    }

    private fun showLocationTooltip() {
        // Waits one second before animating the tooltip in. The view becomes VISIBLE only when the
        // animation ends, so hideLocationTooltip does nothing if it runs before then.
        CoroutineScope(tooltipAnimationCoroutineContext + coroutineExceptionHandler).launch {
            delay(1000)

            fun setVisibility() {
                requireView().findViewById<View>(LibR.id.include_location_tooltip).visibility = View.VISIBLE
            }

            val animation = AnimationUtils.loadAnimation(context?.applicationContext, R.anim.bubble_view_in)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    setVisibility()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })

            requireView().findViewById<View>(LibR.id.include_location_tooltip).startAnimation(animation)
        }
    }

    /**
     * Acts only when the tooltip is visible. It saves the tooltip preference through the view
     * model, animates the bubble out and sets it to GONE at the end.
     */
    @Synchronized
    fun hideLocationTooltip() {
        fun setVisibility() {
            requireView().findViewById<View>(LibR.id.include_location_tooltip).visibility = View.GONE
        }

        if (requireView().findViewById<View>(LibR.id.include_location_tooltip).visibility == View.VISIBLE) {
            CoroutineScope(tooltipAnimationCoroutineContext + coroutineExceptionHandler).launch {
                brochureGridViewModel.setShowTooltipSharedPreferences()
                val animation = AnimationUtils.loadAnimation(context?.applicationContext, R.anim.bubble_view_out)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        setVisibility()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })

                requireView().findViewById<View>(LibR.id.include_location_tooltip).startAnimation(animation)
            }
        }
    }

    private fun initBanner() {
        // A failed request is ignored and the banner stays hidden. A banner with a new id replaces
        // the stored banner values first. It is shown only when BannerUtil allows it for the
        // current activity.
        ApiClient.api.getCustomBanner().enqueue(object : Callback<CustomBanner?> {
            override fun onResponse(call: Call<CustomBanner?>, response: Response<CustomBanner?>) {
                val banner = response.body()
                val activity = activity
                if (banner != null && activity != null) {
                    if (BannerUtil.isNewBanner(activity, banner.id)) {
                        BannerUtil.clearPreviousBanner(activity)
                        BannerUtil.setValues(activity, banner)
                    }
                    if (BannerUtil.shouldShowBanner(activity, banner)) {
                        fillBanner(banner)
                    }
                }
            }

            override fun onFailure(call: Call<CustomBanner?>, t: Throwable) {}
        })
    }

    private fun fillBanner(banner: CustomBanner) {
        val language = Locale.getDefault()
        // Every text is picked for the default Locale.
        mOpenUrl = banner.openUrl.getText(language)
        val bannerText = banner.textTranslation.getText(language)
        val bannerButton = banner.buttonTranslation.getText(language)
        val bannerImage = banner.backgroundImage
        val bannerColor = banner.backgroundColor
        // The banner shows only when it has text or a button label. The image and colour are
        // applied only in that case.
        if (!TextUtils.isEmpty(bannerText) || !TextUtils.isEmpty(bannerButton)) {
            requireView().findViewById<FrameLayout>(LibR.id.banner)?.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(bannerText)) {
                requireView().findViewById<TextView>(LibR.id.banner_text)?.text = bannerText
            }
            if (!TextUtils.isEmpty(bannerButton)) {
                requireView().findViewById<TextView>(LibR.id.banner_button)?.text = bannerButton
                requireView().findViewById<TextView>(LibR.id.banner_button)?.visibility = View.VISIBLE
            }
            if (!TextUtils.isEmpty(bannerImage)) {
                Picasso.get().load(bannerImage).into(requireView().findViewById<ImageView>(LibR.id.banner_image))
            }
            if (!TextUtils.isEmpty(bannerColor)) {
                try {
                    // The stored colour has no '#', so one is added, and "FF8800" becomes
                    // "#FF8800". A value that fails to parse is logged and the default background
                    // stays.
                    requireView().findViewById<FrameLayout>(LibR.id.banner)?.setBackgroundColor(Color.parseColor("#$bannerColor"))
                } catch (e: Exception) {
                    LogUtil.exception(e.message)
                }
            }
        }
    }

    /**
     * Reports Brochure items between lastImpressionIndex and lastVisibleIndex, always on page 1,
     * and skips other item types. The next start is moved past lastVisibleIndex. For example, from
     * 0 a stop at 9 sends the batch and sets the next start to 10, and a later stop at 7 sends
     * nothing.
     */
    private fun trackBrochureImpressions(lastVisibleIndex: Int) {
        Log.d(TAG, "track brochure impression: $lastVisibleIndex")
        if (lastVisibleIndex > lastImpressionIndex && mBrochures != null) {
            val impressions = ArrayList<Impression>()
            mBrochures?.forEachRange(lastImpressionIndex, lastVisibleIndex) {
                (it as? Brochure)?.let { brochure ->
                    val impression = Impression()
                    impression.setBrochureId(brochure.brochureId)
                    impression.setPageNum(1)
                    impressions.add(impression)
                }
            }
            TrackingImpressions.track(activity, impressions, TrackingImpressions.Source.MAIN)
            lastImpressionIndex = lastVisibleIndex + 1
        }
    }

    /**
     * Everything here is shared by all instances and stays for the life of the process, so a new
     * fragment inherits the sort, filter and loading state.
     */
    companion object {
        const val TAG = "BrochureGridFragment"
        const val REQUEST_USER_LOCATION = 99
        /**
         * Set by setCompleteUpdate and used up in onViewCreated.
         */
        private var mNeedCompleteUpdate = false
        /**
         * Shared loading flag. It is set by the progress state and cleared by a success, a refresh
         * or a timeout.
         */
        private var isLoading = false

        /**
         * Exposed to Java as a static, and written only from this class.
         */
        @JvmStatic
        var sortOption = 0
            private set
        /**
         * Applied filter text, replaced in onResume when the stored one differs.
         */
        private var mFilterSettings: String = ""
        private const val BANNER_PREF = "banner_preferences"
        /**
         * Grid indexes up to which the first impression batch reaches, chosen by screen size in
         * manageBrochuresReceived.
         */
        private const val IMPRESSION_POSITION_PHONE = 3
        private const val IMPRESSION_POSITION_TABLET = 9

        /**
         * Asks the next onViewCreated that finds an adapter to clear its data.
         */
        fun setCompleteUpdate() {
            mNeedCompleteUpdate = true
        }
    }
}
