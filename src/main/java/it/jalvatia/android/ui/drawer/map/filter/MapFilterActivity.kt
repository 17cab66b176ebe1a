/*
 * Shows a checkable list of map filter categories for the bottom sheet type passed in the
 * launching intent, and returns the view model's current filter as the activity result when the
 * screen finishes. onCreate assigns the binding, wires the list, then starts loading. While
 * loading, one of a loading view, the list or an error view is visible. Checkbox callbacks from
 * the adapter update the view model, which holds the selection that buildResultIntent reads. Retry
 * from the error view runs the same load again.
 */
package it.jalvatia.android.ui.drawer.map.filter

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.jalvatia.android.databinding.ActivityMapFilterBinding
import it.jalvatia.android.ui.base.activity.BaseActivity
import it.jalvatia.android.ui.common.customviews.DCLoadingView
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStatePresets
import it.jalvatia.android.ui.common.customviews.emptystate.EmptyStateView
import it.jalvatia.android.ui.drawer.map.filter.adapter.MapFilterAdapter
import it.jalvatia.android.ui.drawer.map.filter.decorator.MapFilterDecorator
import it.jalvatia.android.ui.search.retailerdetails.BottomSheetType
import it.jalvatia.android.utils.ext.hide
import it.jalvatia.android.utils.ext.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MapFilterActivity : BaseActivity() {

    private val viewModel: MapFilterViewModel by viewModels()

    /**
     * These lazy views dereference binding, so they must not be touched before onCreate assigns
     * it.
     */
    private val recyclerView: RecyclerView by lazy { binding.recyclerView }
    private val loadingView: DCLoadingView by lazy { binding.loadingView }
    private val emptyStateView: EmptyStateView by lazy { binding.emptyStateView }

    /**
     * API 33 and later use the typed lookup. Older releases use the deprecated untyped call with a
     * safe cast, so a missing or differently typed extra becomes null instead of throwing.
     */
    private val bottomSheetType: BottomSheetType? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(PARAM_BOTTOM_SHEET_TYPE, BottomSheetType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(PARAM_BOTTOM_SHEET_TYPE) as? BottomSheetType
        }
    }

    /**
     * Row and all-toggle changes go straight to the view model, which owns the selection state
     * read when the result is built.
     */
    private val adapter: MapFilterAdapter by lazy {
        MapFilterAdapter(
            onItemChecked = { index, isChecked -> viewModel.onCategoryChanged(index, isChecked) },
            onAllChecked = { isChecked -> viewModel.onAllChanged(isChecked) }
        )
    }

    /**
     * Assigned in onCreate before setupViews and loadCategories, which both reach the lazy views
     * above.
     */
    private lateinit var binding: ActivityMapFilterBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMapFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setDisplayHomeAsUp(true)
        setupViews()
        loadCategories()
    }

    /**
     * The result is set before calling super, so any finish through this method hands back
     * RESULT_OK with the current filter.
     */
    override fun finishWithResult(animate: Boolean) {
        setResult(RESULT_OK, buildResultIntent())
        super.finishWithResult(animate)
    }

    private fun setupViews() {
        setupRecyclerView(recyclerView)
    }

    /**
     * The coroutine is scoped to the activity lifecycle, so an in-flight fetch is cancelled if the
     * activity is destroyed. View updates are done inside withContext on the main dispatcher.
     */
    private fun loadCategories() {
        showLoading()
        lifecycleScope.launch {
            val state = viewModel.fetchCategories(bottomSheetType)
            withContext(Dispatchers.Main) {
                // Loaded fills the list. Error hides the spinner and shows the API-error empty
                // state with a retry action.
                when (state) {
                    is MapFilterState.Loaded -> showState(state)
                    MapFilterState.Error -> {
                        loadingView.hide()
                        emptyStateView.configureEmptyState().show()
                    }
                }
            }
        }
    }

    private fun buildResultIntent(): Intent =
        Intent().apply {
            // Uses the same key as the incoming extra, so the caller reads the filter back the way
            // it sent it.
            putExtra(PARAM_BOTTOM_SHEET_TYPE, viewModel.currentFilter())
        }

    private fun setupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = this@MapFilterActivity.adapter
            addItemDecoration(MapFilterDecorator(context))
        }
    }

    /**
     * Retry calls loadCategories, which shows the loading view and hides this error view before
     * fetching again.
     */
    private fun EmptyStateView.configureEmptyState(): EmptyStateView =
        apply {
            setEmptyState(EmptyStatePresets.EmptyStateType.EMPTY_STATE_API_ERROR)
            setOnRetryListener(object : EmptyStateView.OnRetryClickListener {
                override fun onRetryClick(v: View) {
                    loadCategories()
                }
            })
        }

    private fun showState(state: MapFilterState.Loaded) {
        adapter.submitItems(state.items)
        loadingView.hide()
        emptyStateView.hide()
        recyclerView.show()
    }

    private fun showLoading() {
        loadingView.show()
        recyclerView.hide()
        emptyStateView.hide()
    }

    companion object {
        /**
         * Shared key for both the input extra and the result extra.
         */
        private const val PARAM_BOTTOM_SHEET_TYPE = ".bottomSheetType"
    }
}
