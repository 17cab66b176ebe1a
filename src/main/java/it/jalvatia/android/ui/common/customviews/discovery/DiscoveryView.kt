/*
 * Hosts a DiscoveryHoledView together with a message and a button, and configures them from a
 * DiscoveryType. setUpDiscovery dispatches on the subtype. An action discovery gets a rectangular
 * hole with the icon on the right, and a highlight discovery gets the circle style with no icon.
 * Both paths take their texts from DefaultDiscoveryCopy, send button presses to the type's onClick
 * and register its onDismiss through the discovery utils.
 */
package it.jalvatia.android.ui.common.customviews.discovery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import it.jalvatia.android.databinding.DiscoveryViewBinding
import it.jalvatia.android.ui.common.customviews.discovery.utils.hide
import it.jalvatia.android.ui.common.customviews.discovery.utils.setDismissListener

class DiscoveryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(
        context,
        attrs,
        defStyleAttr
    ) {

    /**
     * Inflated and attached in the constructor, so every child exists before any setup call.
     */
    private val binding = DiscoveryViewBinding.inflate(LayoutInflater.from(context), this, true)

    private val discoveryCustomView: DiscoveryHoledView by lazy {
        binding.discoveryCustomView
    }

    private val discoveryMessage: TextView? by lazy {
        binding.discoveryMessage
    }

    private val discoveryButton: Button by lazy {
        binding.discoveryButton
    }

    private val discoveryCopy: DiscoveryCopy by lazy {
        DefaultDiscoveryCopy()
    }

    private fun showActionDiscovery(discoveryAction: DiscoveryType.ActionDiscovery) {
        // This local copy shadows the lazy property, which is reached here only through this.
        val discoveryCopy = this.discoveryCopy.copyFor(discoveryAction)

        discoveryCustomView.highlightElement(
            discoveryAction.view(),
            discoveryAction.onTouch(),
            false,
            DiscoveryHoledView.IconPosition.RIGHT
        )
        discoveryMessage?.text = discoveryCopy.message()
        discoveryButton.text = discoveryCopy.buttonText()

        // onClick() is called when the button is pressed, not at setup, and the function it
        // returns is invoked at that moment.
        discoveryButton.setOnClickListener {
            onActionClick(
                discoveryAction,
                it
            )
        }

        // Calls the private overload below, which passes this view to the imported utility
        // function.
        setDismissListener(discoveryAction.onDismiss())
    }

    private fun onActionClick(discoveryAction: DiscoveryType.ActionDiscovery, view: View) {
        // questa decide l'azione che deve succedere al click del bottone
        discoveryAction.onClick().invoke()
    }

    private fun showHighlightDiscovery(discoveryAction: DiscoveryType.HighlightDiscovery) {
        val discoveryCopy = this.discoveryCopy.copyFor(discoveryAction)

        discoveryCustomView.highlightElement(
            discoveryAction.view(),
            discoveryAction.onTouch(),
            true
        )
        discoveryMessage?.text = discoveryCopy.message()
        discoveryButton.text = discoveryCopy.buttonText()

        discoveryButton.setOnClickListener {
            onHighlightClick(
                discoveryAction,
                it
            )
        }
        setDismissListener(discoveryAction.onDismiss())
    }

    private fun setDismissListener(onDismiss: () -> Unit) {
        setDismissListener(this, onDismiss)
    }

    private fun onHighlightClick(discoveryAction: DiscoveryType.HighlightDiscovery, view: View) {
        discoveryAction.onClick().invoke()
    }

    /**
     * Each call replaces the hole, the texts and the button listener. The target view must already
     * be laid out, because its window location and measured size are read at once.
     */
    fun setUpDiscovery(discoveryType: DiscoveryType) {
        when (discoveryType) {
            is DiscoveryType.ActionDiscovery -> showActionDiscovery(discoveryType)
            is DiscoveryType.HighlightDiscovery -> showHighlightDiscovery(discoveryType)
        }
    }

    fun hideDiscovery() {
        hide(this)
    }
}
