/*
 * Lets the user search card retailers. An empty query shows the top retailers, any other text
 * shows suggestions, and a button offers manual card creation instead. Each text change stores the
 * query and asks SearchCardRetailerViewModel for data. Its LiveData results flow into updateList,
 * which either rebuilds the adapter or shows the no-results layout. Queries that end in an error
 * or an empty list are collected in mRetailersNotFound, keeping only the longest form of each
 * typed prefix. They are reported as internal events when the screen pauses.
 */
package es.galrobex.android.presentation.ui.loyalty_cards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.CardRetailer
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.presentation.extensions.animateSearchToolbar
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.adapter.CardRetailerAdapter
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import org.koin.androidx.viewmodel.ext.android.viewModel

class SearchCardRetailerActivity : BaseActivity() {

    private var mAdapter: CardRetailerAdapter? = null
    private val searchCardRetailerViewModel: SearchCardRetailerViewModel by viewModel()
    /**
     * Queries that returned nothing, kept so that no entry is a prefix of another. This list is
     * read in onPause.
     */
    private val mRetailersNotFound = ArrayList<String>()
    /**
     * Last text sent to the view model. It stays null until the user types and is used both for
     * not-found tracking and by the adapter.
     */
    private var mQuery: String? = null

    // Records the current query as not found, dropping shorter queries it extends
    private fun checkQueryNotFound() {
        // Example: with ["ab"] stored, the query "abc" removes "ab" and adds "abc". A later "a" or
        // a repeated "abc" is then skipped, because "abc" already starts with it.
        if (mQuery != null) {
            var isNewNotFound = true
            val iterator = mRetailersNotFound.iterator()
            while (iterator.hasNext()) {
                val notFound = iterator.next()
                if (mQuery!!.length > notFound.length && mQuery!!.startsWith(notFound)) {
                    iterator.remove()
                } else if (notFound.startsWith(mQuery!!)) {
                    isNewNotFound = false
                }
            }
            if (isNewNotFound) {
                mRetailersNotFound.add(mQuery!!)
            }
        }
    }

    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(LibR.id.list)?.layoutManager = mLayoutManager
        val mDividerItemDecoration = DividerItemDecoration(this, mLayoutManager.orientation)
        findViewById<RecyclerView>(LibR.id.list)?.addItemDecoration(mDividerItemDecoration)
    }

    private fun initSearchView(item: MenuItem) {
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                findViewById<Toolbar>(LibR.id.toolbar)?.animateSearchToolbar(1, true, true)
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                findViewById<Toolbar>(LibR.id.toolbar)?.animateSearchToolbar(1, false, false)
                return true
            }
        })

        val searchView = item.actionView as SearchView
        val searchText = searchView.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
        searchText.setHintTextColor(ContextCompat.getColor(applicationContext, R.color.gray_lighter))
        searchText.setTextColor(ContextCompat.getColor(applicationContext, R.color.gray_dark))
        searchView.queryHint = resources.getString(R.string.cards_search_retailer)
        searchView.isIconified = false

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                requestCardRetailers(newText)
                // Returning false leaves SearchView's default handling of the change in place.
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }

    private fun initToolbar() {
        findViewById<Toolbar>(LibR.id.toolbar)?.setNavigationIcon(R.drawable.ico_toolbar_back)
        setSupportActionBar(findViewById<Toolbar>(LibR.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun manageError() {
        showEmptyLayout(true)
        checkQueryNotFound()
    }

    private fun onButtonManualClick() {
        Event.sendFirebase(this, "card_create_manual")
        Navigator.openLoyaltyCardEditScreen(this, null)
        // Finishing here keeps this search screen out of the back stack behind the edit screen.
        finish()
    }

    private fun requestCardRetailers(text: String?) {
        mQuery = text
        // Null or empty text, as at startup or after clearing the field, requests the top
        // retailers instead of suggestions.
        if (text == null || text.isEmpty()) {
            searchCardRetailerViewModel.getTopRetailersList()
        } else {
            searchCardRetailerViewModel.getSuggestions(text, SUGGESTIONS_LIMIT)
        }
    }

    private fun setDataToList(cardRetailerList: List<CardRetailer>) {
        // A new adapter is built for every result, and it receives the current query along with
        // the list.
        mAdapter = CardRetailerAdapter(this@SearchCardRetailerActivity, mQuery, cardRetailerList)
        findViewById<RecyclerView>(LibR.id.list)?.adapter = mAdapter
    }

    private fun setObservers() {
        // Both result streams share updateList. Any error value goes to manageError, which ignores
        // its content.
        observe(searchCardRetailerViewModel.suggestionsListLiveData) { updateList(it) }
        observe(searchCardRetailerViewModel.topRetailerListLiveData) { updateList(it) }
        observe(searchCardRetailerViewModel.errorLiveData) { manageError() }
    }

    private fun setOnClickListeners() {
        findViewById<Button>(LibR.id.button_create_manual)?.setOnClickListener { onButtonManualClick() }
    }

    private fun showEmptyLayout(show: Boolean) {
        if (show) {
            findViewById<LinearLayout>(LibR.id.no_results_layout)?.visibility = View.VISIBLE
            // mAdapter stays null until the first non-empty result arrives, so there may be
            // nothing to clear.
            if (mAdapter != null) mAdapter!!.clear()
        } else {
            findViewById<LinearLayout>(LibR.id.no_results_layout)?.visibility = View.GONE
        }
    }

    private fun updateList(cardRetailerList: List<CardRetailer>?) {
        // Null and empty lists both end in manageError, so each counts as "not found" for the
        // current query.
        if (cardRetailerList != null && cardRetailerList.isNotEmpty()) {
            setDataToList(cardRetailerList)
            if (cardRetailerList.isNotEmpty()) {
                showEmptyLayout(false)
            } else {
                manageError()
            }
        } else {
            manageError()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_card_retailer)
        ButterKnife.bind(this)

        // The first request runs before the observers are attached. LiveData gives an observer the
        // latest value once it becomes active, so a result posted earlier still reaches
        // updateList.
        requestCardRetailers(null)
        initToolbar()
        initRecyclerView()
        setOnClickListeners()
        setObservers()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Every pause sends one "retailer_not_found" event per stored query. Each event carries
        // the device MAC address from ConfigurationUtil and the query text.
        if (!mRetailersNotFound.isEmpty()) {
            for (event in mRetailersNotFound) {
                val eventData = ArrayList<String>()
                eventData.add(ConfigurationUtil.getMacAddress(applicationContext))
                eventData.add(event)
                Event.sendInternal(this, "retailer_not_found", "loyalty_cards", eventData)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menu_search)
        // This runs each time the menu is prepared, and the listeners set here replace those from
        // earlier calls.
        initSearchView(item)

        return super.onPrepareOptionsMenu(menu)
    }

    companion object {

        /**
         * Upper bound on the number of suggestions requested for each non-empty query.
         */
        private const val SUGGESTIONS_LIMIT = 10

        @JvmStatic
        fun buildIntent(context: Context): Intent {
            return Intent(context, SearchCardRetailerActivity::class.java)
        }
    }
}
