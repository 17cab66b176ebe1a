/*
 * Shows the user's loyalty cards in a grid, with an empty-state layout when there are none.
 * onCreate inflates the layout before configuring the grid and toolbar, then observes the view
 * model's card list. onResume asks the view model to reload, so the list is refreshed each time
 * the screen returns to the foreground. Every emission builds a new adapter from the list. The
 * column count is computed the same way for the layout manager, the spacing decoration and the
 * adapter.
 */
package es.galrobex.android.presentation.ui.loyalty_cards

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.R
import es.galrobex.android.data.jsonmodel.LoyaltyCard
import es.galrobex.android.lib.R as LibR
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.navigation.Navigator
import es.galrobex.android.presentation.ui.adapter.LoyaltyCardAdapter
import es.galrobex.android.presentation.ui.base.BaseActivity
import es.galrobex.android.presentation.ui.custom.SpaceItemDecoration

import org.koin.androidx.viewmodel.ext.android.viewModel

class LoyaltyCardActivity : BaseActivity() {

    private val loyaltyCardViewModel: LoyaltyCardViewModel by viewModel()

    companion object {
        private const val TABLET_COLUMNS = 3
        private const val PHONE_COLUMNS = 2
        private const val LANDSCAPE_COLUMNS = 4
    }

    private fun fillLoyaltyCardList(loyaltyCardList: List<LoyaltyCard>) {
        val adapter = LoyaltyCardAdapter(loyaltyCardList, getColumns())
        findViewById<RecyclerView>(LibR.id.card_list)?.adapter = adapter
    }

    /**
     * Landscape always gets 4 columns, even on tablets; in portrait the is_tablet resource chooses
     * 3 or 2.
     */
    private fun getColumns(): Int {
        val orientation = resources.configuration.orientation
        return if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LANDSCAPE_COLUMNS
        } else {
            if (resources.getBoolean(R.bool.is_tablet)) TABLET_COLUMNS else PHONE_COLUMNS
        }
    }

    private fun initLoyaltyCardList() {
        val gridColumns = getColumns()

        // Must run after setContentView; otherwise findViewById returns null and the safe calls
        // silently skip all grid setup.
        findViewById<RecyclerView>(LibR.id.card_list)?.setHasFixedSize(true)
        findViewById<RecyclerView>(LibR.id.card_list)?.layoutManager = GridLayoutManager(this, gridColumns)
        findViewById<RecyclerView>(LibR.id.card_list)?.addItemDecoration(SpaceItemDecoration(applicationContext,
            R.dimen.grid_tiles_padding, gridColumns))
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById<Toolbar>(LibR.id.toolbar))

        supportActionBar?.apply {
            setTitle(getString(R.string.menu_item_cards))
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ico_toolbar_back)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Switches between the empty-state container and the grid, so only one of them is visible. The
     * content frame is painted white when empty and the regular background colour otherwise.
     */
    private fun showEmptyView(show: Boolean) {
        findViewById<LinearLayout>(LibR.id.empty_view_container)?.visibility = if (show) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(LibR.id.card_list)?.visibility = if (show) View.GONE else View.VISIBLE

        findViewById<CoordinatorLayout>(LibR.id.content_frame)?.setBackgroundColor(ContextCompat.getColor(this, if(show) R.color.white else R.color.background))
    }

    fun onAddCardClick(view: View) {
        Navigator.openSearchCardRetailerScreen(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_card)

        initLoyaltyCardList()
        setToolbar()

        observe(loyaltyCardViewModel.loyaltyCardList) { loyaltyCardList ->
            if(loyaltyCardList == null || loyaltyCardList.isEmpty()) {
                showEmptyView(true)
                fillLoyaltyCardList(emptyList())
            } else {
                showEmptyView(false)
                fillLoyaltyCardList(loyaltyCardList)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's up arrow acts as the back button; super is still called and its result
        // returned.
        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        loyaltyCardViewModel.getLoyaltyCardList()
    }
}
