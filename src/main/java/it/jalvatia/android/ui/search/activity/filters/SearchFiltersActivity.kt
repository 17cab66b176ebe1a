/*
 * Shows a screen where the user picks a sort order, brands and retailers for product search
 * results, and then hands the chosen filters back to the screen that launched it. The launching
 * intent supplies the current ActiveFilters and a ProductResultSource. Without a source the
 * activity ends through handleActivityError. Otherwise it builds SearchFiltersViewModel from both
 * values and collects three of its flows: status, button state and user action. Private collector
 * classes turn those values into view visibility, button enablement and, for Finish, a RESULT_OK
 * reply. Adapter callbacks arrive through SearchFiltersListener and are forwarded to the view
 * model.
 */
package it.jalvatia.android.ui.search.activity.filters

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import it.jalvatia.android.databinding.ActivitySearchFiltersBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.common.customviews.DCLoadingView
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyState
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView
import it.jalvatia.android.ui.search.activity.filters.adapter.SearchFiltersAdapter
import it.jalvatia.android.ui.search.activity.filters.decorator.SearchFiltersDecorator
import it.jalvatia.android.ui.search.activity.filters.listener.SearchFiltersListener
import it.jalvatia.android.ui.search.activity.filters.models.ActiveFilters
import it.jalvatia.android.ui.search.activity.filters.models.BrandItem
import it.jalvatia.android.ui.search.activity.filters.models.OrderType
import it.jalvatia.android.ui.search.activity.filters.models.RetailerItem
import it.jalvatia.android.ui.search.activity.filters.viewmodel.SearchFiltersViewModel
import it.jalvatia.android.ui.search.activity.filters.viewmodel.factory.SearchFiltersViewModelFactory
import it.jalvatia.android.ui.search.fragments.productsresults.ProductResultSource
import it.jalvatia.android.utils.hideKeyboard
import it.jalvatia.android.utils.ext.handleActivityError
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SearchFiltersActivity : BaseActivity(), SearchFiltersListener {

    /**
     * These helpers are extension functions on the activity, so they can reach its private members
     * such as binding and the click handlers. The lazy delegates below call them.
     */
    companion object {
        private fun SearchFiltersActivity.createRecyclerView(): RecyclerView {
            return binding.filtersRecyclerView
        }

        /**
         * The click listener is attached only when the applyButton lazy is first read. In this
         * class, ButtonStatusCollector is the code that reads it.
         */
        private fun SearchFiltersActivity.createApplyButton(): Button {
            val applyButton = binding.applyButton
            applyButton.setOnClickListener { view -> onApplyClick(view) }
            return applyButton
        }

        private fun SearchFiltersActivity.createResetButton(): TextView {
            val resetButton = binding.bottomBar.resetButton
            resetButton.setOnClickListener { view -> onResetClick(view) }
            return resetButton
        }

        private fun SearchFiltersActivity.findLoadingView(): DCLoadingView {
            return binding.loadingContainer.loadingView
        }

        /**
         * Falls back to an empty ActiveFilters when the intent is null, the extra is absent or the
         * extra has another type. The caller therefore always gets a value.
         */
        private fun SearchFiltersActivity.readActiveFilters(): ActiveFilters {
            val intent = this.intent ?: return ActiveFilters()

            // API 33+ offers the type-safe overload
            val filters = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(".filters", ActiveFilters::class.java)
            } else {
                // Before API 33 the extra is read as a plain Parcelable and safe-cast. A value of
                // the wrong type becomes null and takes the default below.
                intent.getParcelableExtra<Parcelable>(".filters") as? ActiveFilters
            }

            return filters ?: ActiveFilters()
        }

        /**
         * A null result here makes onCreate finish the screen without showing filters.
         */
        private fun SearchFiltersActivity.readResultSource(): ProductResultSource? {
            val intent = this.intent ?: return null

            // API 33+ offers the type-safe overload
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(".resultSource", ProductResultSource::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>(".resultSource") as? ProductResultSource
            }
        }

        private fun SearchFiltersActivity.createAdapter(): SearchFiltersAdapter {
            return SearchFiltersAdapter(this)
        }

        private fun SearchFiltersActivity.createEmptyStateView(): EmptyStateView {
            return setupEmptyState(binding.filtersEmptyView)
        }

        /**
         * Both flags are set together, so a disabled button neither looks active nor reacts to
         * taps.
         */
        private fun applyButtonState(button: Button, enabled: Boolean) {
            button.isEnabled = enabled
            button.isClickable = enabled
        }

        private fun applyTextViewState(textView: TextView, enabled: Boolean) {
            textView.isEnabled = enabled
            textView.isClickable = enabled

            // The reset control is a TextView, so its disabled look comes from the color. The
            // primary color is used when enabled and the neutral color when disabled.
            val colorRes = if (enabled) {
                R.color.primary_t1_a100
            } else {
                R.color.neutral_medium_dark_t2_a100
            }

            textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
        }

        /**
         * Maps each StatusView to a layout in which exactly one of the list, empty state and
         * loading view is visible.
         */
        private class StatusViewCollector(
            private val activity: SearchFiltersActivity
        ) : FlowCollector<SearchFiltersViewModel.StatusView> {
            override suspend fun emit(value: SearchFiltersViewModel.StatusView) {
                when (value) {
                    SearchFiltersViewModel.StatusView.Loading -> {
                        activity.recyclerView.hide()
                        activity.emptyStateView.hide()
                        activity.loadingView.show()
                    }

                    is SearchFiltersViewModel.StatusView.Success -> {
                        // The new items are posted to the RecyclerView's message queue. They are
                        // submitted after this emit returns, so the visibility switch below
                        // happens first.
                        activity.recyclerView.post {
                            renderStatusView(value)
                        }
                        activity.loadingView.hide()
                        activity.emptyStateView.hide()
                        activity.recyclerView.show()
                    }

                    SearchFiltersViewModel.StatusView.Empty -> {
                        activity.loadingView.hide()
                        activity.recyclerView.hide()
                        activity.emptyStateView.show()
                    }
                }
            }

            private fun renderStatusView(statusView: SearchFiltersViewModel.StatusView.Success) {
                activity.adapter.submitItems(statusView.items)
            }
        }

        /**
         * Each emission changes only one control. The apply and reset states therefore arrive as
         * separate values, and a control keeps its last state until a new value names it.
         */
        private class ButtonStatusCollector(
            private val activity: SearchFiltersActivity
        ) : FlowCollector<SearchFiltersViewModel.ButtonStatus> {
            override suspend fun emit(value: SearchFiltersViewModel.ButtonStatus) {
                when (value) {
                    SearchFiltersViewModel.ButtonStatus.ApplyDisabled -> applyButtonState(activity.applyButton, false)
                    SearchFiltersViewModel.ButtonStatus.ResetDisabled -> applyTextViewState(activity.resetButton, false)
                    SearchFiltersViewModel.ButtonStatus.ApplyEnabled -> applyButtonState(activity.applyButton, true)
                    SearchFiltersViewModel.ButtonStatus.ResetEnabled -> applyTextViewState(activity.resetButton, true)
                }
            }
        }

        private class UserActionCollector(
            private val activity: SearchFiltersActivity
        ) : FlowCollector<SearchFiltersViewModel.UserAction> {
            override suspend fun emit(value: SearchFiltersViewModel.UserAction) {
                when (value) {
                    is SearchFiltersViewModel.UserAction.Finish -> {
                        activity.viewModel?.saveActiveFilters(value.filters)
                        activity.setFiltersResult(value.filters)
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Stays null when no result source is supplied. Every use goes through a safe call, so
     * listener callbacks do nothing in that case.
     */
    private var viewModel: SearchFiltersViewModel? = null

    private val recyclerView by lazy { createRecyclerView() }

    private val applyButton by lazy { createApplyButton() }

    private val resetButton by lazy { createResetButton() }

    private val loadingView by lazy { findLoadingView() }

    private val emptyStateView by lazy { createEmptyStateView() }

    /**
     * Every lazy view below reads binding. None of them may be touched before onCreate assigns it.
     */
    private lateinit var binding: ActivitySearchFiltersBinding

    /**
     * Read from the intent on first access and then cached for the life of the activity.
     */
    private val resultSource by lazy { readResultSource() }

    private val activeFilters by lazy { readActiveFilters() }

    private val adapter by lazy { createAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view is set before the source check, so the activity has a layout even when
        // it finishes at once.
        binding = ActivitySearchFiltersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val source = resultSource

        if (source == null) {
            finishWithoutFilters()
            return
        }

        // ViewModelProvider returns the existing view model after a configuration change. The
        // factory's source and filters matter only when the view model is first created.
        viewModel = ViewModelProvider(
            this,
            SearchFiltersViewModelFactory(source = source, currentFilters = activeFilters)
        )[SearchFiltersViewModel::class.java]

        setHomeButtonEnabled(true)
        setActionBarEnabled(true)

        // The list is configured and all three collectors are launched before loadResults starts
        // the first load.
        initRecyclerView()
        observeStatusView()
        observeUserAction()
        observeButtonStatus()

        // After this call, the status flow's values drive the visibility of the list, loading view
        // and empty state.
        viewModel?.loadResults()
    }

    private fun initRecyclerView() {
        configureRecyclerView(recyclerView)
    }

    /**
     * The list is vertical and not reversed, and each row is spaced by SearchFiltersDecorator.
     */
    private fun configureRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        recyclerView.addItemDecoration(SearchFiltersDecorator(recyclerView.context))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Starting a drag closes the search panel and the keyboard, so the list can scroll
                // without them in the way.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dismissSearchPanel()
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up navigation sets the filters the screen was opened with, unchanged, as the result.
            // Any edits not yet applied are not passed back. Handling of the item then continues
            // in super.
            android.R.id.home -> setFiltersResult(activeFilters)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Choosing an order, brand or retailer first closes any open search panel, then passes the
     * choice to the view model.
     */
    override fun onOrderTypeSelected(orderType: OrderType) {
        dismissSearchPanel()
        viewModel?.selectOrderType(orderType)
    }

    override fun onSearchToggled(isOpen: Boolean) {
        viewModel?.setSearchOpen(isOpen)
    }

    /**
     * The raw query, which may be null, goes to the view model unchanged. Any filtering of the
     * list happens there.
     */
    override fun onBrandQueryChanged(query: CharSequence?) {
        viewModel?.updateBrandQuery(query)
    }

    override fun onRetailerQueryChanged(query: CharSequence?) {
        viewModel?.updateRetailerQuery(query)
    }

    override fun onBrandSelected(brand: BrandItem) {
        dismissSearchPanel()
        viewModel?.toggleBrand(brand)
    }

    override fun onRetailerSelected(retailer: RetailerItem) {
        dismissSearchPanel()
        viewModel?.toggleRetailer(retailer)
    }

    /**
     * The view argument is not used; the handler only starts the apply flow.
     */
    private fun onApplyClick(view: View) {
        applyFilters()
    }

    private fun onResetClick(view: View) {
        resetFilters()
    }

    /**
     * Delegates to the view model. The screen closes only if the view model then emits
     * UserAction.Finish.
     */
    fun applyFilters() {
        viewModel?.applyFilters()
    }

    /**
     * Delegates to the view model. New button and status values reach the screen through the
     * collected flows.
     */
    fun resetFilters() {
        viewModel?.resetFilters()
    }

    /**
     * Tells the view model that search is closed through the same path as an adapter toggle, then
     * hides the keyboard.
     */
    private fun dismissSearchPanel() {
        onSearchToggled(false)
        hideKeyboard(this)
    }

    private fun observeStatusView() {
        // The coroutine runs in lifecycleScope, which is cancelled when the activity is destroyed,
        // and that ends the collection. If viewModel is null, nothing is collected.
        lifecycleScope.launch {
            viewModel?.statusViewFlow()?.collect(StatusViewCollector(this@SearchFiltersActivity))
        }
    }

    private fun observeUserAction() {
        lifecycleScope.launch {
            viewModel?.userActionFlow()?.collect(UserActionCollector(this@SearchFiltersActivity))
        }
    }

    private fun observeButtonStatus() {
        lifecycleScope.launch {
            viewModel?.buttonStatusFlow()?.collect(ButtonStatusCollector(this@SearchFiltersActivity))
        }
    }

    /**
     * Reached only when the intent has no result source. No result intent is set before finishing.
     */
    private fun finishWithoutFilters() {
        handleActivityError(this)
        finish()
    }

    /**
     * The filters are returned under the ".filtersResult" key with RESULT_OK. This happens both on
     * Finish and on Up navigation.
     */
    private fun setFiltersResult(filters: ActiveFilters) {
        val intent = Intent()
        intent.putExtra(".filtersResult", filters)

        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Registers one no-content state that uses the API error artwork and texts, then makes it the
     * active state. The retry button reloads the results through the view model.
     */
    private fun setupEmptyState(emptyStateView: EmptyStateView): EmptyStateView {
        emptyStateView.registerState(
            type = EmptyStatePresets.EmptyStateType.EMPTY_STATE_NO_CONTENT,
            state = EmptyState(
                iconRes = R.drawable.artwork_error,
                titleRes = R.string.empty_state_api_error_title,
                messageRes = R.string.empty_state_api_error_message,
                buttonRes = R.string.empty_state_button
            )
        )

        emptyStateView.setEmptyState(EmptyStatePresets.EmptyStateType.EMPTY_STATE_NO_CONTENT)

        emptyStateView.setOnRetryListener(object : EmptyStateView.OnRetryClickListener {
            override fun onRetryClick(view: View) {
                viewModel?.loadResults()
            }
        })

        return emptyStateView
    }
}
