/*
 * Builds its views in code, reads its arguments in onCreate, and in onViewCreated wires the text
 * listener, subscribes to three view model streams and starts the brochure search at most once.
 * Typed text asks the view model for suggestions, and doSearchLiveData fills the list.
 * productSearchLiveData and errorLiveData end the loading state and then either open a viewer or
 * show the no-results message. searchDone is kept in the saved state, so a recreated fragment does
 * not search again. A host that does not implement ProductSearchListener leaves suggestion picks
 * and submits doing nothing.
 */
package es.galrobex.android.presentation.ui.search

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import es.galrobex.android.R
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.SearchResultEntity
import es.galrobex.android.domain.entities.TickerRecommendManager
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.viewer.ViewerSearchProductActivity
import es.galrobex.android.presentation.ui.viewer.ViewerSearchRetailerActivity
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Search screen of SearchActivity: a search field with suggestions (products and retailers
 * matching the typed text) and, for the query it was created with, the brochure search. The
 * results open in the search viewer: the retailer viewer when the server reads the query as a
 * retailer, the product viewer otherwise; no results show a message. Picking a suggestion or
 * submitting a new text asks the host ([ProductSearchListener]) to start a new search.
 */
class SearchFragment : Fragment() {

    /**
     * Implemented by the host activity, which replaces this fragment with a new search.
     */
    interface ProductSearchListener {
        /**
         * A picked suggestion passes its name, type and id; submitted text passes only the text,
         * with type and id null.
         */
        fun startSearchIntent(query: String?, searchType: String?, searchObjectId: Int?)
    }

