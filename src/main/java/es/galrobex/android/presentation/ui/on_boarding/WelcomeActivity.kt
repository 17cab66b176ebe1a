/*
 * Runs the onboarding step where the user picks a country card, is asked for location permission
 * and is then sent on to the favourites screen. A card click records the country, seeds
 * mUserLocation with that country's base location and requests permission. The permission listener
 * either marks the mode manual and continues, or asks the view model for a location. The location
 * and address observers then decide whether the detected city replaces the base location.
 * mLocationRequested gates the observers and isNextScreenOpened stops a second navigation.
 * openNextScreen is the single exit, and setCountry finishes the step off the main thread.
 */
package es.galrobex.android.presentation.ui.on_boarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.appboy.services.AppboyLocationService
import com.google.android.material.snackbar.Snackbar

import es.galrobex.android.R
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.ui.custom.OnboardingCountryCard
import es.galrobex.android.presentation.utils.BasicConfig
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.NetworkManager
import es.galrobex.android.presentation.utils.GalrobexPermissionsListener
import es.galrobex.android.presentation.utils.PermissionUtil
import es.galrobex.android.presentation.utils.PermissionsName
import es.galrobex.android.presentation.utils.UserLocationUtil

import java.util.Locale

import kotlinx.android.synthetic.main.activity_welcome.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.viewModel

class WelcomeActivity : BaseActivity() {

    /**
     * Set once openNextScreen goes ahead and cleared again in onResume, so coming back to this
     * screen allows a new pass.
     */
    private var isNextScreenOpened = false
    /**
     * True only between a permission grant and the next openNextScreen call; the location and
     * address observers act only while it is set, so later LiveData emissions are ignored.
     */
    private var mLocationRequested = false
    /**
     * Null until a card is chosen; openNextScreen does nothing while it is null. It holds the
     * country's base location unless a detected city in the same country replaces it.
     */
    private var mUserLocation: UserLocation? = null
    /**
     * Assigned in onCreate before any card can be clicked; requestLocationPermission reads it and
     * would throw if it were still uninitialised.
     */
    private lateinit var galrobexPermissionsListener: GalrobexPermissionsListener
    private val TAG = "WelcomeActivity"
    /**
     * Defaults to the index for "es" and is reset to it after each completed pass in setCountry.
     */
    private var mSelectedCountryIndex = CountryUtil.getCountryIndexForPath("es")

    private val welcomeViewModel: WelcomeViewModel by viewModel()

