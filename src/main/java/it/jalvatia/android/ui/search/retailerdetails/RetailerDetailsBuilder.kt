/*
 * Builds the intent that opens RetailerDetailsActivity for one retailer and launches it: the
 * with-calls fill mutable fields, build reads them into the intent, and the returned Start
 * launches that intent with the builder's context.
 */
package it.jalvatia.android.ui.search.retailerdetails

import android.content.Context
import android.content.Intent
import com.melretec.core.sftracker.ExitMethod
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.utils.intent.IntentUtils

/** Opens a retailer's page (RetailerDetailsActivity) with the retailer and how the user got there. */
class RetailerDetailsBuilder {
    /**
     * Must be set by withContext before build; otherwise reading this lateinit throws.
     */
    private lateinit var context: Context
    private var source: ExitMethod? = null
    private var retailer: Retailer? = null

    fun withContext(context: Context) = apply { this.context = context }
    fun withSource(source: ExitMethod) = apply { this.source = source }
    fun withRetailer(retailer: Retailer) = apply { this.retailer = retailer }

    /**
     * A retailer or source never set with its with-call goes into the intent as null.
     */
    fun build() = Start(
        Intent(context, RetailerDetailsActivity::class.java)
            .putExtra(RetailerDetailsActivity.EXTRA_RETAILER, retailer)
            .putExtra("BaseSessionActivity.extraSource", source)
    )

    inner class Start(val intent: Intent) {
        // Start is an inner class, so it launches with the same context the builder was given.
        fun start() = IntentUtils.startActivitySafely(context, intent)
    }
}
