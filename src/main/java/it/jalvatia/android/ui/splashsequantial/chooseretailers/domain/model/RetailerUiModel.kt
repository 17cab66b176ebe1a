/*
 * A retailer as the onboarding lists show it, and whether it is preferred.
 */
package it.jalvatia.android.ui.splashsequantial.chooseretailers.domain.model

data class RetailerUiModel(
    val id: Int,
    val name: String,
    val slug: String,
    val logo: String?,
    val isPreferred: Boolean
)
