/*
 * Runs the home screen. A bottom navigation bar swaps the offers grid, favourites, stores map or
 * profile fragment into the content frame, and the same screen routes push-notification intents,
 * inbox results and local broadcasts. onCreate schedules periodic GeoSpot work and shows a loading
 * overlay. A main-thread coroutine then registers the broadcast receiver, replays the launch
 * intent through onNewIntent once BasicConfig is fetched on an IO thread, and shows the fragment
 * for the current selection. HomeViewModel's drawerSelection and mOldSelectedTab are the shared
 * state that the navigation, extras and back handling write and switchFragments reads.
 * Reverse-geocoded addresses may store a new city and reload the grid, and badges are redrawn from
 * BadgeUtil counts.
 */
package es.galrobex.android.presentation.ui.home_screen

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.appboy.ui.inappmessage.AppboyInAppMessageManager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import es.galrobex.android.R
import es.galrobex.android.data.geospot.GeoSpotWorker
import es.galrobex.android.data.helper.BrochureHelper
import es.galrobex.android.data.helper.BrochureViewTracking
import es.galrobex.android.data.loader.BrochuresLoader
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.domain.entities.UtilFavourites
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.listener.OnFinishListener
import es.galrobex.android.presentation.listener.UnreadElementsListener
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.activities.FilterActivity
import es.galrobex.android.presentation.ui.activities.LoginActivity
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.ui.base.BaseSearchHomeFragment
import es.galrobex.android.presentation.ui.brochure_grid.BrochureGridFragment
import es.galrobex.android.presentation.ui.favourites_list.FavouritesFragment
import es.galrobex.android.presentation.ui.search.SearchActivity
import es.galrobex.android.presentation.ui.stores_map.StoresMapParentFragment
import es.galrobex.android.presentation.ui.user_profile.UserFragment
import es.galrobex.android.presentation.utils.BadgeUtil
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.DebugOptions
import es.galrobex.android.presentation.utils.InboxManager
import es.galrobex.android.presentation.utils.LogUtil
import es.galrobex.android.presentation.utils.PollManager
import es.galrobex.android.presentation.utils.PushNotificationManager
import es.galrobex.android.presentation.utils.UserLocationUtil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Acts as its own bottom-navigation listener, unread and inbox listener, and as the
 * OnFinishListener that the brochure grid calls once it has loaded.
 */
class HomeActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, UnreadElementsListener, InboxManager.InboxUnreadListener, OnFinishListener {
    /**
     * Written only by the search fragments' callback. While it is true, menu invalidation is held
     * back, so the inbox badge in the options menu is not redrawn under an open search list.
     */
    private var isSearchListExpanded = false

    private var mHasCheckedBasicConfigFields = false
    private var userInteractionTime: Long = 0

