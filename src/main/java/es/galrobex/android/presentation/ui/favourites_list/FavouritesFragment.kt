/*
 * Shows the user's favourite tickers in a RecyclerView fed by the view model's LiveData, and
 * switches to an empty-state view when that list is empty. The toolbar's add_fav action view is a
 * SearchView: each non-empty keystroke asks SearchProvider for suggestions, which return through
 * publishSearchResult as a cursor shown in a ListView. Picking a suggestion or submitting the
 * query adds that ticker through UtilFavourites, then refreshFavourites reloads the list so the
 * observer redraws it. The fragment owns the suggestion cursor and closes it whenever it is
 * replaced, emptied or destroyed. Tapping a row packs that entity's fields into extras and opens
 * FavouriteActivity.
 */
package es.galrobex.android.presentation.ui.favourites_list

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import es.galrobex.android.R
import es.galrobex.android.data.helper.AppLaunchHelper
import es.galrobex.android.data.persistence.db.provider.SearchProvider
import es.galrobex.android.data.persistence.db.provider.TickerProvider
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.domain.entities.GoogleAnalyticsEvent
import es.galrobex.android.domain.entities.UtilFavourites
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.presentation.adapter.FavouritesAdapter
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.ui.base.BaseSearchHomeFragment
import es.galrobex.android.presentation.ui.favourite_detail.FavouriteActivity
import es.galrobex.android.presentation.ui.home_screen.HomeActivity
import es.galrobex.android.presentation.utils.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Fragment which show the list with the alerts of an user.
 *
 */
class FavouritesFragment : BaseSearchHomeFragment(), SearchProvider.SearchListener, MenuItem.OnActionExpandListener, FavouritesViewHolder.OnItemClickListener {
    /**
     * Replaced by a new adapter on each non-empty emission; onItemClick uses it to redraw rows.
     */
    private var mFavouritesAdapter: FavouritesAdapter? = null
    /**
     * Taken from the add_fav action view in prepareSearchView, so it stays null until the options
     * menu has been prepared and the search calls do nothing before then.
     */
    private var mSearchView: SearchView? = null
    private var mSearchListAdapter: SimpleCursorAdapter? = null
    /**
     * Latest non-empty suggestion results. onQueryTextSubmit reads its first row, and the fragment
     * closes it when replacing it, on empty results and in onDestroy.
     */
    private var mSearchListCursor: Cursor? = null
    /**
     * Kept from onPrepareOptionsMenu so the expand and collapse callbacks can show or hide
     * menu_inbox.
     */
    private var mMenu: Menu? = null
    private var mSearchProvider: SearchProvider? = null
    /**
     * Set to true only by the search click listener installed in setSearchViewProperties, and
     * cleared in hideSearchList. While true, each menu preparation reopens the search view.
     */
    private var mHasSearchFocus: Boolean = false
    /**
     * Last non-empty query text, which prepareSearchView puts back into the search view while
     * suggestions are visible.
     */
    private var mPartialSearch: String? = null
    /**
     * Its favouritesListLiveData is the only source for list rows, hasAlert, context-menu lookups
     * and item clicks.
     */
    private val favouritesViewModel : FavouritesViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this flag the options-menu callbacks that install the SearchView are never
        // called.
        setHasOptionsMenu(true)

