/*
 * Runs the onboarding step where the user picks favourite retailers from a grid and then moves on
 * to the home screen. onCreate logs an entry event, attaches the observers, sets up the grid and
 * asks the ViewModel for the retailer list. Each result or failure from the ViewModel either fills
 * the grid through the adapter or shows the error text and reload button. Taps on grid items flip
 * the favourite through the ViewModel and log an event. The next button marks onboarding as shown
 * and opens home.
 */
package es.galrobex.android.presentation.ui.on_boarding

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.jsonmodel.WelcomeFavourite
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.presentation.extensions.isNotNullOrEmpty
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.listener.OnItemClickListener
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.adapter.WelcomeFavouritesAdapter
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomeFavouritesActivity : BaseActivity(), OnItemClickListener {
    /**
     * Resolved through Koin and tied to this activity's lifecycle, so it holds the two LiveData
     * streams the observers read.
     */
    private val welcomeFavouritesViewModel by viewModel<WelcomeFavouritesViewModel>()
    /**
     * Built only the first time a non-empty list arrives; later deliveries attach this same
     * instance again.
     */
    private var mAdapter: WelcomeFavouritesAdapter? = null
    private var from: String? = null
    /**
     * Running net count: each add adds one and each removal takes one away.
     */
    private var favouritesAdded = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_favourites)
        // Any value other than FROM_WELCOME, null included, takes the deeplink branch below.
        from = intent?.getStringExtra(EXTRA_FROM)

        // Falls back to 0 when the intent has no extra, for example when it was not built by
        // buildIntent.
        val secondsPassed = intent.getIntExtra(EXTRA_SECONDS_PASSED, 0)
        val eventParams = arrayListOf(ConfigurationUtil.getAdid(applicationContext))
        when(from) {
            FROM_WELCOME -> {
                eventParams.add(secondsPassed.toString())
                Event.sendInternal(
                    applicationContext,
                    "start",
                    "onboarding",
                    "favourites",
                    eventParams,
                    Bundle().apply {
                        putString("from", from)
                        putString("time_elapsed", secondsPassed.toString())
                    }
                )
            }
            else -> Event.sendInternal(
                applicationContext,
                "enter_from_deeplink",
                "onboarding",
                "favourites",
                eventParams
            )
        }

        // Observers are attached before the request starts, and the grid's layout manager is in
        // place before any adapter is set.
        observeData()
        initFavouriteList()
        welcomeFavouritesViewModel.getTopRetailerList()

        findViewById<TextView>(LibR.id.next_button)?.setOnClickListener {
            onButtonClick()
        }

        findViewById<Button>(LibR.id.reload_button)?.setOnClickListener {
            onReloadClick()
        }
    }

    /**
     * Creates the adapter with the column count at that moment and sets it on the grid each time a
     * list is delivered.
     */
    private fun addWelcomeFavouritesToList(welcomeFavouriteList: List<WelcomeFavourite>) {
        if (mAdapter == null) {
            mAdapter = WelcomeFavouritesAdapter(welcomeFavouriteList, getColumns(), this)
        }
        findViewById<RecyclerView>(LibR.id.retailers_grid)?.adapter = mAdapter
    }

    /**
     * Landscape is checked first, so a landscape tablet gets 4 columns, not 3. A portrait tablet
     * gets 3 and a portrait phone gets 2.
     */
    private fun getColumns() = when {
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> LANDSCAPE_COLUMNS
        resources.getBoolean(R.bool.is_tablet) -> TABLET_COLUMNS
        else -> PHONE_COLUMNS
    }

    private fun initFavouriteList() {
        findViewById<RecyclerView>(LibR.id.retailers_grid)?.setHasFixedSize(true)
        findViewById<RecyclerView>(LibR.id.retailers_grid)?.layoutManager = GridLayoutManager(applicationContext, getColumns())
    }

    /**
     * Builds a new layout manager so its span count follows the new orientation, for example 2 in
     * portrait phone and 4 in landscape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        initFavouriteList()
    }

    /**
     * Reads the item from the adapter's list, asks the ViewModel to toggle it by name, then
     * updates the item's local state and logs the change.
     */
    override fun onItemClick(position: Int) {
        val welcomeFavourite = mAdapter?.list?.get(position)
        welcomeFavourite?.let {
            val retailerName = welcomeFavourite.name
            welcomeFavouritesViewModel.toggleFavourites(retailerName)
            manageFavouritesAdded(welcomeFavourite)
        }
    }

    private fun manageFavouritesAdded(welcomeFavourite: WelcomeFavourite) {
        // Flips the item first, so isAdded below already holds the new state.
        welcomeFavourite.changeState()
        val eventParams = arrayListOf<String>()
        eventParams.add(welcomeFavourite.id)
        if (welcomeFavourite.isAdded) {
            Event.sendInternal(
                this@WelcomeFavouritesActivity,
                "favourite_added",
                "onboarding",
                "favourites",
                eventParams,
                Bundle().apply {
                    putString("retaler_id", welcomeFavourite.id)
                }
            )
            favouritesAdded += 1
        } else {
            Event.sendInternal(
                this@WelcomeFavouritesActivity,
                "favourite_removed",
                "onboarding",
                "favourites",
                eventParams,
                Bundle().apply {
                    putString("retaler_id", welcomeFavourite.id)
                }
            )
            favouritesAdded -= 1
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up button goes through onBackPressed so the back event is logged. The super
        // result is still returned for every item.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun markOnboardingAsShown() {
        val prefs = getSharedPreferences("main_prefs", Context.MODE_PRIVATE)
        // Inside this block, apply() is the Editor's own asynchronous write, not the Kotlin scope
        // function.
        prefs.edit()?.apply{
            putBoolean(ConfigurationUtil.ONBOARDING_SHOWN, true)
            apply()
        }
    }

    private fun observeData() {
        // Either outcome hides the spinner. An empty or null list is treated like a failure and
        // shows the error.
        observe(welcomeFavouritesViewModel.topRetailerListLiveData) { topRetailerList ->
            findViewById<ProgressBar>(LibR.id.progress_bar)?.visibility = View.GONE

            if (topRetailerList.isNotNullOrEmpty()) {
                showConnectionError(false)
                addWelcomeFavouritesToList(topRetailerList!!)
            } else {
                showConnectionError(true)
            }

        }

        observe(welcomeFavouritesViewModel.onFailureLiveData) { _ ->
            findViewById<ProgressBar>(LibR.id.progress_bar)?.visibility = View.GONE
            showConnectionError(true)
        }
    }

    /**
     * Logs the end event, stores the shown flag and only then opens home with clearTask set, which
     * clears this screen from the task.
     */
    private fun onButtonClick() {
        Event.sendInternal(
            this@WelcomeFavouritesActivity,
            "end_onboarding",
            "onboarding",
            "favourites",
            arrayListOf<String>().apply{add(ConfigurationUtil.getAdid(this@WelcomeFavouritesActivity))},
            Bundle().apply {
                putString("time_elapsed", getElapsedSeconds().toString())
            }
        )
        markOnboardingAsShown()
        Navigator.openHomeScreen(this@WelcomeFavouritesActivity, clearTask = true)
    }

    /**
     * Hides reload and shows the spinner until one of the observers in observeData hides it again.
     */
    private fun onReloadClick() {
        findViewById<Button>(LibR.id.reload_button)?.visibility = View.GONE
        findViewById<ProgressBar>(LibR.id.progress_bar)?.visibility = View.VISIBLE
        welcomeFavouritesViewModel.getTopRetailerList()
    }

    /**
     * Switches the heading between the normal and error texts and shows the reload button only in
     * the error case.
     */
    private fun showConnectionError(showError: Boolean) {
        if (showError) {
            findViewById<TextView>(LibR.id.text)?.apply {
                text = getString(R.string.welcome_favorites_text_error)
            }

            findViewById<Button>(LibR.id.reload_button)?.apply {
               visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(LibR.id.text)?.apply {
                text = getString(R.string.welcome_favorites_text)
            }

            findViewById<Button>(LibR.id.reload_button)?.apply{
               visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        Event.sendInternal(
            applicationContext,
            "back_location",
            "onboarding",
            "favourites"
        )
        super.onBackPressed()
    }

    companion object {
        private const val TABLET_COLUMNS = 3
        private const val PHONE_COLUMNS = 2
        private const val LANDSCAPE_COLUMNS = 4
        private const val EXTRA_FROM = "extra_from"
        const val FROM_WELCOME = "welcome"
        const val FROM_DEEPLINK = "deeplink"
        private const val EXTRA_SECONDS_PASSED = "extra_seconds_passed"

        @JvmStatic
        @JvmOverloads
        fun buildIntent(context: Context, from: String = FROM_WELCOME, secondsPassed: Int = 0): Intent {
            val intent = Intent(context, WelcomeFavouritesActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            intent.putExtra(EXTRA_SECONDS_PASSED, secondsPassed)
            return intent
        }
    }
}
