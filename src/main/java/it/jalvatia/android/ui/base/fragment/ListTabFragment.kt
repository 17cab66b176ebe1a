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
import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.utils.intent.DeepLinkLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A home tab that lists lines loaded in the background (layout fragment_tab_list), or its empty text;
 * a line with a link opens it. Back from another screen, it lists them anew if the user's place changed.
 */
abstract class ListTabFragment : Fragment(), ScrollableFragment {

    /** A line, and the app link (jalvatia://…) that a tap on it opens. */
    class Line(val text: String, val link: String? = null)

    private lateinit var scroll: ScrollView

    /** The user's place the lines were loaded for. */
    private var loadedAt: String? = null

    /** The lines to show; runs on a background thread. */
    protected abstract fun load(): List<Line>

    protected abstract val emptyText: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_list, container, false).also { scroll = it.findViewById(R.id.tab_list_scroll) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show(view)

    override fun onResume() {
        super.onResume()
        if (loadedAt != null && loadedAt != at()) show(requireView())
    }

    private fun show(view: View) {
        loadedAt = at()
        val list = view.findViewById<LinearLayout>(R.id.tab_list)
        val empty = view.findViewById<TextView>(R.id.tab_list_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            val lines = runCatching { withContext(Dispatchers.IO) { load() } }
            list.removeAllViews()
            lines.getOrNull().orEmpty().forEach { line ->
                list.addView(TextView(requireContext()).apply {
                    text = line.text
                    line.link?.let { link -> setOnClickListener { open(link) } }
                })
            }
            empty.setText(if (lines.isFailure) R.string.tab_list_error else emptyText)
            empty.visibility = if (lines.getOrNull().isNullOrEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun scrollToTop() {
        scroll.smoothScrollTo(0, 0)
    }

    /** The app link to a flyer or a category (jalvatia://flyers/{id}, jalvatia://categories/{id}). */
    protected fun link(host: String, id: Int) = "${getString(R.string.base_uri_scheme)}://$host/$id"

    /** Opens an app link through the deep-link dispatcher, as the app's own links open. */
    protected fun open(link: String) = DeepLinkLauncher.launch(requireContext(), link, SessionIdentifiers.defaultExitMethod)

    /** The user's place as the server is asked about it. */
    private fun at() = DCApplication.getInstance().locationHandler.getCurrentLocation()?.let { "lat=${it.latitude}&lng=${it.longitude}&" } ?: ""

    /** Flyers from the server near the user's place, with a query such as categoryId=… or retailerIds=…. */
    protected fun flyers(query: String): List<Line> =
        ApiClient.get("flyers?${at()}$query").asJsonArray.map { Line(describe(it.asJsonObject), link("flyers", it.asJsonObject["id"].asInt)) }

    private fun describe(flyer: JsonObject): String {
        val distance = flyer["distanceKm"]?.asDouble?.let { " " + getString(R.string.tab_flyer_distance, it) } ?: ""
        return "${flyer["retailer"].asJsonObject["name"].asString}: ${flyer["title"].asString}$distance"
    }
}
