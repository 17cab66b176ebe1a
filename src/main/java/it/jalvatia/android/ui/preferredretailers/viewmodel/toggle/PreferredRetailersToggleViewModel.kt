/*
 * Drives the heart button on a retailer's screen. preferredStatus tells whether the current
 * retailer is in the stored list. Each tap changes that list through PreferredRetailersRepository,
 * sends it to the server and emits one message on preferredAction. wanted remembers the last tap's
 * goal, so retry can tell a change that was not applied from one that was not sent.
 */
package it.jalvatia.android.ui.preferredretailers.viewmodel.toggle

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import it.jalvatia.android.ui.preferredretailers.toggle.PreferredRetailersToggle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What became of the user's tap on the heart: the message to show. */
sealed class PreferredRetailersToggleState {
    data class PreferredRetailersToggleStateSelected(val message: String) : PreferredRetailersToggleState()
    data class PreferredRetailersToggleStateError(val message: String) : PreferredRetailersToggleState()
}

/**
 * The heart of a retailer's screen: whether the retailer is preferred, and adding or removing it
 * (kept on the device and sent to the server for this installation).
 */
class PreferredRetailersToggleViewModel(
    private val retailer: Flow<Retailer?>,
    private val source: () -> ExitMethod,
    private val context: Context
) : ViewModel() {

    /**
     * Recomputed whenever the retailer or the stored list changes; with no retailer it is REMOVED.
     */
    val preferredStatus: Flow<PreferredRetailersToggle> =
        combine(retailer, PreferredRetailersRepository.getAll()) { retailer, all ->
            if (retailer != null && all.any { it.retailer.id == retailer.id }) PreferredRetailersToggle.ADDED else PreferredRetailersToggle.REMOVED
        }

    /**
     * There is no replay, so a message emitted while nothing collects is lost.
     */
    private val actions = MutableSharedFlow<PreferredRetailersToggleState>(extraBufferCapacity = 1)
    val preferredAction: SharedFlow<PreferredRetailersToggleState> = actions

    /** What the last tap asked for: preferred or not; null before any tap. */
    private var wanted: Boolean? = null

    fun togglePreferred() {
        viewModelScope.launch {
            val retailer = retailer.first() ?: return@launch
            val preferred = PreferredRetailersRepository.getAll().first().any { it.retailer.id == retailer.id }
            wanted = !preferred
            if (preferred) PreferredRetailersRepository.remove(retailer.id) else withContext(Dispatchers.IO) { PreferredRetailersRepository.add(retailer.id, retailer.logoUrl) }
            // The list is read again because add does nothing for a retailer RetailersRepository
            // cannot find. In that case nowPreferred equals preferred, and the tap reports an
            // error without calling the server.
            val nowPreferred = PreferredRetailersRepository.getAll().first().any { it.retailer.id == retailer.id }
            // Example: a retailer that is not preferred gets added and the PUT succeeds, so the
            // added message shows. If the PUT fails, the list keeps the retailer and the error
            // shows, with wanted still true.
            val synced = nowPreferred != preferred && runCatching { PreferredRetailersRepository.execute() }.isSuccess
            report(retailer, nowPreferred, synced)
        }
    }

    /** Tries the last tap again, after an error: redoes a change not kept, or re-sends a kept one. */
    fun retry() {
        viewModelScope.launch {
            val retailer = retailer.first() ?: return@launch
            val nowPreferred = PreferredRetailersRepository.getAll().first().any { it.retailer.id == retailer.id }
            // When the stored state is not what the last tap wanted, or no tap happened and wanted
            // is null, the whole toggle runs again. Otherwise only the list is re-sent.
            if (nowPreferred != wanted) return@launch togglePreferred()
            val synced = runCatching { PreferredRetailersRepository.execute() }.isSuccess
            report(retailer, nowPreferred, synced)
        }
    }

    /**
     * A successful sync names the retailer in the added or removed text; any failure uses the
     * generic error text.
     */
    private suspend fun report(retailer: Retailer, nowPreferred: Boolean, synced: Boolean) = actions.emit(
        if (synced) PreferredRetailersToggleState.PreferredRetailersToggleStateSelected(
            context.getString(if (nowPreferred) R.string.preferred_retailer_added else R.string.preferred_retailer_removed, retailer.name)
        ) else PreferredRetailersToggleState.PreferredRetailersToggleStateError(context.getString(R.string.preferred_retailer_error))
    )
}

class PreferredRetailerViewModelFactory(
    private val retailer: Flow<Retailer?>,
    private val source: () -> ExitMethod,
    private val context: Context
) : ViewModelProvider.Factory {
    /**
     * The application context is passed so the view model, which can outlive an activity, holds no
     * activity.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PreferredRetailersToggleViewModel(retailer, source, context.applicationContext) as T
}
