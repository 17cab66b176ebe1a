package it.jalvatia.android.ui.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A home tab that lists lines loaded in the background (layout fragment_tab_list), or its empty text. */
abstract class ListTabFragment : Fragment(), ScrollableFragment {

    private lateinit var scroll: ScrollView

    /** The lines to show; runs on a background thread. */
    protected abstract fun load(): List<String>

    protected abstract val emptyText: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_list, container, false).also { scroll = it.findViewById(R.id.tab_list_scroll) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.tab_list)
        val empty = view.findViewById<TextView>(R.id.tab_list_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            val lines = runCatching { withContext(Dispatchers.IO) { load() } }
            lines.getOrNull().orEmpty().forEach { line -> list.addView(TextView(requireContext()).apply { text = line }) }
            empty.setText(if (lines.isFailure) R.string.tab_list_error else emptyText)
            empty.visibility = if (lines.getOrNull().isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun scrollToTop() {
        scroll.smoothScrollTo(0, 0)
    }

    /** Flyers from the server near the user's place, with a query such as categoryId=… or retailerIds=…. */
    protected fun flyers(query: String): List<String> {
        val place = DCApplication.getInstance().locationHandler.getCurrentLocation()
        val at = place?.let { "lat=${it.latitude}&lng=${it.longitude}&" } ?: ""
        return ApiClient.get("flyers?$at$query").asJsonArray.map { describe(it.asJsonObject) }
    }

    private fun describe(flyer: JsonObject): String {
        val distance = flyer["distanceKm"]?.asDouble?.let { " " + getString(R.string.tab_flyer_distance, it) } ?: ""
        return "${flyer["retailer"].asJsonObject["name"].asString}: ${flyer["title"].asString}$distance"
    }
}