        super.onCreate(savedInstanceState)
    }

    private fun onFavouriteSelected(extras: Bundle?) {
        // Hides the suggestions and keyboard before leaving, so the search UI is not left open
        // behind the detail screen.
        cancelSearchState()
        startActivity(FavouriteActivity.buildIntent(activity, extras))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The adapter is not set here; the LiveData observer attaches one once data arrives.
        val rootView = inflater.inflate(R.layout.fragment_favourites, container, false)
        initSearchListView(rootView)

        val emptyAlertsContainer = rootView.findViewById<RelativeLayout>(LibR.id.empty_alerts)
        // Both the empty-state area and the add image open the search view. onPrepareOptionsMenu
        // later replaces this listener on the empty-state area.
        emptyAlertsContainer.setOnClickListener { startSearchToAddTicker() }

        val tickerAddFab = rootView.findViewById<AppCompatImageView>(LibR.id.ticker_no_entry_image)
        tickerAddFab.setOnClickListener { startSearchToAddTicker() }

        val favouritesList = rootView.findViewById<RecyclerView>(LibR.id.alerts_user_list)
        favouritesList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        favouritesList?.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))

        observeData()

        return rootView
    }

    /**
     * The row click reads the ticker from the row's search_item_name TextView rather than from the
     * cursor.
     */
    private fun initSearchListView(v: View) {
        val mSearchListView = v.findViewById<ListView>(LibR.id.list_search_view)

        if (mSearchListView != null) {
            mSearchListView.onItemClickListener = object: AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // This clears the query, mPartialSearch and the visible list before the ticker
                    // is handled.
                    hideSearchList(true)
                    val text = view.findViewById(LibR.id.search_item_name) as TextView
                    val ticker = text.text.toString()

                    // Checked against the names currently loaded, so toggleFavourite is not called
                    // for a ticker that is already listed. If the list has not loaded yet, nothing
                    // counts as a match.
                    if (hasAlert(ticker)) {
                        // TICKER YA EXISTE EN FAVORITOS
                    } else {
                        GoogleAnalyticsEvent("favourites", "favourite_added", ticker).track()
                        //Add ticker to favourite
                        UtilFavourites.getInstance().toggleFavourite(activity?.applicationContext, ticker, false, Brochure.Source.FAVOURITES.toString(), null)
                    }
                    // Runs in both branches, so the list reloads even when nothing was added.
                    refreshFavourites()
                }
            }
        }

        // At this point mSearchListCursor may still be null, which gives an empty adapter. The
        // adapter reaches the ListView only after the fragment view exists.
        resetSearchListAdapter(activity?.applicationContext)
        mSearchProvider = SearchProvider(activity?.applicationContext)
    }

    private fun observeData() {
        // Each emission switches between the empty-state view and the list. Both branches update
        // the HomeActivity badge.
        observe(favouritesViewModel.favouritesListLiveData) { data ->
            if (data == null || data.isEmpty()) {
                // NO FAVORITES
                val noFavs = requireView().findViewById<RelativeLayout>(LibR.id.empty_alerts)
                noFavs?.visibility = RelativeLayout.VISIBLE
                requireView().findViewById<RecyclerView>(LibR.id.alerts_user_list)?.visibility = View.GONE

                notifyNoTicker()
                (activity as? HomeActivity)?.updateBadge()
            } else {
                val noFavs = requireView().findViewById<RelativeLayout>(LibR.id.empty_alerts)
                noFavs?.visibility = RelativeLayout.GONE
                // A fresh adapter is built on every emission rather than the old one being
                // updated. The fragment itself receives row clicks through it.
                mFavouritesAdapter = FavouritesAdapter(data, this)
                requireView().findViewById<RecyclerView>(LibR.id.alerts_user_list)?.adapter = mFavouritesAdapter
                requireView().findViewById<RecyclerView>(LibR.id.alerts_user_list)?.visibility = View.VISIBLE
                (activity as? HomeActivity)?.updateBadge()
            }

            // Hides the loading view shown in onActivityCreated, whichever branch ran.
            val loadingView = requireView().findViewById<LinearLayout>(LibR.id.loadingView)
            loadingView?.visibility = View.GONE
        }
        
    }

    private fun notifyNoTicker() { }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registering the list lets long presses raise the context menu handled in
        // onContextItemSelected.
        val alertsList = requireView().findViewById<RecyclerView>(LibR.id.alerts_user_list)
        registerForContextMenu(alertsList!!)

        val loadingView = requireView().findViewById<LinearLayout>(LibR.id.loadingView)
        // The loading view stays visible until the first LiveData emission reaches observeData.
        loadingView?.visibility = View.VISIBLE
        AppLaunchHelper.resetFilter(activity?.applicationContext)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu contains add_fav, whose action view prepareSearchView casts to a SearchView.
        inflater.inflate(R.menu.favourites_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.add_fav -> {
                // Handled by opening the search view programmatically rather than by expanding the
                // item; other items return false as not consumed.
                startSearchToAddTicker()
                return true
            }
        }

        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    private fun startSearchToAddTicker() {
        // Reached from the empty-state area, the add image and the add_fav menu item.
        notifySearchRequested()
    }

    private fun notifySearchRequested() {
        if (mSearchView != null) {
            mSearchView!!.requestFocus()
            mSearchView!!.isFocusable = true
            // Setting isIconified to false is what expands the SearchView. The null check covers
            // calls made before the menu has been prepared.
            mSearchView!!.isIconified = false
            mSearchView!!.requestFocusFromTouch()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // This runs each time the menu is invalidated, including from hideSearchList, so the
        // search view is configured again after every hide.
        val searchMenuItem = menu.findItem(R.id.add_fav)
        searchMenuItem?.setOnActionExpandListener(this)

        prepareSearchView(searchMenuItem)

        if (mHasSearchFocus) {
            setSearchViewProperties()
        }

        val view = requireView()

        val noFavs = view.findViewById<RelativeLayout>(LibR.id.empty_alerts)
        // Replaces the click listener set in onCreateView, so the empty state now expands the
        // add_fav action view.
        noFavs.setOnClickListener { searchMenuItem.expandActionView() }
        mMenu = menu
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The click listener is removed while the view is expanded from code, because leaving
     * iconified mode runs the search click listener. It is then put back so that a later user tap
     * sets mHasSearchFocus again.
     */
    private fun setSearchViewProperties() {
        if (mSearchView != null) {
            mSearchView!!.setOnSearchClickListener(null)

            mSearchView!!.requestFocus()
            mSearchView!!.isFocusable = true
            mSearchView!!.isIconified = false
            mSearchView!!.requestFocusFromTouch()
            mSearchView!!.setOnSearchClickListener {
                mHasSearchFocus = true
            }
        }
    }

    private fun prepareSearchView(searchMenuItem: MenuItem?) {
        val activity = activity as? FragmentActivity
        activity?.let {

            // The SearchManager supplies the searchable configuration of the hosting activity for
            // the SearchView.
            val searchManager = it.application?.getSystemService(Context.SEARCH_SERVICE) as SearchManager

            mSearchView = searchMenuItem?.actionView as SearchView
            val searchBtn = mSearchView!!.findViewById<ImageView>(R.id.search_button)
            // The SearchView's own search button shows the add-favourite icon, so the collapsed
            // search reads as an add action.
            searchBtn.setImageResource(R.drawable.ico_toolbar_add_fav)

            // SearchProvider reads the type of the suggestions from here.
            HomeActivity.SEARCH_TYPE = SearchProvider.PRODUCT_SEARCH
            mSearchView!!.setSearchableInfo(searchManager.getSearchableInfo(it.componentName))
            mSearchView!!.queryHint = getString(R.string.search_start_title)

            // Restore the partial search when the search list is visible
            if (requireView().findViewById<ListView>(LibR.id.list_search_view) != null) {
                val listSearchView = requireView().findViewById<ListView>(LibR.id.list_search_view)
                // The query is restored only while suggestions are on screen and there is typed
                // text. For example, with "ab" typed and the list visible, "ab" is put back
                // without being submitted.
                if (listSearchView != null && listSearchView.visibility == View.VISIBLE
                        && !TextUtils.isEmpty(mPartialSearch)) {
                    mSearchView!!.requestFocus()
                    mSearchView!!.isFocusable = true
                    mSearchView!!.isIconified = false
                    mSearchView!!.requestFocusFromTouch()
                    mSearchView!!.setQuery(mPartialSearch, false)
                }
            }

            // The listener is set after any restored query, and reuses the same activity passed
            // in.
            setOnQueryTextListener(mSearchView!!, it)
            mSearchView!!.setOnCloseListener {
                hideSearchList(true)
                // Returning false leaves SearchView to carry out its normal close after the list
                // is hidden.
                false
            }
        }
    }

    fun hasAlert(alertName: String): Boolean {
        // Linear search by name through the current list; returns false when nothing has loaded.
        return favouritesViewModel.favouritesListLiveData.value?.find { it.name == alertName } != null
    }

    private fun setOnQueryTextListener(searchView: SearchView, activity: FragmentActivity) {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(partialQuery: String?): Boolean {
                // Null or empty text is ignored, so clearing the field neither starts a search nor
                // resets mPartialSearch.
                if (partialQuery != null && partialQuery.isNotEmpty()) {
                    changePartialSearch(partialQuery)
                }
                // Returning false leaves the text change to SearchView's default handling.
                return false
            }

            // Submitting adds the first suggestion rather than the typed text. When there are no
            // suggestions, it returns false so SearchView handles the submit itself.
            override fun onQueryTextSubmit(query: String): Boolean {
                // Add the first search suggestion as favourite
                if (mSearchListCursor != null && mSearchListCursor!!.count > 0) {
                    // Move to the first element of the suggestions
                    mSearchListCursor!!.moveToFirst()

                    // Column index 1 of the suggestion cursor is taken as the ticker name.
                    val ticker = mSearchListCursor!!.getString(1)

                    if (hasAlert(ticker!!)) {
                        // Ticker already saved as favourite
                    } else {
                        UtilFavourites.getInstance().toggleFavourite(activity.application, ticker, false, Brochure.Source.FAVOURITES.toString(),null)
                    }
                    // As with a row tap, the list reloads and the search closes even when the
                    // ticker was already a favourite.
                    refreshFavourites()
                    hideSearchList(true)
                    return true
                }

                return false
            }
        })
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_mark_ticker_as_read) {
            // The menu item's groupId is used as the index into the current favourites list.
            val entity = favouritesViewModel.favouritesListLiveData.value?.get(item.groupId)
            val tickerName = entity?.name
            // Entries are marked read only when their status is non-null, but the list is
            // refreshed either way.
            if (entity?.status != null) {
                val tickerId = entity.id
                UtilFavourites.getInstance().markAllTickerAsRead(activity, tickerId, tickerName)
            }
            refreshFavourites()
            return true
        }

        if (item.itemId == R.id.menu_ticker_delete) {
            val entity = favouritesViewModel.favouritesListLiveData.value?.get(item.groupId)
            val tickerName = entity?.name
            // The third argument here is true, whereas the add paths pass false.
            UtilFavourites.getInstance().toggleFavourite(activity, tickerName, true, Brochure.Source.FAVOURITES.toString(), null)
            refreshFavourites()
            return true
        }

        return false
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        // Returning true lets the expansion go ahead while the inbox item is hidden.
        super.onMenuItemActionExpand(item)

        if (mMenu != null) {
            val menuItem = mMenu!!.findItem(R.id.menu_inbox)
            menuItem?.setVisible(false)
        }

        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        // Collapsing restores the inbox item and also hides the suggestions and keyboard.
        super.onMenuItemActionCollapse(item)

        if (mMenu != null) {
            val menuItem = mMenu!!.findItem(R.id.menu_inbox)
            menuItem?.setVisible(true)
        }
        hideSearchList(true)
        return true
    }

    /** This method is executed when a user taps an item
     * @param position
     */
    override fun onItemClick(position: Int) {
        val favouritesSize = favouritesViewModel.favouritesListLiveData.value?.size!!

        // A position at or beyond the list size opens no detail screen; with 3 favourites,
        // position 3 shows the no-offers snackbar instead.
        if (position < favouritesSize) {
            if (position == 0) {
                requireView().findViewById<RecyclerView>(LibR.id.alerts_user_list)?.smoothScrollToPosition(position)
            }
            // Redraws every row before the detail screen opens.
            mFavouritesAdapter?.notifyDataSetChanged()

            // The detail URI is the provider's ticker id URI with the entity id appended as the
            // last path segment.
            val builder = TickerProvider.getTickerIdUri(activity?.applicationContext).buildUpon()
            val tickerUri = builder.appendPath(favouritesViewModel.favouritesListLiveData.value!![position].id).build()

            // This Intent is only a container for the extras; just its bundle is passed to
            // FavouriteActivity.buildIntent.
            val intent = Intent().apply {
                putExtra("ticker_uri_key", tickerUri)
                putExtra("subject", favouritesViewModel.favouritesListLiveData.value!![position].name)
                putExtra("objectId", favouritesViewModel.favouritesListLiveData.value!![position].objectId)
                putExtra("locality", favouritesViewModel.favouritesListLiveData.value!![position].locality)
                putExtra("type", favouritesViewModel.favouritesListLiveData.value!![position].type)
                putExtra("lat", favouritesViewModel.favouritesListLiveData.value!![position].lat)
                putExtra("lng", favouritesViewModel.favouritesListLiveData.value!![position].lng)
            }
            onFavouriteSelected(intent.extras)

        } else {
            // No offers Snackbar
            if (view != null) {
                Snackbar.make(requireView(), R.string.snackbar_fav_no_offers, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onDestroy() {
        if (mSearchProvider != null) {
            // Stops any pending search task before the fragment goes away.
            mSearchProvider!!.cancelSearchTask()
        }
        // Closes the cursor the fragment owns; a cursor that was replaced earlier has already been
        // closed.
        mSearchListCursor?.close()
        super.onDestroy()
    }

    private fun changePartialSearch(partialSearch: String) {
        mPartialSearch = partialSearch
        if (mSearchProvider != null) {
            // Each non-empty keystroke starts a new search, and its results return through
            // publishSearchResult.
            mSearchProvider?.getSearchCursor(activity?.application, 1, mPartialSearch, this)
        }
    }


    private fun refreshFavourites() {
        // Runs on the main thread after 500 ms, then reloads through the view model so observeData
        // redraws the list. Every add, remove and mark-read path calls this.
        GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            favouritesViewModel.getFavourites()
        }
    }

    override fun onResume() {
        // Reloads on every resume, for example after returning from FavouriteActivity.
        favouritesViewModel.getFavourites()
        super.onResume()
    }

    override fun publishSearchResult(cursor: Cursor?) {
        // Null or empty results clear the suggestions, so a later submit does not use an older search.
        if (cursor != null && cursor.count > 0) {
            val activityApp = activity?.application
            if (activityApp != null) {
                // The previous cursor is closed before being replaced, so at most one open results
                // cursor is held.
                mSearchListCursor?.close()
                mSearchListCursor = cursor
                val listSearchContainerView = requireView().findViewById<FrameLayout>(LibR.id.list_search_container_view)
                listSearchContainerView?.visibility = View.VISIBLE
                // A new adapter is built over the new cursor; the view now exists, so it does
                // reach the ListView.
                resetSearchListAdapter(activity?.application)
            }
        } else {
            cursor?.close()
            mSearchListCursor?.close()
            mSearchListCursor = null
            resetSearchListAdapter(activity?.application)
        }
    }

    override fun cancelSearchState() {
        hideSearchList(true)
    }

    /**
     * All shown callers pass true. With false, only the search state is cleared and the list
     * hidden.
     */
    internal fun hideSearchList(hideKeyboard: Boolean) {
        mPartialSearch = null
        // Search Icon is not clicked anymore
        mHasSearchFocus = false

        val listSearchContainerView = requireView().findViewById<FrameLayout>(LibR.id.list_search_container_view)
        listSearchContainerView?.visibility = View.GONE

        if (hideKeyboard) {
            // Clearing the query with submit set to false triggers no search.
            mSearchView?.setQuery("", false)
            mSearchView?.onActionViewCollapsed()
            // Collapse the search view and keep the keyboard hidden
            mSearchView?.clearFocus()
            // This mode stays set on the window, so the keyboard remains hidden after the view
            // collapses.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            // Invalidating the menu reruns onPrepareOptionsMenu, which sets up the search view
            // again with mHasSearchFocus now false.
            activity?.invalidateOptionsMenu()
        }
    }

    private fun resetSearchListAdapter(activity: Context?) {
        // A null cursor gives an empty list. Flag 0 leaves the adapter without auto-requery or
        // content observing, so each new cursor needs a new adapter.
        mSearchListAdapter = SimpleCursorAdapter(activity, R.layout.list_search_item, mSearchListCursor, arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1), intArrayOf(R.id.search_item_name), 0)
        // The fragment view is not yet set while onCreateView runs
        view?.findViewById<ListView>(LibR.id.list_search_view)?.adapter = mSearchListAdapter
    }
}
