/*
 * Shows a mixed grid of brochure cards, ad slots and horizontal recommendation rows from a single
 * list of items, mGridData. getItemViewType picks a row kind from each item's runtime class,
 * onCreateViewHolder inflates a matching holder, and onBindViewHolder fills it and wires clicks
 * back to the fragment listeners. Binding a recommendations row creates a nested adapter and keeps
 * it in a field, so alert updates and retailer lookups can reach that row later. Data swaps and
 * resets are sent to the main thread, where the new list is put in place before the insert or
 * remove notifications fire.
 */
package es.galrobex.android.presentation.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.domain.entities.AdEntity
import es.galrobex.android.domain.entities.Brochure
import es.galrobex.android.presentation.extensions.updateAlertDataSet
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity
import es.galrobex.android.presentation.ui.adapter.BrochureRecommendationsAdapter
import es.galrobex.android.presentation.ui.brochure_grid.AdHolder
import es.galrobex.android.presentation.ui.brochure_grid.AdViewHolder
import es.galrobex.android.presentation.ui.brochure_grid.CatalogHolder
import es.galrobex.android.presentation.ui.brochure_grid.RecommendationsHolder
import es.galrobex.android.presentation.utils.ConfigurationUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Adapter that is used in grid fragments
 * This is also used as adapter for the Ads
 */
