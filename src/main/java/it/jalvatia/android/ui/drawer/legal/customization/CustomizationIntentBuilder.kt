/*
 * Builds the intent that opens OptInActivity with chained setters. withContext must run before
 * getIntent, or the lateinit context throws. The source is optional and goes in as a null extra
 * when not set.
 */
package it.jalvatia.android.ui.drawer.legal.customization

import android.content.Context
import android.content.Intent
import com.melretec.core.sftracker.ExitMethod

/** Opens the consent choices (OptInActivity) from a screen, given as its source. */
class CustomizationIntentBuilder {
    private lateinit var context: Context
    private var source: ExitMethod? = null

    fun withContext(context: Context) = apply { this.context = context }
    fun withTracker(source: ExitMethod) = apply { this.source = source }
    fun withDefaults() = apply { }

    fun getIntent(): Intent = Intent(context, OptInActivity::class.java)
        .putExtra("BaseSessionActivity.extraSource", source)
}
