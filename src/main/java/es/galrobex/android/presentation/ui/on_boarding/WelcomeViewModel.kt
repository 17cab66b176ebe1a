/*
 * Fetches the user's location and then a reverse-looked-up address for it, exposing each through
 * read-only LiveData. Each use case hands back its own LiveData in a callback, which is attached
 * as a source of a private MediatorLiveData that re-posts every value. Callers observe
 * locationLiveData and pass a received Location to getAddress. A failed location lookup sets the
 * error flag to true.
 */
package es.galrobex.android.presentation.ui.on_boarding

import android.location.Location
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.GetAddressParams
import es.galrobex.android.domain.use_case.GetAddressUseCase
import es.galrobex.android.domain.use_case.GetUserLocationUseCase

class WelcomeViewModel(
    private val getUserLocationUseCase: GetUserLocationUseCase,
    private val getAddressUseCase: GetAddressUseCase) : ViewModel() {

    private val TAG = "WelcomeViewModel"
    private val _locationMediatorLiveData = MediatorLiveData<Location>()
    private val _addressMediatorLiveData = MediatorLiveData<ReverseAddress>()
    private val _errorLiveData = MediatorLiveData<Boolean>()

    fun getAddress(location: Location) {
        // Each call adds one more source and none are removed, so every earlier lookup keeps
        // forwarding into addressLiveData.
        getAddressUseCase.executeAsync(GetAddressParams(location.latitude, location.longitude),
            { newLiveData ->
                _addressMediatorLiveData.addSource(newLiveData, { address ->
                    _addressMediatorLiveData.postValue(address)
                })
            })
    }

    val addressLiveData: LiveData<ReverseAddress>
        get() {
            return _addressMediatorLiveData
        }

    val errorLiveData : LiveData<Boolean>
        get() {
            return _errorLiveData
        }

    fun getLocation() {
        try {
            getUserLocationUseCase.executeAsync(EmptyParams(),
                { newLiveData ->
                    _locationMediatorLiveData.addSource(newLiveData, { location ->
                        _locationMediatorLiveData.postValue(location)
                    })
                }, {
                    // Failure callback: this is the only path that raises the error flag.
                    _errorLiveData.postValue(true)
                })
        } catch (e: Exception) {
            // Exceptions thrown while starting the request are only logged, and nothing is logged
            // when the message is null.
            e.localizedMessage?.let { Log.e(TAG, it) }
        }
    }

    val locationLiveData: LiveData<Location>
        get() {
            return _locationMediatorLiveData
        }

    override fun onCleared() {
        super.onCleared()
        _errorLiveData.value = false
    }

}
