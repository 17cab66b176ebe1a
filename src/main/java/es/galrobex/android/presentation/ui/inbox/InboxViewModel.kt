/*
 * Holds the inbox message list for the UI and refreshes it through three asynchronous use cases.
 * getInboxMessages always requests the first page (offset 0), with a page size fixed at
 * construction: 15 on tablets and 10 otherwise. It publishes the returned notifications to
 * inboxMessagesLiveData. Marking an entry read or deleting it re-runs that same fetch on success,
 * so observers see the list as the server now returns it rather than a locally edited copy.
 */
package es.galrobex.android.presentation.ui.inbox

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import es.galrobex.android.domain.entities.InboxEntityResponseDTO
import es.galrobex.android.domain.entities.params.DeleteInboxParams
import es.galrobex.android.domain.entities.params.GetInboxMessagesParams
import es.galrobex.android.domain.entities.params.TrackInboxMessageAsReadParams
import es.galrobex.android.domain.use_case.DeleteInboxMessageUseCase
import es.galrobex.android.domain.use_case.GetInboxMessagesUseCase
import es.galrobex.android.domain.use_case.TrackInboxMessageAsReadUseCase

class InboxViewModel(private val getInboxMessagesUseCase: GetInboxMessagesUseCase,
                     private val deleteInboxMessageUseCase: DeleteInboxMessageUseCase,
                     private val trackInboxMessageAsReadUseCase: TrackInboxMessageAsReadUseCase,
                     isTablet: Boolean = false): ViewModel() {
    /**
     * Stays unset until the first fetch succeeds; observers then get a new list after every
     * successful fetch.
     */
    val inboxMessagesLiveData = MutableLiveData<ArrayList<InboxEntityResponseDTO>>()
    private val limit = if(isTablet) INBOX_TABLET_LIMIT else INBOX_PHONE_LIMIT

    companion object {
        private const val TAG = "InboxViewModel"
        private const val INBOX_TABLET_LIMIT = 15
        private const val INBOX_PHONE_LIMIT = 10
        private const val INBOX_OFFSET = 0
    }

    fun getInboxMessages() {
        getInboxMessagesUseCase.executeAsync(GetInboxMessagesParams(INBOX_OFFSET, limit),
        onSuccess = { dto ->
            dto?.let{
                // A null response leaves the previous list in place. Assigning value directly is
                // only allowed on the main thread under LiveData's rules.
                inboxMessagesLiveData.value = dto.notifications as ArrayList<InboxEntityResponseDTO>
                inboxMessagesLiveData.postValue(inboxMessagesLiveData.value)
            }
        })
    }

    fun trackReadEntry(id: String){
        trackInboxMessageAsReadUseCase.executeAsync(TrackInboxMessageAsReadParams(id, true),
            onSuccess = {
                getInboxMessages()
            })
    }

    fun trackRemoveEntry(id: String){
        deleteInboxMessageUseCase.executeAsync(DeleteInboxParams(id),
            onSuccess = {
                getInboxMessages()
            })
    }
}
