/*
 * Builds the retailer details intent for a store's retailer from the held activity and starts it.
 */
package it.jalvatia.android.retailer.feature.router

import android.app.Activity
import com.melretec.core.sftracker.ExitMethod
import it.jalvatia.android.retailer.contract.model.Store
import it.jalvatia.android.ui.search.retailerdetails.RetailerDetailsActivity
import it.jalvatia.android.ui.search.retailerdetails.RetailerDetailsBuilder
import it.jalvatia.android.utils.intent.IntentUtils

/** Opens a store's retailer page on the given tab (1: its stores). */
class RetailerRouter(private val activity: Activity) {

    fun openStore(store: Store, source: ExitMethod, tab: Int) {
        // Only the store's retailer reaches the builder; the store itself is not part of the
        // intent.
        val intent = RetailerDetailsBuilder().withContext(activity).withSource(source).withRetailer(store.retailer).build().intent
        // The tab is added under EXTRA_SHOW_TAB after build.
        IntentUtils.startActivitySafely(activity, intent.putExtra(RetailerDetailsActivity.EXTRA_SHOW_TAB, tab))
    }
}
