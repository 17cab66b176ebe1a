/*
 * Runs a brochure viewer screen. It loads a ViewerBrochure through loader 0 of the LoaderManager,
 * pages it in a BrochureViewPager, and manages the toolbars, floating favourite and next buttons,
 * favourites, exit polls and ads around it. In onCreate the views are bound, the page change
 * listener is created, the static instance is stored, image sizes are computed and the loader is
 * started from the intent extras. onLoadFinished here only reports the id to the view model, and
 * nothing in this class assigns the brochure field, yet most methods read it with !!, so it must
 * be set before they run. The next brochure comes from a related-catalog list fetched once and
 * cached; loadNewBrochure restarts the same loader with new arguments. Leaving the viewer goes
 * through goBack, which picks between a scheduled poll, a poll dialog and exitViewer.
 */
package es.galrobex.android.presentation.ui.viewer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.data.helper.Helper
import es.galrobex.android.data.jsonmodel.RelatedCatalogs
import es.galrobex.android.data.loader.BrochureLoader
import es.galrobex.android.data.persistence.db.provider.SearchProvider
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent
import es.galrobex.android.domain.entities.UtilFavourites
import es.galrobex.android.domain.entities.ViewerBrochure
import es.galrobex.android.presentation.fragment.PreviewFragment
import es.galrobex.android.presentation.fragment.PreviewViewerFragment
import es.galrobex.android.presentation.listener.ViewerOnPageChangeListener
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.activities.PollActivity
import es.galrobex.android.presentation.ui.animations.NextCatalogButtonAnimation
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.utils.AdUtil
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.BrochureViewPager
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.DeviceScreenManager
import es.galrobex.android.presentation.utils.ImageQualityManager
import es.galrobex.android.presentation.utils.PollManager
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.android.presentation.utils.ViewTrackingManager
import es.galrobex.android.presentation.views.BoringPageView
import es.galrobex.android.presentation.views.ViewerMenuItem
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Subclasses must supply goToNextBrochure and isLastBrochure, which drive the next-catalog flow
 * and decide whether the floating next button may appear.
 */
