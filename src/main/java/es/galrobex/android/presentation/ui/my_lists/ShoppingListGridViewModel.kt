/*
 * Loads the shopping lists through the use case and posts them to the LiveData the grid activity
 * observes. Only a success callback is passed, so nothing is posted here on failure.
 */
package es.galrobex.android.presentation.ui.my_lists

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import es.galrobex.android.domain.entities.ShoppingListEntity
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.use_case.GetShoppingListUseCase

class ShoppingListGridViewModel(
    private val getShoppingListUseCase: GetShoppingListUseCase
) : ViewModel() {

    val shoppingListLiveData: MutableLiveData<ArrayList<ShoppingListEntity>> = MutableLiveData()

    fun getShoppingList() {
        getShoppingListUseCase.executeAsync(EmptyParams(), {
            shoppingListLiveData.postValue(it)
        })
    }
}
