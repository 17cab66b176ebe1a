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

/**
 * Each single is built lazily on first request and then shared for the lifetime of the container.
 */
val repositoryModule = module {
    // it holds the parameters of the first request; later requests get the cached instance, and
    // their parameters are ignored.
    single<LoyaltyCardRepository> { LoyaltyCardRepositoryDefinition(it) }

    single<UserRepository> {
        UserRepositoryDefinition(it)
    }

    single<ShoppingListRepository> {
        ShoppingListRepositoryDefinition(it)
    }

    single<CountryRepository> {
        // The second argument is resolved by type from the container, so its binding must be
        // loaded before this is first requested.
        CountryRepositoryImpl(
            androidContext(),
            get()
        )
    }

    single<FavouritesRepository> {
        // androidContext() throws if startKoin registered no Android context.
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
        ProductSearchRepositoryDefinition(it)
    }
    single<LocationRepository> {
        LocationRepositoryDefinition(it)
    }
}
