/*
 * Loads the brochure grid and its later pages, and publishes each result as a BrochureGridState
 * through LiveData. start clears paging and the grid, then runs the brochure and recommendation
 * requests at once. Their callback APIs are turned into suspend calls through channels.
 * getBrochuresList then appends further pages. Both paths share brochureList, offset and the ad
 * spacing from addNewAd: start zeroes offset, the first page moves it to one page size, and each
 * later page advances it.
 */
package es.galrobex.android.presentation.ui.brochure_grid

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import es.galrobex.android.data.entities.BrochureEntityResponse
import es.galrobex.android.data.helper.Helper
import es.galrobex.android.domain.entities.AdEntity
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.params.EmptyParams
import es.galrobex.android.domain.entities.params.GetBrochureRecommendationsParams
import es.galrobex.android.domain.entities.params.GetBrochuresParams
import es.galrobex.android.domain.use_case.GetBrochureRecommendationsUseCase
import es.galrobex.android.domain.use_case.GetBrochuresUseCase
import es.galrobex.android.domain.use_case.SetShowLocationTooltipUseCase
import es.galrobex.android.presentation.entity.SharedPreferencesLiveData
import es.galrobex.android.presentation.extensions.findLastIndexOf
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class BrochureGridViewModel(
    isLargeScreen: Boolean,
    private val isAdsActivated: Boolean,
    private val setShowLocationTooltipUseCase: SetShowLocationTooltipUseCase,
    private val getBrochuresUseCase: GetBrochuresUseCase,
    private val getBrochureRecommendationsUseCase: GetBrochureRecommendationsUseCase
) : ViewModel() {
    /**
     * Page size is 30 items on large screens and 20 otherwise. The first page and every later page
     * request this many.
     */
    private val limit = if (isLargeScreen) LARGE_LIMIT else SMALL_LIMIT
    /**
     * Start of the next page to request. start resets it to 0, the first page sets it to limit,
     * and each later page adds limit, so on a small screen it goes 0, 20, 40.
     */
    var offset: Int = 0
    /**
     * Guards only getBrochuresList: a call made while a page is in flight is dropped, and both of
     * its callbacks clear the flag.
     */
    private var isLoading = false
    /**
     * Sentinel compared by identity in getBrochureData. It stays empty and marks a failed first
     * page apart from a page that simply has no items.
     */
    private val failedBrochures: ArrayList<Any> = arrayListOf()

    /**
     * Grid contents: an optional recommendations list at index 0, then brochures with AdEntity
     * items mixed in. Every SuccessState is posted with this same instance.
     */
    private val brochureList: ArrayList<Any> = arrayListOf()

    private val _brochureGridStatesLiveData = MutableLiveData<BrochureGridState>()
    val brochureGridStatesLiveData: LiveData<BrochureGridState> get() = _brochureGridStatesLiveData
    val showTooltipLiveData = SharedPreferencesLiveData("user_login_pref", "location_tooltip")
    val loginTooltipShowLiveData = SharedPreferencesLiveData("user_login_pref", "login_tooltip")

    /**
     * Inserts an ad every ninth slot, continuing after the last ad already present or starting at
     * index 4. The size is read on each pass, so inserted ads count. Example: 20 brochures with no
     * ads get ads at 4 and 13, and the loop stops at 22 because the size is then 22.
     */
    private fun addNewAd(list: ArrayList<Any>) {
        val foundValue = list.findLastIndexOf { it is AdEntity }
        var i = if (foundValue == -1) 4 else foundValue + 9
        while (i < list.size) {
            list.add(i, AdEntity())
            i += 9
        }
    }

    private fun brochuresError() {
        _brochureGridStatesLiveData.postValue(BrochureGridState.ErrorState)
    }

    /**
     * Runs inside the brochures callback before the list reaches the waiting coroutine. Ads are
     * therefore placed among brochures only, before recommendations are put ahead of them.
     */
    private fun brochuresReceived(receivedBrochureList: ArrayList<Any>) {
        if (isAdsActivated) {
            addNewAd(receivedBrochureList)
        }
        // A first page leaves the offset at one page size, not at the number of items received,
        // also when a reload started while it ran.
        offset = limit
    }

    private fun getBrochureData(
        filterOption: String,
        brochureOptions: Int,
        userId: String,
        latitude: Double,
        longitude: Double
    ) = viewModelScope.launch {
        // Both requests start before either is awaited, so they run in parallel. Each await ends
        // only when its callback sends on the channel.
        val apiCallBrochures = async { getBrochuresSync(filterOption, brochureOptions) }
        val apiCallRecommendations = async { getRecommendationsSync(userId, latitude, longitude) }
        val brochureRead = apiCallBrochures.await()
        val recommendations = apiCallRecommendations.await()
        // A failed brochure request has already posted ErrorState, so nothing more is posted.
        // Failed recommendations arrive as an empty list and are simply left out.
        if (brochureRead === failedBrochures) return@launch

        // The recommendations list is added as one element at the head of the grid, not spread
        // into it. The grid list therefore mixes that list, brochures and ads. A reload started
        // while this one ran has cleared the list too: the last load to end gives the grid.
        brochureList.clear()
        if (recommendations.isNotEmpty()) {
            brochureList.add(recommendations)
        }
        brochureList.addAll(brochureRead)
        _brochureGridStatesLiveData.postValue(BrochureGridState.SuccessState(brochureList))
    }

    private fun mapToBrochure(brochureEntity: BrochureEntityResponse): Brochure {
        val brochure = Brochure()
        val action = when (brochureEntity.brochureAction?.action) {
            Brochure.BrochureAction.EXTERNAL_VIEW.name -> {
                // EXTERNAL_VIEW is matched by its enum name, and any other or missing action opens
                // the brochure view. The !! holds because this branch matches only a non-null
                // action.
                brochure.retailerWebLink = brochureEntity.brochureAction!!.url
                Brochure.BrochureAction.EXTERNAL_VIEW
            }
            else -> Brochure.BrochureAction.BROCHURE_VIEW
        }
        brochure.brochureAction = action
        brochure.brochureId = brochureEntity.id
        brochure.retailerId = brochureEntity.retailer?.id
        // validFrom and validTo are required: a null value throws NullPointerException from !!,
        // which ends the mapping.
        brochure.setValidFrom(Helper.getNewDateFormat(Helper.DATE_FORMAT_GRAPHQL).parse(brochureEntity.validFrom!!))
        brochure.setValidUntil(Helper.getNewDateFormat(Helper.DATE_FORMAT_GRAPHQL).parse(brochureEntity.validTo!!))
        brochure.retailerName = brochureEntity.retailer?.name
        brochure.setPreviewImage(brochureEntity.images?.normal)
        return brochure
    }

    internal fun recommendationsReceived(
        brochureList: List<BrochureEntityResponse>
    ): List<Brochure> {
        return brochureList.map { mapToBrochure(it) }
    }

    suspend fun getBrochuresSync(filterOption: String, brochureOptions: Int): ArrayList<Any> {
        // An unbuffered channel makes send suspend until receive, so the callback hands its value
        // over in a new coroutine instead of suspending itself.
        val channel = Channel<ArrayList<Any>>()
        getBrochuresUseCase.executeAsync(
            GetBrochuresParams(
                offset, limit, filterOption, brochureOptions, "brochures"
            ),
            { receivedBrochureList ->
                val result = ArrayList<Any>()
                result.addAll(receivedBrochureList.orEmpty())
                brochuresReceived(result)
                viewModelScope.launch {
                    channel.send(result)
                }
            }, {
                brochuresError()
                // The caller waits on the channel, so a failure answers with an empty list.
                viewModelScope.launch {
                    // The sentinel instance itself is sent, not a new list, so getBrochureData can
                    // tell a failure from an empty page.
                    channel.send(failedBrochures)
                }
            }
        )
        return channel.receive()
    }

    suspend fun getRecommendationsSync(
        userId: String,
        latitude: Double,
        longitude: Double
    ): List<Brochure> {
        val channel = Channel<List<Brochure>>()
        getBrochureRecommendationsUseCase.executeAsync(
            GetBrochureRecommendationsParams(
                userId, latitude, longitude
            ),
            { brochureList ->
                viewModelScope.launch {
                    channel.send(recommendationsReceived(brochureList.orEmpty()))
                }
            }, {
                viewModelScope.launch {
                    // A failed recommendation request yields an empty list, so the grid still
                    // loads without recommendations.
                    channel.send(arrayListOf())
                }
            }
        )
        return channel.receive()
    }

    /**
     * Appends the page at offset. On failure offset stays the same, so the next call asks for the
     * same page again.
     */
    fun getBrochuresList(filterOption: String, brochureOptions: Int) {
        if (!isLoading) {
            isLoading = true
            getBrochuresUseCase.executeAsync(
                GetBrochuresParams(
                    offset, limit, filterOption, brochureOptions, "brochures"
                ),
                { receivedBrochureList ->
                    brochureList.addAll(receivedBrochureList.orEmpty())
                    if (isAdsActivated) {
                        // Ads are spaced over the whole list, continuing after the last ad from
                        // earlier pages.
                        addNewAd(brochureList)
                    }
                    offset += limit
                    isLoading = false
                    // Posts the same growing list instance each time, ads included.
                    _brochureGridStatesLiveData.postValue(
                        BrochureGridState.SuccessState(
                            brochureList
                        )
                    )
                }, {
                    _brochureGridStatesLiveData.postValue(BrochureGridState.ErrorState)
                    isLoading = false
                }
            )
        }
    }

    /**
     * Runs the location tooltip use case with empty parameters and ignores its result.
     */
    fun setShowTooltipSharedPreferences() {
        setShowLocationTooltipUseCase.executeAsync(
            EmptyParams(), { /*no needed*/ }
        )
    }

    fun start(filterOption: String, brochureOptions: Int, userId: String, latitude: Double, longitude: Double) {
        _brochureGridStatesLiveData.postValue(BrochureGridState.ProgressState)
        // getBrochureData reads offset when its request starts, so the reset to 0 has to come
        // before the load.
        offset = 0
        brochureList.clear()
        getBrochureData(filterOption, brochureOptions, userId, latitude, longitude)
    }

    companion object {
        private const val SMALL_LIMIT = 20
        private const val LARGE_LIMIT = 30
        private const val BROCHURES = "brochures"
    }
}
