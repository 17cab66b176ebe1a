/*
 * Obtains the user's location through an asynchronous use case that returns a LiveData of
 * locations, which is relayed into a read-only locationLiveData, while failures are signalled
 * through a separate Unit event.
 */
package es.galrobex.android.presentation.ui.user_location

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.use_case.GetUserLocationUseCase

class UserLocationViewModel(
    private val getUserLocationUseCase: GetUserLocationUseCase
) : ViewModel() {

    private val _locationLiveData = MediatorLiveData<Location>()
    val locationLiveData: LiveData<Location> = _locationLiveData

    private val _locationErrorLiveData = MutableLiveData<Unit>()
    val locationErrorLiveData: LiveData<Unit> = _locationErrorLiveData

    fun requestUserLocation() {
        getUserLocationUseCase.executeAsync(EmptyParams(), onSuccess = {
            _locationLiveData.addSource(it) {
                // This it is the Location emitted by the source, shadowing the outer LiveData;
                // each one is forwarded to observers.
                _locationLiveData.postValue(it)
            }
        }, onError = {
            _locationErrorLiveData.postValue(Unit)
        })
    }
}
