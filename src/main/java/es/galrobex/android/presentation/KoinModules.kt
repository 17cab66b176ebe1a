/*
 * Declares the app's Koin dependency graph. repositoryModule binds each repository interface to
 * one shared instance, and viewModelModuleDeclaration registers ViewModel definitions for the UI
 * screens. Repositories built with androidContext() need the Android context supplied when Koin
 * starts. Several entries hand the current scope and parameters on to separate definition values
 * or factory functions, so those values decide how the object is built.
 */
@file:JvmName("KoinModules")

package es.galrobex.android.presentation

import es.galrobex.android.data.repository.BrochuresRepositoryImpl
import es.galrobex.android.data.repository.CountryRepositoryImpl
import es.galrobex.android.data.repository.FavouritesRepositoryImpl
import es.galrobex.android.data.repository.InboxRepositoryImpl
import es.galrobex.android.data.repository.StoresRepositoryImpl
import es.galrobex.android.data.repository.TrackViewsRepositoryImpl
import es.galrobex.android.domain.repository.BrochuresRepository
import es.galrobex.android.domain.repository.CountryRepository
import es.galrobex.android.domain.repository.FavouritesRepository
import es.galrobex.android.domain.repository.InboxRepository
import es.galrobex.android.domain.repository.StoresRepository
import es.galrobex.android.domain.repository.TrackViewsRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import es.galrobex.android.domain.repository.UserRepository
import es.galrobex.android.domain.repository.ShoppingListRepository
import es.galrobex.android.domain.repository.ProductSearchRepository
import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.presentation.ui.brochure_grid.BrochureGridViewModel
import es.galrobex.android.presentation.ui.dialogs.user_profile_dialog.UserProfileDialogViewModel
import es.galrobex.android.presentation.ui.externalView.ExternalViewViewModel
import es.galrobex.android.presentation.ui.favourite_detail.FavouriteMapViewModel
import es.galrobex.android.presentation.ui.favourites_list.FavouritesViewModel
import es.galrobex.android.presentation.ui.home_screen.HomeViewModel
import es.galrobex.android.presentation.ui.inbox.InboxViewModel
import es.galrobex.android.presentation.ui.loyalty_cards.LoyaltyCardViewModel
import es.galrobex.android.presentation.ui.loyalty_cards.SearchCardRetailerViewModel
import es.galrobex.android.presentation.ui.my_lists.ShoppingListGridViewModel
import es.galrobex.android.presentation.ui.on_boarding.WelcomeFavouritesViewModel
import es.galrobex.android.presentation.ui.on_boarding.WelcomePrivacyViewModel
import es.galrobex.android.presentation.ui.on_boarding.WelcomeViewModel
import es.galrobex.android.presentation.ui.search.SearchViewModel
import es.galrobex.android.presentation.ui.stores_map.StoresMapViewModel
import es.galrobex.android.presentation.ui.user_location.UserLocationViewModel
import es.galrobex.android.presentation.ui.user_profile.UserViewModel
import es.galrobex.android.presentation.ui.viewer.PageFragmentViewModel
import es.galrobex.android.presentation.ui.viewer.ViewerViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

/**
 * Each single entry keeps one instance per Koin container. The instance is built lazily on its
 * first lookup and then reused by every later get or inject of that interface type.
 */
val repositoryModule = module {
    // Construction is delegated by passing this, the resolving scope, and it, the parameters given
    // by the caller. The delegate therefore sees the same context an inline lambda here would.
    single<LoyaltyCardRepository> { LoyaltyCardRepositoryDefinition(this, it) }

    single<UserRepository> {
        UserRepositoryDefinition(this, it)
    }

    single<ShoppingListRepository> {
        ShoppingListRepositoryDefinition(this, it)
    }

    // The second argument is resolved by type with get(), so a definition for that type must be
    // loaded, or the first CountryRepository lookup fails.
    single<CountryRepository> {
        CountryRepositoryImpl(
            androidContext(),
            get()
        )
    }

    // androidContext() needs the context to have been registered when Koin started. Without it,
    // these repository lookups throw instead of building an instance.
    single<FavouritesRepository> {
        FavouritesRepositoryImpl(androidContext())
    }

    single<InboxRepository> {
        InboxRepositoryImpl(androidContext())
    }

    single<StoresRepository> {
        StoresRepositoryImpl(androidContext())
    }

    single<TrackViewsRepository> {
        TrackViewsRepositoryImpl(androidContext())
    }

    single<BrochuresRepository> {
        BrochuresRepositoryImpl(androidContext())
    }

    single<ProductSearchRepository> {
        ProductSearchRepositoryDefinition(this, it)
    }
    single<LocationRepository> {
        LocationRepositoryDefinition(this, it)
    }
}

/**
 * Unlike repositoryModule, this is only a lambda with a Module receiver, so nothing is registered
 * until it is invoked with a Module as receiver.
 */
val viewModelModuleDeclaration: Module.() -> Unit = {
    viewModel(definition = UserViewModelFactory)
    viewModel(definition = LoyaltyCardDefinition)
    viewModel(definition = ShoppingListGridDefinition)
    viewModel(definition = UserProfileDialogDefinition)
    viewModel { FavouritesViewModelFactory(this, it) }
    viewModel { HomeViewModelFactory(this, it) }
    viewModel { InboxViewModelFactory(this, it) }
    viewModel { StoresMapViewModelFactory(this, it) }
    viewModel { ExternalViewViewModelFactory(this, it) }
    viewModel(definition = BrochureGridDefinition)
    viewModel(definition = SearchDefinition)
    viewModel(definition = WelcomeFavouritesDefinition)
    viewModel(definition = ViewerDefinition)
    viewModel(definition = SearchCardRetailerDefinition)
    viewModel(definition = PageFragmentDefinition)
    viewModel(definition = WelcomeDefinition)
    viewModel(definition = WelcomePrivacyDefinition)
    viewModel(definition = UserLocationDefinition)
    viewModel(definition = FavouriteMapDefinition)
}
