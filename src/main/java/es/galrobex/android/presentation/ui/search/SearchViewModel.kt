package es.galrobex.android.presentation.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import es.galrobex.android.domain.entities.SearchResultEntity
import es.galrobex.android.domain.entities.params.DoSearchParams
import es.galrobex.android.domain.entities.params.ProductSearchParams
import es.galrobex.android.domain.use_case.DoSearchUseCase
import es.galrobex.android.domain.use_case.ProductSearchUseCase

import org.json.JSONObject

class SearchViewModel(
    private val doSearchUseCase: DoSearchUseCase,
    private val productSearchUseCase: ProductSearchUseCase
) : ViewModel() {

    val productSearchLiveData =
        MutableLiveData<JSONObject>()

    val doSearchLiveData =
        MutableLiveData<List<SearchResultEntity>>()

    val errorLiveData = MutableLiveData<Unit>()

    fun doSearch(query: String) {
        // An empty result is posted too, so observers clear the previous list. There is no error
        // callback here, so a failure leaves the list as it was.
        doSearchUseCase.executeAsync(DoSearchParams(query), { response ->
            doSearchLiveData.postValue(response)
        })
    }

    fun searchBrochure(query: String) {
        // On success the JSON is posted unchanged. On failure only Unit reaches errorLiveData, so
        // no error detail is passed on.
        productSearchUseCase.executeAsync(
            ProductSearchParams(query, 30),
            onSuccess = {
                productSearchLiveData.postValue(it)
            }, onError = {
                errorLiveData.postValue(Unit)
            })
    }
}
