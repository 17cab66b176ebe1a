/*
 * Shows the search suggestions of the activity-wide SearchViewModel as tappable text rows. When a
 * loaded result is empty and the fragment was created to show them, it shows the recent searches
 * instead. The list is rebuilt from scratch on every emission of viewModel.suggestions, for as
 * long as the view lives. Every row turns into a SearchEvent passed to viewModel.onSelected.
 * onViewCreated reads its arguments with requireArguments, so the fragment must be created through
 * newInstance.
 */
package it.jalvatia.android.ui.search.fragments.autocomplete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.ui.search.repository.AutocompleteItem
import it.jalvatia.android.ui.search.repository.AutocompleteRetailer
import it.jalvatia.android.ui.search.repository.RecentSearchSelected
import it.jalvatia.android.ui.search.repository.SearchEvent
import it.jalvatia.android.ui.search.repository.SharedBrandSuggestion
import it.jalvatia.android.ui.search.repository.SharedCategorySearch
import it.jalvatia.android.ui.search.repository.SharedCategorySuggestion
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel.Content
import kotlinx.coroutines.launch

/** The suggestions for the typed text (retailers, categories, brands, products), or the recent searches. */
class AutocompleteFragment : Fragment() {

    /**
     * Scoped to the host activity, so this fragment shares one SearchViewModel with the activity's
     * other fragments.
     */
    private val viewModel: SearchViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_tab_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.tab_list)
        val empty = view.findViewById<TextView>(R.id.tab_list_empty)
        val showRecent = requireArguments().getBoolean(ARG_RECENT)
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view's lifecycle scope, so collection stops when the view is destroyed
            // and starts again in the next onViewCreated.
            viewModel.suggestions.collect { content ->
                list.removeAllViews()
                // Recent searches appear only for a loaded empty result in a fragment created to
                // show them. Loading, Error and any other state give no rows.
                val items: List<Pair<String, SearchEvent>> = when (content) {
                    is Content.Loaded -> if (content.items.isEmpty() && showRecent) {
                        viewModel.recentSearches().map { (it.name ?: it.search ?: "") to RecentSearchSelected(it) }
                    } else {
                        // The cast works for the suggestion types label knows, all of which are
                        // SearchEvents; any other AutocompleteItem throws ClassCastException here.
                        content.items.map { label(it) to it as SearchEvent }
                    }
                    else -> emptyList()
                }
                items.forEach { (text, event) -> list.addView(row(text) { viewModel.onSelected(event) }) }
                // The message text is chosen even when it stays hidden; the next line decides
                // whether it shows.
                empty.setText(if (content is Content.Error) R.string.tab_list_error else R.string.search_no_suggestions)
                // The message shows only when there are no rows, loading is over, and either a
                // query was typed or loading failed. An untouched field with no recent searches
                // shows nothing.
                empty.visibility = if (items.isEmpty() && content !is Content.Loading && (viewModel.hasQuery() || content is Content.Error)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Retailer, category and brand suggestions each get their own format string. Product searches
     * show the bare name, and anything else shows its toString.
     */
    private fun label(item: AutocompleteItem): String = when (item) {
        is AutocompleteRetailer -> getString(R.string.search_suggestion_retailer, item.retailer.name)
        is SharedCategorySuggestion -> getString(R.string.search_suggestion_category, item.category.name)
        is SharedBrandSuggestion -> getString(R.string.search_suggestion_brand, item.brand.name)
        is SharedCategorySearch -> item.category.name
        else -> item.toString()
    }

    private fun row(text: String, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text
        minHeight = resources.getDimensionPixelSize(R.dimen.search_row_height)
        setOnClickListener { onClick() }
    }

    companion object {
        private const val ARG_SOURCE = "source"
        private const val ARG_RECENT = "recent"

        /**
         * Arguments are kept in a Bundle so they survive the fragment being recreated.
         */
        fun newInstance(source: ExitMethod?, hasToShowRecentSearches: Boolean) = AutocompleteFragment().apply {
            arguments = bundleOf(ARG_SOURCE to source, ARG_RECENT to hasToShowRecentSearches)
        }
    }
}