    companion object {
        private const val PREFERENCES_NAME = "pref_onboarding"
        // Only the presence of this key is checked, never its value.
        private const val PREF_ENTER = "enter_event_sended"

        @JvmStatic
        fun buildIntent(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }

    /**
     * Builds one card per COUNTRY value, in enum order, labelled with its translated name; the ?.
     * skips adding a card when the container view is absent.
     */
    private fun createCountryCards() {
        val countries: ArrayList<String> = arrayListOf()
        for (country in CountryUtil.COUNTRY.values()) {
            countries.add(getString(country.countryName))
        }
        for (country in countries) {
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(resources.getDimensionPixelSize(R.dimen.padding),
                    resources.getDimensionPixelSize(R.dimen.padding_xs),
                    resources.getDimensionPixelSize(R.dimen.padding),
                    resources.getDimensionPixelSize(R.dimen.padding_xs))
            params.gravity = Gravity.CENTER_HORIZONTAL
            country_cards_container?.addView(instantiateNewOnBoardingCountryCard(country), params)
        }
    }

    private fun initUserLocation(city: String, lat: Double, lng: Double) {
        mUserLocation = UserLocation(city, lat, lng)
    }

    /**
     * The card keeps only the translated name; the click handler maps that name back to a country
     * code.
     */
    private fun instantiateNewOnBoardingCountryCard(countryName: String): OnboardingCountryCard {
        val onBoardingCountryCard = OnboardingCountryCard(this)
        onBoardingCountryCard.setCountryName(countryName)
        onBoardingCountryCard.setCountryFlag(CountryUtil.getFlagFromTranslation(applicationContext, countryName))
        onBoardingCountryCard.setOnClickListener { onBoardingCountryCardClickListener(countryName) }
        return onBoardingCountryCard
    }

    /**
     * With no location permission the country's base location, already in mUserLocation, is what
     * gets saved.
     */
    private fun manageDeniedPermissions() {
        Event.sendInternal(applicationContext, "permissions_denied", "onboarding", "location")
        UserLocationUtil.setMode(applicationContext, UserLocationUtil.Mode.MANUAL)
        openNextScreen()
    }

    /**
     * The flag must be set before getLocation so the observers act on the result. The label is
     * "background" when every permission was granted and "foreground" when only fine or coarse
     * location was.
     */
    private fun managePermissionsGranted(permissionGroup: List<String>) {
        Event.sendInternal(applicationContext, "permissions_accepted", "onboarding", "location", permissionGroup)
        mLocationRequested = true
        welcomeViewModel.getLocation()
        UserLocationUtil.setMode(applicationContext, UserLocationUtil.Mode.AUTOLOCATED)
        AppboyLocationService.requestInitialization(applicationContext)
    }

    private fun observeData() {
        // Shows the loading overlay and, while a location was requested, turns the location into
        // an address.
        observe(this, welcomeViewModel.locationLiveData) { location ->
            loading_container.visibility = View.VISIBLE
            if (mLocationRequested) {
                location?.let {
                    welcomeViewModel.getAddress(location)
                }
            }
        }
        // On an error the flow continues with whatever mUserLocation holds, normally the base
        // location.
        observe(this, welcomeViewModel.errorLiveData) { error ->
            if (error == true) {
                loading_container.visibility = View.VISIBLE
                openNextScreen()
            }
        }
        // For example, with Mexico selected the code "mx" becomes "MX". An address with
        // countryCode "MX" replaces the base location with the detected city, while "ES" sets
        // FORCED mode and keeps the base location. A null address or missing city still navigates
        // while the flag is set.
        observe(this, welcomeViewModel.addressLiveData) { address ->
            if (address?.city != null) {
                // Only keep the detected location when it lies in the selected country
                if (address.countryCode == CountryUtil.getCountryCodeByIndex(mSelectedCountryIndex).uppercase(Locale.getDefault())) {
                    initUserLocation(address.city!!, welcomeViewModel.locationLiveData.value!!.latitude,
                            welcomeViewModel.locationLiveData.value!!.longitude)
                } else {
                    UserLocationUtil.setMode(applicationContext, UserLocationUtil.Mode.FORCED)
                }
                if (mLocationRequested) {
                    openNextScreen()
                }
            } else if (mLocationRequested) {
                openNextScreen()
            }
        }
    }

    private fun onBoardingCountryCardClickListener(countryName: String) {
        // Only these five codes lead anywhere; a name mapping to any other code makes the click do
        // nothing.
        when (CountryUtil.getCountryCodeFromTranslation(applicationContext,countryName)) {
            "cl" -> onCountryCardClicked(CountryUtil.getCountryIndexForPath("cl"))
            "co" -> onCountryCardClicked(CountryUtil.getCountryIndexForPath("co"))
            "es" -> onCountryCardClicked(CountryUtil.getCountryIndexForPath("es"))
            "mx" -> onCountryCardClicked(CountryUtil.getCountryIndexForPath("mx"))
            "se" -> onCountryCardClicked(CountryUtil.getCountryIndexForPath("se"))
        }
    }

    private fun onCountryCardClicked(countrySelected: Int) {
        // Without a network connection nothing is stored and no permission is requested; only the
        // snackbar appears.
        if (NetworkManager.isNetworkConnected(this)) {
            Event.sendInternal(applicationContext, "select_country", "onboarding", "location")
            mSelectedCountryIndex = countrySelected
            CountryUtil.setCountry(this, CountryUtil.getCountryCodeByIndex(countrySelected), false)
            // Seeding the base location here lets openNextScreen proceed even when permission is
            // denied or detection fails.
            mUserLocation = CountryUtil.getBaseLocationForCountry(this)
            requestLocationPermission()
        } else {
            Snackbar.make(findViewById(R.id.textView3), R.string.no_internet_connection, Snackbar.LENGTH_LONG).show()
        }
    }

    @Synchronized
            /** Saves the selected user location and continues to the next screen, only once */
    private fun openNextScreen() {
        // Cleared before the check so the observers stop acting even when this call does not
        // navigate.
        mLocationRequested = false
                if (null != mUserLocation && !isNextScreenOpened) {
                    isNextScreenOpened = true
                    UserLocationUtil.setUserLocation(applicationContext, mUserLocation!!)
                    setCountry()
                }

    }

    private fun requestLocationPermission() {
        PermissionUtil.requestLocationPermission(this, galrobexPermissionsListener)
    }

    /**
     * Sends the start event with the ADID as a dimension and stores the key, so
     * shouldSendEnterEvent returns false on later launches while the preferences are kept.
     */
    private fun sendEnterEvent() {
        val dimensions = arrayListOf(ConfigurationUtil.getAdid(applicationContext))
        Event.sendInternal(applicationContext, "start_onboarding", "onboarding", "location", dimensions)
        val prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()

        editor.putBoolean(PREF_ENTER, true)
        editor.apply()
    }

    private fun setCountry() {
        // Writes the country and resets the basic configuration on the IO dispatcher. It then
        // switches to Main to clear the selection state and start the next activity.
        CoroutineScope(Dispatchers.IO + SupervisorJob())
                .launch{
                    CountryUtil.setCountry(applicationContext, CountryUtil.getCountryCodeByIndex(mSelectedCountryIndex), false)
                    BasicConfig.resetBasicConfiguration(applicationContext)
                    withContext(Dispatchers.Main) {
                        // Clearing these means a return to this screen starts a fresh selection.
                        mUserLocation = null
                        mSelectedCountryIndex = CountryUtil.getCountryIndexForPath("es")
                        // The elapsed seconds are truncated to Int for the next screen.
                        startActivity(WelcomeFavouritesActivity.buildIntent(this@WelcomeActivity, secondsPassed = getElapsedSeconds().toInt()))
                    }

                }
    }

    private fun setPermissionListeners() {
        galrobexPermissionsListener = object : GalrobexPermissionsListener {

            override fun allGranted() {
                managePermissionsGranted(listOf("background"))
            }

            // A partial grant counts as granted when it includes fine or coarse location;
            // otherwise it is handled like a denial.
            override fun someGranted(grantedPermissions: List<PermissionsName>) {
               if (grantedPermissions.contains(PermissionsName.FINELOCATION) || grantedPermissions.contains(PermissionsName.COARSELOCATION)){
                   managePermissionsGranted(listOf("foreground"))
               } else {
                   manageDeniedPermissions()
               }
            }
            override fun allDenied() {
                manageDeniedPermissions()
            }

            // An error is only logged, so the user stays on this screen with no navigation.
            override fun error() {
                Log.d(TAG, "error")
            }
        }
    }

    private fun shouldSendEnterEvent(): Boolean {
        val sharedPreferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        return !sharedPreferences.contains(PREF_ENTER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is built first, and the layout is set before the cards and observers, which
        // touch its views.
        setPermissionListeners()
        setContentView(R.layout.activity_welcome)
        if (shouldSendEnterEvent()) {
            sendEnterEvent()
        }
        createCountryCards()
        observeData()
    }

    public override fun onResume() {
        // Hides any loading overlay left from the last pass and allows openNextScreen to navigate
        // again.
        loading_container.visibility = View.GONE
        super.onResume()
        isNextScreenOpened = false
    }
}
