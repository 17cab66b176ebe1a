/*
 * Shows a full-screen location-permission prompt whose texts and artwork depend on the LandingMode
 * carried in the launching intent, and turns the view model's event flows into actions on the
 * activity. onCreate inflates the layout, registers the settings launcher, renders the state for
 * the mode, then starts four collectors in lifecycleScope. These collectors route location
 * requests, open the app settings screen, fetch a GPS position after a permission response, and
 * close the screen on a finish event. Results from the settings screen and from runtime permission
 * dialogs go back to the view model, which decides what event to emit next.
 */
package it.jalvatia.android.ui.mainscreen.landingpermission

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.melretec.sftracker.dvc.session.identifiers.LandingPermissionIdentifier
import es.galrobex.android.R
import it.jalvatia.android.databinding.ActivityLandingPermissionBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.base.activity.web.DCWebViewActivity
import it.jalvatia.android.ui.base.activity.web.UrlWebIntentBuilder
import it.jalvatia.android.utils.ActivityHelper
import it.jalvatia.android.utils.ext.show
import it.jalvatia.android.utils.intent.openAppSettings
import it.jalvatia.android.utils.permissions.PermissionManager
import it.jalvatia.android.utils.permissions.location.LandingPermissionState
import it.jalvatia.android.utils.permissions.location.LandingPermissionStateProvider
import it.jalvatia.android.utils.permissions.location.LandingPermissionType
import it.jalvatia.android.utils.permissions.location.LocationEventRouter
import it.jalvatia.android.utils.permissions.location.LocationPermissionController
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import kotlinx.coroutines.launch

class LandingPermissionActivity : BaseActivity() {

    companion object

