package es.galrobex.android.presentation.ui.viewer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import es.galrobex.android.data.entities.PageDetailsResponse
import es.galrobex.android.domain.entities.GetPageDetailsParams
import es.galrobex.android.domain.use_case.GetPageDetailsUseCase

class PageFragmentViewModel(
    private val getPageDetailsUseCase: GetPageDetailsUseCase
) : ViewModel() {

    val pageDetailsLiveData = MutableLiveData<Pair<PageDetailsResponse?, Int>>()

    /**
     * The view index travels with the result so the observer can tell which page view it belongs
     * to; the callback runs on the main thread, so each result is set at once and none is dropped.
     */
    fun getOverlays(brochureId: String, page: Int, viewIndex: Int) {
        getPageDetailsUseCase.executeAsync(GetPageDetailsParams(
            brochureId,
            page
        ), { pageDetails ->
            pageDetailsLiveData.value = Pair(pageDetails, viewIndex)
        })
    }
}
