/*
 * Opens a web view screen and, on creation, sends two tracking calls through its view model when
 * the intent carries a brochure id. Other intent extras supply the traffic source, URL and
 * optional origin id.
 */
package es.galrobex.android.presentation.ui.externalView

import android.os.Bundle
import es.galrobex.android.presentation.ui.activities.WebActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ExternalViewWebActivity : WebActivity() {
    private val viewModel by viewModel<ExternalViewViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initNavigationButtons()

        // The same extra is read twice, so a present brochure id triggers both the external
        // tracking and the view tracking.
        if (intent.hasExtra(EXTRA_BROCHURE_ID)) {
            val brochureId = intent.getStringExtra(EXTRA_BROCHURE_ID)
            brochureId?.let { viewModel.doExternalTracking(it) }
        }
        intent.getStringExtra(EXTRA_BROCHURE_ID)?.let {
            // The traffic source is turned into text through a string template, so a missing extra
            // is sent as the text "null". The URL extra is asserted non-null with !!, which throws
            // if a brochure id is present without a URL.
            viewModel.trackExternalView(
                it,
                "${
                    intent
                        .getSerializableExtra(EXTRA_TRAFFIC_SOURCE_KEY)
                }",
                intent.getStringExtra(EXTRA_URL)!!,
                intent.getStringExtra(EXTRA_ORIGIN_ID)
            )
        }

    }

    companion object {
        /**
         * This is the only extra key declared in this class.
         */
        const val EXTRA_ORIGIN_ID = "originId"
    }
}