class RecyclerBrochuresGridAdapter @JvmOverloads constructor(
    /**
     * Context from the parent
     */
    private val mContext: Context,
    private val mGridFragmentBrochuresListener: GridFragmentItemSelectorListener,
    private val mGridFragmentRecommendationsListener: GridFragmentItemSelectorListener? = null,
    /**
     * Resource per item
     */
    private val mResource: Int,
    /**
     * Array used at card view creation
     */
    private var mGridData: ArrayList<Any>?,
    private val mShowDistance: Boolean,
    private val mShowAlert: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The ordinal of each constant is the integer view type that getItemViewType returns and
         * onCreateViewHolder matches on.
         */
        enum class BrochureGridTypes {
            CATALOG_TYPE, AD_TYPE, RECOMMENDATIONS_TYPE
        }
    }

    /**
     * Replaced each time a recommendations row binds, so it always refers to the most recently
     * bound row, or stays null if none has bound.
     */
    private var brochureRecommendationsAdapter: BrochureRecommendationsAdapter? = null
    /**
     * Read once when the adapter is built; later changes to the setting don't affect it.
     */
    private val mIsAdvertisingOn = ConfigurationUtil.isAdvertisingActivated(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BrochureGridTypes.AD_TYPE.ordinal -> {
                val root = LayoutInflater.from(parent.context)
                    .inflate(R.layout.grid_brochure_item_ad, parent, false)
                AdHolder(root)
            }
            BrochureGridTypes.CATALOG_TYPE.ordinal -> {
                val root = LayoutInflater.from(parent.context).inflate(
                    mResource,
                    parent, false
                )
                CatalogHolder(root)
            }
            BrochureGridTypes.RECOMMENDATIONS_TYPE.ordinal -> {
                val root = LayoutInflater.from(parent.context)
                    .inflate(R.layout.brochure_grid_recommendations_item, parent, false)
                RecommendationsHolder(root)
            }
            else -> {
                // Any unknown view type falls back to a catalog card, like CATALOG_TYPE.
                val root = LayoutInflater.from(parent.context).inflate(
                    mResource,
                    parent, false
                )
                CatalogHolder(root)
            }
        }
    }

    /**
     * A null list counts as empty, which is how resetData clears the grid.
     */
    override fun getItemCount(): Int = mGridData?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // A null list or null item falls through to CATALOG_TYPE. Any List item, whatever its
        // elements, is treated as a recommendations row.
        return when (mGridData?.get(position)) {
            is AdEntity -> {
                BrochureGridTypes.AD_TYPE.ordinal
            }
            is List<*> -> {
                BrochureGridTypes.RECOMMENDATIONS_TYPE.ordinal
            }
            else -> {
                BrochureGridTypes.CATALOG_TYPE.ordinal
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            BrochureGridTypes.CATALOG_TYPE.ordinal -> {
                // getCatalogPosition returns its argument unchanged, so itemPosition equals
                // position whether or not advertising is on.
                val itemPosition = if (mIsAdvertisingOn) getCatalogPosition(position) else position
                val catalogHolder = holder as CatalogHolder
                // An item that is not a Brochure gets no binding and no click listener.
                val brochure = mGridData?.get(position) as? Brochure
                brochure?.let {
                    catalogHolder.bindView(
                        brochure = brochure,
                        showAlert = mShowAlert,
                        showDistance = mShowDistance
                    )
                    catalogHolder.setClickListener(object : GridAdapterClickListener {
                        override fun onBrochureClick() {
                            // Passes the grid index captured when the row was bound, not the
                            // holder's current adapter position.
                            mGridFragmentBrochuresListener.onItemClick(position = itemPosition)
                        }

                        override fun onDistanceClick() {
                            // Opens store details for this card's brochureId, tagged with the
                            // "store_detail_tapped" source string.
                            mContext.startActivity(
                                StoreDetailActivity.buildIntent(
                                    mContext,
                                    brochure.brochureId,
                                    "store_detail_tapped"
                                )
                            )
                        }
                    })
                }
            }
            BrochureGridTypes.AD_TYPE.ordinal -> {
                // AdHolder binds only when the item really is an AdEntity. The entity itself is
                // not passed to bindView.
                if (holder is AdViewHolder) {
                    holder.bindView()
                } else if (holder is AdHolder) {
                    (mGridData?.get(position) as? AdEntity)?.let {
                        holder.bindView()
                    }
                }
            }
            BrochureGridTypes.RECOMMENDATIONS_TYPE.ordinal -> {
                @Suppress("UNCHECKED_CAST")
                (mGridData?.get(position) as? List<Brochure>)?.let { recommendations ->
                    brochureRecommendationsAdapter = BrochureRecommendationsAdapter(
                        recommendations,
                        mGridFragmentRecommendationsListener
                    )
                    (holder as RecommendationsHolder).bindView(brochureRecommendationsAdapter!!)
                }
            }
        }
    }

    /**
     * Each holder kind that has an onDestroy gets it called when it leaves the screen. Catalog
     * holders need no cleanup here.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        (holder as? AdViewHolder)?.onDestroy()
        (holder as? AdHolder)?.onDestroy()
        (holder as? RecommendationsHolder)?.onDestroy()
    }

    fun resetData() {
        mGridData?.let {
            // itemCount is read inside the posted runnable, before the list is nulled. That makes
            // the removed range the full size at run time, e.g. 12 items gives
            // notifyItemRangeRemoved(0, 12).
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    notifyItemRangeRemoved(0, itemCount)
                    mGridData = null
                }
            })
        }
    }

    /**
     * first holds positions in this grid. second holds positions inside the recommendations row,
     * sent only if that row's adapter exists.
     */
    fun updateAlertDataSet(positions: Pair<List<Int>, List<Int>>) {
        updateAlertDataSet(positions.first)
        brochureRecommendationsAdapter?.let { adapter ->
            adapter.updateAlertDataSet(positions.second)
        }
    }

    /**
     * Each listed position is rebound separately through onBindViewHolder. Out-of-range positions
     * are passed through unchecked.
     */
    fun updateAlertDataSet(positions: List<Int>) {
        for (position in positions) {
            notifyItemChanged(position)
        }
    }

    fun updateWithNewData(b: ArrayList<Any>?) {
        // Any exception thrown inside the launched block is caught here and dropped with no
        // action.
        val excpHandler = CoroutineExceptionHandler { _, _ -> }

        b?.let {
            // A fresh scope on the main dispatcher is made per call, so the list swap and
            // notifications run on the main thread after this method returns. A null argument does
            // nothing.
            CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(excpHandler) {
                if (mGridData == null) {
                    mGridData = b
                    notifyDataSetChanged()
                } else {
                    var curSize = mGridData?.size ?: 0
                    val totalSize = b.size
                    // itemCount reads mGridData before it is replaced, so here it equals curSize.
                    val actualSize = itemCount

                    // When the grid shrinks, say from 10 items to 6, the 4 tail items are reported
                    // removed starting at index 6 and the 6 kept ones changed, as their items may
                    // differ. Then curSize drops to 6 and nothing is inserted.
                    // When it grows from 10 to 15, curSize stays 10 and this calls
                    // notifyItemRangeInserted(10, 5).
                    if (actualSize > totalSize) {
                        notifyItemRangeRemoved(totalSize, actualSize - totalSize)
                        notifyItemRangeChanged(0, totalSize)
                    }

                    // Insert only past the items already kept, from the start when there was nothing before
                    if (1 > curSize || totalSize < curSize) {
                        // For example, a list that was empty gives curSize 0 and inserts all new
                        // items from index 0. A shrink from 10 to 6 gives curSize 6 and inserts
                        // zero items.
                        curSize = minOf(curSize, totalSize)
                    }
                    mGridData = b
                    // The count is new size minus curSize, never negative after the clamp above.
                    notifyItemRangeInserted(curSize, (mGridData?.size ?: 0) - curSize)
                }
            }
        }
    }

    /**
     * The fragment receives the clicked grid index.
     */
    interface GridFragmentItemSelectorListener {
        fun onItemClick(position: Int)
    }

    // assigns click event
    interface GridAdapterClickListener {
        fun onBrochureClick()
        fun onDistanceClick()
    }

    /**
     * Returns an empty list when no recommendations row has been bound yet.
     */
    fun getRecommendationsPositionsForRetailer(retailerName: String?):List<Int> {
        return brochureRecommendationsAdapter?.getGridPositionsForRetailer(retailerName) ?: emptyList()
    }

    /**
     * Maps a grid index to the index reported on a brochure click. As written, it returns the
     * index unchanged.
     */
    fun getCatalogPosition(position: Int): Int {
        return position
    }

}
