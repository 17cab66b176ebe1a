/*
 * Shows the user's shopping lists as a staggered grid and handles actions on them. onCreate
 * subscribes to the view model once. onResume rebuilds the grid and requests the lists again each
 * time the screen returns, so lists changed elsewhere appear. A non-empty result installs a fresh
 * adapter. A null or empty result, or a cleared list reported through the listener, shows the
 * empty view instead. Sharing turns one list into plain text for the system share sheet.
 */
package es.galrobex.android.presentation.ui.my_lists

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import es.galrobex.android.R
import es.galrobex.android.domain.entities.ShoppingListEntity
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.listener.ShoppingListListener
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.adapter.ShoppingListAdapter
import es.galrobex.android.presentation.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_shopping_list_grid.*

import org.koin.androidx.viewmodel.ext.android.viewModel

class ShoppingListGridActivity : BaseActivity(), ShoppingListListener {

    private val shoppingListGridViewModel: ShoppingListGridViewModel by viewModel()
    private var mListAdapter: ShoppingListAdapter? = null
    private var mGridLayoutManager: StaggeredGridLayoutManager? = null

    companion object {
        private const val LANDSCAPE_COLUMNS = 4
        private const val PORTRAIT_COLUMNS = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_list_grid)

        observeList()
        setToolbar()
    }

    override fun onResume() {
        super.onResume()
        initContent()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow acts as back; the superclass result is still returned.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onListCleared() {
        showContent(false)
    }

    override fun onShareClick(list: ShoppingListEntity) {
        var content = resources.getString(R.string.shopping_list_share_title, list.name) + "\n\n"
        // The checked items here only feed the count in the heading. The !! makes a null
        // productList throw before any text is built.
        var items = list.productList!!.filter{ it.checked }
        // The count picks the plural form and also fills its placeholder, so one checked product
        // and three checked products get different headings.
        val checkedTitle = "\n" + resources.getQuantityString(R.plurals.checked_products, items.size, items.size) + "\n\n"
        val createdBy = "\n\n" + resources.getString(R.string.shopping_list_share_created_by)

        var itemsNotChecked = ""
        // The text runs: title, unchecked items marked ☐, checked heading, checked items marked ☑,
        // footer. For example, two unchecked items and one checked item give two ☐ lines before
        // the heading and one ☑ line after it.
        list.productList?.filter { !it.checked }?.forEach {
            itemsNotChecked += "☐ " + it.name + "\n"
        }

        var itemsChecked = ""
        list.productList?.filter { it.checked }?.forEach {
            itemsChecked += "☑ " + it.name + "\n"
        }

        val shareIntent: Intent = ShareCompat.IntentBuilder.from(this)
            .setType("text/plain")
            .setText(content + itemsNotChecked + checkedTitle + itemsChecked + createdBy)
            .setChooserTitle("Share list")
            .intent

        startActivity(shareIntent)
    }
    fun onAddListClick(view: View) {
        Navigator.openShoppingListScreen(this)
    }

    private fun initContent() {
        initRecyclerView()
        shoppingListGridViewModel.getShoppingList()
    }

    private fun initRecyclerView() {
        // Portrait gets 2 columns; any other orientation value, landscape included, gets 4.
        val columns = if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            PORTRAIT_COLUMNS
        else
            LANDSCAPE_COLUMNS

        mGridLayoutManager = StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)

        recycler_view?.setHasFixedSize(false)
        recycler_view?.layoutManager = mGridLayoutManager
        // Clearing the adapter removes the old grid until the observer attaches a new adapter for
        // the next result.
        recycler_view?.adapter = null
    }

    private fun observeList() {
        observe(this, shoppingListGridViewModel.shoppingListLiveData) {
            if(!it.isNullOrEmpty()) {
                setAdapter(it)

                showContent(true)
            } else {
                showContent(false)
            }
        }
    }

    private fun setAdapter(listOfLists: ArrayList<ShoppingListEntity>?) {
        // A new adapter is built for every result instead of updating the old one; null falls back
        // to an empty list.
        mListAdapter = ShoppingListAdapter(this, listOfLists ?: ArrayList())
        recycler_view?.adapter = mListAdapter
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.title = getString(R.string.menu_item_my_lists)

            it.setHomeAsUpIndicator(R.drawable.ico_toolbar_back)
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun showContent(show: Boolean) {
        // The empty view and the grid are always opposite: one is visible and the other gone.
        empty_view_container?.visibility = if(show) View.GONE else View.VISIBLE
        recycler_view?.visibility = if(show) View.VISIBLE else View.GONE
    }
}
