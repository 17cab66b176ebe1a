package es.galrobex.android.presentation

import es.galrobex.android.domain.use_case.DeleteInboxMessageUseCase
import es.galrobex.android.domain.use_case.DoLogoutUseCase
import es.galrobex.android.domain.use_case.DoSearchUseCase
import es.galrobex.android.domain.use_case.ExternalTrackUseCase
import es.galrobex.android.domain.use_case.GetAddressUseCase
import es.galrobex.android.domain.use_case.GetBrochureRecommendationsUseCase
import es.galrobex.android.domain.use_case.GetBrochuresUseCase
import es.galrobex.android.domain.use_case.GetCountryCodeUseCase
import es.galrobex.android.domain.use_case.GetFavouritesUseCase
import es.galrobex.android.domain.use_case.GetInboxMessagesUseCase
import es.galrobex.android.domain.use_case.GetLoyaltyCardsUseCase
import es.galrobex.android.domain.use_case.GetMallsUseCase
import es.galrobex.android.domain.use_case.GetPageDetailsUseCase
import es.galrobex.android.domain.use_case.GetPrivacyPolicyAcceptedUseCase
import es.galrobex.android.domain.use_case.GetShoppingListUseCase
import es.galrobex.android.domain.use_case.GetStoredUserLocationUseCase
import es.galrobex.android.domain.use_case.GetStoresUseCase
import es.galrobex.android.domain.use_case.GetSuggestedStoresUseCase
import es.galrobex.android.domain.use_case.GetSuggestionsUseCase
import es.galrobex.android.domain.use_case.GetTopRetailerListUseCase
import es.galrobex.android.domain.use_case.GetUserDataUseCase
import es.galrobex.android.domain.use_case.GetUserLocationUseCase
import es.galrobex.android.domain.use_case.GetUserNameUseCase
import es.galrobex.android.domain.use_case.GetlastLocationUseCase
import es.galrobex.android.domain.use_case.ProductSearchUseCase
import es.galrobex.android.domain.use_case.SetPrivacyPolicyAcceptedUseCase
import es.galrobex.android.domain.use_case.SetShowLocationTooltipUseCase
import es.galrobex.android.domain.use_case.SetShowLoginTooltipUseCase
import es.galrobex.android.domain.use_case.SetUserLastLocationUseCase
import es.galrobex.android.domain.use_case.SetUserNameUseCase
import es.galrobex.android.domain.use_case.SetUserRutUseCase
import es.galrobex.android.domain.use_case.ToggleFavouriteUseCase
import es.galrobex.android.domain.use_case.TrackExternalViewUseCase
import es.galrobex.android.domain.use_case.TrackInboxMessageAsReadUseCase
import org.koin.core.module.Module

// Registers every use case as a root-scope factory definition without override.
object UseCaseModuleDefinition: Function1<Module, Unit> {
    /**
     * Implementing Function1<Module, Unit> lets this object stand in for a Module.() -> Unit
     * block, so it can be handed straight to Koin's module builder. The order below carries no
     * meaning, because a factory runs only when an instance is requested, so a use case may depend
     * on one registered after it.
     */
    override fun invoke(p1: Module) {
        // Each entry uses factory rather than single, so every injection builds a fresh instance
        // and no state is shared between callers of the same use case. The type argument is the
        // lookup key, so each use case type must be registered only once here.
        p1.factory<GetLoyaltyCardsUseCase>(definition = getLoyaltyCardsUseCaseFactory)
        p1.factory<GetUserNameUseCase>(definition = getUserNameUseCaseFactory)
        p1.factory<GetUserDataUseCase>(definition = getUserDataUseCaseFactory)
        p1.factory<SetUserNameUseCase>(definition = setUserNameUseCaseFactory)
        p1.factory<GetShoppingListUseCase>(definition = getShoppingListUseCaseFactory)
        p1.factory<GetCountryCodeUseCase>(definition = getCountryCodeUseCaseFactory)
        p1.factory<SetUserRutUseCase>(definition = setUserRutUseCaseFactory)
        p1.factory<DoLogoutUseCase>(definition = doLogoutUseCaseFactory)
        p1.factory<GetFavouritesUseCase>(definition = getFavouritesUseCaseFactory)
        p1.factory<GetInboxMessagesUseCase>(definition = getInboxMessagesUseCaseFactory)
        p1.factory<DeleteInboxMessageUseCase>(definition = deleteInboxMessageUseCaseFactory)
        p1.factory<TrackInboxMessageAsReadUseCase>(definition = trackInboxMessageAsReadUseCaseFactory)
        p1.factory<GetSuggestedStoresUseCase>(definition = getSuggestedStoresUseCaseFactory)
        p1.factory<GetMallsUseCase>(definition = getMallsUseCaseFactory)
        p1.factory<GetStoresUseCase>(definition = getStoresUseCaseFactory)
        p1.factory<SetShowLocationTooltipUseCase>(definition = setShowLocationTooltipUseCaseFactory)
        p1.factory<TrackExternalViewUseCase>(definition = trackExternalViewUseCaseFactory)
        p1.factory<GetBrochuresUseCase>(definition = getBrochuresUseCaseFactory)
        p1.factory<SetUserLastLocationUseCase>(definition = setUserLastLocationUseCaseFactory)
        p1.factory<ProductSearchUseCase>(definition = productSearchUseCaseFactory)
        p1.factory<DoSearchUseCase>(definition = doSearchUseCaseFactory)
        p1.factory<GetTopRetailerListUseCase>(definition = getTopRetailerListUseCaseFactory)
        p1.factory<ToggleFavouriteUseCase>(definition = toggleFavouriteUseCaseFactory)
        p1.factory<ExternalTrackUseCase>(definition = externalTrackUseCaseFactory)
        p1.factory<GetSuggestionsUseCase>(definition = getSuggestionsUseCaseFactory)
        p1.factory<GetPageDetailsUseCase>(definition = getPageDetailsUseCaseFactory)
        p1.factory<GetUserLocationUseCase>(definition = getUserLocationUseCaseFactory)
        // GetlastLocationUseCase is a separate key from GetUserLocationUseCase, and requests must
        // use this exact spelling to resolve it.
        p1.factory<GetlastLocationUseCase>(definition = getlastLocationUseCaseFactory)
        p1.factory<GetAddressUseCase>(definition = getAddressUseCaseFactory)
        p1.factory<GetStoredUserLocationUseCase>(definition = getStoredUserLocationUseCaseFactory)
        p1.factory<SetShowLoginTooltipUseCase>(definition = setShowLoginTooltipUseCaseFactory)
        p1.factory<GetBrochureRecommendationsUseCase>(definition = getBrochureRecommendationsUseCaseFactory)
        p1.factory<SetPrivacyPolicyAcceptedUseCase>(definition = setPrivacyPolicyAcceptedUseCaseFactory)
        p1.factory<GetPrivacyPolicyAcceptedUseCase>(definition = getPrivacyPolicyAcceptedUseCaseFactory)
    }
}
