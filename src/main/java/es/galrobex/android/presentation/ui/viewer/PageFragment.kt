/*
 * Shows one brochure page, or two facing pages, in a zoomable page view, or else a "next catalog"
 * placeholder. The factory methods store arguments that onCreate copies into fields. onViewCreated
 * then sets up the page view, starts downloading the normal images and asks the view model for
 * product overlays. observeData turns those overlays into views on the overlay layout. Page view
 * callbacks switch to the zoom images once and are passed on to the host activity, which onAttach
 * requires; onDestroy cancels the download and frees bitmaps.
 */
package es.galrobex.android.presentation.ui.viewer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import es.galrobex.android.R
import es.galrobex.android.data.tasks.ImageDownloaderTask
import es.galrobex.android.domain.entities.ProductOverlay
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.views.BoringPageView
import es.galrobex.android.presentation.views.OverlayLayoutView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Registers itself as the page view's event listener, so the page view calls onImageSet,
 * onSingleTab and onZoomStatusChanged here.
 */
class PageFragment : androidx.fragment.app.Fragment(), BoringPageView.OnPageEventListener {
    private val pageFragmentViewModel by viewModel<PageFragmentViewModel>()

    /**
     * Holds the host activity, cast in onAttach, and receives forwarded tap and zoom events.
     */
    private var mRequestListener: OnImageRequestListener? = null
    /**
     * The running download; each loadImage call cancels it and replaces it.
     */
    var task: ImageDownloaderTask? = null

    private var mBrochureId: String? = null

    /**
     * Index 0 holds the first page's URL; index 1 is filled only in double-page mode.
     */
    private val mZoomUrls = arrayOf("", "")
    private val mNormalUrls = arrayOf("", "")

    private var mMaxWidth = 0
    private var mMaxHeight = 0

    /**
     * Set once the zoom URLs have been requested, so zoom images are fetched at most once per
     * instance.
     */
    private var mZoomLoaded: Boolean = false
    /**
     * Set on each resume, so the first qualifying zoom event afterwards resets the view instead of
     * loading zoom images.
     */
    private var mNeedResetZoom: Boolean = false

    private var mPage: Int = 0
    private var mPageCount = 0
    /**
     * True only for the placeholder from newLoadingInstance; then no brochure fields are read.
     */
    private var mIsNextCatalog: Boolean = false

    private var mPreviewBitmap: Bitmap? = null

    private var mDoublePage = false

    /**
     * Runs on the main dispatcher in a new scope that is not tied to the fragment lifecycle. It
     * cancels the task, recycles the preview bitmap and the bitmap shown, then requests garbage
     * collection.
     */
    private fun cancelLoading() {
        CoroutineScope(Dispatchers.Main + SupervisorJob()).launch {
            if (task != null) {
                task?.clearMemory()
                task?.cancel(true)
            }
            mPreviewBitmap?.apply {
                if (!isRecycled) {
                    recycle()
                    mPreviewBitmap = null
                }
            }

            // The view may already be gone at this point, so a missing page view just skips the
            // recycling.
            val boringPageView = view?.findViewById<BoringPageView>(R.id.boring_page_view)
            if (boringPageView != null) {
                if (boringPageView.drawable != null) {
                    val drawable = boringPageView.drawable as BitmapDrawable?
                    if (drawable?.bitmap != null) {
                        if (!drawable.bitmap.isRecycled) {
                            drawable.bitmap.recycle()
                        }
                    }
                }
            }
            System.gc()
        }
    }