    /**
     * The lazy value is created on first access without locking, so it must be reached from the
     * main thread only. The activity is both owner arguments, so the view model and its tab state
     * outlive a configuration change of this activity.
     */
    private val homeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        this.getViewModel<HomeViewModel>(owner = { ViewModelOwner.from(this, this) })
    }

    /**
     * Handed to the stores map and favourites fragments. Once their list collapses, it invalidates
     * the menu so onPrepareOptionsMenu refreshes the inbox badge that updateBadge skipped while
     * the list was open.
     */
    private val onSearchListExpandedListener: (Boolean) -> Unit = {
        isSearchListExpanded = it
        if (!isSearchListExpanded) { // wait the search filter close to invalidate
            invalidateOptionsMenu()
        }
    }

    /**
     * Registered under three actions, but it dispatches on boolean extras rather than the action.
     * The flags are tested in the order filter, poll, inbox, so only the first true flag is
     * handled, and a broadcast with none of them set does nothing.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val fromFilterActivity =
                intent.getBooleanExtra("FilterActivity", false)
            val fromPollManager =
                intent.getBooleanExtra("PollManager", false)
            val fromInboxManager =
                intent.getBooleanExtra("InboxManager", false)
            if (fromFilterActivity) {
                // The tag is the one showStoresFragment commits with. When another tab is showing,
                // the lookup or the as? cast yields null and no filter refresh happens.
                val mapFragment = supportFragmentManager.findFragmentByTag("mapFragment") as? StoresMapParentFragment
                mapFragment?.onFilterChanged()
            } else if (fromPollManager) {
                PollManager.showScheduledPoll(this@HomeActivity)
            } else if (fromInboxManager) {
                // The result comes back through unreadMessagesUpdated, whose observer calls
                // updateBadge.
                homeViewModel.getUnreadMessages()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Zero resources turn off the entry transition, matching the FLAG_ACTIVITY_NO_ANIMATION
        // set by buildIntent.
        overridePendingTransition(0, 0)
        setContentView(R.layout.activity_home)
        initGeoSpot()
        // The overlay is shown only on a fresh start. After a recreation the restored fragments
        // are reused without it.
        if (savedInstanceState == null) setLoading(true)
        // The listener must be in place before manageExtras. Setting selectedItemId there fires
        // onNavigationItemSelected, which stores the tab code and swaps the fragment.
        initBottomNavigationView()
        manageExtras()
        // The coroutine is dispatched to the main thread, so its body runs after onCreate has
        // returned and after the observers below are attached.
        initHomeInBackground(savedInstanceState)
        setOnClickListeners()
        observeData()
    }

    private fun setOnClickListeners() {
        // Looked up as nullable, so layouts without the tooltip simply get no click handling.
        findViewById<View?>(LibR.id.include_login_tooltip)?.setOnClickListener {
            Navigator.openLoginScreen(this, LoginActivity.Origin.PROFILE)
        }
    }

    //region Manage intent and extras
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent")
        // Send backoffice event internal
        if (intent != null && intent.getBooleanExtra("isBackOffice", false)) {
            // The parameter list always starts with "BO" and then gains the campaign and brochure
            // ids when present. For example, both present gives ["BO", campaign, brochure].
            val listParams = arrayListOf(
                    "BO")
            if (intent.getStringExtra("xcampaignId") != null)
                listParams.add(intent.getStringExtra("xcampaignId") as String)
            if (intent.getStringExtra("xbrochureId") != null)
                listParams.add(intent.getStringExtra("xbrochureId") as String)
            Event.sendInternal(applicationContext, "push_notification_open",
                    "push_notification", listParams)
        }
        // The activity's intent is replaced first, because manageExtras reads this.intent rather
        // than the parameter.
        this.intent = intent
        manageExtras()
        handlePushNotification(intent!!)
    }

    /**
     * This method handles the selected tab extra of this activity's intent.
     */
    private fun manageExtras() {
        // Codes 6, 2 and 4 set the matching bottom item, whose listener switches the fragment.
        // Code 1 opens the loyalty card screen and removes the extra so a later pass over the same
        // intent does not open it again. Any other code only updates drawerSelection, and
        // switchFragments shows the offers grid for both 0 and 1.
        val extras = intent.extras
        if (extras != null && extras.containsKey(EXTRA_SELECTED_TAB)) {
            homeViewModel.drawerSelection = extras.getInt(EXTRA_SELECTED_TAB)
            when (homeViewModel.drawerSelection) {
                6 -> findViewById<BottomNavigationView>(LibR.id.bottom_navigation_view).selectedItemId = R.id.drawer_profile
                2 -> findViewById<BottomNavigationView>(LibR.id.bottom_navigation_view).selectedItemId = R.id.drawer_map
                4 -> findViewById<BottomNavigationView>(LibR.id.bottom_navigation_view).selectedItemId = R.id.drawer_fav
                1 -> {
                    Navigator.openLoyaltyCardScreen(this)
                    intent.removeExtra(EXTRA_SELECTED_TAB)
                }
            }
        }
    }

    /**
     * This method handles the tab returned by the inbox screen.
     * @param extraTab the returned tab
     */
    private fun switchFragmentFromExtraTab(extraTab: Int) {
        // Codes returned by the inbox (InboxAdapter.INBOX_ACTIONS): 0 offers, 2 the filters with
        // withOnlyOffers set to false, 3 the profile, 4 rate the app, 5 the recommend email,
        // 7 the favourites, 9 the shopping lists and 10 the settings.
        val bottomNavigation = findViewById<BottomNavigationView>(LibR.id.bottom_navigation_view)
        // Codes without a branch are ignored. A missing extra reaches here as 0 from
        // onActivityResult and selects the offers tab.
        when (extraTab) {
            0 -> bottomNavigation.selectedItemId = R.id.drawer_offers
            3 -> bottomNavigation.selectedItemId = R.id.drawer_profile
            // Opens the store listing for this app's own package through the market URI scheme.
            4 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            7 -> bottomNavigation.selectedItemId = R.id.drawer_fav
            9 -> Navigator.openShoppingListGridScreen(this)
            10 -> Navigator.openSettingsScreen(this)
            2 -> {
                startActivity(Intent(this, FilterActivity::class.java).apply {
                    putExtra("withOnlyOffers", false)
                })
            }
            5 -> startEmailRecommendIntent()
        }
    }

    /**
     * Builds the share intent and starts the chooser inside apply, where this refers to the
     * intent. The body is the recommend text, a newline, and the store URL from BasicConfig.
     */
    private fun startEmailRecommendIntent() = Intent(Intent.ACTION_SEND).apply {
        type = "plain/text"
        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.recommend_subject))
        val body = StringBuilder()
        body.append(getString(R.string.recommend_body))
        body.append("\n")
        // If BasicConfig is null or the key lookup throws, the exception is swallowed and the body
        // ends with the newline alone.
        try {
            body.append(BasicConfig.getInstance(applicationContext)!!.getRealUrlForKey("appStoreAndroid"))
        } catch (ignored: Exception) {}

        putExtra(Intent.EXTRA_TEXT, body.toString())
        startActivity(Intent.createChooser(this, getString(R.string.recommend_title)))
    }

    private fun handlePushNotification(i: Intent) {
        // An intent relaunched from the recent-apps list carries the history flag and is skipped
        // whole, so an old push is not acted on a second time.
        if (i.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            var activateCategory = false
            if (i.hasExtra("tab")) {
                // The "tab" extra is removed so a replay of this intent does not track the
                // campaign again.
                i.removeExtra("tab")

                val campaignId = getCampaignFromIntent(i)
                if (campaignId != null && campaignId.isNotEmpty()) {
                    BrochureViewTracking.initIndirectTracking(campaignId)
                }
            }

            // If it is opened the push
            val currentCountry = i.getStringExtra("xcountryCode")
            // Categories are tested in the order viewer, search, poll, do-not-open, and only the
            // first match runs. For viewer and search, a country code in the push gates the action
            // to the current country, while a push without one always acts.
            if (i.hasCategory("openViewer")) {
                activateCategory = true
                if (currentCountry != null) {
                    if (CountryUtil.isCurrentCountry(currentCountry, applicationContext)) {
                        initViewerFromPush(i)
                    }
                } else {
                    initViewerFromPush(i)
                }
            } else if (i.hasCategory("SEARCH")) {
                activateCategory = true
                if (currentCountry != null) {
                    if (CountryUtil.isCurrentCountry(currentCountry, applicationContext)) {
                        initSearchFromPush(i)
                    }
                } else {
                    initSearchFromPush(i)
                }
            } else if (i.hasCategory("pushShowPoll")) {
                handleShowPollIntent(i)
                activateCategory = true
            }

            // If it is not opened the push
            else if (i.hasCategory("doNotOpenViewer")) {
                activateCategory = true
            }
            // Any recognised push category hides the overlay at once, without the fade that
            // hideLoadingView applies.
            if (activateCategory) {
                if (findViewById<View?>(LibR.id.solid_background) != null && findViewById<View?>(LibR.id.gif_loading) != null) {
                    findViewById<View?>(LibR.id.solid_background)?.visibility = View.GONE
                    findViewById<View?>(LibR.id.gif_loading)?.visibility = View.GONE
                }
            }
            // Each handler above removes its own category, and this one is cleared here, so
            // replaying the same intent finds nothing left to do.
            i.removeCategory("doNotOpenViewer")
            var launchedFromPush = false
            // An inbox id marks the message as read and clears its system notification.
            // launchedFromPush is true exactly when the id is non-null.
            val mInboxId = getInboxIdFromIntent(i)
            if (mInboxId != null) {
                homeViewModel.trackInboxMessageAsRead(mInboxId)
                launchedFromPush = true
            }
            if (launchedFromPush && mInboxId != null)
                PushNotificationManager.clearNotification(applicationContext, mInboxId)
        }
    }

    /**
     * Method that opens the search screen with the query of the push.
     * @param intent the intent with extras.
     */
    private fun initSearchFromPush(intent: Intent) {
        initTrackingFromIntent(intent)
        val searchIntent = Intent(this, SearchActivity::class.java)
        searchIntent.action = Intent.ACTION_VIEW
        // The search query extra is parsed as a Uri and passed as the data of a view intent to
        // SearchActivity.
        searchIntent.data = Uri.parse(intent.getStringExtra("xsearchQuery"))
        startActivity(searchIntent)
        // The category is removed after launching, so a later pass over the same intent does not
        // reopen the search.
        intent.removeCategory("SEARCH")
    }

    /**
     * Method that handles the extras related to the brochures proceeding to open the brochure viewer.
     * @param i the intent with extras.
     */
    private fun initViewerFromPush(i: Intent) {
        initTrackingFromIntent(i)
        var brochureId: String? = null
        try { brochureId = i.getStringExtra("xbrochureId")
        } catch (ignored: NumberFormatException) {}

        val campaignId = getCampaignFromIntent(i)
        val originId = getOriginFromIntent(i)
        // The page number arrives as a string. "5" opens page 5, while a missing or non-numeric
        // value leaves page 0.
        val pageNumExtra = i.getStringExtra("xpageNum")
        var pageNum = 0
        if (pageNumExtra != null) {
            try { pageNum = pageNumExtra.toInt()
            } catch (ignored: NumberFormatException) {}

        }
        val imageUrl = i.getStringExtra("xbrochureImage")
        // Only the presence of this extra counts, not its value.
        val isShowingFeatured = i.hasExtra("showFeaturedPage")
        BrochureHelper.initViewer(brochureId, Brochure.Source.PUSH)
                .setOriginId(originId)
                .setCampaign(campaignId)
                .setPreviewUrl(imageUrl)
                .setPage(pageNum)
                .setShowFeatured(isShowingFeatured)
                .startViewer(applicationContext)
        // Clearing the category keeps a replay of the intent from opening the viewer twice.
        i.removeCategory("openViewer")
    }

    private fun initTrackingFromIntent(intent: Intent) {
        val campaignId = getCampaignFromIntent(intent)
        // Tracking starts only when the push names a campaign.
        if (campaignId != null) BrochureViewTracking.initIndirectTracking(campaignId)
    }

    /**
     * The three getters accept a null intent and return null for it or for a missing extra.
     */
    private fun getCampaignFromIntent(intent: Intent?): String? {
        return if (intent != null) intent.getStringExtra("xcampaignId") else null
    }

    private fun getOriginFromIntent(intent: Intent?): String? {
        return if (intent != null) intent.getStringExtra("xoriginId") else null
    }

    private fun getInboxIdFromIntent(intent: Intent?): String? {
        return if (intent != null) intent.getStringExtra("xinboxId") else null
    }

    private fun handleShowPollIntent(intent: Intent) {
        // The category is removed only when both extras exist. A poll push without them keeps the
        // category.
        if (intent.hasExtra("pushPollId") && intent.hasExtra("pushQuestionNumber")) {
            intent.removeCategory("pushShowPoll")
            val pollId = intent.getStringExtra("pushPollId")
            // -1 is the default for a missing number, and such a poll is neither shown nor
            // scheduled.
            val questionNumber = intent.getIntExtra("pushQuestionNumber", -1)
            if (pollId != null && questionNumber != -1) {
                // A poll scheduled here is picked up later by PollManager.showScheduledPoll, which
                // onResume and the poll broadcast call.
                if (!PollManager.showPollWithId(this, pollId, questionNumber)) {
                    // If the user doesn't see the poll now, schedule it for later time.
                    PollManager.scheduleShowPoll(applicationContext, pollId, questionNumber)
                }
            }
        }
    }
    //endregion

    //region Manage brochure grid & loading
    /**
     * This method, switches the fragment initialization.
     * @param selectedTab the tab to select
     */
    private fun switchFragments(selectedTab: Int) {
        homeViewModel.drawerSelection = selectedTab
        switchFragments()
    }

    /**
     * This method, initializes the Home in background.
     * @param savedInstanceState Basic savedInstanceState of the application
     */
    private fun initHomeInBackground(savedInstanceState: Bundle?) {
        GlobalScope.launch(Dispatchers.Main) {
            // A process-wide flag that is only ever set to true in this class, so it stays true
            // once any home screen has started.
            hasCreated = true
            PollManager.initPollConfiguration(applicationContext)

            // Receives true only on a fresh start, not after a recreation with saved state.
            BrochuresLoader.resetOffset(savedInstanceState == null)
            val intent = this@HomeActivity.intent
            // Starts a separate coroutine, so replaying the launch intent may finish before or
            // after the fragment switch below.
            resetDrawerItemOnInit(intent)
            withContext(Dispatchers.IO) {
                // One receiver is registered under three filters. onDestroy's single unregister
                // call removes all three.
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mMessageReceiver,
                        IntentFilter("custom-intent"))
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mMessageReceiver,
                        IntentFilter("poll-broadcast"))
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(mMessageReceiver,
                        IntentFilter("inbox-intent"))
            }

            // Runs last on the main thread and shows the fragment for drawerSelection, which
            // manageExtras may already have changed.
            switchFragments()
        }
    }

    private fun showStoresFragment(fm: FragmentManager) {
        val searchFragment: BaseSearchHomeFragment = StoresMapParentFragment()
        searchFragment.setOnSearchListExpanded(onSearchListExpandedListener)
        // commitAllowingStateLoss does not throw after the state has been saved, at the cost that
        // this replacement may be lost on restore.
        fm.beginTransaction().replace(R.id.content_frame, searchFragment, "mapFragment")
                .commitAllowingStateLoss()
    }

    private fun showOffersFragment(fm: FragmentManager) {
        // If creating or committing the grid throws IllegalStateException, the current fragment
        // stays and the loading overlay is left to setMaxLoadingTime.
        try {
            val brochureGridFragment = BrochureGridFragment()
            // When the grid finishes loading it calls onFinished, which fades the overlay out.
            brochureGridFragment.setOnFinishListener(this)
            brochureGridFragment.setLocation(UserLocationUtil.getUserLocation(applicationContext).city)
            fm.beginTransaction().replace(R.id.content_frame, brochureGridFragment,
                    "brochureGridFragment").commitAllowingStateLoss()
        } catch (ignored: IllegalStateException) {
        }
    }

    /**
     * This methods, shows the profile fragment.
     * @param fm the supportFragmentManager.
     */
    private fun showProfileFragment(fm: FragmentManager) {
        fm.beginTransaction().replace(R.id.content_frame, UserFragment(),
                "userProfileFragment").commitAllowingStateLoss()
    }

    private fun showFavouritesFragment(fm: FragmentManager) : Int {
        val favouritesFragment: BaseSearchHomeFragment = FavouritesFragment()
        favouritesFragment.setOnSearchListExpanded(onSearchListExpandedListener)
        // The favourites fragment is committed under the tag "alertFragment".
        return fm.beginTransaction().replace(R.id.content_frame,
                favouritesFragment, "alertFragment").commitAllowingStateLoss()
    }

    private fun setLoading(loading: Boolean) {
        // Showing the overlay always arms the timeout, so it cannot stay up if the grid never
        // reports back.
        if (loading) {
            findViewById<View?>(LibR.id.solid_background)?.visibility = View.VISIBLE
            findViewById<View?>(LibR.id.gif_loading)?.visibility = View.VISIBLE
            setMaxLoadingTime()
        } else {
            hideLoadingView(true)
        }
    }

    /**
     * This method, hides the loading view
     * @param animate whether to fade the view out
     */
    private fun hideLoadingView(animate: Boolean) {
        if (animate) {
            // The fade starts only when all three loading views exist and are visible and the
            // container has no animation. This keeps a repeated call from fading an overlay that
            // is already hidden or fading.
            if (findViewById<View?>(LibR.id.solid_background) != null && findViewById<View?>(LibR.id.gif_loading) != null
                    && findViewById<View>(LibR.id.solid_background).visibility == View.VISIBLE
                    && findViewById<View>(LibR.id.gif_loading).visibility == View.VISIBLE
                    && findViewById<View?>(LibR.id.loading_container) != null
                    && findViewById<View?>(LibR.id.loading_container)!!.visibility == View.VISIBLE
                    && findViewById<RelativeLayout>(LibR.id.loading_container).animation == null) {
                val fadeOut = AnimationUtils.loadAnimation(
                        this, R.anim.fade_out_loading)
                fadeOut.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        findViewById<View?>(LibR.id.loading_container)?.visibility = View.GONE
                    }
                    override fun onAnimationRepeat(animation: Animation) {}
                })
                // After a 1 s delay the animation check runs again, so a second call queued in
                // that second does not restart the fade. The container becomes GONE when the fade
                // ends.
                CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
                    delay(1000)
                    if (findViewById<RelativeLayout?>(LibR.id.loading_container)?.animation == null)
                        findViewById<View?>(LibR.id.loading_container)?.startAnimation(fadeOut)
                }
            }
        } else {
            if (findViewById<View?>(LibR.id.loading_container) != null) {
                findViewById<RelativeLayout?>(LibR.id.loading_container)?.visibility = View.GONE
            }
        }
    }

    private fun setMaxLoadingTime() {
        // If the grid has not hidden the overlay within MAX_LOADING_TIME (3000 ms), it is faded.
        // With the extra 1 s delay in hideLoadingView, the fade begins about 4 s after the overlay
        // was shown.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            delay(MAX_LOADING_TIME.toLong())
            if (findViewById<View?>(LibR.id.gif_loading) != null
                    && findViewById<View>(LibR.id.gif_loading).visibility == View.VISIBLE
                    && findViewById<View?>(LibR.id.solid_background) != null
                    && findViewById<View>(LibR.id.solid_background).visibility == View.VISIBLE) {
                hideLoadingView(true)
            }
        }
    }

    private fun setTooltipPositionFromView(v: View) {
        val loc = IntArray(2)
        v.getLocationInWindow(loc)
        loc[0] += Math.round(v.width - (v.width / 4.5)).toInt()
        loc[1] -= v.height
        findViewById<View>(LibR.id.include_login_tooltip).x = loc[0].toFloat() - findViewById<View?>(LibR.id.include_login_tooltip)!!.width.toFloat()
        findViewById<View>(LibR.id.include_login_tooltip).y = loc[1].toFloat()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return super.dispatchTouchEvent(ev)
    }
    //endregion

    //region Home location - Address
    private fun checkCurrentLocationToRefreshContent() {
        // Nothing happens for an empty stored city or one that matches the current city, ignoring
        // case. For example, "vigo" against "Vigo" does not reload.
        val city = UserLocationUtil.getUserLocation(applicationContext).city
        if (!TextUtils.isEmpty(city) && !city.equals(homeViewModel.mCurrentCity.value, ignoreCase = true)) {
            resetBrochuresGrid()
            updateLocationView()
        }
    }
    //endregion

    //region ActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only an OK result from the inbox reloads the grid and then switches to the tab code
            // the inbox returned.
            REQUEST_INBOX -> if (resultCode == Activity.RESULT_OK) {
                resetBrochuresGrid()
                if (data != null) switchFragmentFromExtraTab(data.getIntExtra(EXTRA_SELECTED_TAB, 0))
            }
        }
    }
    //endregion

    //region OnBackPressed
    override fun onBackPressed() {
        // Any tab other than offers returns to offers through the bottom item listener, which sets
        // the selection to 0. Only the offers tab lets back close the activity.
        if (homeViewModel.drawerSelection != 0) {
            findViewById<BottomNavigationView>(LibR.id.bottom_navigation_view).selectedItemId = R.id.drawer_offers
        } else {
            finish()
        }
    }
    //endregion

    //region Utils
    /**
     * Opens the inbox screen.
     */
    private fun showInboxActivity() {
        Event.sendFirebase(applicationContext, "menu_messages")
        // The request code routes the inbox's result to onActivityResult.
        Navigator.openInboxScreen(this, REQUEST_INBOX)
    }

    private fun resetBrochuresGrid() {
        val attachedFragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        // Acts only when the grid is the fragment in the content frame. The complete-update flag
        // is set before the loader restarts with true.
        if (attachedFragment != null && attachedFragment is BrochureGridFragment) {
            BrochureGridFragment.setCompleteUpdate() // Mark the complete update
            attachedFragment.restartLoader(true)
        }
    }

    /**
     * This method updates the location shown by the brochure grid
     * and stores it as the current city.
     * @param location the current location
     */
    private fun setFloatingLocation(location: String) {
        // The grid header is updated even for an empty location. The view model's current city
        // changes only for a non-empty one.
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (fragment is BrochureGridFragment) {
            fragment.setFloatingLocation(location)
        }
        if (location.isNotEmpty()) {
            homeViewModel.setCurrentCity(location)
        }
    }

    private fun initGeoSpot() { // Schedule the periodic GeoSpot work
        LogUtil.geoSpot("initGeoSpot -> SERVICE")
        // Unique work under "LocationWork" with REPLACE, so each onCreate cancels and re-enqueues
        // the job rather than adding another. The interval is 15 × 60000 = 900000 ms, the
        // 15-minute minimum WorkManager allows for periodic work.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork("LocationWork", ExistingPeriodicWorkPolicy.REPLACE,
                PeriodicWorkRequest.Builder(GeoSpotWorker::class.java, 15 * DateUtils.MINUTE_IN_MILLIS, TimeUnit.MILLISECONDS).addTag("GeoSpotWorker").build())
    }
    //endregion

    //region InboxListener
    /**
     * This method will be called when the unread elements change.
     */
    override fun onUnreadElementsChanged() {
        updateBadge()
    }

    override fun updateInboxUnread(inboxUnread: Int, restartInboxLoader: Boolean) {
        // Negative counts are clamped, so -1 stores 0.
        BadgeUtil.setUnreadMessages(if (inboxUnread >= 0) inboxUnread else 0)
        // Re-fetches BasicConfig in the background with no intent to replay, and then the badges
        // are redrawn.
        resetDrawerItem()
        updateBadge()
    }

    private fun resetDrawerItem() {
        resetDrawerItemSimpleInBackground(null)
    }

    private fun resetDrawerItemOnInit(intent: Intent) {
        resetDrawerItemSimpleInBackground(intent)
    }

    private fun resetDrawerItemSimpleInBackground(pushIntent: Intent?) {
        // If the background step throws, the push intent is still replayed on the UI thread, so
        // the push is not lost.
        val handler = CoroutineExceptionHandler { _, _ ->
            // On error, still handle the push intent.
            if (pushIntent != null) runOnUiThread { onNewIntent(pushIntent) }
        }
        // BasicConfig.getInstance runs on an IO thread before the replay, so onNewIntent with the
        // launch intent runs only after that call has returned.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch(handler) {
            BasicConfig.getInstance(applicationContext)
            // Check in background if the required fields of basic config are initiated
            mHasCheckedBasicConfigFields = true
            withContext(Dispatchers.Main) {
                if (pushIntent != null) {
                    onNewIntent(pushIntent)
                }
            }
        }
    }

    override fun onFinished() {
        setLoading(false)
    }

    companion object {
        private val TAG = HomeActivity::class.java.simpleName
        /**
         * Milliseconds, as used by delay in setMaxLoadingTime.
         */
        const val MAX_LOADING_TIME = 3000

        // Fragment to show
        const val EXTRA_SELECTED_TAB = "selected_tab"

        /** Tag used to check if the application has been initiated */
        @JvmStatic
        var hasCreated = false
        @JvmStatic
        var SEARCH_TYPE = ""
        /**
         * Request code for the inbox screen, checked in onActivityResult.
         */
        private const val REQUEST_INBOX = 99

        @JvmStatic
        fun buildIntent(context: Context): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
        }
        @JvmStatic
        fun buildIntent(context: Context, selectedTab: Int): Intent {
            return Intent(context, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                putExtra(EXTRA_SELECTED_TAB, selectedTab)
            }
        }
    }

    override fun onUserInteraction() {
        userInteractionTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    //region Badges
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Send events to firebase
        when (item.itemId) {
            // Each item stores its tab code (offers 0, map 2, favourites 4, profile 6) and logs a
            // Firebase event. An unknown item id leaves the code unchanged but still reaches
            // switchFragments.
            R.id.drawer_offers -> {
                homeViewModel.drawerSelection = 0
                Event.sendFirebase(applicationContext, "menu_offers")
            }
            R.id.drawer_map -> {
                homeViewModel.drawerSelection = 2
                Event.sendFirebase(applicationContext, "menu_map")
            }
            R.id.drawer_fav -> {
                homeViewModel.drawerSelection = 4
                Event.sendFirebase(applicationContext, "menu_favorites")
            }
            R.id.drawer_profile -> {
                homeViewModel.drawerSelection = 6
                Event.sendFirebase(applicationContext, "menu_profile")
            }
        }
        switchFragments()
        // Returning true lets the bar show the tapped item as selected.
        return true
    }

    private fun initBottomNavigationView() {
        val view: BottomNavigationView? = findViewById(LibR.id.bottom_navigation_view)
        view?.setOnNavigationItemSelectedListener(this)
    }

    // Utils
    fun updateBadge() {
        // The unread favourites count is computed on an IO thread. Any exception is swallowed, so
        // the badges keep their previous state.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch(CoroutineExceptionHandler { _, _ ->
                // Errors are ignored.
        }) {
            // Get favourites
            BadgeUtil.setsUnreadFavourites(UtilFavourites.getInstance().getTotalUnreadBrochuresInTickers(applicationContext))
            // The view work returns to the main thread. Invalidating the menu leads to
            // onPrepareOptionsMenu and so to the inbox badge refresh.
            withContext(Dispatchers.Main) {
                updateFavouritesBadge()
                if (!isSearchListExpanded) { // wait until the search filter is closed to invalidate
                    invalidateOptionsMenu()
                }
            }
        }
    }

    private fun updateFavouritesBadge() {
        val bottomNavigationView: BottomNavigationView? = findViewById(LibR.id.bottom_navigation_view)
        val navigationMenu: BottomNavigationItemView? = bottomNavigationView?.findViewById(R.id.drawer_fav)
        var itemFavView: ConstraintLayout? = null
        val hasUnreadFavourites = BadgeUtil.hasUnreadFavourites()
        // With unread favourites, the badge layout already inside the item view is reused, or
        // view_badge_drawer is inflated without attaching and appended to the item view, and then
        // its text is set to the count.
        if (hasUnreadFavourites) {
            if (navigationMenu != null) {
                itemFavView = navigationMenu.findViewById(LibR.id.badge_layout)
            }
            if (itemFavView == null) {
                itemFavView = layoutInflater.inflate(R.layout.view_badge_drawer, findViewById(LibR.id.bottom_navigation_view), false) as ConstraintLayout
                navigationMenu?.addView(itemFavView)
            }
            val text = itemFavView!!.findViewById<TextView>(LibR.id.badge_text)
            text.text = BadgeUtil.getUnreadFavourites()
        } else {
            navigationMenu?.findViewById<TextView>(LibR.id.badge_text)?.visibility = View.GONE
            // Without unread favourites, the text is hidden. When the item view has three
            // children, the one at index 2 is removed, which is where addView placed the badge if
            // the item had two children before.
            if (navigationMenu != null && navigationMenu.childCount == 3)
                navigationMenu.removeViewAt(2)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val inboxItem: MenuItem? = menu.findItem(R.id.menu_inbox)
            if (inboxItem != null) {
                // Clicks on a custom action view do not reach the menu callback, so the click is
                // forwarded to onOptionsItemSelected by hand.
                inboxItem.actionView?.setOnClickListener { view -> onOptionsItemSelected(inboxItem) }
                updateInboxBadge(inboxItem)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the inbox item has its own handling. Every item still goes to super.
        when (item.itemId) {
            R.id.menu_inbox -> showInboxActivity()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updateInboxBadge(menuItem: MenuItem) {
        // Shows the unread message count text when there are unread messages and hides it
        // otherwise.
        if (BadgeUtil.hasUnreadMessages()) {
            val actionView = menuItem.actionView
            actionView?.findViewById<TextView>(R.id.badge_text)?.text = BadgeUtil.getUnreadMessages()
            menuItem.actionView?.findViewById<TextView>(LibR.id.badge_text)?.visibility = View.VISIBLE
        } else {
            menuItem.actionView?.findViewById<TextView>(LibR.id.badge_text)?.visibility = View.GONE
        }
    }
    //endregion

    // region Inbox Message / In App message
    override fun onPause() {
        super.onPause()
        // Clear Braze In-App message listener
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this)
    }

    override fun onResume() {
        // Register to Braze In-App Message
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this)
        // Each resume checks for a scheduled poll and refreshes the unread count and the user
        // location. The poll dialog needs this activity's window, not the application context.
        PollManager.showScheduledPoll(this)
        // Results come back through the observers in observeData: unread messages lead to
        // updateBadge, and the user location to reverse geocoding.
        homeViewModel.getUnreadMessages()
        homeViewModel.getUserLocation()
        super.onResume()
    }

    override fun onDestroy() {
        // Removes the receiver from all three filters registered in initHomeInBackground.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private fun switchFragments() {
        // The fragment is replaced only when the code changed, except offers (0), which is rebuilt
        // every time. For example, old 4 and new 4 does nothing, while old 0 and new 0 creates a
        // new grid. Code 3 opens the inbox instead of a fragment, and codes without a branch
        // change nothing on screen but are still recorded as the old tab.
        if (homeViewModel.drawerSelection != homeViewModel.mOldSelectedTab || homeViewModel.drawerSelection == 0) {
            when (homeViewModel.drawerSelection) {
                0, 1 -> showOffersFragment(supportFragmentManager)
                4 -> showFavouritesFragment(supportFragmentManager)
                3 -> showInboxActivity()
                2 -> showStoresFragment(supportFragmentManager)
                6 -> showProfileFragment(supportFragmentManager)
            }
            homeViewModel.mOldSelectedTab = homeViewModel.drawerSelection
        }
    }
    //endregion

    //region viewModel Callbacks
    private fun observeData() {
        // The emitted value is not used. The stored location is read instead and copied into a
        // Location with an empty provider that carries only latitude and longitude, then
        // reverse-geocoded via onUserLocated.
        observe(homeViewModel.userLocationLiveData) {
            val userLocation = UserLocationUtil.getUserLocation(this)
            val location = Location("")
            location.latitude = userLocation.latitude
            location.longitude = userLocation.longitude
            onUserLocated(location)
        }
        observe(homeViewModel.unreadMessagesUpdated) {
            updateBadge()
        }
        observe(homeViewModel.mCurrentCity) { location: String? ->
            val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
            // Only a non-empty city is pushed to the grid header, and only while the grid is the
            // attached fragment.
            if (fragment is BrochureGridFragment && !location.isNullOrEmpty()) {
                fragment.setFloatingLocation(location)
            }
        }
        // A second route into reverse geocoding, taking the emitted location directly.
        observe(homeViewModel.locationLiveData) { onUserLocated(it) }
        observe(homeViewModel.addressLiveData) { address ->
            if (address != null) manageAddress(address)
        }
    }

    //region Library debug options
    private fun showServerAndDensity() {
        findViewById<TextView?>(LibR.id.debug_api)?.text = (DebugOptions.getApiServer(applicationContext))
        findViewById<TextView?>(LibR.id.debug_api)?.visibility = View.VISIBLE
        val density = resources.displayMetrics.density
        val dpiName = when {
            density < 1 -> "ldpi"
            density == 1.0f -> "mdpi"
            density < 1.6 -> "hdpi"
            density < 2.1 -> "xhdpi"
            density < 3.1 -> "xxhdpi"
            density < 4.1 -> "xxxhdpi"
            else -> "-"
        }
        findViewById<TextView?>(LibR.id.debug_dpi)?.text = (dpiName)
        findViewById<TextView?>(LibR.id.debug_dpi)?.visibility = View.VISIBLE
    }
    //endregion

    private fun onUserLocated(currentLocation: Location?) {
        // A null location is ignored, so no address lookup starts.
        if (currentLocation != null) homeViewModel.getAddress(currentLocation)
    }

    private fun manageAddress(address: ReverseAddress) {
        val city = address.city
        val countryCode = address.countryCode
        // The first branch runs only for an address in the configured country while the location
        // is automatic. There, a non-empty city that differs from the current one is saved, with a
        // null current city compared as "". For example, current "Vigo" and address "Lugo" stores
        // Lugo and reloads the grid.
        if (countryCode != null && countryCode.equals(CountryUtil.getCountryCode(applicationContext), ignoreCase = true) && UserLocationUtil.isAutoLocated(applicationContext)) {
            if (!TextUtils.isEmpty(city) && !city.equals(homeViewModel.mCurrentCity.value ?: "", ignoreCase = true)) {
                val location = UserLocation(city, address.latitude, address.longitude)
                UserLocationUtil.setUserLocation(applicationContext, location)
                resetBrochuresGrid()
                updateLocationView()
                // After updateLocationView, this check finds a difference only if the current city
                // was not updated, that is when the offers tab is not selected.
                checkCurrentLocationToRefreshContent()
            }
        } else {
            // If the stored city differs from the current one, reset the grid
            val storedCity = UserLocationUtil.getUserLocation(applicationContext).city
            // For a foreign address or a manually set location, the grid reloads only when the
            // stored city differs from the current one, ignoring case.
            if (!TextUtils.isEmpty(storedCity) && !storedCity.equals(homeViewModel.mCurrentCity.value, ignoreCase = true)) {
                resetBrochuresGrid()
                updateLocationView()
            }
        }
    }

    // Update the header of the grid with the user's city when the offers tab is selected
    private fun updateLocationView() {
        val city = UserLocationUtil.getUserLocation(applicationContext).city
        // The header and the current city are set only while the selection is 0.
        if (homeViewModel.drawerSelection == 0) {
            setFloatingLocation(city)
        }
    }
    //endregion
}
