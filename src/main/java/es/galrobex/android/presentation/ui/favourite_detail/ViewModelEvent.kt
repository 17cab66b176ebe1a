/*
 * Models the three states a store request can report to its observers: loading, success and error.
 */
package es.galrobex.android.presentation.ui.favourite_detail

import es.galrobex.android.data.entities.StoreEntityResponse

sealed class ViewModelEvent {
    object Loading : ViewModelEvent()
    data class Success(val data: List<StoreEntityResponse>) : ViewModelEvent()
    data class Error(val throwable: Throwable?) : ViewModelEvent()
}