    /**
     * Synchronized on the fragment, so cancelling and replacing the task happen as one step.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun loadImage(urls: Array<String>, view: BoringPageView?) {
        // Does nothing when the fragment is detached or no page view is given.
        if (activity != null) {
            val bpv = view ?: return
            task?.cancel(true)
            // The task gets the page view and the progress bar, and receives all URLs as varargs,
            // so both pages' URLs in double-page mode.
            task = ImageDownloaderTask(
                bpv,
                requireView().findViewById(R.id.progressBar)
            )
            this.task?.execute(*urls)
        }
    }

    /**
     * Each emission uses the products of the pair's first element and adds one ProductOverlay per
     * product to the overlay layout.
     */
    private fun observeData() {
        observe(pageFragmentViewModel.pageDetailsLiveData) {
            it?.first?.products?.let { list ->
                for (productsItem in list) {
                    val po = ProductOverlay(
                        context, requireView().findViewById<BoringPageView>(R.id.boring_page_view), productsItem.type
                    ).apply {
                        id = productsItem.id.toString()
                        title = productsItem.text.title
                        description = productsItem.text.description
                        ltx = productsItem.overlay.position.ltx
                        lty = productsItem.overlay.position.lty
                        rbx = productsItem.overlay.position.rbx
                        rby = productsItem.overlay.position.rby
                        onlineShopLink = productsItem.onlineShopLink
                        openDirectlyOnlineShopLink = productsItem.openDirectlyOnlineShopLink
                        // The brochure id is stored as the overlay's content description.
                        contentDescription = mBrochureId
                        productsItem.overlay.image?.let { image ->
                            imageUrlLarge = image.url?.large
                            imageUrlMedium = image.url?.medium
                            imageUrlSmall = image.url?.small
                        }
                        productsItem.overlay.video?.let { video ->
                            videoUrlLarge = video.url?.large
                            videoUrlMedium = video.url?.medium
                            videoUrlSmall = video.url?.small
                        }
                    }
                    requireView().findViewById<OverlayLayoutView>(R.id.overlayLayout).addView(po)
                }
            }
        }
    }

    /**
     * Fails fast if the host does not implement OnImageRequestListener, rethrowing with a message
     * that names the context.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mRequestListener = try {
            activity as OnImageRequestListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement OnImageRequestListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so fields such as mZoomLoaded and
        // task survive a rotation.
        retainInstance = true

        arguments?.apply {
            mMaxWidth = getInt(MAX_WIDTH)
            mMaxHeight = getInt(MAX_HEIGHT)
            // The key's presence alone selects placeholder mode, whatever its value is.
            if (containsKey(NEXT_CATALOG)) {
                mIsNextCatalog = true
            } else {
                mBrochureId = getString(BROCHURE_ID)
                mPage = getInt(PAGE)
                mNormalUrls[0] = getString(NORMAL_URL, "")
                mZoomUrls[0] = getString(ZOOM_URL, "")
                mDoublePage = getBoolean(DOUBLE_PAGE)
                mPageCount = getInt(PAGE_COUNT)
                // The second URLs are read only when the double-page flag is set, matching
                // newInstance, which writes them only then.
                if (mDoublePage) {
                    mZoomUrls[1] = getString(ZOOM_URL_DOUBLE, "")
                    mNormalUrls[1] = getString(NORMAL_URL_DOUBLE, "")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_page, container, false)

    override fun onDestroy() {
        cancelLoading()
        super.onDestroy()
    }

    /**
     * Called by the page view once an image is set. It flags the overlay layout as loaded and
     * hides a visible spinner.
     */
    override fun onImageSet() {
        requireView().findViewById<OverlayLayoutView>(R.id.overlayLayout)?.isImageLoaded = true

        val bar = requireView().findViewById<ProgressBar?>(R.id.progressBar)
        if (bar != null && bar.visibility == View.VISIBLE) {
            bar.visibility = View.GONE
        }
    }

    override fun onResume() {
        mNeedResetZoom = true
        super.onResume()
    }

