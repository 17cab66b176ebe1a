/*
 * Lets the user set their location either from a GPS fix or by picking a place prediction from a
 * search field that works in zip-code or address mode. On the GPS path, a button click checks the
 * permission and then calls updateGpsLocation. That method awaits positionManager in a coroutine;
 * success goes to handleLocationResult, and failures go to per-exception branches. A
 * location-settings resolution comes back through the result launcher into handleResultCode. On
 * the manual path, a selected prediction goes to updateManualLocation. The isWaitingForGps flag is
 * shared by all these steps: it blocks repeat requests and gates the UI. Each path ends in
 * scheduleFinish with a result code set.
 */
package it.jalvatia.android.ui.drawer.location.settingslocation

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.gms.common.api.ApiException
import com.melretec.common.utils.NeverAskAgainPolicy
import com.melretec.core.sftracker.ExitMethod
import com.melretec.location.data.model.LocationSource
import com.melretec.location.data.model.UserLocation
import com.melretec.location.data.model.locationexception.GpsDisabledException
import com.melretec.location.data.model.locationexception.GpsPermissionDeniedException
import com.melretec.location.data.model.locationexception.WrongCountryException
import com.melretec.location.data.model.mapsgeolocation.Prediction
import com.melretec.location.position.PositionManager
import com.melretec.sftracker.base.BaseTracker
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodDeeplink
import com.melretec.sftracker.dvc.session.identifiers.ExitMethodPush
import com.melretec.sftracker.dvc.SfTrackerHolder
import com.melretec.sftracker.dvc.settingslocation.SettingsLocationReferrerType
import com.melretec.sftracker.dvc.settingslocation.SettingsLocationTracker
import es.galrobex.android.R
import it.jalvatia.android.databinding.ActivitySettingsLocationBinding
import it.jalvatia.android.sftracker.SessionTracker
import it.jalvatia.android.sftracker.SfTracker
import it.jalvatia.android.ui.base.activity.BaseActivity2
import it.jalvatia.android.ui.common.customviews.CountrySelectorConstraintView
import it.jalvatia.android.ui.common.customviews.DCSpannableTextView
import it.jalvatia.android.ui.common.customviews.Toaster
import it.jalvatia.android.ui.common.customviews.edittext.PlacesAutoCompleteTextView
import it.jalvatia.android.ui.common.customviews.edittext.adapter.PlacesAdapter
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.ConnectionDialogs
import it.jalvatia.android.utils.DistanceFormatter
import it.jalvatia.android.utils.NetworkUtils
import it.jalvatia.android.utils.country.CountryProvider
import it.jalvatia.android.utils.ext.getExtraSource
import it.jalvatia.android.utils.intent.IntentHelper
import it.jalvatia.android.utils.location.LocationErrorDialog
import it.jalvatia.android.utils.location.LocationPositionFactory
import it.jalvatia.android.utils.location.LocationSettingsResolver
import it.jalvatia.android.utils.permissions.PermissionManager
import it.jalvatia.android.utils.permissions.location.LandingPermissionType
import it.jalvatia.android.utils.permissions.location.DefaultLocationPermissionHelper
import it.jalvatia.android.utils.permissions.location.LocationPermissionChecker
import it.jalvatia.android.utils.permissions.location.LocationPermissionController
import it.jalvatia.android.utils.permissions.location.LocationPermissionManager
import it.jalvatia.android.utils.permissions.location.LocationPermissionManagerImpl
import it.jalvatia.android.utils.permissions.location.LocationPermissionRationale
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import it.jalvatia.android.utils.permissions.location.LocationPermissionSource
import it.jalvatia.android.utils.permissions.location.LocationPermissionState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Receives its own button clicks plus the search field's callbacks: text cleared, search
 * performed, predictions available or unavailable, and prediction selected.
 */
