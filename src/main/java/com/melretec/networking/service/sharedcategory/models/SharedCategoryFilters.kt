package com.melretec.networking.service.sharedcategory.models

/** The order of a search's products on the server. */
enum class SharedOrderType { RECOMMENDED, PRICE_ASC, PRICE_DESC }

/** A search's filters as the server takes them; null leaves a filter out. */
data class SharedCategoryFilters(
    val orderType: SharedOrderType,
    val priceMin: Double?,
    val priceMax: Double?,
    val retailerIds: List<Int>?,
    val brandIds: List<Int>?
) {
    /** The query parameters (order, priceMin, priceMax, retailerIds, brandIds). */
    fun toQuery(): String = listOfNotNull(
        "order=${orderType.name}",
        priceMin?.let { "priceMin=$it" },
        priceMax?.let { "priceMax=$it" },
        retailerIds?.let { "retailerIds=${it.joinToString(",")}" },
        brandIds?.let { "brandIds=${it.joinToString(",")}" }
    ).joinToString("&")
}
