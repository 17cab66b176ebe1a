/*
 * Extension reaching a retailer's logo address through RetailerLogoUrlProvider.
 */
package it.jalvatia.android.data.remote

import it.jalvatia.android.retailer.contract.model.Retailer

fun Retailer.logoUrl(): String? = RetailerLogoUrlProvider.getLogoUrl(this)
