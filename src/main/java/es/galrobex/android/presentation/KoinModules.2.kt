package es.galrobex.android.presentation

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
 * Each entry builds one view model per owning screen and keeps it across configuration changes.
 * Each get() resolves a constructor argument by type only when that view model is first requested,
 * so a missing definition fails then, not at startup. Entry order does not matter. This is a
 * Module receiver lambda rather than a Module, so it only takes effect once applied to a module
 * that Koin loads.
 */
val viewModelModule: Module.() -> Unit = {
    viewModel {  UserViewModel(get()) }
    viewModel {  LoyaltyCardViewModel(get()) }
    viewModel { ShoppingListGridViewModel(get()) }
    viewModel { UserProfileDialogViewModel(get()) }
    viewModel{FavouritesViewModel(get())}
    viewModel { HomeViewModel(get()) }
    viewModel{InboxViewModel(get())}
    viewModel{StoresMapViewModel(get(),get())}
    viewModel{ExternalViewViewModel(get())}
    viewModel{BrochureGridViewModel(get())}
    viewModel{SearchViewModel(get())}
    viewModel{WelcomeFavouritesViewModel(get())}
    viewModel{ViewerViewModel(get(),get())}
    viewModel{SearchCardRetailerViewModel(get())}
    viewModel{PageFragmentViewModel(get())}
    viewModel{WelcomeViewModel(get())}
    viewModel{WelcomePrivacyViewModel(get())}
    viewModel{UserLocationViewModel(get())}
    viewModel{ FavouriteMapViewModel(get())}
}
