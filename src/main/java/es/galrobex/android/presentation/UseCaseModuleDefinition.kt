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
        p1.factory<GetLoyaltyCardsUseCase>(definition = GetLoyaltyCardsUseCaseDefinition)
        p1.factory<GetUserNameUseCase> { GetUserNameUseCase(get()) }
        p1.factory<GetUserDataUseCase>(definition = GetUserDataUseCaseFactory)
        p1.factory<SetUserNameUseCase>(definition = SetUserNameUseCaseFactory)
        p1.factory<GetShoppingListUseCase>(definition = GetShoppingListUseCaseFactory)
        p1.factory<GetCountryCodeUseCase>(definition = GetCountryCodeUseCaseFactory)
        p1.factory<SetUserRutUseCase>(definition = SetUserRutUseCaseFactory)
        p1.factory<DoLogoutUseCase>(definition = DoLogoutUseCaseFactory)
        p1.factory<GetFavouritesUseCase>(definition = GetFavouritesUseCaseFactory)
        p1.factory<GetInboxMessagesUseCase>(definition = GetInboxMessagesUseCaseDefinition)
        p1.factory<DeleteInboxMessageUseCase>(definition = DeleteInboxMessageUseCaseDefinition)
        p1.factory<TrackInboxMessageAsReadUseCase>(definition = TrackInboxMessageAsReadUseCaseDefinition)
        p1.factory<GetSuggestedStoresUseCase> { GetSuggestedStoresUseCase(get()) }
        p1.factory<GetMallsUseCase> { GetMallsUseCase(get()) }
        p1.factory<GetStoresUseCase> { GetStoresUseCase(get()) }
        p1.factory<SetShowLocationTooltipUseCase> { SetShowLocationTooltipUseCase(get()) }
        p1.factory<TrackExternalViewUseCase> { TrackExternalViewUseCase(get()) }
        p1.factory<GetBrochuresUseCase> { GetBrochuresUseCase(get()) }
        p1.factory<SetUserLastLocationUseCase> { SetUserLastLocationUseCase(get()) }
        p1.factory<ProductSearchUseCase> { ProductSearchUseCase(get()) }
        p1.factory<DoSearchUseCase> { DoSearchUseCase(get()) }
        p1.factory<GetTopRetailerListUseCase> { GetTopRetailerListUseCase(get()) }
        p1.factory<ToggleFavouriteUseCase> { ToggleFavouriteUseCase(get()) }
        p1.factory<ExternalTrackUseCase> { ExternalTrackUseCase(get()) }
        p1.factory<GetSuggestionsUseCase> { GetSuggestionsUseCase(get()) }
        p1.factory<GetPageDetailsUseCase> { GetPageDetailsUseCase(get()) }
        p1.factory<GetUserLocationUseCase> { GetUserLocationUseCase(get()) }
        // GetlastLocationUseCase is a separate key from GetUserLocationUseCase, and requests must
        // use this exact spelling to resolve it.
        p1.factory<GetlastLocationUseCase>(definition = GetLastLocationUseCaseFactory)
        p1.factory<GetAddressUseCase>(definition = GetAddressUseCaseFactory)
        p1.factory<GetStoredUserLocationUseCase>(definition = GetStoredUserLocationUseCaseFactory)
        p1.factory<SetShowLoginTooltipUseCase>(definition = SetShowLoginTooltipUseCaseFactory)
        p1.factory<GetBrochureRecommendationsUseCase>(definition = GetBrochureRecommendationsUseCaseFactory)
        p1.factory<SetPrivacyPolicyAcceptedUseCase>(definition = SetPrivacyPolicyAcceptedUseCaseFactory)
        p1.factory<GetPrivacyPolicyAcceptedUseCase>(definition = GetPrivacyPolicyAcceptedUseCaseFactory)
    }
}