class SettingsLocationActivity : BaseActivity2(), View.OnClickListener,
	SettingsLocationAutoCompleteTextView.DelayedTextChangeListener,
	PlacesAutoCompleteTextView.PredictionAvailabilityListener {

	private val tracker: BaseTracker = SfTrackerHolder.getTracker()

	/**
	 * Every event this screen tracks goes through this wrapper, and createTracker wraps it once
	 * more in a SessionTracker.
	 */
	private val settingsLocationTracker: SettingsLocationTracker = SettingsLocationTracker.create(tracker)

	/**
	 * Assigned in setUpDataBinding; every lazy view property below dereferences it on first
	 * access, so none of them may be read earlier in onCreate.
	 */
	private lateinit var binding: ActivitySettingsLocationBinding

	override fun createTracker(): SfTracker = SessionTracker(settingsLocationTracker)

	private val rootLayout by lazy { binding.content }

	private val recyclerView by lazy { binding.predictionsList }
	private val loadingContainer by lazy { binding.loadingOverlay }
	private val searchField by lazy { binding.searchBar.searchField }
	private val clearButton by lazy { binding.searchBar.clearButton }
	private val countrySelector: CountrySelectorConstraintView by lazy { binding.header.countrySelector }

	private val primaryButton by lazy { binding.actions.primaryButton }
	private val secondaryButton by lazy { binding.actions.secondaryButton }
	private val permissionPanel by lazy { binding.actions.permissionPanel }
	private val permissionButton by lazy { binding.actions.permissionButton }
	private val descriptionText: DCSpannableTextView by lazy { binding.actions.permissionDescription }

	private val positionManager: PositionManager = LocationPositionFactory.create()

	/**
	 * Shown for GPS failures that match none of the specific exception branches; its retry calls
	 * updateGpsLocation again, which is guarded by isWaitingForGps.
	 */
	private val locationProvider: LocationErrorDialog by lazy {
		LocationErrorDialog(this).apply {
			setOnRetryListener { updateGpsLocation() }
		}
	}

	/**
	 * TimeUnit converts 6 seconds to 6000 milliseconds for the toast duration.
	 */
	private val toaster: Toaster by lazy { Toaster(TimeUnit.SECONDS.toMillis(6)) }

	/**
	 * This single lazy instance, together with permissionChecker, is passed to all three
	 * permission objects below, so they share the same requester and checker.
	 */
	private val locationPermissions: LocationPermissionChecker by lazy { LocationPermissionRequester(this) }

	private val permissionChecker: PermissionManager by lazy { PermissionManager(this) }

	/** Asks for the permission; the answers arrive through permissionAnswers. */
	private val locationViewModel: LocationPermissionController by lazy {
		LocationPermissionController(
			locationPermissions,
			permissionChecker,
		)
	}

	/**
	 * Receives the raw results in onRequestPermissionsResult and provides the flow collected by
	 * observeResponseLocation.
	 */
	private val permissionAnswers: DefaultLocationPermissionHelper by lazy {
		DefaultLocationPermissionHelper(permissionChecker, locationPermissions)
	}

	/**
	 * Supplies the banner text in setupPermissionBanner and is handed to
	 * LocationPermissionRationale when prompts are blocked.
	 */
	private val permissionsController: LocationPermissionManager by lazy {
		LocationPermissionManagerImpl(
			locationPermissions,
			permissionChecker,
		)
	}

	/**
	 * registerForActivityResult must run before the activity reaches STARTED, so this is created
	 * first in onCreate rather than on demand.
	 */
	private lateinit var resolvableApiExceptionResultLauncher: ActivityResultLauncher<IntentSenderRequest>

	/**
	 * Set only by onPredictionSelected; setLoadingState clears it whether loading starts or stops.
	 */
	private var selectedPrediction: Prediction? = null

	/**
	 * True from the start of updateGpsLocation until a GPS result or a failure branch. It rejects
	 * a second request, skips focusing the search field, keeps the predictions list hidden and is
	 * required by handleLocationResult.
	 */
	private var isWaitingForGps: Boolean = false

	/**
	 * Saved in onSaveInstanceState and written back into the search field by restoreState.
	 */
	private var queryString: String = ""

	/**
	 * Its value serves both as the search threshold passed to the field and as the int stored in
	 * the saved state.
	 */
	private var inputMode: LocationInputMode = LocationInputMode.ZIP_CODE

	/**
	 * Read in onPostCreate; push or deeplink entries make finishAfterAnimation go to home instead
	 * of just finishing.
	 */
	private var exitMethod: ExitMethod? = null

	/**
	 * Order matters: the launcher is registered first, the binding is inflated before any lazy
	 * view is touched, and permission answers start being collected last.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The slide-down entry pairs with the slide-up exit used in onBackPressed and
		// finishAfterAnimation.
		overridePendingTransition(R.anim.anim_enter_sliding_down, R.anim.no_change)
		resolvableApiExceptionResultLauncher = createResultLauncher()
		setUpDataBinding()
		setupPermissionBanner()
		setupActionBar()
		setupRecyclerView()
		setupCountrySelector()
		setupViews()
		observeResponseLocation()
	}

	private fun createResultLauncher(): ActivityResultLauncher<IntentSenderRequest> {
		return registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
			handleActivityResult(result)
		}
	}

	private fun setupRecyclerView() {
		recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
		val divider = ShapeDrawable(RectShape())
		// The divider height is the display density truncated to whole pixels; for example, 2.75
		// gives 2 px and 0.75 gives 0 px.
		divider.intrinsicHeight = resources.displayMetrics.density.toInt()
		divider.paint.color = ContextCompat.getColor(this, R.color.neutral_medium_dark_t3_a100)
		val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		dividerItemDecoration.setDrawable(divider)
		recyclerView.addItemDecoration(dividerItemDecoration)
		(recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
	}

	/**
	 * Only the country selector and the two action buttons are wired here; the clear and
	 * permission buttons get their listeners in setupViews and setupPermissionBanner.
	 */
	private fun setUpDataBinding() {
		binding = ActivitySettingsLocationBinding.inflate(layoutInflater)
		val view = binding.root
		setContentView(view)
		countrySelector.setOnClickListener(this)
		primaryButton.setOnClickListener(this)
		secondaryButton.setOnClickListener(this)
	}

	private fun setupCountrySelector() {
		// The country is read once at creation and is not refreshed on resume.
		countrySelector.setCountryData(CountryProvider.getInstance().currentCountryData())
	}

	override fun setupActionBar() {
		configureActionBar()
	}

	/**
	 * Because the up arrow shows a close icon and routes to onBackPressed, tapping it counts as a
	 * cancel.
	 */
	private fun configureActionBar() {
		setHomeAsUpEnabled(true)
		supportActionBar?.apply {
			setDisplayShowHomeEnabled(false)
			setDisplayShowTitleEnabled(false)
			setHomeAsUpIndicator(R.drawable.icon_close)
		}
	}

	/**
	 * One adapter instance is shared by the list and the search field, so predictions loaded by
	 * the field appear in the list.
	 */
	private fun setupViews() {
		(PlacesAdapter(recyclerView, 4)).run {
			recyclerView.adapter = this
			searchField.setPlacesAdapter(this)
		}
		with(searchField) {
			setPredictionListener(this@SettingsLocationActivity)
			setScope(lifecycleScope)
			setDelayedTextChangeListener(this@SettingsLocationActivity)
		}
		clearButton.setOnClickListener(this)
		// Applies the default zip-code configuration; restoreState may later switch it to address
		// mode.
		updateInputMode()
	}

	private fun setupPermissionBanner() {
		// When no banner is returned, the permission button keeps no text and no listener; the
		// panel's visibility is decided separately by updatePermissionPanel.
		permissionsController.getPermissionBanner(LandingPermissionType.LOCATION_SETTINGS)?.let { permission ->
			permissionButton.setText(permission.buttonText)
			permissionButton.setOnClickListener(this)
			descriptionText.setSpannableText(getString(permission.description))
		}
	}

	/**
	 * Address mode uses a text keyboard with the postal-address variation and unrestricted
	 * predictions; zip-code mode uses a numeric keyboard and regions only.
	 */
	private fun updateInputMode() {
		searchField.setSearchThresholdValue(inputMode.value)
		if (inputMode == LocationInputMode.ADDRESS) {
			searchField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
			searchField.setHint(R.string.location_settings_hint_address)
			searchField.setPlacesRegionsOnly(false)
			primaryButton.setText(R.string.location_settings_button_address)
		} else {
			searchField.inputType = InputType.TYPE_CLASS_NUMBER
			searchField.setHint(R.string.location_settings_hint_zip_code)
			searchField.setPlacesRegionsOnly(true)
			primaryButton.setText(R.string.location_settings_button_zip_code)
		}
	}

	/**
	 * Runs from both onRestoreInstanceState and onPostCreate with the same bundle; it only assigns
	 * state, so applying it twice yields the same result.
	 */
	private fun restoreState(savedInstanceState: Bundle?) {
		if (savedInstanceState == null) {
			return
		}
		// The stored value is inputMode.value, so it must be read back through
		// locationInputModeOf.
		inputMode = locationInputModeOf(savedInstanceState.getInt(INPUT_MODE_KEY, LocationInputMode.ZIP_CODE.value))
		updateInputMode()
		// A missing key falls back to an empty query.
		queryString = savedInstanceState.getString(QUERY_STRING_KEY) ?: ""
		setQueryText(queryString)
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		exitMethod = intent.extras.getExtraSource("SettingsLocationActivity.extraSource")
		// The referrer is tracked only on a fresh start, so recreating the activity with saved
		// state does not record a second visit.
		if (savedInstanceState == null) {
			tracker.track(SettingsLocationReferrerType.Drawer)
		}
		restoreState(savedInstanceState)
	}

	override fun onResume() {
		// While a request is pending, the last known location is offered first;
		// handleLocationResult accepts it only if its source is GPS, and otherwise the request
		// stays pending.
		if (isWaitingForGps) {
			handleLocationResult(positionManager.getLastLocation())
		}
		super.onResume()
		// Refreshing here picks up permission changes made while the screen was in the background.
		updatePermissionPanel()
	}

	/**
	 * Loading shows the overlay and unfocuses and disables the field; either way, any selected
	 * prediction is dropped.
	 */
	private fun setLoadingState(isLoading: Boolean) {
		selectedPrediction = null

		loadingContainer.visibility = if (isLoading) View.VISIBLE else View.GONE
		if (isLoading) {
			searchField.clearFocus()
		}
		searchField.isEnabled = !isLoading
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putString(QUERY_STRING_KEY, queryString)
		outState.putInt(INPUT_MODE_KEY, inputMode.value)
		super.onSaveInstanceState(outState)
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle) {
		super.onRestoreInstanceState(savedInstanceState)
		restoreState(savedInstanceState)
	}

	private fun updatePermissionPanel() {
		// Hidden when the policy is off or both permissions are held. For example, with the policy
		// on, foreground granted and background denied, the panel is visible.
		if (!NeverAskAgainPolicy.isEnabled() ||
			isForegroundPermissionGranted() && isBackgroundPermissionGranted()
		) {
			permissionPanel.visibility = View.GONE
		} else {
			permissionPanel.visibility = View.VISIBLE
		}
	}

	private fun isForegroundPermissionGranted(): Boolean {
		return permissionChecker.hasForegroundLocationPermission()
	}

	private fun isBackgroundPermissionGranted(): Boolean {
		return permissionChecker.hasBackgroundLocationPermission()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> onBackPressed()
		}
		// Returns true for every item, so all menu selections are consumed here.
		return true
	}

	/**
	 * Records a cancel and finishes directly without calling super; unlike finishAfterAnimation,
	 * it never goes to home.
	 */
	override fun onBackPressed() {
		cancelLocationSelection()
		finish()
		overridePendingTransition(R.anim.no_change, R.anim.anim_exit_sliding_up)
	}

	private fun cancelLocationSelection() {
		settingsLocationTracker.trackCancel()

		setResult(RESULT_CANCELED)
	}

	/** Requests the current GPS position and applies the result. */
	private fun updateGpsLocation() {
		if (isWaitingForGps) { // GPS device listening
			return
		}
		// The flag is set before launching, so a second tap during the await returns early.
		isWaitingForGps = true
		setLoadingState(true)

		ActivityHelper.onGpsLocationRequested(this)
		lifecycleScope.launch {
			positionManager.requestGpsLocation().apply {
				onSuccess {
					handleLocationResult(it)
				}

				// Every failure branch below clears isWaitingForGps.
				this.exceptionOrNull()?.let {
					when (it) {
						is GpsDisabledException -> {
							val exception: ApiException = it.apiException
							// The resolution result returns through handleResultCode; RESULT_OK
							// there starts a fresh request, which is why the flag is cleared next
							// so that request passes the guard.
							LocationSettingsResolver.resolve(
								this@SettingsLocationActivity,
								exception,
								resolvableApiExceptionResultLauncher,
							)
							isWaitingForGps = false
							setLoadingState(false)
						}

						is GpsPermissionDeniedException -> {
							isWaitingForGps = false
							setLoadingState(false)
							ActivityHelper.onGpsLocationFailed(this@SettingsLocationActivity)
						}

						is WrongCountryException -> {
							// The loading overlay stays up; the screen closes with result code 7
							// after tracking the attempt as a GPS location.
							isWaitingForGps = false
							setResult(RESULT_LOCATION_SELECTION_ERROR)
							settingsLocationTracker.trackGpsLocation()
							scheduleFinish()
						}

						else -> {
							locationProvider.show()
							isWaitingForGps = false
							setLoadingState(false)
						}
					}
				}
			}
		}
	}

	/** Applies the selected prediction as the user location, then closes the screen. */
	private fun updateManualLocation() {
		// With no selection, nothing is stored or tracked, and the screen still closes with
		// whatever result was set before.
		selectedPrediction?.let { prediction ->
			lifecycleScope.launch {
				positionManager.setManualLocation(prediction)
			}
			settingsLocationTracker.trackManualLocation()
			setResult(RESULT_OK)
		}
		scheduleFinish()
	}

	private fun focusSearchField() {
		// Avoids focusing the field and raising the keyboard on a screen that is already closing.
		if (isFinishing) {
			return
		}
		searchField.requestFocus()
		DistanceFormatter.showKeyboard(searchField)
	}

	private fun scheduleFinish() {
		// The keyboard is hidden at once, while closing waits for the system short animation time
		// in milliseconds, posted on the field's view.
		DistanceFormatter.hideKeyboard(this)

		searchField.postDelayed(
			{
				finishAfterAnimation()
			},
			resources.getInteger(android.R.integer.config_shortAnimTime).toLong(),
		)
	}

	private fun finishAfterAnimation() {
		// Both branches use the same slide-up exit animation.
		if (exitMethod == ExitMethodPush || exitMethod == ExitMethodDeeplink) {
			IntentHelper.goToHome(this)
		} else {
			finish()
		}
		overridePendingTransition(R.anim.no_change, R.anim.anim_exit_sliding_up)
	}

	private fun setQueryText(query: String?) {
		searchField.setText(query, false)
	}

	override fun onEnterAnimationComplete() {
		super.onEnterAnimationComplete()

		// The keyboard appears only after the entry animation and only when no GPS request is
		// pending.
		if (isWaitingForGps.not()) {
			focusSearchField()
		}
	}

	private fun handleActivityResult(result: ActivityResult) {
		handleResultCode(result.resultCode)
	}

	private fun handleResultCode(resultCode: Int) {
		// RESULT_OK from the settings dialog retries the request. RESULT_CANCELED resets state
		// only if GPS is still off. Any other code is ignored.
		when (resultCode) {
			RESULT_OK -> {
				updateGpsLocation()
			}
			RESULT_CANCELED -> {
				if (positionManager.isGpsEnabled().not()) {
					isWaitingForGps = false
					setLoadingState(false)
					ActivityHelper.onGpsLocationFailed(this)
				}
			}
		}
	}

	private fun handleLocationResult(location: UserLocation?) {
		// All three conditions are required. For example, a non-GPS location read in onResume is
		// ignored and the request stays pending.
		if (location != null && location.source == LocationSource.GPS && isWaitingForGps) {
			isWaitingForGps = false

			// An empty name leaves the field's current text unchanged.
			if (!location.displayName.isNullOrEmpty()) {
				setQueryText(location.displayName)
			}

			ActivityHelper.setGpsPosition(this@SettingsLocationActivity, location)

			setResult(RESULT_OK)
			settingsLocationTracker.trackGpsLocation()
			scheduleFinish()
		}
	}

	/**
	 * Hides the clear button and the list and removes the shown predictions.
	 */
	override fun onTextCleared() {
		clearButton.visibility = View.GONE
		recyclerView.visibility = View.GONE
		searchField.setPredictions(null)
	}

	override fun onClick(view: View) {
		when (view.id) {
			R.id.search_location_cancel -> searchField.setText("")

			R.id.location_settings_actions_change_mode -> toggleInputMode()
			R.id.location_settings_permission_button -> {
				settingsLocationTracker.trackAlwaysEnableLocationClick()
				onAlwaysEnableLocationButtonClick()
			}
			R.id.location_settings_actions_gps -> {
				// With no network, only the no-connection dialog appears; no click is tracked and
				// no location is requested.
				if (NetworkUtils.isNetworkAvailable().not()) {
					ConnectionDialogs.showNoConnection(this)
					return
				}

				settingsLocationTracker.trackEnableLocationClick()
				onEnableLocationButtonClick()
			}
		}
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only the request code and grant results are forwarded; the answer reaches the screen
		// through the collected flow.
		lifecycleScope.launch {
			permissionAnswers.onRequestPermissionsResult(requestCode, grantResults)
		}
	}

	override fun onSearchPerformed(isAddress: Boolean) {
		if (isAddress) {
			settingsLocationTracker.trackAddressSearch()
		} else {
			settingsLocationTracker.trackZipCodeSearch()
		}
	}

	override fun onPredictionsAvailable() {
		// While GPS is pending, the list stays hidden behind the loading overlay.
		if (isWaitingForGps.not()) {
			clearButton.visibility = View.VISIBLE
			recyclerView.visibility = View.VISIBLE
		}
	}

	override fun onPredictionsUnavailable() {
		toaster.showMessages(arrayOf(resources.getString(R.string.location_settings_toast)), 0)
	}

	private fun onEnableLocationButtonClick() {
		// The foreground permission is enough; otherwise a request is made, and a grant later
		// reaches updateGpsLocation through PermissionResultCollector.
		if (isForegroundPermissionGranted()) {
			updateGpsLocation()
		} else {
			lifecycleScope.launch {
				locationViewModel.requestPermission(LocationPermissionSource.LOCATION_SETTINGS)
			}
		}
	}

	override fun onPredictionSelected(prediction: Prediction) {
		selectedPrediction = prediction
		updateManualLocation()
	}

	private fun toggleInputMode() {
		if (inputMode == LocationInputMode.ZIP_CODE) {
			inputMode = LocationInputMode.ADDRESS
			settingsLocationTracker.trackAddressModeSelected()
		} else {
			inputMode = LocationInputMode.ZIP_CODE
			settingsLocationTracker.trackZipCodeModeSelected()
		}

		// The query is cleared before reconfiguring, so text typed for one mode is not kept in the
		// other.
		setQueryText("")
		updateInputMode()
	}

	private fun onAlwaysEnableLocationButtonClick() {
		// Requests the permission when either one is missing; does nothing when both are held.
		if (isForegroundPermissionGranted().not() || isBackgroundPermissionGranted().not()) {
			lifecycleScope.launch {
				locationViewModel.requestPermission(LocationPermissionSource.LOCATION_SETTINGS)
			}
		}
	}

	private fun observeResponseLocation() {
		// Collection is started once in onCreate and lasts as long as lifecycleScope.
		lifecycleScope.launch {
			permissionAnswers.observeResponseLocation().collect(PermissionResultCollector(this@SettingsLocationActivity))
		}
	}

	/**
	 * Both granted states start a GPS request, the don't-ask-again states show the rationale, and
	 * every other state, including null, is ignored.
	 */
	private class PermissionResultCollector(private val activity: SettingsLocationActivity) : FlowCollector<LocationPermissionState?> {
		override suspend fun emit(value: LocationPermissionState?) {
			when (value) {
				LocationPermissionState.ALL, LocationPermissionState.ONLY_FOREGROUND -> {
					// The screen closes when the GPS fix arrives (handleLocationResult), not here.
					activity.updateGpsLocation()
				}
				LocationPermissionState.DONT_ASK_AGAIN_FOREGROUND, LocationPermissionState.DONT_ASK_AGAIN ->
					LocationPermissionRationale.show(
						activity,
						activity.rootLayout,
						activity.permissionsController,
					)

				else -> {
				}
			}
		}
	}

	companion object {
		/**
		 * Both saved-state keys are prefixed with the class's canonical name.
		 */
		private val CLASS_NAME = SettingsLocationActivity::class.java.canonicalName
		private val QUERY_STRING_KEY = "$CLASS_NAME.queryString"
		private val INPUT_MODE_KEY = "${CLASS_NAME}.inputMode"
		/**
		 * The result code set when the GPS fix throws WrongCountryException.
		 */
		private const val RESULT_LOCATION_SELECTION_ERROR: Int = 7
	}
}