    private lateinit var binding: ActivityLandingPermissionBinding
    /**
     * Assigned in onCreate, because registerForActivityResult has to be called before the activity
     * reaches STARTED; it must be set before any openSettingsEvent is collected.
     */
    private lateinit var settingsResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Read once on first access from the ".landingExtra" extra. API 33 and above use the typed
     * overload, older releases use the untyped one plus a cast. A missing or differently typed
     * extra gives null, which the view model receives and updateLandingState ignores.
     */
    private val landingType by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(".landingExtra", LandingMode::class.java)
        } else {
            intent.getSerializableExtra(".landingExtra") as? LandingMode
        } as? LandingMode
    }

    /**
     * The result code and data are ignored, so leaving settings by any means triggers the same
     * view-model callback.
     */
    private fun registerSettingsResultLauncher() =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onSettingsResult()
        }

    /**
     * The factory runs only when no view model is stored yet, so after a configuration change the
     * existing instance keeps the controller built for the earlier activity.
     */
    private val viewModel: LandingPermissionViewModel by viewModels {
        LandingViewModelFactory(
            LocationPermissionController(
                LocationPermissionRequester(this),
                PermissionManager(this)
            ),
            landingType
        )
    }

    /**
     * Like the other collectors, this runs until lifecycleScope is cancelled on destroy, so events
     * are also handled while the activity is in the background.
     */
    private fun collectFinishEvents() {
        lifecycleScope.launch {
            viewModel.finishEvent.collect {
                finish()
            }
        }
    }

    private fun collectOpenSettings() {
        lifecycleScope.launch {
            viewModel.openSettingsEvent.collect {
                openAppSettings(this@LandingPermissionActivity, settingsResultLauncher)
            }
        }
    }

    private fun collectPermissionResponse() {
        lifecycleScope.launch {
            viewModel.permissionResponseEvent.collect {
                setUpGpsPosition()
            }
        }
    }

    private fun observeRequestLocation() {
        lifecycleScope.launch {
            viewModel.requestLocationEvents.collect {
                LocationEventRouter.route(it, this@LandingPermissionActivity)
            }
        }
    }

    /**
     * The click listener is replaced on each call, so only the latest state's button behaviour
     * applies.
     */
    private fun showPrimaryButton(textResId: Int) {
        binding.primaryButton.apply {
            setText(getString(textResId))
            setOnClickListener {
                viewModel.onPrimaryButtonClick()
            }
        }
    }


    /**
     * The progress bar is shown and prepareGpsPosition runs before the suspending fetch starts.
     * onGpsPositionHandled is called whether or not a position came back. setGpsPosition runs only
     * for a non-null result.
     */
    private fun setUpGpsPosition() {
        binding.progressBar.show()
        ActivityHelper.prepareGpsPosition(this)
        lifecycleScope.launch {
            val kmLocation = viewModel.getGpsPosition()
            viewModel.onGpsPositionHandled()
            kmLocation?.let {
                ActivityHelper.setGpsPosition(this@LandingPermissionActivity, it)
            }
        }
    }

    /**
     * A null id leaves the dismiss view as the layout defines it: no text is set and no listener
     * is attached.
     */
    private fun showCloseLink(textResId: Int?) {
        textResId?.let { resId ->
            binding.dismissText.apply {
                setOnClickListener { finish() }
                setSpannableText(getString(resId))
            }
        }
    }

    /**
     * viewModel.linkUrl is read at click time, not when the text is bound.
     */
    private fun showDescriptionWithLink(textResId: Int) {
        binding.descriptionText.apply {
            setSpannableText(getString(textResId))
            setLinkClickListener {
                startActivity(
                    UrlWebIntentBuilder()
                        .context(this@LandingPermissionActivity)
                        .identifier(LandingPermissionIdentifier)
                        .activity(DCWebViewActivity::class.java)
                        .url(viewModel.linkUrl)
                        .configure()
                        .intent()
                )
            }
        }
    }

    /**
     * The subtitle becomes visible only when an id is given. Otherwise its visibility stays as set
     * in the layout.
     */
    private fun showSubtitle(textResId: Int?) {
        textResId?.let { resId ->
            binding.subtitleText.apply {
                setSpannableText(getString(resId))
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * A null state skips all text, but the artwork is still applied. A drawable that cannot be
     * resolved is skipped silently.
     */
    private fun showPermissionState(state: LandingPermissionState?, drawableId: Int) {
        state?.apply {
            showSubtitle(subtitle)
            showDescriptionWithLink(description)
            showPrimaryButton(buttonText)
            showCloseLink(dismissText)
        }
        getDrawable(drawableId)?.let {
            binding.artworkImage.setImageDrawable(it)
        }
    }

    /**
     * A new provider is built on each call. Each handled mode maps to one LandingPermissionType.
     * FINE_PERMISSION and LAST_TIME_FINE_PERMISSION share the same artwork, while
     * REMINDER_BACKGROUND uses the onboarding precise artwork. Null or any other mode falls into
     * the empty branch and renders nothing.
     */
    private fun updateLandingState() {
        val locationManager = LandingPermissionStateProvider(
            PermissionManager(this),
            LocationPermissionRequester(this)
        )
        when (landingType) {
            LandingMode.DONT_ASK_AGAIN -> {
                val locationDontAskAgainState = locationManager.getState(LandingPermissionType.LANDING_USER_DENIED_FOREVER)
                showPermissionState(locationDontAskAgainState, R.drawable.artwork_permission_location)
            }

            LandingMode.REMINDER_BACKGROUND -> {
                val locationReminderBackgroundState = locationManager.getState(
                    it.jalvatia.android.utils.permissions.location.LandingPermissionType.LANDING_REMINDER_BACKGROUND
                )
                showPermissionState(locationReminderBackgroundState, R.drawable.artwork_onboarding_location_precise)
            }

            LandingMode.FINE_PERMISSION -> {
                val locationPrecisePermissionState = locationManager.getState(
                    LandingPermissionType.LANDING_FINE_PERMISSION
                )
                showPermissionState(locationPrecisePermissionState, R.drawable.artwork_location_precise)
            }

            LandingMode.LAST_TIME_FINE_PERMISSION -> {
                val locationLastTimeFinePermissionState = locationManager.getState(
                    it.jalvatia.android.utils.permissions.location.LandingPermissionType.LANDING_LAST_TIME_FINE_PERMISSION
                )
                showPermissionState(locationLastTimeFinePermissionState, R.drawable.artwork_location_precise)
            }

            else -> {}
        }
    }

    /**
     * Binding must exist before updateLandingState touches views, and the launcher is registered
     * before the collector that uses it starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLandingPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        settingsResultLauncher = registerSettingsResultLauncher()
        updateLandingState()
        observeRequestLocation()
        collectOpenSettings()
        collectPermissionResponse()
        collectFinishEvents()
    }

    /**
     * Only the request code and grant results are forwarded; the permission names are dropped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        viewModel.onRequestPermissionsResult(requestCode, grantResults)
    }
}
