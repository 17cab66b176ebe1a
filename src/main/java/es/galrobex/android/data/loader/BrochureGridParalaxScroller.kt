/*
 * Scroll listener for a grid RecyclerView that pages in more brochures and moves a header view. On
 * each scroll it compares item counts against a threshold (10 on large screens, 5 otherwise). When
 * the user nears the end and no load is pending, it advances the offsets of both loaders, flags
 * that earlier results be kept, and asks the fragment to restart its loader. It also shifts
 * mTranslateView upward from an estimated scroll offset, capped at 175dp. getAndResetKeepPrevious
 * hands that flag out once, and resetPreviousTotal rearms the growth check for a fresh list.
 */
package es.galrobex.android.data.loader

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import es.galrobex.android.presentation.utils.DeviceScreenManager

class BrochureGridParalaxScroller(private val mContext: Context,
                                  private var mGridFragment: ScrollableParalaxGridFragment,
                                  private val mTranslateView: View) : RecyclerView.OnScrollListener() {

    private var mKeepPrevious: Boolean = false

    companion object {
        private val TAG = BrochureGridParalaxScroller::class.java.simpleName
        private const val VISIBLE_THRESHOLD_MOBILE = 5
        private const val VISIBLE_THRESHOLD_TABLET = 10
    }

    private val mIsTablet: Boolean
        get() = DeviceScreenManager.isGreaterThanLargeScreen(mContext)
    /**
     * True while a load is pending. It is cleared only once itemCount exceeds mPreviousTotal, so a
     * load that adds no items keeps paging blocked.
     */
    private var loading = true
    private var mPreviousTotal = 0

    interface ScrollableParalaxGridFragment {
        fun restartLoader()
    }

    private fun getScrollY(view: RecyclerView): Float {
        // The estimate assumes equal row heights. For example, a first visible position of 3, a
        // child height of 100px and a top of -20px give 20 + 300 + 240dp in px.
        val secondChild = view.getChildAt(1)
        return if (secondChild != null) {
            val position = (view.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
            -secondChild.top + secondChild.height * position + pxFromDp(240F)
        } else {
            0F
        }
    }

    private fun pxFromDp(dp: Float): Float {
        return dp * mContext.resources.displayMetrics.density
    }

    fun getAndResetKeepPrevious(): Boolean {
        val toReturn = mKeepPrevious
        mKeepPrevious = false
        return toReturn
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(view, dx, dy)
        val totalItemCount = view.layoutManager!!.itemCount
        val firstVisibleItem = (view.layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        val visibleItemCount = (view.layoutManager as GridLayoutManager).findLastVisibleItemPosition() - firstVisibleItem
        var visibleThreshold = if (mIsTablet) VISIBLE_THRESHOLD_TABLET else VISIBLE_THRESHOLD_MOBILE
        // A list shorter than the threshold uses its own size as the threshold.
        if (totalItemCount < visibleThreshold) {
            visibleThreshold = totalItemCount
        }

        if (loading && totalItemCount > mPreviousTotal) {
            loading = false
            mPreviousTotal = totalItemCount
        }

        // Example on a phone: with 40 items, the first visible at 30 and the last at 35, 40 - 5 <=
        // 30 + 5 holds, so the next page is requested.
        if (!loading && totalItemCount - visibleItemCount
                <= firstVisibleItem + visibleThreshold
        ) {
            BrochuresLoader.updateOffset()
            MallBrochuresLoader.updateOffset()
            mKeepPrevious = true
            mGridFragment.restartLoader()
            loading = true
        }

        val scrollY = getScrollY(view)
        // With no second child, scrollY is 0, so the view returns to its resting position.
        mTranslateView.translationY = Math.max(-scrollY, -pxFromDp(175F))
    }

    fun resetPreviousTotal() {
        mPreviousTotal = 0
        loading = true
    }
}
