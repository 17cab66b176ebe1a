package it.jalvatia.android.utils.featuretoggle

import es.galrobex.android.R
import it.jalvatia.android.DCApplication

/** Features that the build turns on or off (R.bool values). */
object FeatureToggle {
    fun isProductSearchEnabled(): Boolean = DCApplication.getInstance().resources.getBoolean(R.bool.jalvatia_product_search)

    /** The text for when product search is on, or the one for when it is off. */
    fun textFor(withProducts: Int, withoutProducts: Int): String =
        DCApplication.getInstance().getString(if (isProductSearchEnabled()) withProducts else withoutProducts)
}

/** The text resource for when product search is on, or the one for when it is off. */
fun resolveString(withProducts: Int, withoutProducts: Int): Int =
    if (FeatureToggle.isProductSearchEnabled()) withProducts else withoutProducts
