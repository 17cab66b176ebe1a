/*
 * Pairs a retailer with its logo, which is null when none is stored.
 */
package it.jalvatia.android.ui.preferredretailers

import it.jalvatia.android.retailer.contract.model.Retailer

data class PreferredRetailer(val retailer: Retailer, val logo: String?)
