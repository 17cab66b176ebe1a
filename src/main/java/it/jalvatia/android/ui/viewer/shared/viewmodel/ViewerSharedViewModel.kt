package it.jalvatia.android.ui.viewer.shared.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melretec.core.sftracker.ExitMethod
import com.melretec.sftracker.base.TrackerEvent
import com.melretec.sftracker.dvc.SfTrackerHolder
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.preferredretailers.PreferredRetailersRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

/**
 * What the viewer's screens share: the flyer opened (viewerData) and where (openingData), its
 * retailer once loaded, and closing the viewer.
 */
class ViewerSharedViewModel(
    val viewerData: ViewerBaseData?,
    private val openingData: OpeningData
) : ViewModel() {

    /** The page, enrichment and GIB collection position the viewer was opened at (-1: none). */
    data class OpeningData(val pageToOpen: Int, val enrichmentId: String?, val positionGIBCollection: Int)

    private val tracker = SfTrackerHolder.getTracker()
    private val close = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** The flyer's retailer, once the flyer is loaded. */
    var retailer: Retailer? = null

    /** The page of the extras when set, else the page of the viewer data. */
    fun openingPage(): Int = openingData.pageToOpen.takeIf { it > 0 } ?: viewerData?.pageOpen ?: 1

    /** Closing requests: true when the user went up (home), false on back. */
    fun sharedAction(): Flow<Boolean> = close

    fun requestClose() {
        close.tryEmit(false)
    }

    fun onBackPressed() = tracker.track(TrackerEvent("viewer_back", "fid" to viewerData?.flyerId))

    fun trackSessionIdentifier(identifier: ExitMethod) =
        tracker.track(TrackerEvent("viewer_session", "fid" to viewerData?.flyerId, "src" to identifier.name))

    /** The heart shows once the flyer's retailer is known. */
    fun shouldHidePreferredRetailer() = retailer == null

    suspend fun isRetailerFavorite(slug: String) = PreferredRetailersRepository.getAll().first().any { it.retailer.slug == slug }
}

/** The flyer the next viewer opens, set by the screen before it creates its ViewerSharedViewModel. */
class ViewerSharedViewModelProvider private constructor() {
    var viewerData: ViewerBaseData? = null
        private set
    var openingData = ViewerSharedViewModel.OpeningData(-1, null, -1)
        private set

    fun setup(viewerData: ViewerBaseData?, openingData: ViewerSharedViewModel.OpeningData) {
        this.viewerData = viewerData
        this.openingData = openingData
    }

    fun clear() = setup(null, ViewerSharedViewModel.OpeningData(-1, null, -1))

    companion object {
        private val INSTANCE = ViewerSharedViewModelProvider()

        fun instance() = INSTANCE
    }
}

class ViewerSharedViewModelFactory(
    private val provider: ViewerSharedViewModelProvider,
    private val context: Context
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ViewerSharedViewModel(provider.viewerData, provider.openingData) as T
}
