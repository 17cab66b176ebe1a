/*
 * Fills a Koin module with use-case bindings so that other code can ask for any use case by its
 * type. A caller passes a Module to invoke, which adds factory definitions to it one by one. Some
 * definitions are inline lambdas that build the use case from a single dependency looked up with
 * get(). The others hand over a separately declared definition object. Nothing is built during
 * registration; each use case is constructed only when something resolves it.
 */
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
     * As a Function1<Module, Unit>, this object can be passed anywhere a (Module) -> Unit block is
     * expected, and calling it adds the bindings to that module. Bindings are keyed by type and
     * looked up only when resolved, so the order of these calls does not change what gets
     * resolved.
     */
    override fun invoke(module: Module) {
        // Passing definition = hands Koin a prebuilt definition object in place of a lambda. The
        // explicit type argument fixes the binding key as GetLoyaltyCardsUseCase, whatever that
        // object's own declaration says.
        module.factory<GetLoyaltyCardsUseCase>(definition = GetLoyaltyCardsUseCaseDefinition)
        // Because this is a factory, every resolution runs the lambda and returns a new instance;
        // nothing is shared between callers. get() infers the dependency's type from the
        // constructor parameter and looks it up at that moment. If nothing is bound for that type,
        // the failure appears when the use case is resolved, not when this module is loaded.
        module.factory<GetUserNameUseCase> { GetUserNameUseCase(get()) }
        module.factory<GetUserDataUseCase>(definition = GetUserDataUseCaseFactory)
        module.factory<SetUserNameUseCase>(definition = SetUserNameUseCaseFactory)
        module.factory<GetShoppingListUseCase>(definition = GetShoppingListUseCaseFactory)
        module.factory<GetCountryCodeUseCase>(definition = GetCountryCodeUseCaseFactory)
        module.factory<SetUserRutUseCase>(definition = SetUserRutUseCaseFactory)
        module.factory<DoLogoutUseCase>(definition = DoLogoutUseCaseFactory)
        module.factory<GetFavouritesUseCase>(definition = GetFavouritesUseCaseFactory)
        module.factory<GetInboxMessagesUseCase>(definition = GetInboxMessagesUseCaseDefinition)
        module.factory<DeleteInboxMessageUseCase>(definition = DeleteInboxMessageUseCaseDefinition)
        module.factory<TrackInboxMessageAsReadUseCase>(definition = TrackInboxMessageAsReadUseCaseDefinition)
        // The inline bindings from here down all share one pattern: a constructor with one
        // parameter, filled by a single get(). A use case whose constructor gains a second
        // parameter needs another get() here.
        module.factory<GetSuggestedStoresUseCase> { GetSuggestedStoresUseCase(get()) }
        module.factory<GetMallsUseCase> { GetMallsUseCase(get()) }
        module.factory<GetStoresUseCase> { GetStoresUseCase(get()) }
        module.factory<SetShowLocationTooltipUseCase> { SetShowLocationTooltipUseCase(get()) }
        module.factory<TrackExternalViewUseCase> { TrackExternalViewUseCase(get()) }
        module.factory<GetBrochuresUseCase> { GetBrochuresUseCase(get()) }
        module.factory<SetUserLastLocationUseCase> { SetUserLastLocationUseCase(get()) }
        module.factory<ProductSearchUseCase> { ProductSearchUseCase(get()) }
        module.factory<DoSearchUseCase> { DoSearchUseCase(get()) }
        module.factory<GetTopRetailerListUseCase> { GetTopRetailerListUseCase(get()) }
        module.factory<ToggleFavouriteUseCase> { ToggleFavouriteUseCase(get()) }
        module.factory<ExternalTrackUseCase> { ExternalTrackUseCase(get()) }
        module.factory<GetSuggestionsUseCase> { GetSuggestionsUseCase(get()) }
        module.factory<GetPageDetailsUseCase> { GetPageDetailsUseCase(get()) }
        module.factory<GetUserLocationUseCase> { GetUserLocationUseCase(get()) }
        // The type argument must match the class name exactly as declared, GetlastLocationUseCase,
        // even though the definition object's name spells it differently. Injection sites look up
        // that same declared type.
        module.factory<GetlastLocationUseCase>(definition = GetLastLocationUseCaseFactory)
        module.factory<GetAddressUseCase>(definition = GetAddressUseCaseFactory)
        module.factory<GetStoredUserLocationUseCase>(definition = GetStoredUserLocationUseCaseFactory)
        module.factory<SetShowLoginTooltipUseCase>(definition = SetShowLoginTooltipUseCaseFactory)
        module.factory<GetBrochureRecommendationsUseCase>(definition = GetBrochureRecommendationsUseCaseFactory)
        module.factory<SetPrivacyPolicyAcceptedUseCase>(definition = SetPrivacyPolicyAcceptedUseCaseFactory)
        // This is the last registration. A use case left out of this list cannot be resolved
        // through this module, so code that asks for it fails at resolution time.
        module.factory<GetPrivacyPolicyAcceptedUseCase>(definition = GetPrivacyPolicyAcceptedUseCaseFactory)
    }
}
