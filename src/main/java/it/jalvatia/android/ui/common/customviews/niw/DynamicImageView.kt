/*
 * Loads a remote image into this view through Glide as a bitmap and keeps the view's height tied
 * to its width by a ratio. setImageUrl stores the URL and asks for a load. If the view has not
 * been measured yet, the needsLoad flag defers the load until onMeasure, which then requests the
 * bitmap at the measured width and the height derived from the ratio. When isWrappingHeight is
 * true, each loaded bitmap's own aspect replaces the ratio, and the ratio setter's requestLayout
 * makes onMeasure resize the view.
 */
package it.jalvatia.android.ui.common.customviews.niw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target

/**
 * An ImageView that dynamically set its own size depending to a given proportion.
 * <b>This class is based on API to load bitmaps.</b>
 */
class DynamicImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The Java setter is named setIsWrappingHeight. When true, each loaded bitmap overwrites ratio
     * with its height-to-width aspect.
     */
    @set:JvmName("setIsWrappingHeight")
    var isWrappingHeight: Boolean = false

    /**
     * Set when a load is requested before any measurement, then consumed and cleared by the next
     * onMeasure.
     */
    private var needsLoad: Boolean = false

    /**
     * Set the ratio (i.e. height = width * ratio)
     */
    var ratio: Float = 0f
        set(value) {
            field = value
            requestLayout()
        }

    var placeholder: Int = -1
    /**
     * -1 means there is no separate error image, so loadUrl uses placeholder in the error slot.
     */
    var placeholderError: Int = -1

    private inner class RequestListener : com.bumptech.glide.request.RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: com.bumptech.glide.request.target.Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: com.bumptech.glide.request.target.Target<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false still lets Glide put the bitmap into the view after the ratio is
            // updated.
            applyRatio(resource)

            return false
        }
    }

    private var imageUrl: String? = null

    /**
     * Calculate the height for this view depending the ratio and the measured width
     */
    private fun computeTargetHeight(): Int {
        // A zero ratio yields 0, which loadUrl turns into the original size. For example, ratio
        // 1.5 and width 400 give 600.
        return if (ratio == 0f) 0
        else (ratio * measuredWidth).toInt()
    }

    @Synchronized
    private fun requestLoad(path: String) {
        // Skip this until we get a measure call
        if (measuredHeight == 0 && measuredWidth == 0) {
            needsLoad = true
            // measure(0, 0) passes unspecified specs so that onMeasure runs and picks up
            // needsLoad.
            measure(0, 0)
        } else {
            (loadUrl(path, measuredWidth, computeTargetHeight()))
        }
    }

    private fun loadUrl(
        path: String,
        width: Int,
        height: Int
    ) {
        val requestListener = RequestListener()
        // A zero dimension is requested at the bitmap's original size instead of being scaled to
        // 0.
        val widthOverride = if (width == 0) Target.SIZE_ORIGINAL else width
        val heightOverride = if (height == 0) Target.SIZE_ORIGINAL else height

        Glide.with(this)
            .asBitmap()
            .load(path)
            .placeholder(placeholder)
            .error(
                if (placeholderError == -1) {
                    placeholder
                } else {
                    placeholderError
                }
            )
            .override(widthOverride, heightOverride)
            .listener(requestListener)
            .into(this)
    }

    private fun applyRatio(bitmap: Bitmap) {
        if (isWrappingHeight) {
            // For example, an 800x400 bitmap gives 0.5, and the setter's requestLayout then makes
            // a 600-wide view 300 tall.
            ratio = bitmap.height.toFloat() / bitmap.width
        }
    }

    /**
     * Set the image url to load
     */
    fun setImageUrl(imageUrl: String?) {
        imageUrl?.let {
            if (it.isNotEmpty()) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                this@DynamicImageView.imageUrl = it
                requestLoad(it)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Exceptions thrown while drawing are logged and swallowed rather than propagated.
        try {
            super.onDraw(canvas)
        } catch (ex: Exception) {
            Log.w("DynamicImageView", String.format("Catch Canvas: %s", ex))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        val height = measuredHeight
        // Whenever a ratio is set, the height spec is ignored and the height becomes ratio times
        // the measured width.
        if (ratio != 0f) {
            val measuredHeight = (ratio * width).toInt()
            if (height != measuredHeight) {
                setMeasuredDimension(width, measuredHeight)
            }
        }
        // This runs after the ratio adjustment, so the deferred load uses the final measured size.
        if (needsLoad) {
            needsLoad = false
            val path = imageUrl
            if (path != null && path.isNotEmpty()) {
                loadUrl(path, measuredWidth, computeTargetHeight())
            }
        }
    }

}
