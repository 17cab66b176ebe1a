/*
 * Each text change cancels the previous lookup and, if the text is long enough, starts a new one
 * in the scope given by setScope. The request runs on the IO dispatcher, and the results go back
 * on the scope's own dispatcher to the adapter and the listener. Results go to an outside
 * PlacesAdapter, not to the view's built-in dropdown. Taps in that adapter reach the listener as a
 * selection. Without setScope, no lookup runs.
 */
package it.jalvatia.android.ui.common.customviews.edittext

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.melretec.location.data.model.mapsgeolocation.Prediction
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.ui.common.customviews.edittext.adapter.PlacesAdapter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A text field that looks up the places matching what is typed (from the search threshold on) on
 * the server's places search, and lists them in its places adapter; regions only limits the search
 * to postal-code areas.
 */
open class PlacesAutoCompleteTextView(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {

    interface PredictionAvailabilityListener {
        fun onPredictionsAvailable()
        fun onPredictionsUnavailable()
        fun onPredictionSelected(prediction: Prediction)
        fun onSearchPerformed(isAddress: Boolean)
    }

    private var placesAdapter: PlacesAdapter? = null
    private var predictionListener: PredictionAvailabilityListener? = null
    private var scope: CoroutineScope? = null
    private var regionsOnly = true
    private var searchThreshold = 1
    /**
     * The running lookup. Cancelling it on the next keystroke stops an older, slower response from
     * replacing newer results, because withContext throws on return once its coroutine is
     * cancelled.
     */
    private var search: Job? = null

    init {
        // setupView runs from init, so an override of it runs before the subclass's own fields are
        // set up.
        setupView()
    }

    protected open fun setupView() {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = searchPlaces(s.toString())
        })
    }

    private fun searchPlaces(query: String) {
        search?.cancel()
        // Text shorter than the threshold clears the list and sends no request. With the default
        // threshold of 1, only empty text does this.
        if (query.length < searchThreshold) { setPredictions(null); return }
        // Read before the launch, so a call to setPlacesRegionsOnly during the request changes
        // neither the query nor how its results are reported.
        val regions = regionsOnly
        search = scope?.launch {
            // Cancellation is rethrown so the coroutine stops there. Any other failure gives an
            // empty list, which is reported as no predictions.
            val places = try { withContext(Dispatchers.IO) {
                ApiClient.get("places?q=${Uri.encode(query)}&regions=$regions").asJsonArray.map {
                    val o = it.asJsonObject
                    // A missing or JSON-null zip becomes null. A missing name, latitude or
                    // longitude throws, and the whole result becomes the empty list.
                    Prediction(o["name"].asString, o["zip"]?.takeIf { z -> !z.isJsonNull }?.asString, o["latitude"].asDouble, o["longitude"].asDouble)
                }
            } } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList<Prediction>() }
            // isAddress is true when the search was not limited to regions.
            predictionListener?.onSearchPerformed(!regions)
            setPredictions(places)
            if (places.isEmpty()) predictionListener?.onPredictionsUnavailable() else predictionListener?.onPredictionsAvailable()
        }
    }

    fun setPlacesAdapter(adapter: PlacesAdapter) {
        placesAdapter = adapter
        adapter.setOnPredictionClickListener { predictionListener?.onPredictionSelected(it) }
    }

    fun setPredictionListener(listener: PredictionAvailabilityListener?) {
        predictionListener = listener
    }

    fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    fun setPlacesRegionsOnly(regionsOnly: Boolean) {
        this.regionsOnly = regionsOnly
    }

    fun setSearchThreshold(min: Int) {
        searchThreshold = min
    }

    /** Shows the places found; null empties the list. */
    fun setPredictions(predictions: List<Prediction>?) {
        placesAdapter?.submit(predictions.orEmpty())
    }
}
