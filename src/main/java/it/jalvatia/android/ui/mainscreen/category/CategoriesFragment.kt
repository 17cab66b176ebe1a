/*
 * Works in two modes, chosen by the category argument. With a category, ListTabFragment shows the
 * lines from load(): the category's name, then its flyers filtered by id, or a no-flyers line.
 * Without one, the fragment draws its own list: it combines the hidden flag of
 * CategoriesListViewModel with the screen view model's state and redraws the rows, and it sets the
 * empty message from that state. It also forwards exit-method events from the activity's
 * SharedViewModel. Only the mode without a category uses these view models: it fetches, starts
 * sessions and stops.
 */
package it.jalvatia.android.ui.mainscreen.category

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import es.galrobex.android.R
import it.jalvatia.android.DCApplication
import it.jalvatia.android.category.contract.model.Category
import it.jalvatia.android.ui.base.fragment.ListTabFragment
import it.jalvatia.android.ui.mainscreen.category.component.CategoriesListViewModel
import it.jalvatia.android.ui.mainscreen.category.screen.CategoriesListScreenViewModel
import it.jalvatia.android.ui.mainscreen.category.screen.CategoriesListScreenViewModel.ViewState
import it.jalvatia.android.ui.mainscreen.home.viewmodel.SharedViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The categories tab: the categories list with their flyer counts (through its view model, once
 * the device is online and the server has answered), or the flyers of the category it was opened on.
 */
class CategoriesFragment : ListTabFragment() {
    override val emptyText = R.string.tab_categories_empty

    /**
     * Read from the arguments on each access. newInstance always sets the bundle, with a null
     * value when no category is given.
     */
    private val category: Category? get() = arguments?.getParcelable(ARG_CATEGORY)

    private val viewModel: CategoriesListScreenViewModel by viewModels { DCApplication.getInstance().viewModelFactory }
    private val listViewModel: CategoriesListViewModel by viewModels { DCApplication.getInstance().viewModelFactory }
    private val sharedViewModel: SharedViewModel by activityViewModels { DCApplication.getInstance().viewModelFactory }

    /**
     * For example, category "Food" with id 7 and no flyers gives ["Food", no-flyers line]. Without
     * a category, the list is empty, because the path below does the drawing.
     */
    override fun load(): List<Line> = category?.let {
        listOf(Line(it.name)) + flyers("categoryId=${it.id}").ifEmpty { listOf(Line(getString(R.string.tab_category_no_flyers))) }
    }.orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With a category, the base class's view setup does all the work and nothing below runs.
        if (category != null) return super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.tab_list)
        val empty = view.findViewById<TextView>(R.id.tab_list_empty)
        viewLifecycleOwner.lifecycleScope.launch {
            // combine emits only after both flows have emitted once, then again on each change of
            // either flow.
            listViewModel.categoriesHiddenState.combine(viewModel.uiState, ::Pair).collect { (hidden, state) ->
                val categories = if (hidden) emptyList() else (state as? ViewState.Content)?.list.orEmpty()
                // Clearing the rows first means each emission redraws the whole list, so no
                // duplicate rows build up.
                list.removeAllViews()
                categories.forEach {
                    list.addView(TextView(requireContext()).apply {
                        // The plural form follows flyerCount; the name and the count fill the
                        // format, so a count of 1 picks the singular line.
                        text = resources.getQuantityString(R.plurals.tab_category_line, it.flyerCount, it.name, it.flyerCount)
                        setOnClickListener { _ -> open(link("categories", it.id)) }
                    })
                }
                // When the list is hidden, categories is empty, but the message still follows the
                // state.
                when (state) {
                    ViewState.Loading -> empty.text = ""
                    ViewState.EmptyStateDisconnected -> empty.setText(R.string.categories_list_disconnected)
                    ViewState.EmptyStateError -> empty.setText(R.string.tab_list_error)
                    is ViewState.Content -> empty.setText(emptyText)
                }
                // The message shows only when no row is drawn, whatever the state.
                empty.visibility = if (categories.isEmpty()) View.VISIBLE else View.GONE
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view's lifecycle scope, so forwarding stops when the view is
            // destroyed.
            sharedViewModel.exitMethodEvents.collect { viewModel.handleExitMethod(it) }
        }
        // Runs on each view creation, so a recreated view fetches again.
        viewModel.fetchContent()
    }

    override fun onResume() {
        super.onResume()
        // Each resume counts as a new session start for the list.
        if (category == null) viewModel.onSessionStart()
    }

    override fun onDestroy() {
        // Called in onDestroy rather than onDestroyView, so it runs once per fragment instance,
        // not once per view.
        if (category == null) viewModel.stop()
        super.onDestroy()
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        /**
         * A null category is stored too; the fragment then opens in list mode.
         */
        fun newInstance(category: Category?) = CategoriesFragment().apply { arguments = bundleOf(ARG_CATEGORY to category) }
    }
}
