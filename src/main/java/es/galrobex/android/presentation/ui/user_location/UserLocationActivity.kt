/*
 * Screen where the user picks the location that the rest of the app uses, shown as a map marker, a
 * city label and a country spinner. Locations come from four sources: the view model's device fix,
 * a long press on the map, the place autocomplete screen, and a country change. The first three
 * reach updateCity, which saves a UserLocation through UserLocationUtil and then redraws the map
 * and the label from that stored value. A country change picks a new stored location itself and
 * then redraws the same way. The mIsLoading flag stops overlapping requests, and
 * mSelectedCountryIndex holds the country last committed, so spinner callbacks can tell a real
 * user change from a programmatic one.
 */
package es.galrobex.android.presentation.ui.user_location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.compat.AutocompleteFilter
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import es.galrobex.android.R
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.data.api.GalrobexApi
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.Sectors
import es.galrobex.android.domain.entities.UserLocation
import es.galrobex.android.presentation.adapter.CountryListAdapter
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.extensions.setColorFilter
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.navigation.Navigator.ActivityTransitionEnum
import es.galrobex.android.presentation.ui.base.BaseModalActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.GalrobexPermissionsListener
import es.galrobex.android.presentation.utils.PermissionUtil
import es.galrobex.android.presentation.utils.PermissionsName
import es.galrobex.android.presentation.utils.SystemUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil.Mode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registers itself as the map-ready callback, the spinner's selection listener and the map's
 * long-click listener.
 */
class UserLocationActivity : BaseModalActivity(), OnMapReadyCallback, AdapterView.OnItemSelectedListener, GoogleMap.OnMapLongClickListener {

    private val TAG = "UserLocationActivity"

    /**
     * Last fix delivered by the view model while in autolocated mode. It stays null until one
     * arrives and is read by both autoLocateUser and setUserLocationAfterCountryChange.
     */
    private var _userLocation: Location? = null

    /**
     * Null until onMapReady runs; every map call goes through a safe call, so updateMap draws
     * nothing before then.
     */
    private var mMap: GoogleMap? = null

    /**
     * Shared by both indicators in setLoading, so hiding either one clears it. The long-click and
     * autolocate handlers return early while it is true.
     */
    private var mIsLoading: Boolean = false

    /**
     * Becomes SETTINGS only when the launching intent carries that value under EXTRA_FROM; it
     * chooses the back behaviour and the toolbar icon.
     */
    private var from = From.ELSEWHERE

    enum class From {SETTINGS, ELSEWHERE}

    private val userLocationViewModel by viewModel<UserLocationViewModel>()


