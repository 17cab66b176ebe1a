/*
 * A header banner that tells the user how far away they are from a location, or that only an
 * imprecise location is known, and hides itself otherwise. It reports the space it takes to the
 * highlight machinery through a state flow: the laid-out height while visible, zero while gone.
 * Two coroutines collect the view model's location and event flows in a scope supplied from
 * outside. They are relaunched on attach and whenever that scope changes, and cancelled on detach.
 * Clicks go to the view model, which answers through the event flow.
 */
package it.jalvatia.android.ui.mainscreen.highlight.locationreminder

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melretec.location.data.model.LocationState
import es.galrobex.android.R
import it.jalvatia.android.databinding.LocationReminderBinding
import it.jalvatia.android.ui.common.customviews.Highlightable
import it.jalvatia.android.ui.mainscreen.highlight.HighlightStore
import it.jalvatia.android.utils.DistanceFormatter
import it.jalvatia.android.utils.permissions.location.LocationPermissionChecker
import it.jalvatia.android.utils.permissions.location.LocationPermissionRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf

class LocationReminderView(
    context: Context,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs), Highlightable {

    private val binding = LocationReminderBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Starts at 0, so the banner counts as taking no space until a size or visibility change emits
     * a real value.
     */
    private val visibilityFlow = MutableStateFlow<Int?>(0)

    /*
     * Services.
     */
    private val permissionManager: LocationPermissionChecker = LocationPermissionRequester(context)

    /*
     * View Model.
     */
    private val viewModel = LocationReminderViewModel()

    /*
     * Lifecycle-dependent values.
     */
    private var scope: CoroutineScope? = null

    /**
     * Each job is cancelled before it is replaced, so this view runs at most one collector per
     * flow.
     */
    private var pairJob: Job? = null
    private var locationJob: Job? = null

    /*
     * UI references.
     */
    private val textPosition: TextView by lazy { binding.textPosition }
    private val headerLocationIconError: ImageView by lazy { binding.headerLocationIconError }
    private val headerLocationIconClose: ImageView by lazy { binding.headerLocationIconClose }

    /*
     * Initialization will start with a hidden view until a location state arrives.
     */
    init {
        // hide() sets GONE, so nothing is shown until a location state arrives.
        hide()
    }

    /*
     * Highlightable.
     */
    override fun getHeightFlow(): Flow<Int?> = visibilityFlow

    /**
     * The banner never reports itself as disabled.
     */
    override fun getEnabledFlow(): Flow<Boolean> = flowOf(true)

    /**
     * The offset is applied at once, whatever the animate flag says.
     */
    override fun setTranslationOffset(newTranslationY: Float, animate: Boolean) {
        translationY = newTranslationY
    }

    /*
    * Lifecycle.
    */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        onReminderViewAttached(this)

        // Detach cancels both collectors, so they are relaunched here. If no scope has been set
        // yet, both jobs stay null until setLifecycleScope is called.
        restartCollectors()

        /*
         * Binds listeners that will leave control to the ViewModel to decide what to do.
         */
        headerLocationIconError.setOnClickListener {
            viewModel.onInfoRequested()
        }

        headerLocationIconClose.setOnClickListener {
            viewModel.onDismissRequested()
        }

        textPosition.setOnClickListener {
            viewModel.onInfoRequested()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Only the jobs are cancelled. The scope reference is kept, so a later attach can relaunch
        // collection in it.
        locationJob?.cancel()
        pairJob?.cancel()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Uses the new height h rather than the height property. With no scope set, the change is
        // not reported at all.
        scope?.launch {
            visibilityFlow.emit(
                if (visibility == View.VISIBLE) h else 0
            )
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // The flow may still be null when the super constructor triggers this callback.
        if (changedView != this || visibilityFlow == null) return

        // Uses the current laid-out height. For example, becoming VISIBLE at 48 px emits 48, and
        // becoming GONE emits 0.
        scope?.launch {
            visibilityFlow.emit(
                if (visibility == View.VISIBLE) {
                    height
                } else {
                    0
                }
            )
        }
    }

    /**
     * Can be called before or after attach. Each call relaunches both collectors in the new scope.
     */
    fun setLifecycleScope(lifecycleScope: CoroutineScope) {
        scope = lifecycleScope
        restartCollectors()
    }

    private fun restartCollectors() {
        val vm = viewModel

        locationJob?.cancel()
        locationJob = scope?.launch {
            vm.locationFlow().collect { showLocation(it) }
        }

        pairJob?.cancel()
        pairJob = scope?.launch {
            vm.pairFlow().collect { handlePairState(it) }
        }
    }

    private fun handlePairState(pair: Pair<LocationReminderEvent, LocationState>) {
        val (event, location) = pair

        when (event) {
            LocationReminderEvent.BANNER -> {
                // Banner-shown is reported only with permission granted. Location-shown is
                // reported for the precise and imprecise states either way.
                if (permissionManager.isGranted()) {
                    viewModel.onBannerShown()
                }

                when (location) {
                    is LocationState.NoPreciseLocation, is LocationState.DistanceLocation -> viewModel.onBannerLocationShown()
                    is LocationState.UnknownLocation -> {}
                }
            }
            LocationReminderEvent.CLOSE -> {
                // Hiding is delayed by 300 ms and posted to the main thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    hide()
                }, 300)
            }
        }
    }

    private fun showLocation(location: LocationState) {
        /*
         * Avoids showing the location reminder while the highlight is active for the same location
         */
        if (HighlightStore.isActive() && HighlightStore.currentLocation() === location) {
            hide()
            return
        }

        when (location) {
            is LocationState.NoPreciseLocation -> {
                textPosition.text =
                    context.getString(R.string.header_location_reminder_no_precise)
                show()
            }
            is LocationState.DistanceLocation -> {
                // Converts metres to kilometres before formatting; for example, 12000 gives 12.
                val distance = location.distanceMeters() / 1000
                textPosition.text = context.getString(
                    R.string.header_location_reminder_distance,
                    DistanceFormatter.format(distance.toDouble()),
                    location.city().displayName(),
                    location.province().displayName()
                )
                show()
            }
            LocationState.UnknownLocation -> {
                hide()
            }
        }
    }

    private fun hide() {
        visibility = View.GONE
    }

    private fun show() {
        visibility = View.VISIBLE
        // The view model is told on every show, including repeated updates while the banner is
        // already visible.
        viewModel.onShown()
    }
}
