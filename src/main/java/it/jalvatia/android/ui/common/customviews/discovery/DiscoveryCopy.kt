/*
 * Gives each kind of discovery its message and button text. The default implementation reads
 * string resources through the context of the discovery's highlighted view.
 */
package it.jalvatia.android.ui.common.customviews.discovery

import es.galrobex.android.R

/** The texts of a discovery. */
interface DiscoveryCopy {
    interface Texts {
        fun message(): String
        fun buttonText(): String
    }

    fun copyFor(type: DiscoveryType): Texts
}

class DefaultDiscoveryCopy : DiscoveryCopy {
    override fun copyFor(type: DiscoveryType): DiscoveryCopy.Texts {
        val context = type.view().context
        // The when must cover every subtype of the sealed DiscoveryType, so a new subtype needs
        // its own message here.
        val message = when (type) {
            is DiscoveryType.ActionDiscovery -> R.string.discovery_categories_message
            is DiscoveryType.HighlightDiscovery -> R.string.discovery_shoppinglist_message
        }
        return object : DiscoveryCopy.Texts {
            /**
             * The strings are read each time these are called, not when copyFor returns.
             */
            override fun message() = context.getString(message)
            override fun buttonText() = context.getString(R.string.discovery_button)
        }
    }
}