    companion object {
        private const val ARG_QUERY = "query"
        private const val ARG_TYPE = "type"
        private const val ARG_OBJECT_ID = "objectId"
        private const val ARG_OPEN_FIRST = "openFirst"
        private const val ARG_IS_NEW = "isNew"
        /**
         * A saved-state key, not an argument: it survives recreation but is never set by
         * newInstance.
         */
        private const val STATE_SEARCH_DONE = "searchDone"

        private const val TYPE_RETAILER = "retailer"
        private const val TYPE_PRODUCT = "product"
        /**
         * Compared with the trimmed text, so "a" hides the list while "ab" asks for suggestions.
         */
        private const val MIN_SUGGESTION_LENGTH = 2

        /**
         * Searches are counted per query here; TickerRecommendManager offers a favourite for a
         * query that was searched before.
         */
        private const val SEARCH_LOG_PREFS = "searchNameLogKey"

        /**
         * @param query the text to search, or null to only show the search field
         * @param type the suggestion type ("product", "retailer"...) when the query comes from one
         * @param objectId the suggestion's id, when the query comes from one
         * @param openFirst open the results viewer as soon as they arrive
         * @param isNew run the search; false shows the query without searching again
         */
        @JvmStatic
        fun newInstance(query: String?, type: String?, objectId: Int?, openFirst: Boolean, isNew: Boolean): SearchFragment {
            return SearchFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_QUERY, query)
                    putString(ARG_TYPE, type)
                    // Left out when null so that onCreate's containsKey check can tell "no id"
                    // apart from 0, which getInt would return for a missing key.
                    if (objectId != null) putInt(ARG_OBJECT_ID, objectId)
                    putBoolean(ARG_OPEN_FIRST, openFirst)
                    putBoolean(ARG_IS_NEW, isNew)
                }
            }
        }
    }

    private val searchViewModel: SearchViewModel by viewModel()

    /**
     * Null when the host does not implement the interface, and again after onDetach.
     */
    private var listener: ProductSearchListener? = null
    private var query: String? = null
    private var searchType: String? = null
    private var objectId: Int? = null
    private var openFirst = false
    private var isNew = true
    /**
     * Set by search() before the request goes out, so a recreated fragment skips the search even
     * if no answer had arrived yet.
     */
    private var searchDone = false

    private var searchView: SearchView? = null
    private var progressBar: ProgressBar? = null
    private var messageView: TextView? = null
    private var suggestionsView: ListView? = null
    private var suggestionsAdapter: ArrayAdapter<String>? = null
    /**
     * Same order as the adapter's rows, so a clicked row position indexes straight into this list.
     */
    private var suggestions: List<SearchResultEntity> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null instead of throwing when the host lacks the interface.
        listener = context as? ProductSearchListener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            query = args.getString(ARG_QUERY)
            searchType = args.getString(ARG_TYPE)
            objectId = if (args.containsKey(ARG_OBJECT_ID)) args.getInt(ARG_OBJECT_ID) else null
            openFirst = args.getBoolean(ARG_OPEN_FIRST, false)
            // Defaults to true, so a fragment built without arguments would search whenever it has
            // a query.
            isNew = args.getBoolean(ARG_IS_NEW, true)
        }
        // Only the saved state restores this; a fresh instance always starts at false.
        searchDone = savedInstanceState?.getBoolean(STATE_SEARCH_DONE, false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = resources.getDimensionPixelSize(R.dimen.padding)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        searchView = SearchView(context).apply {
            queryHint = getString(R.string.menu_search)
            // Both settings keep the field expanded and editable from the start, with no tap on a
            // search icon needed.
            isIconified = false
            setIconifiedByDefault(false)
        }
        root.addView(searchView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            visibility = View.GONE
        }
        root.addView(progressBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            topMargin = padding
        })
        messageView = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            visibility = View.GONE
        }
        root.addView(messageView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // A mutable ArrayList, because showSuggestions clears and refills the adapter in place.
        suggestionsAdapter = ArrayAdapter(context, R.layout.list_search_item, R.id.search_item_name, ArrayList<String>())
        suggestionsView = ListView(context).apply {
            adapter = suggestionsAdapter
            visibility = View.GONE
            // getOrNull ignores a click on a row whose entry is no longer in suggestions.
            setOnItemClickListener { _, _, position, _ ->
                suggestions.getOrNull(position)?.let { suggestion ->
                    listener?.startSearchIntent(suggestion.name, suggestion.type, suggestion.id)
                }
            }
        }
        // A height of 0 with weight 1 makes the list take whatever height the views above leave.
        root.addView(suggestionsView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the text listener is attached, so showing the query does not trigger a
        // suggestion request. The false argument shows the text without submitting it.
        searchView?.setQuery(query, false)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?): Boolean {
                val newQuery = text?.trim()
                // Returning false for blank text leaves the submit to the SearchView's own
                // handling.
                if (newQuery.isNullOrEmpty()) return false
                hideSuggestions()
                listener?.startSearchIntent(newQuery, null, null)
                return true
            }

            override fun onQueryTextChange(text: String?): Boolean {
                val partial = text?.trim() ?: ""
                // Text equal to the current query gets no suggestions. With query "leche",
                // retyping "leche" hides the list, while "lec" asks for suggestions.
                if (partial.length >= MIN_SUGGESTION_LENGTH && partial != query) {
                    searchViewModel.doSearch(partial)
                } else {
                    hideSuggestions()
                }
                return true
            }
        })
        // The observers are registered before search() runs, so its answer is observed. They are
        // bound to the view's lifecycle and stop with the view.
        observeData()
        val currentQuery = query
        // isNew false only shows the query. searchDone true means this instance already searched.
        if (!currentQuery.isNullOrEmpty() && isNew && !searchDone) {
            search(currentQuery)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_SEARCH_DONE, searchDone)
    }

    private fun observeData() {
        observe(viewLifecycleOwner, searchViewModel.doSearchLiveData) { results ->
            showSuggestions(results ?: emptyList())
        }
        observe(viewLifecycleOwner, searchViewModel.productSearchLiveData) { response ->
            setLoading(false)
            if (response != null) onSearchResults(response)
        }
        // Every error is shown as "no results", with no detail.
        observe(viewLifecycleOwner, searchViewModel.errorLiveData) {
            setLoading(false)
            showMessage(getString(R.string.search_no_results))
        }
    }

    private fun search(text: String) {
        // Marked first so the flag is already set when onSaveInstanceState can run. The suggestion
        // list and old message are cleared so that only the spinner shows.
        searchDone = true
        hideSuggestions()
        showMessage(null)
        setLoading(true)
        logSearch(text)
        searchViewModel.searchBrochure(text)
    }

    /**
     * The search answer holds searchTerm.type (how the server read the query) and
     * resultBrochures[].brochure.id.
     */
    private fun onSearchResults(response: JSONObject) {
        // optJSONArray gives null both for a missing key and for a non-array value, and both count
        // as no results.
        val brochures = response.optJSONArray("resultBrochures")
        if (brochures == null || brochures.length() == 0) {
            showMessage(getString(R.string.search_no_results))
            return
        }
        val termType = response.optJSONObject("searchTerm")?.optString("type")
        // The server's reading wins, then the type from the arguments, then product. For example,
        // searchTerm.type "retailer" opens the retailer viewer, while an empty type with
        // searchType null gives "product". optString returns "" for a missing key, hence the empty
        // check.
        val type = if (!termType.isNullOrEmpty()) termType else searchType ?: TYPE_PRODUCT
        openViewer(type, response)
    }

    private fun openViewer(type: String, response: JSONObject) {
        // Returns without opening anything when the answer arrives after the fragment has
        // detached.
        val context = context ?: return
        val intent = if (type == TYPE_RETAILER) {
            // The id of the first result's brochure; optString gives "" when that path is missing.
            val firstBrochureId = response.optJSONArray("resultBrochures")
                ?.optJSONObject(0)?.optJSONObject("brochure")?.optString("id")
            ViewerSearchRetailerActivity.buildIntent(context, response.toString(), false,
                firstBrochureId, Brochure.Source.SEARCH, null)
        } else {
            // Every type other than retailer goes here, with the type passed on. The text is the
            // query the fragment was created with.
            ViewerSearchProductActivity.buildIntent(context, query, type, response.toString(), false, null)
        }
        startActivity(intent)
    }

    /**
     * Counts the query and lets TickerRecommendManager offer it as a favourite when it was
     * searched before.
     */
    private fun logSearch(text: String) {
        val context = context?.applicationContext ?: return
        // Runs before this search is added to the count.
        TickerRecommendManager.checkSearchRecommendAlert(context, text)
        val prefs = context.getSharedPreferences(SEARCH_LOG_PREFS, Context.MODE_PRIVATE)
        // The exact text is the key, so "leche" and "Leche" are counted apart. apply() writes in
        // the background.
        prefs.edit().putInt(text, prefs.getInt(text, 0) + 1).apply()
    }

    private fun showSuggestions(results: List<SearchResultEntity>) {
        suggestions = results
        suggestionsAdapter?.let { adapter ->
            adapter.clear()
            // Only the names are shown; suggestions keeps the full entries that the click handler
            // reads.
            adapter.addAll(results.map { it.name })
            adapter.notifyDataSetChanged()
        }
        // An empty result hides the list instead of showing an empty one.
        suggestionsView?.visibility = if (results.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun hideSuggestions() {
        suggestionsView?.visibility = View.GONE
    }

    private fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun showMessage(message: String?) {
        messageView?.text = message
        // search() passes null to clear the message; null and empty text both hide the view.
        messageView?.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