abstract class ViewerActivity:
        BaseActivity(),
        LoaderManager.LoaderCallbacks<ViewerBrochure>,
        PageFragment.OnImageRequestListener,
        PreviewFragment.OnPreviewClickedListener {

    companion object {

        /**
         * Used as the pager's offscreen limit, so two pages on each side of the current one stay
         * built.
         */
        private const val PRELOADED_PAGES = 2
        const val EXTRA_FROM_DEEPLINK = "from_deeplink"

        private const val TAG_PREVIEW_FRAGMENT = "previewFragmentTag"

        /**
         * Reading this always returns the static instance, so it is null before onCreate stores
         * the activity and again after clearInstance.
         */
        @JvmStatic
        var context : Context? = null
            get() = instance

        /**
         * Static reference to the live viewer, assigned in onCreate or through setInstance and
         * cleared by clearInstance.
         */
        private var instance: ViewerActivity? = null

        /**
         * Reset to false in onCreate; initViews uses it only to set the selected state of the
         * double-page item in landscape.
         */
        @JvmStatic
        var doublePage = true

        @JvmStatic
        fun setInstance(instance: ViewerActivity?) {
            Companion.instance = instance
        }

        /**
         * onCreateLoader treats the presence of this key as a sign that the brochure was chosen
         * explicitly; loadNewBrochure always puts it into the arguments.
         */
        const val EXTRA_LOCATION = "locationParams"
    }

    /**
     * Resolved lazily through Koin and used here only to report loaded brochure ids.
     */
    private val viewerViewerViewModel by viewModel<ViewerViewModel>()
    /**
     * Must be non-null before initViews runs, because initViews registers it with the pager using
     * !!; onCreate creates it just before that call.
     */
    @get:JvmName("getPageChangeListener") @set:JvmName("setPageChangeListener") var mPageChangeListener: ViewerOnPageChangeListener? = null
    var mDoublePageItem: ViewerMenuItem? = null
    @get:JvmName("getMenuTickerItem") var mMenuTickerItem: MenuItem? = null
    var mPreviewMenuItem: ViewerMenuItem? = null
    /**
     * Set to true whenever the preview or carousel fragment is removed and to false when it is
     * added.
     */
    @get:JvmName("isRemovingPreviewFragment") @set:JvmName("setRemovingPreviewFragment") var mRemovingPreviewFragment: Boolean = false
    var previewFragment: PreviewFragment? = null
    /**
     * Kept in step with loadingViewerBrochuresIds by addLoadingBrochure, so each brochure id
     * appears at most once in both lists.
     */
    val loadingViewerBrochures = ArrayList<ViewerBrochure>()
    val loadingViewerBrochuresIds = ArrayList<String>()
    private var mInterstitialAdView: PublisherInterstitialAd? = null
    private var builder: AlertDialog.Builder? = null
    /**
     * The poll fields below are filled by updatePollState and read by goBack and showPollDialog;
     * hasShownPoll also changes the result codes set by exitViewer and setSurveyResult.
     */
    private var hasPoll = false
    private var hasPollImage = false
    private var hasShownPoll = false
    private var pollHandled = false
    private var pollHasClickedAnswer: Boolean = false
    /**
     * Also serves as the SharedPreferences key that marks this poll as handled.
     */
    private var pollUlr = ""
    private var pollImageUrl = ""
    private var pollPrefs: SharedPreferences? = null
    private var mNextButtonAnimation: NextCatalogButtonAnimation? = null
    /**
     * Stays null until the first related-catalog response arrives; once set, requestNextBrochure
     * skips the network and goes straight to goToNextBrochure.
     */
    @get:JvmName("getRelatedBrochures") var mRelatedBrochures: MutableList<Brochure>? = null
    /**
     * Changed only through increase and decrease, and the decrease never goes below zero.
     */
    var relatedBrochuresIndex = 0
        private set
    @get:JvmName("isExitTracking") @set:JvmName("setExitTracking") var mExitTracking:Boolean = true

    /**
     * Filled by updateImageSizes and passed to BrochureLoader, so they must be set before the
     * loader is created.
     */
    @get:JvmName("getImageSizeDefault") var mImageSizeDefault: String = ""
    @get:JvmName("getImageSizeZoom") var mImageSizeZoom: String = ""
    var comesFromBrochureSelected = false
    var mTranslucentBackground: View? = null
    var viewPager: BrochureViewPager? = null
    @get:JvmName("getFloatingFav") @set:JvmName("setFloatingFav") var mFloatingFav: View? = null
    /**
     * Refreshed from storage by setIsInTickerInBackground and flipped by toggleFavourite; it picks
     * the menu icon and whether the floating favourite may appear.
     */
    @get:JvmName("isFavorite") @set:JvmName("setIsFavorite") var mIsFavorite: Boolean = false
    /**
     * Becomes true only after the background favourite lookup finishes; until then, clicks on the
     * favourite menu item and floating button are ignored.
     */
    @get:JvmName("isTickerUpdated") var mIsTickerUpdated: Boolean = false
    /**
     * Reset to the current time in both onCreate and onResume.
     */
    @set:JvmName("setInitTimestamp") var mInitTimestamp: Long = 0
    @get:JvmName("getMaxPixelHeight") var mMaxPixelHeight: Int = 0
    @get:JvmName("getMaxPixelWidth") var mMaxPixelWidth: Int = 0

    @set:JvmName("setNeedResumeBanner") var mNeedResumeBanner: Boolean = false

    var mBannerAdView: PublisherAdView? = null
    var mFloatingNextButton: TextView? = null
    /**
     * Compared against a page number in isEnterPage.
     */
    @get:JvmName("getEnterPageIndex") @set:JvmName("setEnterPageIndex") var mEnterPageIndex: Int = 1
    var brochure: ViewerBrochure? = null
    var mNextItem: ViewerMenuItem? = null
    var mToolBar: Toolbar? = null
    var mToolBarBottom: LinearLayout? = null
    @set:JvmName("setFromDeepLink") var mFromDeepLink = false
    /**
     * Read from the intent extras in onCreate (0.0 when absent) and passed on to toggleFavourite.
     */
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()

    /**
     * Returns true while a stored poll refusal is still within the hiding period. Days are whole
     * UTC days from epoch milliseconds divided by DAY. Example: refused on day 19000 with the
     * default 30 days, a check on day 19010 gives 10 < 30, so true; on day 19030 the difference is
     * 30, not less, so the key is removed and false is returned.
     */
    private fun checkIfPollRefused(): Boolean {
        pollPrefs = getSharedPreferences("es.galrobex.android.PollsHandled", Context.MODE_PRIVATE)

        if (pollPrefs!!.contains("es.galrobex.android.PollRefusedDate")) {

            val currentDate = Date().time
            val DAY = (24 * 60 * 60 * 1000).toLong()
            val currentDay = currentDate / DAY

            // The default is never used, because the contains check above guarantees the key
            // exists.
            var refusedDay = pollPrefs?.getLong("es.galrobex.android.PollRefusedDate", currentDate)!! / DAY

            var pollDaysToHide = 30

            // Any exception here, including a null configuration hitting !!, leaves the default of
            // 30 days.
            try {
                pollDaysToHide = BasicConfig.getInstance(this)!!.pollDaysToHide
            } catch (ex: Exception) {
            }


            if (currentDay - refusedDay < pollDaysToHide) {
                return true
            }

            else {
                // An expired refusal is deleted, so later checks return false right away.
                pollPrefs?.edit()?.remove("es.galrobex.android.PollRefusedDate")?.apply()
            }
        }

        return false
    }

    /**
     * Asks PollManager whether a poll applies at the current page and schedules it if so; a true
     * result makes goBack exit directly instead of showing the dialog.
     */
    private fun checkScheduleShowPoll(): Boolean {

        if (brochure != null) {
            val pollUrl = PollManager.shouldShowPollForBV(this, brochure!!, brochure!!.currentPage,true)
            if (pollUrl != null) {
                PollManager.scheduleShowPoll(this, pollUrl!!)
                return true
            }
        }
        return false
    }

    /**
     * Builds the "current / total" toolbar text. Page 0 is shown as 1, and a current page beyond
     * the count gives an empty title. Example: page 0 of 12 gives "1 / 12", page 13 of 12 gives
     * "". Needs a non-null brochure.
     */
    private val pagesTitle: String
        get() {

            var title = ""

            if (brochure!!.currentPage <= brochure!!.pageCount) {
                val pageInRange = if (brochure!!.currentPage == 0) 1 else brochure!!.currentPage
                title = StringBuffer().append(pageInRange).append(" / ").append(brochure!!.getPageCount()).toString()
            }

            return title
        }

    /**
     * Deep-link entries go to the home screen with no poll logic. Otherwise both checks always
     * run, so a poll may be scheduled and an expired refusal cleared, even when only one of them
     * decides the outcome.
     */
    private fun goBack() {

        if (mFromDeepLink) {
            startActivity(HomeActivity.buildIntent(this))
            finish()
        } else {
            // Si se cumplen las condiciones para mostrar la encuesta, lanzarla
            val pollShown = checkScheduleShowPoll()

            // Comprobar si se debe mostrar la encuesta (puede haberla cancelado anteriormente)
            val hasRefusedPoll = checkIfPollRefused()

            // Si no se ha mostrado la encuesta, mostrar el dialog de encuesta
            if (!pollShown && hasPoll && !pollHandled && !hasRefusedPoll) {
                // Reached only when nothing was scheduled, the brochure has a poll, its URL is not
                // stored as handled and no refusal is still active.
                showPollDialog()
            } else {
                exitViewer()
            }
        }
    }

    /**
     * Marks the poll as handled without a refusal date, opens PollActivity with the poll URL and
     * leaves the viewer. The flag tells the dialog's dismiss listener not to also record a
     * refusal.
     */
    private fun goToPoll() {

        saveHandledPoll(false)
        startActivity(Intent(this@ViewerActivity, PollActivity::class.java).apply { putExtra("pollUrl", pollUlr) })
        exitViewer()
        pollHasClickedAnswer = true
    }

    /**
     * Creates the button animation lazily on first use; with no floating next button, nothing
     * happens.
     */
    private fun hideNextButton() {
        if (mNextButtonAnimation == null && mFloatingNextButton != null) {
            mNextButtonAnimation = NextCatalogButtonAnimation(mFloatingNextButton!!)
        }
        mNextButtonAnimation?.startOutAnimation()
    }

    fun showNextButton() {
        if (mNextButtonAnimation == null && mFloatingNextButton != null) {
            mNextButtonAnimation = NextCatalogButtonAnimation(mFloatingNextButton!!)
        }
        mNextButtonAnimation?.startInAnimation()
    }

    /**
     * Looks up views by ids from the library's R class. This must run before initViews and before
     * any method that touches these fields.
     */
    fun bindViews() {
        mTranslucentBackground = findViewById(es.galrobex.android.lib.R.id.translucent_background)
        mPreviewMenuItem = findViewById(es.galrobex.android.lib.R.id.action_preview)
        mFloatingNextButton = findViewById(es.galrobex.android.lib.R.id.floating_next_catalog)
        mBannerAdView = findViewById(es.galrobex.android.lib.R.id.ad_view_banner)
        mToolBar = findViewById(es.galrobex.android.lib.R.id.toolbar)
        mToolBarBottom = findViewById(es.galrobex.android.lib.R.id.toolbar_bottom)
        mDoublePageItem = findViewById(es.galrobex.android.lib.R.id.action_double_page)
        mNextItem = findViewById(es.galrobex.android.lib.R.id.action_next)
    }

    /**
     * Installs the top toolbar as the action bar with a back icon and an empty title, shows the
     * double-page item only in landscape, and hooks the page change listener into the pager.
     */
    private fun initViews() {


        if (mToolBar != null) {
            mToolBar!!.setNavigationIcon(R.drawable.ico_toolbar_back)
            setSupportActionBar(mToolBar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.title = ""
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
            }
        }

        if (mToolBarBottom != null && mDoublePageItem != null) {
            if (DeviceScreenManager.isLandscapeOrientation(this)) {
                mDoublePageItem!!.visibility = View.VISIBLE
                mDoublePageItem!!.isSelected = doublePage
            } else {
                mDoublePageItem!!.visibility = View.GONE
            }
        }

        viewPager = findViewById(R.id.brochure_pager)
        mFloatingFav = findViewById(R.id.floating_fav)
        // The floating favourite starts hidden; setSystemUiVisible shows it when the toolbars
        // slide away.
        mFloatingFav?.visibility = View.GONE

        viewPager?.offscreenPageLimit = PRELOADED_PAGES
        viewPager?.addOnPageChangeListener(mPageChangeListener!!)

        mFloatingNextButton?.compoundDrawables?.let{

            if (it != null) {
                // Index 2 of compoundDrawables is the end drawable; 255 makes it fully opaque.
                it[2]?.alpha = 255
            }
        }
    }

    /**
     * Delegates to requestNextBrochure, which fetches related catalogs first if none are cached.
     */
    private fun onNextCatalogClick() {
        requestNextBrochure(Brochure.Source.VIEWER_NEXT_BUTTON)
    }

    /**
     * The static search type is set before setSearchableInfo, because the comment below states
     * that the suggestions read it. Tapping the search view opens SearchActivity and finishes this
     * viewer instead of searching in place.
     */
    private fun prepareSearchView(searchItem: MenuItem) {
        searchItem.isVisible = true
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        if (searchManager != null) {

            val searchView = searchItem.actionView as SearchView

            // SearchProvider reads the type of the suggestions from here.
            HomeActivity.SEARCH_TYPE = SearchProvider.PRODUCT_SEARCH
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            searchView.setOnSearchClickListener {
                searchView.visibility = View.GONE
                val searchIntent = Intent(this@ViewerActivity, SearchActivity::class.java)
                startActivity(searchIntent)
                finish()
            }
        }
    }

    /**
     * Has no effect until setupInterstitialAd has created the interstitial.
     */
    private fun requestNewInterstitial() {
        val interstitialRequest = PublisherAdRequest.Builder().build()
        mInterstitialAdView?.loadAd(interstitialRequest)
    }

    /**
     * Storing an empty string under the poll URL is enough, because updatePollState only checks
     * whether the key exists. A refusal also records the current time, which checkIfPollRefused
     * later compares in days.
     */
    private fun saveHandledPoll(userRefusesPoll: Boolean) {

        pollPrefs = getSharedPreferences("es.galrobex.android.PollsHandled", Context.MODE_PRIVATE)
        val editor = pollPrefs?.edit()
        editor?.putString(pollUlr, "")

        if (userRefusesPoll) {
            val currentDate = Date().time
            editor?.putLong("es.galrobex.android.PollRefusedDate", currentDate)
        }

        editor?.apply()

    }

    /**
     * Shows either a clickable poll image loaded with Picasso or a plain title and message, with
     * three buttons. Positive opens the poll, negative records a refusal and exits, and neutral
     * exits without saving. Dismissing the dialog without using any of these counts as a refusal.
     */
    private fun showPollDialog() {
        builder = AlertDialog.Builder(this)

        if (hasPollImage) {

            val view = LayoutInflater.from(applicationContext).inflate(R.layout.poll_image, null)
            val pollImageView = view.findViewById<ImageView>(R.id.pollImageView)
            pollImageView.setOnClickListener { goToPoll() }

            builder?.setView(view)

            Picasso.get()
                    .load(pollImageUrl)
                    .into(pollImageView)
        } else {
            builder!!.setTitle(R.string.poll_dialog_title)
                    .setMessage(R.string.poll_dialog_message)
        }

        // Reset before the dialog appears, so the dismiss listener can tell an answer from a plain
        // dismissal.
        pollHasClickedAnswer = false

        builder?.setPositiveButton(R.string.poll_positive_button) { _, _ -> goToPoll() }
        builder?.setNegativeButton(R.string.poll_negative_button) { _, _ ->
            saveHandledPoll(true)
            exitViewer()
            pollHasClickedAnswer = true
        }
        builder?.setNeutralButton(R.string.poll_neutral_button) { _, _ ->
            exitViewer()
            pollHasClickedAnswer = true
        }

        val dialog = builder?.show()
        // From here on, exitViewer returns result code 2 and setSurveyResult no longer sets its
        // result.
        hasShownPoll = true

        // Runs on every dismissal, including the one that follows a button press, so the flag set
        // in the handlers keeps an answer from being recorded twice.
        dialog?.setOnDismissListener {
            if (!pollHasClickedAnswer) {
                saveHandledPoll(true)
                exitViewer()
            }
        }

    }

    /**
     * Result code 2 tells the caller a poll dialog was shown. The left transition is applied after
     * finish so it affects the closing animation.
     */
    open fun exitViewer() {
        if (hasShownPoll) {
            setResult(2, Intent())
        }
        finish()
        Navigator.setAnimation(this, Navigator.ActivityTransitionEnum.LEFT)
    }

    /**
     * Drops the static reference so the companion no longer holds this activity; the companion
     * context reads null afterwards.
     */
    fun clearInstance() {
        instance = null
        System.runFinalization()
    }

    /**
     * Lanza la carga del siguiente catálogo
     */
    fun requestNextBrochure(source: Brochure.Source) {

        // Uses the cached related list when present. Otherwise it needs a brochure id, fetches
        // related catalogs for the user's location and only then moves on.
        if (mRelatedBrochures != null) {
            goToNextBrochure(source)
        } else if (brochure?.brochureId != null) {

            val lat = UserLocationUtil.getUserLocation(this).latitude
            val lng = UserLocationUtil.getUserLocation(this).longitude

            // Asynchronous Retrofit call, with the callback delivered on the main thread on
            // Android.
            ApiClient.api.getRelatedCatalogs(brochure!!.brochureId, lat, lng)
                    .enqueue(object : Callback<RelatedCatalogs> {
                        override fun onResponse(call: Call<RelatedCatalogs>, response: Response<RelatedCatalogs>) {
                            val relatedCatalogs = response.body()
                            if (relatedCatalogs != null) {
                                val relatedSectorCatalogs = relatedCatalogs.relatedSectorCatalogs
                                if (relatedSectorCatalogs != null) {
                                    // The new list holds brochures with only their ids set. An
                                    // empty response list still becomes a non-null cache and calls
                                    // goToNextBrochure. A failure or an empty body leaves the
                                    // cache null, so the next request retries.
                                    mRelatedBrochures = ArrayList()
                                    for (relatedBrochure in relatedSectorCatalogs) {
                                        val brochure = Brochure()
                                        brochure.brochureId = relatedBrochure.brochureId
                                        mRelatedBrochures?.add(brochure)
                                    }
                                    goToNextBrochure(source)
                                }
                            }
                        }

                        override fun onFailure(call: Call<RelatedCatalogs>, t: Throwable) = Unit
                    })
        }
    }

    /**
     * Reads and clears the pending action URL. When it is non-empty, surveys are allowed and no
     * poll dialog was shown, result 1 carries it back as "url". It is called when the back key
     * goes down.
     */
    fun setSurveyResult() {
        val surveyUrl = ViewTrackingManager.getInstance().brochureActionUrlAndResetIt
        if (!TextUtils.isEmpty(surveyUrl) && Helper.canShowSurvey(this) && !hasShownPoll) {
            val intent = Intent()
            intent.putExtra("url", surveyUrl)
            setResult(1, intent)
        }
    }

    abstract fun goToNextBrochure(source: Brochure.Source)

    abstract fun isLastBrochure(): Boolean

    /**
     * Sends an internal event whose action tells the toolbar back arrow apart from the system back
     * key.
     */
    private fun trackBackOnViewer(backType: String) {
        Event.sendInternal(this, backType, "brochure_view", "brochure_viewer")
    }

    /**
     * Removing a favourite asks for confirmation, while adding one happens at once. Both paths
     * pass the current mIsFavorite as the isInTicker argument.
     */
    fun onFavouriteClick() {

        if (brochure == null) {
            return
        }

        if (mIsFavorite) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.remove_favorite)
                    .setMessage(getString(R.string.ticker_message_remove, brochure!!.retailerName))
                    .setPositiveButton(R.string.icon_badge_ticker_remove) { dialog, _ ->
                        toggleFavourite(mIsFavorite)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .show()
        } else {
            toggleFavourite(mIsFavorite)
        }
    }

    /**
     * Takes the image URLs from ImageQualityManager and maps its size name to pixel limits.
     * Example: "w375Size" gives 352 x 500, "zoomSize" gives 1125 x 1600, and an empty or unknown
     * name keeps 1600 x 1600.
     */
    fun updateImageSizes() {
        val data = ImageQualityManager.getBrochureImageData(this)
        mImageSizeDefault = data.imageUrl
        mImageSizeZoom = data.zoomImageUrl
        val size = data.imageSize

        // Set size by default
        mMaxPixelHeight = 1600
        mMaxPixelWidth = 1600

        if (size != null && size.isNotEmpty()) {
            when (size) {
                "w375Size" -> {
                    mMaxPixelWidth = 352
                    mMaxPixelHeight = 500
                }

                "iphoneFullscreenSize" -> {
                    mMaxPixelWidth = 190
                    mMaxPixelHeight = 270
                }

                "ipadFullscreenSize" -> {
                    mMaxPixelWidth = 720
                    mMaxPixelHeight = 1024
                }

                "zoomSize" -> {
                    mMaxPixelWidth = 1125
                    mMaxPixelHeight = 1600
                }
            }
        }
    }

    /**
     * Only reports the loaded brochure id to the view model; a null result or a missing id does
     * nothing.
     */
    override fun onLoadFinished(loader: Loader<ViewerBrochure>, data: ViewerBrochure?) {
        if (data?.brochureId != null) {
            viewerViewerViewModel.externalTrack(data.brochureId)
        }
    }

    /**
     * Always locks the screen to portrait. The whole setup, layout included, is skipped when the
     * saved state contains "direct".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        mInitTimestamp = Date().time

        if (savedInstanceState == null || !savedInstanceState.containsKey("direct")) {

            // Set UI
            setContentView(R.layout.activity_viewer)
            bindViews()

            mPageChangeListener = ViewerOnPageChangeListener(this)
            instance = this
            // Double-page mode is reset on every fresh creation.
            doublePage = false
            initViews()

            mFloatingNextButton?.let{
                it.setOnClickListener {
                    onNextCatalogClick()
                }
            }

            // Must come before initLoader, because onCreateLoader reads the image sizes computed
            // here.
            updateImageSizes()

            val bundle = intent.extras

            // Without extras no loader is started, and the brochure is never requested here.
            if (bundle != null) {
                lat = bundle.getDouble("lat")
                lng = bundle.getDouble("lng")
                LoaderManager.getInstance(this).initLoader(0, bundle, this)
            }
        }
    }

    /**
     * Chooses the location parameters. Arguments with EXTRA_LOCATION use that string and set
     * comesFromBrochureSelected; otherwise the user's current coordinates are used. Both go into a
     * new BrochureLoader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ViewerBrochure> {
        comesFromBrochureSelected = false
        var locationParams: String? = ""

        if (args != null && args.containsKey(EXTRA_LOCATION)) {
            locationParams = args.getString(EXTRA_LOCATION)
            comesFromBrochureSelected = true
        } else {
            locationParams = UserLocationUtil.getUserLocation(this@ViewerActivity).getUrlCoordinatesParams()
        }
        return BrochureLoader(this@ViewerActivity, args, locationParams, mImageSizeDefault, mImageSizeZoom, comesFromBrochureSelected)
    }

    /**
     * The menu stays empty until a brochure is set; invalidateOptionsMenu rebuilds it with the
     * favourite icon and title that match mIsFavorite.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        if (brochure != null) {
            menuInflater.inflate(R.menu.brochure_menu, menu)
            mMenuTickerItem = menu.findItem(R.id.menu_favourite)

            val searchItem = menu.findItem(R.id.menu_search)

            prepareSearchView(searchItem)

            mMenuTickerItem!!.let{
                if (mIsFavorite) {
                    it.setIcon(R.drawable.ico_toolbar_fav_enabled)
                    it.setTitle(R.string.remove_favorite)
                } else {
                    it.setIcon(R.drawable.ico_toolbar_fav_disabled)
                    it.setTitle(R.string.add_ticker)
                }
            }
        }

        return true
    }

    /**
     * Only records the survey result and leaves the key handling to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setSurveyResult()
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onLoaderReset(loader: Loader<ViewerBrochure>) {
    }

    /**
     * Every item is reported as handled. The favourite item is ignored until the background lookup
     * finishes. The home arrow sends its own back event and then calls onBackPressed, which sends
     * the system-back event as well.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            R.id.menu_favourite ->
                if (mIsTickerUpdated) {
                    onFavouriteClick()
                }
            android.R.id.home -> {
                trackBackOnViewer("viewer_back")
                onBackPressed()
            }
        }

        return true
    }

    /**
     * Crea la intención para compartir en Redes Sociales
     *
     * @return intención
     */
    open fun createShareIntent(): Intent {
        // The link is the brochure URL plus a zero-based page. Example: current page 5 gives
        // ".../4"; page 0 gives ".../0" because of coerceAtLeast.
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        if (brochure != null) {
            share.putExtra(Intent.EXTRA_TEXT, brochure!!.directBrochureUrl + '/'.toString() + (brochure!!.currentPage - 1).coerceAtLeast(0))
        }
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_brochure))

        return share
    }

    /**
     * Skips the animation when the next button is already laid out and visible, so it is not
     * replayed on every scroll.
     */
    fun onFirstPageScrolled() {
        if (mFloatingNextButton != null && mFloatingNextButton!!.width != 0 && mFloatingNextButton!!.visibility == View.VISIBLE) {
            return
        }

        showNextButton()
    }

    override fun loadImage(url: String, view: BoringPageView) {
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Jumps the pager to the page chosen in the preview.
     */
    override fun onPreviewClicked(position: Int) {
        viewPager?.currentItem = position
    }

    /**
     * Tracks the system back press, then lets goBack decide between polls and exiting.
     */
    override fun onBackPressed() {
        trackBackOnViewer("viewer_android_back")
        goBack()
    }

    /**
     * Refreshes the favourite state each time the viewer returns, since it may have changed
     * elsewhere; it passes the static context, which is this instance.
     */
    override fun onResume() {
        super.onResume()
        mInitTimestamp = Date().time
        mNeedResumeBanner = true

        if (brochure != null) {
            setIsInTickerInBackground(context, brochure!!.retailerName)
        }
    }

    /**
     * A single tap on a page toggles the toolbars.
     */
    override fun onSingleTab() {
        toggleUi()
    }

    /**
     * When notZoomedIn is true, the next button is hidden and a zoom-in is tracked; otherwise it
     * is shown and a zoom-out is tracked. The button is only touched when there is a next brochure
     * and the bottom toolbar is not visible. Needs a non-null brochure.
     */
    override fun onZoomStatusChanged(page: Int, notZoomedIn: Boolean) {

        viewPager?.setZoomedOut(!notZoomedIn)

        if (notZoomedIn) {
            if (!isLastBrochure() && (mToolBarBottom == null || mToolBarBottom!!.visibility != View.VISIBLE)) {
                hideNextButton()
            }

            ViewTrackingManager.getInstance().trackZoomInForPage(brochure!!.currentPage)
        } else {
            if (!isLastBrochure() && (mToolBarBottom == null || mToolBarBottom!!.visibility != View.VISIBLE)) {
                showNextButton()
            }

            ViewTrackingManager.getInstance().trackZoomOutForPage(brochure!!.currentPage)
        }
    }

    /**
     * Enables or disables the Next item. When it is disabled, the floating next button is hidden as well.
     */
    fun setNextButtonEnabled(enabled: Boolean) {

        if (mNextItem != null) {
            mNextItem!!.isEnabled = enabled
        }

        if (!enabled) {
            hideNextButton()
        }
    }

    /**
     * True brings the toolbars back, first animating the floating favourite out if it is visible.
     * False shows the next button and slides both toolbars off screen. Once the top one finishes,
     * the floating favourite is revealed if the brochure is not a favourite.
     */
    open fun setSystemUiVisible(uiVisible: Boolean, updateHeight: Boolean) {
        val window = window
        val attrs = window.attributes

        if (uiVisible) {

            if (mFloatingFav!!.visibility == View.VISIBLE) {
                hideFloatingFav(true)
            } else {
                showToolbars()
            }
        } else {
            if (mFloatingNextButton != null && !isLastBrochure()) {
                showNextButton()
            }

            if (mToolBar != null) {
                // Moving up by its own height puts the toolbar just above the screen before it is
                // marked GONE.
                mToolBar!!.animate().translationY(-mToolBar!!.height.toFloat()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (mToolBar != null) {
                            mToolBar!!.visibility = View.GONE
                        }

                        if (mToolBarBottom != null && mToolBarBottom!!.visibility == View.VISIBLE) {
                            if (mToolBarBottom != null) {
                                mToolBarBottom!!.visibility = View.GONE
                            }
                        }
                        // The floating favourite appears only for non-favourite brochures, and its
                        // clicks wait for the background favourite lookup.
                        if (!mIsFavorite) {
                            if (mFloatingFav != null) {
                                mFloatingFav!!.visibility = View.VISIBLE
                            }
                            if (mFloatingFav != null) {
                                mFloatingFav!!.setOnClickListener {
                                    if (mIsTickerUpdated) {
                                        onFavouriteClick()
                                    }
                                }
                            }

                            val scaleFloatingFavIn = AnimationUtils.loadAnimation(this@ViewerActivity, R.anim.scale_floating_button_in)
                            scaleFloatingFavIn.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {
                                    //Do nothing
                                }

                                override fun onAnimationEnd(animation: Animation) {
                                    //Do nothing
                                }

                                override fun onAnimationRepeat(animation: Animation) {
                                    //Do nothing
                                }
                            })
                            if (mFloatingFav != null) {
                                mFloatingFav!!.startAnimation(scaleFloatingFavIn)
                            }
                        }
                    }
                })
            }

            if (mToolBarBottom != null) {
                // The preview carousel is removed as soon as the bottom bar starts sliding down.
                mToolBarBottom!!.animate().translationY(mToolBarBottom!!.height.toFloat()).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        removeCarouselFragment()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        if (mToolBarBottom != null) {
                            mToolBarBottom!!.visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
            }
        }
        window.attributes = attrs

    }

    /**
     * Resets the translations and makes both toolbars visible, cancelling the hide listeners by
     * passing null. The next button is hidden while the toolbars are shown.
     */
    open fun showToolbars() {
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.show()
        }
        if (mToolBarBottom != null) {
            mToolBarBottom!!.visibility = View.VISIBLE
        }
        if (mToolBarBottom != null) {
            mToolBarBottom!!.animate().translationY(0f).setListener(null)
        }
        if (mToolBar != null) {
            mToolBar!!.visibility = View.VISIBLE
        }
        if (mToolBar != null) {
            mToolBar!!.animate().translationY(0f).setListener(null)
        }
        if (mFloatingNextButton != null && !isLastBrochure()) {
            hideNextButton()
        }
    }

    fun setTranslucentBackgroundVisible(visible: Boolean) {
        if (mTranslucentBackground != null) mTranslucentBackground!!.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Reuses the preview fragment found by tag or creates one that starts at the zero-based
     * current page. If it is not visible it is added over a translucent background; otherwise it
     * is removed and the reference cleared.
     */
    open fun togglePreviewFragment() {
        if (brochure != null) {
            previewFragment = supportFragmentManager.findFragmentByTag(TAG_PREVIEW_FRAGMENT) as? PreviewViewerFragment
            if (previewFragment == null) {
                previewFragment = PreviewViewerFragment.newInstance(brochure!!.currentPage - 1, *brochure!!.imageUrlsPreview)
            }

            if (!previewFragment!!.isVisible) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.preview_layout, previewFragment!!, TAG_PREVIEW_FRAGMENT)
                transaction.commit()
                setTranslucentBackgroundVisible(true)
                mRemovingPreviewFragment = false
            } else {
                supportFragmentManager.beginTransaction().remove(previewFragment!!).commit()
                mRemovingPreviewFragment = true
                mPreviewMenuItem?.isSelected = false
                setTranslucentBackgroundVisible(false)
                previewFragment = null
            }
        }
    }

    /**
     * Removal can fail after the state is saved, and the exception is swallowed. The removing flag
     * is set true even when no fragment was found.
     */
    open fun removeCarouselFragment() {
        try {
            val fragment = supportFragmentManager.findFragmentByTag(TAG_PREVIEW_FRAGMENT)
            if (fragment != null) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
                mPreviewMenuItem?.isSelected = false
                setTranslucentBackgroundVisible(false)
            }
        } catch (e: IllegalStateException) {
            // The transaction can't be committed once the state has been saved
        }
        mRemovingPreviewFragment = true
    }

    /**
     * Does nothing for a null brochure. Otherwise it tracks the exit from the current brochure and
     * picks the start page. Going back from a swipe-origin brochure opens its last page,
     * pageCount; every other case opens page 0. restartLoader then replaces the previous load.
     */
    fun loadNewBrochure(brochure: Brochure?, locationParams: String, source: Brochure.Source, previousSource: Brochure.Source, scrollAction: ScrollAction) {

        if (brochure != null) {

            if (this.brochure != null) {
                trackExit(false)
            }
            // Posted to the UI thread, so the fragment transaction runs there whatever thread the
            // caller is on.
            runOnUiThread(object : Runnable {
                override fun run() {
                    removeCarouselFragment()
                }
            })
            val page: Int
            if (scrollAction === ScrollAction.PREVIOUS && (previousSource === Brochure.Source.VIEWER_SWIPE_MAIN || previousSource === Brochure.Source.VIEWER_SWIPE_RETAILER)) {
                page = brochure.pageCount
            } else {
                page = 0
            }
            val args = Bundle()
            args.putString("id", brochure.brochureId)
            args.putSerializable("trafficSource", source)
            args.putInt("page", page)
            args.putString(ViewerActivity.EXTRA_LOCATION, locationParams)

            LoaderManager.getInstance(this).restartLoader(0, args, this@ViewerActivity)
        }
    }

    /**
     * Returns early when there is no action bar. Otherwise it flips toolbar visibility based on
     * isShowing and hides or shows the "brochuresList" fragment with fades.
     * commitAllowingStateLoss lets this run after the state is saved.
     */
    open fun toggleUi() {
        val fragment = supportFragmentManager.findFragmentByTag("brochuresList")

        val actionBar = supportActionBar

        val wasVisible: Boolean? = actionBar?.isShowing ?: return
        var wasVisible_aux = false
        if (wasVisible != null) {
            wasVisible_aux = wasVisible
        }
        setSystemUiVisible(!wasVisible_aux, false)

        if (wasVisible_aux) {
            if (fragment != null) {
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .hide(fragment)
                        .commitAllowingStateLoss()


                setTranslucentBackgroundVisible(false)
            }
        } else {
            if (fragment != null) {
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .show(fragment)
                        .commitAllowingStateLoss()


                setTranslucentBackgroundVisible(true)
            }
        }

    }

    /**
     * Synchronized so that two toggles cannot interleave. After storing the change, mIsFavorite
     * becomes the opposite of isInTicker and the menu is rebuilt. Adding a favourite also hides a
     * visible floating favourite without bringing the toolbars back.
     */
    @Synchronized
    open fun toggleFavourite(isInTicker: Boolean) {
        UtilFavourites.getInstance().toggleFavourite(
                this,
                brochure!!.retailerName,
                isInTicker,
                Brochure.Source.VIEWER.toString(),
                brochure!!.source.toString(),
                lat,
                lng,
                brochure!!.city,
                GoogleAnalyticsEvent()
        )

        mIsFavorite = !isInTicker

        invalidateOptionsMenu()
        if (!isInTicker && mFloatingFav != null && mFloatingFav?.visibility == View.VISIBLE) {
            hideFloatingFav(false)
        }
    }

    /**
     * Records the current page, or pageCount when the page is out of range. A poll that applies is
     * shown with id 1 only when the activity is not being destroyed.
     */
    open fun trackExit(isActivityDestroy: Boolean) {
        var currentPage: Int?
        currentPage = if (brochure!!.isPageInRange) {
            brochure?.currentPage
        } else {
            brochure?.pageCount
        }

        val pollUrl = PollManager.shouldShowPollForBV(this, brochure!!, brochure!!.currentPage, true)
        if (pollUrl != null && !isActivityDestroy) {
            PollManager.showPollWithId(this, pollUrl!!, 1)
        }

        ViewTrackingManager.getInstance().trackExitViewFromPage(currentPage!!)
    }

    /**
     * When a toolbar exists, the bottom toolbar must exist too, because its title view is read
     * with !!.
     */
    open fun updateTitle() {

        if (brochure != null && mToolBar != null) {
            mToolBar!!.setTitle(brochure!!.retailerName)
            val title = mToolBarBottom!!.findViewById<TextView>(R.id.title_page)
            title.text = pagesTitle
        }
    }

    /**
     * Scales the floating favourite along a triangle that peaks halfway through a swipe. Example:
     * offset 0.25 gives t = 0.5 and scale 1.1; 0.5 gives 1.2; 0.75 gives t = 0.5 and 1.1 again.
     */
    open fun updateScrollState(positionOffset: Float) {
        if (mFloatingFav != null) {
            var t = 2 * positionOffset

            if (positionOffset > 0.5f) {
                t = 2 * (1 - positionOffset)
            }
            val interpolation = 1 + t * 0.2f
            ObjectAnimator.ofFloat(mFloatingFav, "scaleX", 1.0f, interpolation).setDuration(0).start()
            ObjectAnimator.ofFloat(mFloatingFav, "scaleY", 1.0f, interpolation).setDuration(0).start()
        }
    }

    /**
     * For a brochure without a poll, the previous image and URL fields are kept, and pollHandled
     * is still recomputed from the current pollUlr.
     */
    fun updatePollState(viewerBrochure: ViewerBrochure) {
        hasPoll = viewerBrochure.hasPoll()
        if (this.hasPoll) {
            hasPollImage = viewerBrochure.hasPollImage()
            pollImageUrl = viewerBrochure.pollImage
            pollUlr = viewerBrochure.pollUrl
        }

        pollPrefs = getSharedPreferences("es.galrobex.android.PollsHandled", Context.MODE_PRIVATE)
        pollHandled = pollPrefs!!.contains(pollUlr)
    }

    /**
     * The bottom toolbar is shown only when the current page is in range and the top toolbar is on
     * screen; every other case hides it.
     */
    open fun updateToolbar() {

        if (brochure!!.isPageInRange) {
            if (mToolBar != null && mToolBar!!.isShown) {
                if (mToolBarBottom != null) {
                    mToolBarBottom!!.visibility = View.VISIBLE
                }
                return
            }
        }
        if (mToolBarBottom != null) {
            mToolBarBottom!!.visibility = View.GONE

        }
    }

    /**
     * The id list acts as the duplicate check, so a brochure already tracked is not added again.
     */
    fun addLoadingBrochure(viewerBrochure: ViewerBrochure) {
        if (!loadingViewerBrochuresIds.contains(viewerBrochure.brochureId)) {
            loadingViewerBrochures.add(viewerBrochure)
            loadingViewerBrochuresIds.add(viewerBrochure.brochureId)
        }
    }

    /**
     * Looks the retailer up in the favourites on the IO dispatcher, then switches to the main
     * thread. There it enables favourite clicks, stores the result and rebuilds the menu.
     */
    fun setIsInTickerInBackground(context: Context?, tickerName: String) {
        val job = SupervisorJob()
        CoroutineScope(Dispatchers.IO + job).launch {
            val isInTicker = UtilFavourites.getInstance().isTickerWithName(context, tickerName)
            withContext(Dispatchers.Main) {
                mIsTickerUpdated = true
                mIsFavorite = isInTicker!!
                invalidateOptionsMenu()
            }
        }
    }

    /**
     * The action depends on whether the brochure is being removed. The label is "NCST" when the
     * brochure reports ads, "CST" when it reports none, and absent when unknown.
     */
    fun createFavouriteEvent(isInTicker: Boolean): GoogleAnalyticsEvent {

        val action = if (isInTicker) "FAVOURITE_REMOVE" else "FAVOURITE"
        val brochureEvent = GoogleAnalyticsEvent("viewer", action)

        var isAd: Boolean? = null
        if (brochure != null && brochure!!.hasShowAds() != null) {
            isAd = brochure!!.hasShowAds()
        }
        if (isAd != null) {
            val label = if (isAd) "NCST" else "CST"
            brochureEvent.label = label
        }

        return brochureEvent
    }

    /**
     * Pages are found by a view tag built from "brochurepage" and the page number; for example,
     * page 3 gives "brochurepage3". Returns null when no such view exists or it is not a
     * BoringPageView.
     */
    fun getCurrentBoringPageView(currentPage: Int): BoringPageView? {
        val currentPageFragment = if (viewPager != null) viewPager!!.findViewWithTag<View>(StringBuilder().append("brochurepage").append(currentPage).toString()) else null
        return if (currentPageFragment != null && currentPageFragment is BoringPageView) {
            currentPageFragment

        } else null

    }

    /**
     * Same lookup for the current page; with no brochure the tag ends in "null".
     */
    fun getCurrentBoringPageView(): BoringPageView? {
        val currentPageFragment = if (viewPager != null) viewPager!!.findViewWithTag<View>("brochurepage" + if (brochure != null) brochure!!.currentPage else null) else null
        return if (currentPageFragment != null && currentPageFragment is BoringPageView) {
            currentPageFragment

        } else null

    }

    /**
     * True only for the page stored in mEnterPageIndex, which defaults to 1.
     */
    fun isEnterPage(brochurePage: Int): Boolean {
        return mEnterPageIndex == brochurePage
    }

    enum class Type {
        MAIN,
        RETAILER_SEARCH
    }

    //Define scroll modes...
    enum class ScrollAction {
        NEXT,
        PREVIOUS
    }

    /**
     * The banner and the interstitial setup happen only when both the argument and the advertising
     * configuration allow them; otherwise the banner is hidden.
     */
    fun showBannerAd(showBanner: Boolean?) {
        if (showBanner!! && ConfigurationUtil.isAdvertisingActivated(this)) {
            val adRequest = PublisherAdRequest.Builder().build()
            mBannerAdView?.loadAd(adRequest)
            mBannerAdView?.visibility = View.VISIBLE
            setupInterstitialAd()
        } else {
            mBannerAdView?.visibility = View.GONE
        }
    }

    /**
     * The interstitial is created only when advertising and interstitials are both enabled. A new
     * ad is requested right away and again after each close, so one can be loaded for
     * showInterstitialAd.
     */
    fun setupInterstitialAd() {
        if (ConfigurationUtil.isAdvertisingActivated(this) && AdUtil.isInterstitialEnabled(this)) {

            mInterstitialAdView = PublisherInterstitialAd(this)
            mInterstitialAdView?.adUnitId = getString(R.string.ad_doubleclick_fullscreen)
            mInterstitialAdView?.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    requestNewInterstitial()
                }
            })

            requestNewInterstitial()
        }
    }

    /**
     * Shows nothing unless an interstitial exists and has finished loading.
     */
    fun showInterstitialAd() {
        if (mInterstitialAdView != null && mInterstitialAdView!!.isLoaded) {
            mInterstitialAdView?.show()
        }
    }

    /**
     * Returns an empty name when no brochure is set.
     */
    fun getRetailerName(): String{
        return if (brochure != null) {
            brochure!!.retailerName
        }
        else{
            ""
        }
    }

    /**
     * Plays the scale-out animation and hides the button when it ends, removing its click listener
     * so it cannot fire while hidden. With showToolbar it then brings the toolbars back.
     */
    fun hideFloatingFav(showToolbar : Boolean) {
        val floatingButtonToSelected = AnimationUtils.loadAnimation(this@ViewerActivity, R.anim.scale_floating_button_out)
        floatingButtonToSelected.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                //Reset from animation
                mFloatingFav?.visibility = View.GONE
                mFloatingFav?.setOnClickListener(null)

                //If we have to show the toolbar...
                if (showToolbar) {
                    showToolbars()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        mFloatingFav?.startAnimation(floatingButtonToSelected)
    }

    /**
     * The index never goes below zero.
     */
    fun decreaseRelatedBrochuresIndex(){
        if(relatedBrochuresIndex>0){
            relatedBrochuresIndex--
        }
    }

    /**
     * Has no upper bound here; callers are left to keep it within the related list.
     */
    fun increaseRelatedBrochuresIndex(){
        relatedBrochuresIndex++
    }
}