    /**
     * Any updateMap call made before the map existed did nothing, so the stored location is drawn
     * here, without animation.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.uiSettings?.isMapToolbarEnabled = false
        mMap?.setOnMapLongClickListener(this)
        updateMap(false)
    }

    private fun checkLocationPermission(): Boolean {
        return PermissionUtil.isFineLocationPermissionGranted(this)
    }

    /**
     * Reverse-geocodes the cached fix on the IO dispatcher, then on the main thread either stores
     * the city in AUTOLOCATED mode or, if the point lies outside the selected country, offers a
     * snackbar to switch to that country. Both indicators are hidden at the end whatever the
     * outcome, including a null fix.
     */
    private fun autoLocateUser() {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val location = getLastGeolocatedLocation()
            var reverseAddress: ReverseAddress? = null
            if (location != null) {
                reverseAddress = ReverseAddress(
                    applicationContext,
                    location.latitude,
                    location.longitude
                ).also {
                    it.requestAddress()
                }
            }

            // Views and snackbars must be touched on the main thread.
            withContext(Dispatchers.Main) {
                if (reverseAddress != null) {
                    if (
                        UserLocationUtil.isUserLocationInSelectedCountry(
                            applicationContext,
                            reverseAddress.latitude,
                            reverseAddress.longitude
                        )
                    ) {
                        val city = reverseAddress.city
                        // An empty city leaves the stored location and mode unchanged; only the
                        // loaders are hidden.
                        if (!TextUtils.isEmpty(city)) {
                            updateCity(city, reverseAddress.latitude, reverseAddress.longitude, true)
                            UserLocationUtil.setMode(applicationContext, Mode.AUTOLOCATED)
                        }
                    } else {
                        val view = findViewById<Toolbar>(LibR.id.toolbar)!!
                        Snackbar.make(view, R.string.snackbar_different_country, Snackbar.LENGTH_LONG)
                            .setAction(R.string.snackbar_button_change) {
                                val code = reverseAddress.countryCode
                                val countryIndex = CountryUtil.getCountryIndexForPath(code)
                                // Committing the index before setSelection makes the resulting
                                // onItemSelected see matching positions, so the warning dialog is
                                // not opened for this switch.
                                mSelectedCountryIndex = countryIndex
                                (findViewById<View>(LibR.id.spinner_countries) as Spinner?)?.setSelection(countryIndex)
                                changeCountry(it.context, reverseAddress.countryCode)
                            }.show()
                    }
                }

                setLoading(false, false)
                setLoading(false, true)
            }
        }
    }


    /**
     * Persists the new country and runs alertInit, setUserLocationAfterCountryChange and
     * resetFilters on IO behind the full-screen loader. Back on the main thread it redraws the
     * label and map, realigns the spinner and tracks an analytics event labelled with the country
     * name.
     */
    private fun changeCountry(context: Context, countryPath: String) {
        setResult(Activity.RESULT_OK)
        lifecycleScope.launch {
            setLoading(true, true)
            withContext(Dispatchers.IO) {
                CountryUtil.setCountry(context, countryPath, false)
                GalrobexApi.alertInit(applicationContext)
                setUserLocationAfterCountryChange()
                resetFilters()
            }
            setCity()
            updateMap(false)
            setLoading(false, true)
            val selectedItemPosition = (findViewById<View>(LibR.id.spinner_countries) as Spinner).selectedItemPosition
            val index = CountryUtil.getSelectedCountryIndex(context)
            // Updates the committed index before moving the spinner, so the selection callback
            // this triggers does not prompt again.
            if (selectedItemPosition != index) {
                mSelectedCountryIndex = index
                (findViewById<View>(LibR.id.spinner_countries) as Spinner).setSelection(index)
            }
            val googleAnalyticsEvent = GoogleAnalyticsEvent("location", "CHANGE_COUNTRY")
            googleAnalyticsEvent.label = CountryUtil.getCountryName(context, countryPath)
            googleAnalyticsEvent.track()
        }
    }

    /**
     * Ignored while loading. A press outside the selected country only shows and then hides the
     * map spinner. The spinner is hidden as soon as the geocoding coroutine is launched, not when
     * it finishes.
     */
    override fun onMapLongClick(latLng: LatLng) {
        if (mIsLoading) return

        setLoading(true, false)

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            var inSelectedCountry: Boolean
            inSelectedCountry = UserLocationUtil.isUserLocationInSelectedCountry(
                applicationContext,
                latLng.latitude,
                latLng.longitude
            )

            withContext(Dispatchers.Main) {
                if (inSelectedCountry) {
                    // Geocoding runs on its own coroutine, and updateCity substitutes unknown_city
                    // if it yields an empty name.
                    setCityFromLatLngInBackground(latLng.latitude, latLng.longitude, true)
                    UserLocationUtil.setMode(applicationContext, Mode.MANUAL)
                }
                setLoading(false, false)
            }
        }
    }

    /**
     * Returns the cached fix only; no new location is requested.
     */
    private fun getLastGeolocatedLocation(): Location? {
        return _userLocation
    }

    /**
     * The committed index is set to the stored country before setSelection, so the first selection
     * callback matches and shows no dialog.
     */
    private fun initCountrySpinner() {

        val countries = findViewById<View>(LibR.id.spinner_countries) as Spinner?
        countries?.onItemSelectedListener = this

        val arrayAdapter = CountryListAdapter(this, CountryListAdapter.Type.DEFAULT)
        (findViewById<View>(LibR.id.spinner_countries) as Spinner?)?.adapter = arrayAdapter
        mSelectedCountryIndex = CountryUtil.getCountryIndexForPath(CountryUtil.getCountryPath(this))
        (findViewById<View>(LibR.id.spinner_countries) as Spinner?)?.setSelection(mSelectedCountryIndex)
    }

    private fun observeData() {
        // Fixes are only applied while in autolocated mode; otherwise they are not cached and the
        // screen keeps the stored location.
        observe(this, userLocationViewModel.locationLiveData) {
            if (UserLocationUtil.isAutoLocated(applicationContext)) {
                _userLocation = it
                autoLocateUser()
            }
        }
        observe(
            this,
            userLocationViewModel.locationErrorLiveData
        ) {
            // On a location error both loaders are hidden and the label falls back to the stored
            // city.
            setLoading(false, false)
            setLoading(false, true)
            setCity()
        }
    }

    /**
     * Switches to MANUAL mode before the autocomplete screen opens, so cancelling it still leaves
     * MANUAL. Any exception while building the filter or intent shows a snackbar and launches
     * nothing. The chosen place arrives in onActivityResult.
     */
    private fun onChangeCityClick(view: View) {
        var intent: Intent? = null
        try {
            UserLocationUtil.setMode(applicationContext, Mode.MANUAL)

            val typeFilter = 1007
            val filter = AutocompleteFilter.Builder()
                .setTypeFilter(typeFilter)
                .setCountry(CountryUtil.getCountryCode(this))
                .build()
            intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                .setFilter(filter)
                .build(this)
            setResult(Activity.RESULT_OK)
        } catch (e: Exception) {
            Snackbar.make(view, R.string.snackbar_google_not_available, Snackbar.LENGTH_LONG).show()
        }

        if (intent != null) {
            // REQUEST_CODE_AUTOCOMPLETE is how onActivityResult recognises this result.
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE)
        }
    }

    /**
     * Ignored while loading. With permission and location services on, it sets AUTOLOCATED and
     * requests a fix. The map spinner then stays visible until autoLocateUser or the error
     * observer hides it.
     */
    private fun onFloatingActionButtonClick(view: View) {
        if (mIsLoading) return

        setLoading(true, false)
        if (checkLocationPermission()) {
            if (SystemUtil.isLocationEnabled(this)) {
                UserLocationUtil.setMode(applicationContext, Mode.AUTOLOCATED)
                userLocationViewModel.requestUserLocation()

            } else {
                // Set loading state by hand here.
                setLoading(false, false)

                Snackbar.make(view, R.string.snackbar_location_activate, Snackbar.LENGTH_LONG).setAction(
                    R.string.snackbar_button_activate
                ) {
                    if (it.context != null) {
                        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivity(intent)
                    }
                }.show()
            }
        } else {
            setLoading(false, false)
            // The permission listener only logs. Granting permission does not request a fix, so
            // the user has to tap the button again.
            Snackbar.make(view, R.string.snackbar_location_permission, Snackbar.LENGTH_LONG).setAction(
                R.string.snackbar_button_activate
            ) {
                val context = it.context
                if (context != null) {
                    PermissionUtil.requestLocationPermission(context, object : GalrobexPermissionsListener {
                        override fun allGranted() {
                            Log.d(TAG, "allGranted")
                        }

                        override fun someGranted(grantedPermissions: List<PermissionsName>) {
                            Log.d(TAG, "someGranted")
                        }

                        override fun allDenied() {
                            Log.d(TAG, "allDenied")
                        }

                        override fun error() {
                            Log.d(TAG, "error")
                        }

                    })
                }
            }.show()
        }
    }

    /**
     * Clears the stored filter string and the Sectors selection. It is called from the IO block of
     * changeCountry.
     */
    private fun resetFilters() {
        ConfigurationUtil.setUserFilterSettings(this, "")
        Sectors.getInstance().resetSectors(this)
    }

    /**
     * Sets the default city name to the user interface.
     */
    private fun setCity() {
        // With nothing stored, the label shows unknown_city.
        if (findViewById<View>(LibR.id.city) != null) {
            val userLocation = UserLocationUtil.getUserLocation(this)
            if (userLocation != null) {
                (findViewById<View>(LibR.id.city) as TextView).text = userLocation.city
            } else {
                (findViewById<View>(LibR.id.city) as TextView).text = getString(R.string.unknown_city)
            }
            (findViewById<View>(LibR.id.city) as TextView).visibility = View.GONE
            (findViewById<View>(LibR.id.city) as TextView).visibility = View.VISIBLE
        }
    }

    /**
     * Sets the city name taking it from the latitude & longitude coordinates.
     */
    private fun setCityFromLatLngInBackground(lat: Double, lng: Double, animateCamera: Boolean) {

        // Geocoding runs on IO; applying the result touches views, so it switches to the main
        // thread.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val address = ReverseAddress(applicationContext, lat, lng)
            address.requestAddress()
            withContext(Dispatchers.Main) {
                val cityName = address.city
                updateCity(cityName, lat, lng, animateCamera)

            }
        }
    }

    /**
     * The first flag selects the state; the second chooses between the full-screen overlay and the
     * small map spinner.
     */
    private fun setLoading(isLoading: Boolean, isFullScreen: Boolean) {

        mIsLoading = isLoading

        if (isFullScreen) {
            if (isLoading) {
                (findViewById<View>(LibR.id.loading) as RelativeLayout?)?.visibility = View.VISIBLE
            } else {
                (findViewById<View>(LibR.id.loading) as RelativeLayout?)?.visibility = View.GONE
            }
        } else {
            if (isLoading) {
                (findViewById<View>(LibR.id.map_loading) as ProgressBar?)?.visibility = View.VISIBLE
            } else {
                (findViewById<View>(LibR.id.map_loading) as ProgressBar?)?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the click listeners to the [FloatingActionButton] and the city label.
     */
    private fun setOnClickListeners() {
        // Lookups are null-safe, so a missing view simply gets no listener.
        val view = findViewById<FloatingActionButton>(LibR.id.autolocate)
        view?.setOnClickListener { onFloatingActionButtonClick(it) }
        val cityView = findViewById<TextView>(LibR.id.city)
        cityView?.setOnClickListener { onChangeCityClick(it) }
    }

    /**
     * Runs on IO inside changeCountry. It uses the cached fix if there is one, otherwise the
     * stored location. If location services are on and that point is in the newly selected
     * country, it geocodes it and stores it in AUTOLOCATED mode. Otherwise it stores the country's
     * base location in FORCED mode; for example, a fix in the old country after switching gives
     * FORCED.
     */
    private fun setUserLocationAfterCountryChange() {
        val userLocation = getLastGeolocatedLocation()
        val lat: Double
        val lng: Double
        if (userLocation != null) {
            lat = userLocation.latitude
            lng = userLocation.longitude
        } else {
            lat = UserLocationUtil.getUserLocation(this).latitude
            lng = UserLocationUtil.getUserLocation(this).longitude
        }
        val inSelectedCountry = UserLocationUtil.isUserLocationInSelectedCountry(applicationContext, lat, lng)
        if (SystemUtil.isLocationEnabled(this) && inSelectedCountry) {
            val address = ReverseAddress(applicationContext, lat, lng)
            address.requestAddress()
            val cityName = address.city
            UserLocationUtil.setUserLocation(baseContext, UserLocation(cityName, lat, lng))
            UserLocationUtil.setMode(applicationContext, Mode.AUTOLOCATED)
        } else {

            UserLocationUtil.setUserLocation(this, CountryUtil.getBaseLocationForCountry(this))
            UserLocationUtil.setMode(applicationContext, Mode.FORCED)
        }
    }

    /**
     * The dismiss listener runs after either button or an outside tap. After a confirm the
     * committed index already equals the spinner position, so nothing reverts; after a cancel the
     * spinner returns to the previous country.
     */
    private fun showCountryChangeWarningDialog(countryPath: String) {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.dialog_country_warning_title))
            .setMessage(getString(R.string.dialog_country_warning_message))
            .setOnDismissListener {
                if (mSelectedCountryIndex !=
                    (findViewById<View>(LibR.id.spinner_countries) as Spinner).selectedItemPosition ) {
                    (findViewById<View>(LibR.id.spinner_countries) as Spinner).setSelection(mSelectedCountryIndex)
                }
            }
            .setPositiveButton(R.string.dialog_country_warning_confirm) { dialog, which ->
                mSelectedCountryIndex = CountryUtil.getCountryIndexForPath(countryPath)
                // changeCountry receives the path that onItemSelected produced from the spinner
                // position.
                changeCountry(this, countryPath)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.dialog_country_warning_cancel) { dialog, which ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Report a page-view event for Google Analytics.
     */
    private fun trackScreenEvent() {
        val googleAnalyticsEvent = GoogleAnalyticsEvent()
        googleAnalyticsEvent.screen = "location"
        googleAnalyticsEvent.track()
    }

    /**
     * The location is saved before updateMap and setCity because both read it back from
     * UserLocationUtil.
     */
    private fun updateCity(city: String, lat: Double, lng: Double, animateCamera: Boolean) {
        var city = city
        if (TextUtils.isEmpty(city)) {
            city = getString(R.string.unknown_city)
        }
        UserLocationUtil.setUserLocation(this, UserLocation(city, lat, lng))
        updateMap(animateCamera)
        setCity()
    }

    /**
     * Draws nothing when no location is stored or when either coordinate is exactly 0.0. Otherwise
     * it clears all markers, adds a single marker and centres the camera at zoom CAMERA_ZOOM.
     */
    private fun updateMap(animateCamera: Boolean) {
        val userLocation = UserLocationUtil.getUserLocation(this)
        if (userLocation != null) {
            if (userLocation.latitude != 0.0 && userLocation.longitude != 0.0) {
                val latLng = LatLng(userLocation.latitude, userLocation.longitude)
                mMap?.clear()
                mMap?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.img_user_marker)))
                if (animateCamera) {
                    mMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, CAMERA_ZOOM.toFloat()))
                } else {
                    mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, CAMERA_ZOOM.toFloat()))
                }
            }
        }
    }

    /**
     * Only successful autocomplete results are handled; a RESULT_OK from that screen is taken to
     * carry data. The camera moves without animation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE && resultCode == Activity.RESULT_OK) {
            val place = PlaceAutocomplete.getPlace(this, data!!)
            val lat = place.latLng.latitude
            val lng = place.latLng.longitude
            UserLocationUtil.setMode(applicationContext, Mode.MANUAL)
            updateCity(place.name.toString(), lat, lng, false)
        }
    }

    override fun onBackPressed() {
        // Returning to settings finishes with the LEFT transition, the counterpart of the RIGHT
        // transition set when the screen opened.
        if (from === From.SETTINGS) {
            finish()
            Navigator.setAnimation(this, ActivityTransitionEnum.LEFT)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The spinner is initialised before the location work, so the committed index is set before
     * any selection callback. With permission and autolocated mode it shows the full-screen loader
     * and requests a fix; otherwise it shows the stored city. The observers are registered last.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_location)

        (findViewById<Toolbar>(LibR.id.toolbar))?.setTitle(R.string.menu_item_location)


        // No extra gives the close icon. An extra other than SETTINGS sets no navigation icon.
        if (intent.hasExtra(EXTRA_FROM)) {
            if (intent.getSerializableExtra(EXTRA_FROM) === From.SETTINGS) {
                from = From.SETTINGS
                Navigator.setAnimation(this, ActivityTransitionEnum.RIGHT)
                (findViewById<Toolbar>(LibR.id.toolbar))?.setNavigationIcon(R.drawable.ico_toolbar_back)
            }
        } else {
            (findViewById<Toolbar>(LibR.id.toolbar))?.setNavigationIcon(R.drawable.ico_close_white)
        }

        setSupportActionBar(findViewById(LibR.id.toolbar))

        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        (findViewById<ProgressBar>(LibR.id.map_loading))?.indeterminateDrawable?.setColorFilter(this, R.color.loading, PorterDuff.Mode.SRC_ATOP)
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        initCountrySpinner()

        if (checkLocationPermission() && UserLocationUtil.isAutoLocated(applicationContext)) {
            setLoading(true, true)
            userLocationViewModel.requestUserLocation()
        } else {
            setCity()
        }

        setOnClickListeners()
        trackScreenEvent()
        observeData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The home button goes through onBackPressed, then still falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Prompts only when the spinner position differs from the committed index, so programmatic
     * selections of the committed country are ignored.
     */
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        if ((findViewById<View>(LibR.id.spinner_countries) as Spinner).selectedItemPosition != mSelectedCountryIndex)
            showCountryChangeWarningDialog(CountryUtil.getCountryCodeByIndex(position))

    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {

    }

    /**
     * Position of the last committed country. initCountrySpinner overwrites the initial value
     * before any selection callback compares against it.
     */
    private var mSelectedCountryIndex = 2

    /**
     * EXTRA_FROM carries a From value as a Serializable. The one-argument buildIntent omits it,
     * which gives the close icon and default back behaviour.
     */
    companion object {
        private const val CAMERA_ZOOM = 16
        private const val REQUEST_CODE_AUTOCOMPLETE = 10
        const val EXTRA_FROM = "extraFrom"

        fun buildIntent(context: Context): Intent = Intent(context, UserLocationActivity::class.java)

        fun buildIntent(context: Context, from: From): Intent {
            val intent = Intent(context, UserLocationActivity::class.java)
            intent.putExtra(EXTRA_FROM, from)
            return intent
        }
    }
}
