/*
 * Location-permission banner that fills its title, optional message title, message and buttons
 * from a LandingPermissionState. The owner sets source and listener, then calls
 * showLocationPermissionCopy. Both buttons forward clicks to the listener, and the don't-ask-again
 * button is shown only when source is FROM_MAP.
 */
package it.jalvatia.android.ui.common.customviews.positionbanner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import es.galrobex.android.R
import it.jalvatia.android.databinding.PositionBannerViewBinding
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show
import it.jalvatia.android.utils.permissions.location.LandingPermissionState

class PositionBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private val binding = PositionBannerViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Child views are reached through lazy wrappers and read through the getters below.
     */
    private val titleViewLazy = lazy { binding.title }
    private val messageTitleViewLazy = lazy { binding.messageTitle }
    private val messageViewLazy = lazy { binding.message }
    private val buttonViewLazy = lazy { binding.button }
    private val buttonDontAskAgainViewLazy = lazy { binding.buttonDontAskAgain }

    private val titleView get() = titleViewLazy.value
    private val messageTitleView get() = messageTitleViewLazy.value
    private val messageView get() = messageViewLazy.value
    private val buttonView get() = buttonViewLazy.value
    private val buttonDontAskAgainView get() = buttonDontAskAgainViewLazy.value

    var listener: PositionBannerListener? = null
    /**
     * This is read at bind time, so it must be set before showLocationPermissionCopy for the
     * don't-ask-again button to match.
     */
    var source = Source.FROM_MAP

    /**
     * Click listeners are attached only when the view is inflated from XML. listener is read on
     * each click, so it can be assigned later.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        buttonView.setOnClickListener {
            listener?.onLocationPermissionRequested()
        }
        buttonDontAskAgainView.setOnClickListener {
            listener?.onDontAskAgainClicked()
        }
    }

    private fun bindCopy(locationPermissionCopyValue: LandingPermissionState?) {
        // A null state leaves the banner unchanged.
        locationPermissionCopyValue ?: return
        // Title text and icon are fixed, and only the other parts depend on the state.
        titleView.text = titleView.context.getString(R.string.cta_box_header_position)
        titleView.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_localization_settings_dark_grey,
            0,
            0,
            0
        )
        titleView.show()

        // The message title is shown only when the state has one; otherwise it is hidden.
        locationPermissionCopyValue.subtitle?.let {
            messageTitleView.setText(it)
            messageTitleView.show()
        } ?: messageTitleView.hide()

        // description is a string resource id, and it is resolved before being passed as spannable
        // text.
        messageView.setSpannableText(messageView.context.getString(locationPermissionCopyValue.description))
        messageView.show()
        buttonView.setText(locationPermissionCopyValue.buttonText)
        if (source == Source.FROM_MAP) {
            buttonDontAskAgainView.show()
        } else {
            buttonDontAskAgainView.hide()
        }
    }

    fun showLocationPermissionCopy(locationPermissionCopyValue: LandingPermissionState) {
        bindCopy(locationPermissionCopyValue)
    }

    /**
     * Tells where the banner is shown, and only FROM_MAP reveals the don't-ask-again button.
     */
    enum class Source {
        FROM_MAP, FROM_ADDON
    }
}