    override fun onSingleTab() {
        mRequestListener?.onSingleTab()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tints the spinner with the loading color.
        requireView().findViewById<ProgressBar?>(R.id.progressBar)?.indeterminateDrawable?.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.loading), PorterDuff.Mode.SRC_ATOP
            )
        // Both tags use the page number; page 3 gives "overlayLayout3" here and "brochurepage3"
        // below.
        requireView().findViewById<RelativeLayout?>(R.id.overlayLayout)?.tag =
            OVERLAY_LAYOUT_TAG + mPage

        val boringPageView = requireView().findViewById<BoringPageView?>(R.id.boring_page_view)
        if (boringPageView != null) {
            boringPageView.tag = "brochurepage" + mPage
            boringPageView.setOverlayLayout(requireView().findViewById(R.id.overlayLayout))
            boringPageView.setSize(mMaxWidth, mMaxHeight)
            boringPageView.setPageNumber(mPage)
            boringPageView.setOnPageEventListener(this)
        }

        if (mIsNextCatalog) {
            requireView().findViewById<TextView>(R.id.next_catalog)?.visibility = View.VISIBLE
        } else {
            // Shows a preview bitmap as a placeholder while the full image downloads, and hides
            // the spinner.
            if (mPreviewBitmap != null) {
                boringPageView?.setLoadingImage(mPreviewBitmap)
                requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                    View.GONE
            }
            loadImage(mNormalUrls, boringPageView)
            // Overlays are requested only while attached and when a brochure id exists, so the
            // placeholder never asks for them.
            if (activity != null && mBrochureId != null) {
                observeData()
                pageFragmentViewModel.getOverlays(mBrochureId!!, mPage, 0)
                // In double-page mode also load the overlays of the facing page
                if (ViewerActivity.doublePage) {
                    // The facing page is index 1 here and must exist. With 10 pages, page 4 also
                    // loads page 5, while page 0 and page 9 load only themselves. The check reads
                    // ViewerActivity.doublePage, not mDoublePage.
                    if (mPage > 0 && mPage + 1 < mPageCount) {
                        pageFragmentViewModel.getOverlays(mBrochureId!!, mPage + 1, 1)
                    }
                }
            }
        }
    }

    /**
     * Acts only when notZoomedIn is true and the zoom images are not yet loaded. The first such
     * event after a resume resets the view; a later one loads the zoom URLs, shows the spinner and
     * sets the flag. The event is passed to the host in every case.
     */
    override fun onZoomStatusChanged(page: Int, notZoomedIn: Boolean) {
        if (notZoomedIn && !mZoomLoaded) {
            if (mNeedResetZoom) {
                mNeedResetZoom = false
                val boringPageView =
                    requireView().findViewById<BoringPageView?>(R.id.boring_page_view)
                // Throws if the layout lacks the page view.
                boringPageView!!.reset()
            } else {
                loadImage(
                    mZoomUrls, requireView().findViewById<BoringPageView?>(R.id.boring_page_view)
                )
                requireView().findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                    View.VISIBLE
                mZoomLoaded = true
            }
        }
        mRequestListener?.onZoomStatusChanged(page, notZoomedIn)
    }

    interface OnImageRequestListener {
        fun loadImage(url: String, view: BoringPageView)
        fun onZoomStatusChanged(page: Int, notZoomedIn: Boolean)
        fun onSingleTab()
    }

    companion object {
        private const val CUSTOMER = "customer"
        private const val OVERLAY_LAYOUT_TAG = "overlayLayout"

        private const val BROCHURE_ID = "brochureId"
        private const val PAGE = "page"
        private const val NORMAL_URL = "normalUrl"
        private const val ZOOM_URL = "zoomUrl"
        private const val MAX_WIDTH = "maxWidth"
        private const val MAX_HEIGHT = "maxHeight"
        private const val DOUBLE_PAGE = "doublePage"
        private const val NORMAL_URL_DOUBLE = "normalUrlDouble"
        private const val ZOOM_URL_DOUBLE = "zoomUrlDouble"
        private const val PAGE_COUNT = "pageCount"
        private const val NEXT_CATALOG = "next_catalog"

        /**
         * Index 0 of both arrays is always read, and index 1 only when doublePage is true, so both
         * arrays then need two entries.
         */
        @JvmStatic
        fun newInstance(
            brochureId: String, page: Int, normalUrls: Array<String>, zoomUrls: Array<String>,
            maxWidth: Int, maxHeight: Int, doublePage: Boolean, pageCount: Int
        ): PageFragment {
            return PageFragment().apply {
                arguments = Bundle().apply {
                    putString(BROCHURE_ID, brochureId)
                    putInt(PAGE, page)
                    putString(NORMAL_URL, normalUrls[0])
                    putString(ZOOM_URL, zoomUrls[0])
                    putInt(MAX_WIDTH, maxWidth)
                    putInt(MAX_HEIGHT, maxHeight)
                    putBoolean(DOUBLE_PAGE, doublePage)
                    putInt(PAGE_COUNT, pageCount)
                    if (doublePage) {
                        putString(NORMAL_URL_DOUBLE, normalUrls[1])
                        putString(ZOOM_URL_DOUBLE, zoomUrls[1])
                    }
                }
            }
        }

        /**
         * Stores only the placeholder flag, so onCreate reads the width and height as 0 and loads
         * no brochure data.
         */
        @JvmStatic
        fun newLoadingInstance(): PageFragment {
            return PageFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(NEXT_CATALOG, true)
                }
            }
        }
    }
}
