package it.jalvatia.android.viewer.contract.model.flyergib

import it.jalvatia.android.data.model.gib.FromType

/** A product on a flyer's page, as search shows it. */
data class FlyerGib(
    val id: Long,
    val name: String,
    val flyerId: Int,
    val page: Int,
    val type: FromType = FromType.Standard,
    val isProductSearch: Boolean = true
)
