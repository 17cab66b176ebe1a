package it.jalvatia.android.ui.viewer.advretailermedia.model

import es.galrobex.android.R
import it.jalvatia.android.DCApplication

/** The retailer-media ads of the viewer: their Ad Manager unit, whether premium, their kind. */
data class AdvRetailerMediaConfig(val adUnit: String, val isPremium: Int, val type: String)

class GetAdvRetailerMediaConfigUseCase {
    operator fun invoke() = AdvRetailerMediaConfig(
        DCApplication.getInstance().getString(R.string.adv_retailer_media_ad_unit),
        0,
        "top_banner"
    )
}
