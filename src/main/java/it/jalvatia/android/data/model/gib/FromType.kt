package it.jalvatia.android.data.model.gib

/** Where a flyer's product in the results comes from: a retailer's paid placement or the plain results. */
enum class FromType { Domination, Sponsored, Standard }
