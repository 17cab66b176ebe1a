/*
 * Lists the products of one search from the activity-wide SearchViewModel and keeps the filters
 * button's label in step with the active filters. On view creation it tells the view model which
 * search to show. It then collects the results together with the filters and rebuilds the rows
 * whenever either changes. Tapping a product sends a FlyerGibSelected event, and tapping the
 * button asks the view model to open the filters.
 */
package it.jalvatia.android.ui.search.fragments.productsresults

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R
import it.jalvatia.android.ui.search.repository.FlyerGibSelected
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel
import it.jalvatia.android.ui.search.viewmodel.SearchViewModel.Content
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** The products of a search (name, retailer, price) with the filters button; a product opens its flyer page. */
class ProductResultsFragment : Fragment() {

    private val viewModel: SearchViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_results, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<LinearLayout>(R.id.tab_list)
        val empty = view.findViewById<TextView>(R.id.tab_list_empty)
        val filtersButton = view.findViewById<Button>(R.id.search_filters_button)
        filtersButton.setOnClickListener { viewModel.openFilters() }
        // Called again each time the view is recreated, with the same source from the arguments.
        viewModel.showResults(resultSource())
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits once both flows have a value and again on every change of either, so a
            // filter change relabels the button even when the results are unchanged.
            viewModel.results.combine(viewModel.filters) { results, filters -> results to filters }.collect { (content, filters) ->
                val count = filters.countActiveFilters()
                // Zero active filters keeps the plain label; any other count is formatted into
                // R.string.search_filters_count.
                filtersButton.text = if (count == 0) getString(R.string.search_filters) else getString(R.string.search_filters_count, count)
                list.removeAllViews()
                // Any state other than Loaded, such as loading or error, gives no rows.
                val products = (content as? Content.Loaded)?.items.orEmpty()
                products.forEach { product ->
                    list.addView(TextView(requireContext()).apply {
                        // A null price is left out, and the parts are joined with a middle dot,
                        // for example name · retailer · 2.99.
                        text = listOfNotNull(product.gib.name, product.retailer.name, product.price).joinToString(" · ")
                        minHeight = resources.getDimensionPixelSize(R.dimen.search_row_height)
                        setOnClickListener { viewModel.onSelected(FlyerGibSelected(product.gib)) }
                    })
                }
                empty.setText(if (content is Content.Error) R.string.tab_list_error else R.string.search_no_results)
                // Unlike the suggestions, this message needs no typed query: any finished empty
                // result, or a failure, shows it.
                empty.visibility = if (products.isEmpty() && content !is Content.Loading) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * The typed getParcelable(key, class) exists only from API 33; older versions use the
     * deprecated untyped call.
     */
    @Suppress("DEPRECATION")
    private fun resultSource(): ProductResultSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // !! throws NullPointerException when the argument is missing, so the fragment must be
        // created through newInstance.
        requireArguments().getParcelable(ARG_RESULT_SOURCE, ProductResultSource::class.java)!!
    } else {
        requireArguments().getParcelable(ARG_RESULT_SOURCE)!!
    }

    companion object {
        private const val ARG_SOURCE = "source"
        private const val ARG_RESULT_SOURCE = "resultSource"

        fun newInstance(source: ExitMethod, resultSource: ProductResultSource) = ProductResultsFragment().apply {
            arguments = bundleOf(ARG_SOURCE to source, ARG_RESULT_SOURCE to resultSource)
        }
    }
}
