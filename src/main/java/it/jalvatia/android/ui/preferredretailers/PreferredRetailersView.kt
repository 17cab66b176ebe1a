/*
 * Hosts a TextView in the ComposeView and keeps its text in step with
 * viewModel.preferredRetailers(). collectAsState starts from an empty list, so the none text shows
 * until the first emission. Each new list reruns update; e.g. names A and B give "A, B" inside
 * landing_preferred_retailers.
 */
package it.jalvatia.android.ui.preferredretailers

import android.widget.TextView
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import es.galrobex.android.R
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingViewModel

/** The user's preferred retailers, by name, in the landing's ComposeView. */
fun setupPreferredRetailersView(composeView: ComposeView, viewModel: LandingViewModel) {
    composeView.setContent {
        val preferred by viewModel.preferredRetailers().collectAsState(emptyList())
        AndroidView(
            factory = { TextView(it) },
            update = { view ->
                view.text = if (preferred.isEmpty()) view.context.getString(R.string.landing_preferred_retailers_none)
                else view.context.getString(R.string.landing_preferred_retailers, preferred.joinToString(", ") { it.retailer.name })
            }
        )
    }
}
