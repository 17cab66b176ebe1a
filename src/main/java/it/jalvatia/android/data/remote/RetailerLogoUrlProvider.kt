/*
 * Returns the retailer's own logoUrl unchanged, null included.
 */
package it.jalvatia.android.data.remote

import it.jalvatia.android.retailer.contract.model.Retailer

object RetailerLogoUrlProvider {
    @JvmStatic
    fun getLogoUrl(retailer: Retailer): String? = retailer.logoUrl
}
