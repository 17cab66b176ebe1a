/*
 * A fragment hosts a store map child fragment and a store search in the options menu. When its
 * view is created, it wires the suggestion list, observes the shared view model's suggestion and
 * loading data, and posts a transaction that adds a StoresMapFragment under a tag to the
 * activity's fragment manager. Typing in the SearchView asks the view model for suggested stores.
 * The observer fills the ListView and shows its container, and picking an entry or submitting
 * opens MapSearchActivity for that store's retailer. mHasSearchFocus and mMenu carry state between
 * the menu callbacks, and onDestroy removes the tagged map fragment and clears the stores data.
 */
package es.galrobex.android.presentation.ui.stores_map

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.SuggestedStore
import es.galrobex.android.data.persistence.db.provider.SearchProvider
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.activities.FilterActivity
import es.galrobex.android.presentation.ui.activities.MapSearchActivity
import es.galrobex.android.presentation.ui.base.BaseSearchHomeFragment
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StoresMapParentFragment : BaseSearchHomeFragment() {

    /**
     * Lets showMap reveal the map container only on its first call; every later call does nothing.
     */
    private var firstLoad = true

    /**
     * Koin's sharedViewModel scopes this instance to the host activity, so other fragments of that
     * activity read and write the same LiveData.
     */
    private val storesMapViewModel by sharedViewModel<StoresMapViewModel>()


    private var mSearchView: SearchView? = null
    /**
     * Last list delivered by the observer. The adapter is built from these names in the same
     * order, so a ListView position indexes this list directly.
     */
    private var mSuggestedStores: List<SuggestedStore>? = null
    private var mSearchListContainerView: View? = null
    /**
     * Set when the search view is clicked open and cleared by hideSearchList. onPrepareOptionsMenu
     * reads it to hide the filter item and to restore focus when the menu is rebuilt.
     */
    private var mHasSearchFocus = false
    /**
     * Kept from onPrepareOptionsMenu so the expand and collapse callbacks can toggle items. While
     * it is null, those toggles do nothing.
     */
    private var mMenu: Menu? = null


    public override fun onCreate(
        savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true)
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup calls use requireView, which is valid from this point on.
        initSearchListView(view)
        observeData()
        startMapFragment()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater) {

        activity?.let {

            val filterSettings = ConfigurationUtil
                .getUserFilterSettings(it)

            val isShowOnlyOffers = ConfigurationUtil.getUserFilterHasOffer(it)

            var menuResource = R.menu.map_menu

            // The plain menu is used only when no filter settings are stored and only-offers is
            // on. For example, an empty filter with only-offers true gives map_menu, while any
            // saved filter or only-offers false gives map_menu_green.
            if (!(filterSettings.isNullOrEmpty() && isShowOnlyOffers)) {
                menuResource = R.menu.map_menu_green
            }

            inflater.inflate(menuResource, menu)

        }


        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {

        // Search setup runs only while attached to an activity. mMenu is stored either way.
        if ((activity as HomeActivity?) != null) {
            val searchItem = menu.findItem(R.id.menu_search)

            searchItem?.let {
                prepareSearchView(it)
                // If the search had been opened before the menu was rebuilt, the click listener is
                // dropped and focus is requested again so the field stays open.
                if (mHasSearchFocus) {
                    mSearchView?.setOnSearchClickListener(null)
                    notifySearchRequested()
                }
                // The fragment itself handles the expand and collapse events below.
                searchItem.setOnActionExpandListener(this)
            }

            menu.findItem(R.id.menu_filter)?.isVisible = !mHasSearchFocus
            // Reinstalled on every prepare, so a listener cleared above is restored for the next
            // click.
            mSearchView?.setOnSearchClickListener {
                mHasSearchFocus = true
            }
        }

        mMenu = menu
        super.onPrepareOptionsMenu(menu)
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        super.onMenuItemActionExpand(item)
        // Filter and inbox stay hidden while the search is expanded; collapsing restores them and
        // hides the suggestion list.
        mMenu?.findItem(R.id.menu_filter)?.isVisible = false
        mMenu?.findItem(R.id.menu_inbox)?.isVisible = false
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        super.onMenuItemActionCollapse(item)
        mMenu?.findItem(R.id.menu_filter)?.isVisible = true
        mMenu?.findItem(R.id.menu_inbox)?.isVisible = true
        hideSearchList()
        return true
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always stores false under this key.
        val states = false
        outState.putBoolean(FRAGMENT_STATE_KEY, states)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.menu_filter -> {
                val intent = Intent(activity, FilterActivity::class.java)
                // The filter screen is always opened with withOnlyOffers set to true.
                intent.putExtra("withOnlyOffers", true)
                startActivity(intent)
                true
            }
            R.id.menu_search -> {
                notifySearchRequested()
                true
            }
            else ->
                false
        }
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val view = inflater
            .inflate(R.layout.fragment_map, container, false)
        return view
    }

    fun showMap() {
        if (firstLoad) {
            firstLoad = false
            val fragment_view = requireView().findViewById<FrameLayout>(es.galrobex.android.lib.R.id.store_map_fragment)
            fragment_view.visibility = View.VISIBLE
        }

    }


    /**
     * Hides the Menu Search View.
     */
    private fun clearSearchView() {
        // Empties the query without submitting it, collapses the view, drops focus and hides the
        // keyboard. It then invalidates the menu so onPrepareOptionsMenu runs again.
        mSearchView?.setQuery("", false)
        mSearchView?.onActionViewCollapsed()
        mSearchView?.clearFocus()
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        activity?.invalidateOptionsMenu()
    }

    /**
     * Remove the StoreMapFragment from the fragment manager if exists
     *
     * @return The commit identifier of the removal, or null if there was no
     * fragment to remove.
     */
    private fun removeStoreMapFragments(supportFragmentManager: FragmentManager): Int? {
        val storeMapFragment = checkStoreMapFragment()
        storeMapFragment?.let {
            // commitAllowingStateLoss lets the removal run even after the host state has been
            // saved.
            return supportFragmentManager
                .beginTransaction()
                .remove(storeMapFragment)
                .commitAllowingStateLoss()
        }
        return null
    }

    /**
     * Find the fragment StoreMapFragment.
     */
    private fun checkStoreMapFragment(): StoresMapFragment? {
        // Looks up the tag in the activity's fragment manager. The as? cast yields null when the
        // tag is absent or the fragment is of another type.
        return activity
            ?.supportFragmentManager
            ?.findFragmentByTag(STORE_MAP_FRAGMENT) as? StoresMapFragment

    }

    /**
     * Called when a suggested store is selected to open the map search for its retailer.
     */
    private fun onItemSelected(storeIndex: Int) {

        mSuggestedStores?.let {
            // An empty list does nothing. A submitted query calls this with index 0, so the first
            // suggestion is used.
            if (it.isNotEmpty()) {
                val retailerName = it[storeIndex].name
                val retailerId = it[storeIndex].retailerId
                val tags = ArrayList<String>()
                tags.add(retailerId)
                // The event carries the retailer id as its only tag.
                Event.sendInternal(requireContext(),
                    "retailer_searched",
                    "store_interest",
                    "store_map",
                    tags)

                val intent = Intent(activity, MapSearchActivity::class.java)
                intent.action = Intent.ACTION_SEARCH
                val bundle = Bundle()
                // MapSearchActivity receives both the retailer id and its name as extras.
                bundle.putString("extra_retailer_filter", retailerId)
                bundle.putString("extra_retailer_name", retailerName)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }


    }

    /**
     * Changes the Menu>Search View
     */
    private fun prepareSearchView(item: MenuItem?) {
        activity?.let {

            val searchManager = it.getSystemService(Context.SEARCH_SERVICE) as SearchManager

            mSearchView = item?.actionView as SearchView
            // SearchProvider reads the type of the suggestions from here.
            HomeActivity.SEARCH_TYPE = SearchProvider.STORE_SEARCH
            mSearchView?.setSearchableInfo(
                searchManager.getSearchableInfo(it.componentName))

            mSearchView?.queryHint = getString(R.string.store_search_hint)

            // If the suggestion list is already visible when the menu is prepared, focus is
            // requested again so the search keeps its input.
            if (requireView().findViewById<View>(es.galrobex.android.lib.R.id.list_search_view) != null) {
                val listView: ListView? =
                    requireView().findViewById(es.galrobex.android.lib.R.id.list_search_view)

                listView?.let { list ->
                    if (list.visibility == View.VISIBLE) {
                        notifySearchRequested()
                    }
                }
            }

            mSearchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextChange(newText: String): Boolean {
                    // Empty text sends no request, so clearing the query leaves the previous
                    // suggestions in the list.
                    if (!newText.isNullOrEmpty()) {
                        getSuggestedStores(newText)
                    }
                    // Returning false leaves the SearchView's default handling of the change in
                    // place.
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    // The submitted text itself is not used: the view is cleared, then the first
                    // current suggestion is opened.
                    clearSearchView()
                    onItemSelected(0)
                    hideSearchList()

                    // Returning true marks the submit as handled, so the SearchView does not start
                    // its own search intent.
                    return true
                }
            })

            mSearchView?.setOnCloseListener {
                hideSearchList()
                // Returning false keeps the SearchView's default close behaviour after the list is
                // hidden.
                false
            }

        }

    }

    /**
     * Requests the suggested stores matching the query.
     */
    private fun getSuggestedStores(text: String) {
        storesMapViewModel.getSuggestedStores(text)
    }


    private fun initSearchListView(
        rootView: View) {
        mSearchListContainerView = rootView
            .findViewById<View>(R.id.list_search_container_view)

        // The click first hides the list; hideSearchList does not touch mSuggestedStores, so the
        // position still indexes it correctly.
        requireView().findViewById<ListView>(es.galrobex.android.lib.R.id.list_search_view)?.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                hideSearchList()
                onItemSelected(position)
            }
    }

    /**
     * Shows the search container view and results.
     */
    private fun showResults() {
        mSearchListContainerView?.visibility = View.VISIBLE
    }

    /**
     * Hides the search list container view and clears the search
     * view focus.
     */
    private fun hideSearchList() {
        // Through clearSearchView this also invalidates the menu, which sees the flag already
        // cleared.
        mHasSearchFocus = false
        mSearchListContainerView?.visibility = View.GONE
        clearSearchView()
    }

    /**
     * Shows the IME keyboard and request focus to the mSearchView.
     */
    private fun notifySearchRequested() {
        mSearchView?.requestFocus()
        mSearchView?.isFocusable = true
        mSearchView?.isIconified = false
        mSearchView?.requestFocusFromTouch()
    }


    private fun observeData() {

        // Resets the shared list before observing, so suggestions left in the activity-scoped view
        // model are not shown again.
        storesMapViewModel.suggestedStoresLiveData.value = ArrayList()

        observe(storesMapViewModel.suggestedStoresLiveData) {
            // A null value is treated as an empty list.
            mSuggestedStores = it ?: ArrayList()
            val listValues: MutableList<String> = ArrayList()
            mSuggestedStores?.forEach { store ->
                listValues.add(store.name)
            }

            // A new adapter is built for each emission and replaces the previous one.
            val adapter = ArrayAdapter(activity?.applicationContext!!,
                android.R.layout.simple_list_item_1, listValues)
            val listView: ListView? =
                requireView().findViewById(es.galrobex.android.lib.R.id.list_search_view)
            listView?.adapter = adapter

            // The container is only ever shown here; an empty list does not hide it.
            if (!mSuggestedStores.isNullOrEmpty()) {
                showResults()
            }
        }

        observe(storesMapViewModel.isLoadingLiveData) {
            val progressBar: ProgressBar? =
                requireView().findViewById(es.galrobex.android.lib.R.id.map_loading)
            // True shows the progress bar and false hides it.
            progressBar?.visibility = if (it!!) View.VISIBLE else View.GONE
        }


    }

    /**
     * The commit is posted to a later turn of the main thread, and may run after the host state is
     * saved. The handler swallows any exception. The job is not tied to this fragment, so
     * activity is checked when it runs.
     */
    private fun startMapFragment(): Job =
        GlobalScope.launch(Dispatchers.Main +
            CoroutineExceptionHandler { _, _ -> }) {

            activity?.let {
                it.supportFragmentManager
                    .beginTransaction()
                    .replace(
                        R.id.store_map_fragment,
                        StoresMapFragment(),
                        STORE_MAP_FRAGMENT)
                    .commitAllowingStateLoss()
            }
        }

    /**
     * Forwards the change to the tagged map fragment; nothing happens when it is absent.
     */
    fun onFilterChanged() {
        val storeMapFragment = checkStoreMapFragment()
        storeMapFragment?.onFilterChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the tagged map fragment, then clears the stores data with postValue, which is
        // applied on the main thread later.
        val supportFragmentManager = parentFragmentManager
        removeStoreMapFragments(supportFragmentManager)
        storesMapViewModel.storesLiveData.postValue(null)

    }

    companion object {
        /**
         * Tag used both to add and to find the map fragment.
         */
        private const val STORE_MAP_FRAGMENT = "storeMapFragment"
        private const val FRAGMENT_STATE_KEY = "fragmentStateKey"
    }
}
