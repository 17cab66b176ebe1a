/*
 * Loads a retailer's stores from the server, using the current location when there is one. It
 * renders them into a plain LinearLayout either as clickable rows or as one store's details.
 * stores and detail are the whole screen state: show() rebuilds the views from them. A row tap or
 * onBackPressed changes detail and calls show() again. The starting mode comes from the
 * MapSheetStatus argument.
 */
package it.jalvatia.android.ui.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.contract.model.Retailer
import it.jalvatia.android.ui.map.viewmodel.MapSheetStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A retailer's stores near the user, nearest first: the list (STORE_LIST), or the nearest store's
 * details first (STORE_DETAIL); back from a store's details returns to the list.
 */
class MapFragment : Fragment() {

    private var stores: List<JsonObject> = emptyList()
    private var detail: JsonObject? = null
    private lateinit var list: LinearLayout
    private lateinit var empty: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_list, container, false)

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.tab_list)
        empty = view.findViewById(R.id.tab_list_empty)
        // A null retailer, which newInstance allows, leaves the screen without loading anything.
        val retailer = requireArguments().getParcelable<Retailer>(ARG_RETAILER) ?: return
        val status = requireArguments().getSerializable(ARG_STATUS) as MapSheetStatus
        viewLifecycleOwner.lifecycleScope.launch {
            val loaded = runCatching { withContext(Dispatchers.IO) { load(retailer) } }
            // A failed load is shown like an empty result, and only the empty text differs. A
            // thrown error shows tab_list_error, while an empty array shows
            // retailer_details_no_stores.
            stores = loaded.getOrNull().orEmpty()
            // Details open first only in STORE_DETAIL mode and only when there is at least one
            // store.
            detail = stores.firstOrNull()?.takeIf { status == MapSheetStatus.STORE_DETAIL }
            empty.setText(if (loaded.isFailure) R.string.tab_list_error else R.string.retailer_details_no_stores)
            show()
        }
    }

    private fun load(retailer: Retailer): List<JsonObject> {
        val place = DCApplication.getInstance().locationHandler.getCurrentLocation()
        // Without a location the query is left out, e.g. retailers/42/stores instead of
        // retailers/42/stores?lat=45.0&lng=9.1.
        val at = place?.let { "?lat=${it.latitude}&lng=${it.longitude}" } ?: ""
        return ApiClient.get("retailers/${retailer.id}/stores$at").asJsonArray.map { it.asJsonObject }
    }

    private fun show() {
        list.removeAllViews()
        // Local copy so the mutable property can be smart-cast to non-null.
        val detail = detail
        if (detail != null) {
            // Each key read here must be present in the store object. The address line is written
            // as street, a comma, then zip and city.
            listOf(
                detail["title"].asString,
                "${detail["street"].asString}, ${detail["zip"].asString} ${detail["city"].asString}",
                detail["openingHours"].asString,
                detail["phone"].asString
            ).forEach { list.addView(TextView(requireContext()).apply { text = it }) }
        } else {
            stores.forEach { store ->
                list.addView(TextView(requireContext()).apply {
                    text = "${store["title"].asString} " + getString(R.string.tab_flyer_distance, store["distanceKm"].asDouble)
                    minHeight = resources.getDimensionPixelSize(R.dimen.search_row_height)
                    setOnClickListener {
                        this@MapFragment.detail = store
                        show()
                    }
                })
            }
        }
        // This depends on stores, not on detail, so the empty text stays hidden while details are
        // shown.
        empty.visibility = if (stores.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Back closes a store's details; true when it did. */
    fun onBackPressed(): Boolean {
        if (detail == null) return false
        detail = null
        show()
        return true
    }

    companion object {
        private const val ARG_RETAILER = "retailer"
        private const val ARG_STATUS = "status"

        fun newInstance(retailer: Retailer?, status: MapSheetStatus) = MapFragment().apply {
            arguments = bundleOf(ARG_RETAILER to retailer, ARG_STATUS to status)
        }
    }
}
