package es.galrobex.android.presentation.ui.home_screen

import android.location.Location
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.data.jsonmodel.InboxResponseDTO
import es.galrobex.android.domain.entities.ReverseAddress
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.GetAddressParams
import es.galrobex.android.domain.entities.params.GetInboxMessagesParams
import es.galrobex.android.domain.entities.params.TrackInboxMessageAsReadParams
import es.galrobex.android.domain.use_case.GetAddressUseCase
import es.galrobex.android.domain.use_case.GetInboxMessagesUseCase
import es.galrobex.android.domain.use_case.GetUserLocationUseCase
import es.galrobex.android.domain.use_case.SetShowLoginTooltipUseCase
import es.galrobex.android.domain.use_case.TrackInboxMessageAsReadUseCase
import es.galrobex.android.presentation.utils.BadgeUtil

/**
 * State of the home screen: the selected bottom tab, the city shown over the brochure grid, the
 * unread inbox count behind the toolbar badge, and the device location with its address.
 */
class HomeViewModel(
    private val trackInboxMessageAsReadUseCase: TrackInboxMessageAsReadUseCase,
    private val getInboxMessagesUseCase: GetInboxMessagesUseCase,
    private val getUserLocationUseCase: GetUserLocationUseCase,
    private val getAddressUseCase: GetAddressUseCase,
    // Injected by HomeViewModelFactory; no home-screen call uses it yet
    @Suppress("unused") private val setShowLoginTooltipUseCase: SetShowLoginTooltipUseCase
) : ViewModel() {

    companion object {
        private const val TAG = "HomeViewModel"
        /**
         * Only the unread count is needed, and the server sends it with any page.
         */
        private const val UNREAD_QUERY_OFFSET = 0
        private const val UNREAD_QUERY_LIMIT = 1
    }

    /**
     * Tab codes: 0 offers, 2 map, 3 inbox, 4 favourites, 6 profile.
     */
    var drawerSelection: Int = 0

    /**
     * The tab whose fragment is shown; -1 until the first one is shown.
     */
    var mOldSelectedTab: Int = -1

    private val _currentCity = MutableLiveData<String>()
    val mCurrentCity: LiveData<String>
        get() = _currentCity

    private val _unreadMessagesUpdated = MutableLiveData<Int>()

    /**
     * Emits the unread count after each successful reload; BadgeUtil already holds it then.
     */
    val unreadMessagesUpdated: LiveData<Int>
        get() = _unreadMessagesUpdated

    private val _userLocationLiveData = MutableLiveData<Unit>()

    /**
     * Emits when the device location could not be requested, so the screen falls back to the
     * stored user location.
     */
    val userLocationLiveData: LiveData<Unit>
        get() = _userLocationLiveData

    private val _locationLiveData = MediatorLiveData<Location>()

    /**
     * The device location each time the location request gives one.
     */
    val locationLiveData: LiveData<Location>
        get() = _locationLiveData

    private val _addressLiveData = MediatorLiveData<ReverseAddress>()

    /**
     * The address (city and country) found for the last location passed to getAddress.
     */
    val addressLiveData: LiveData<ReverseAddress>
        get() = _addressLiveData

    private var locationSource: LiveData<Location>? = null
    private var addressSource: LiveData<ReverseAddress>? = null

    fun setCurrentCity(city: String) {
        _currentCity.value = city
    }

    /**
     * Reloads the unread inbox count from the server into BadgeUtil. A failed request keeps the
     * previous count.
     */
    fun getUnreadMessages() {
        getInboxMessagesUseCase.executeAsync(GetInboxMessagesParams(UNREAD_QUERY_OFFSET, UNREAD_QUERY_LIMIT),
            { response ->
                val inbox = response as? InboxResponseDTO
                if (inbox != null) {
                    val unread = if (inbox.unread >= 0) inbox.unread else 0
                    BadgeUtil.setUnreadMessages(unread)
                    _unreadMessagesUpdated.value = unread
                }
            }, { error ->
                Log.w(TAG, "getUnreadMessages: ${error?.message}")
            })
    }

    /**
     * Marks the inbox message as read (for example when its push was opened), then reloads the
     * unread count.
     */
    fun trackInboxMessageAsRead(id: String) {
        trackInboxMessageAsReadUseCase.executeAsync(TrackInboxMessageAsReadParams(id),
            {
                getUnreadMessages()
            }, { error ->
                Log.w(TAG, "trackInboxMessageAsRead: ${error?.message}")
            })
    }

    /**
     * Requests the device location; each location found is posted to locationLiveData. Only the
     * latest request is followed.
     */
    fun getUserLocation() {
        getUserLocationUseCase.executeAsync(EmptyParams(),
            { result ->
                @Suppress("UNCHECKED_CAST")
                val newSource = result as? LiveData<Location>
                if (newSource == null) {
                    _userLocationLiveData.value = Unit
                } else {
                    locationSource?.let { _locationLiveData.removeSource(it) }
                    locationSource = newSource
                    _locationLiveData.addSource(newSource) { location ->
                        if (location != null) _locationLiveData.value = location
                    }
                }
            }, { error ->
                Log.w(TAG, "getUserLocation: ${error?.message}")
                _userLocationLiveData.postValue(Unit)
            })
    }

    /**
     * Looks up the address of the location; the result is posted to addressLiveData.
     */
    fun getAddress(location: Location) {
        getAddressUseCase.executeAsync(GetAddressParams(location.latitude, location.longitude),
            { result ->
                @Suppress("UNCHECKED_CAST")
                val newSource = result as? LiveData<ReverseAddress>
                if (newSource != null) {
                    addressSource?.let { _addressLiveData.removeSource(it) }
                    addressSource = newSource
                    _addressLiveData.addSource(newSource) { address ->
                        if (address != null) _addressLiveData.value = address
                    }
                }
            }, { error ->
                Log.w(TAG, "getAddress: ${error?.message}")
            })
    }

    override fun onCleared() {
        super.onCleared()
        getInboxMessagesUseCase.cancel()
        trackInboxMessageAsReadUseCase.cancel()
        getUserLocationUseCase.cancel()
        getAddressUseCase.cancel()
    }
}
