/*
 * Declares the app's Koin modules and gathers them in moduleList for startup. Provider and Realm
 * definitions are written inline, while the view-model and use-case modules are built from
 * declarations passed in. Calls to get() are resolved by Koin against every module loaded from
 * this list.
 */
@file:JvmName("KoinModulesKt")

package es.galrobex.android.presentation

import es.galrobex.android.data.persistence.db.provider.LoyaltyCardProvider
import es.galrobex.android.data.persistence.db.realm.RealmManager
import es.galrobex.android.data.persistence.db.realm.ShoppingListDAO
import es.galrobex.android.data.persistence.sharedPreferences.CountryUtil
import es.galrobex.android.data.persistence.sharedPreferences.UserUtil
import es.galrobex.android.domain.repository.LocationRepository
import es.galrobex.android.domain.repository.LoyaltyCardRepository
import es.galrobex.android.domain.repository.ProductSearchRepository
import es.galrobex.android.domain.repository.ShoppingListRepository
import es.galrobex.android.domain.repository.UserRepository
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val providersModule = module {
    // factory builds a new LoyaltyCardProvider on every request, whereas each single is created
    // once and then reused.
    factory { LoyaltyCardProvider(androidContext()) }
    single { UserUtil(androidContext()) }
    // CountryUtil is an object, so single only hands out that same instance.
    single { CountryUtil }
}

val viewModelModule = module(moduleDeclaration = viewModelModuleDeclaration)

val realmModule = module {
    // RealmManager is an object and is registered as it is.
    single { RealmManager }
    single { ShoppingListDAO(get()) }
}

val useCaseModule = module(moduleDeclaration = UseCaseModuleDefinition)

val moduleList = listOf(
    providersModule,
    viewModelModule,
    useCaseModule,
    repositoryModule,
    realmModule
)
