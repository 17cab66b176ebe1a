/*
 * A banner view that inflates its layout into itself and asks the user for a review. On
 * construction it reads two boolean XML attributes, both defaulting to true, which set the card
 * background colour and the dismiss button's visibility. Clicks on the dismiss, positive and
 * negative buttons go to whatever LeaveReviewListener clickListener holds at that moment.
 */
package it.jalvatia.android.ui.leavereview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import es.galrobex.android.R
import it.jalvatia.android.R.styleable
import it.jalvatia.android.databinding.LeaveReviewBannerBinding

class LeaveReviewBanner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The layout is attached to this view at once, so the lazy view properties below resolve from
     * it.
     */
    private val binding: LeaveReviewBannerBinding = LeaveReviewBannerBinding.inflate(LayoutInflater.from(context), this, true)

    private val cardView: CardView by lazy { binding.cardView }
    private val dismissButton: ImageView by lazy { binding.dismissButton }
    private val positiveButton: MaterialButton by lazy { binding.positiveButton }
    private val negativeButton: Button by lazy { binding.negativeButton }

    private var listener: LeaveReviewListener? = null
    var clickListener: LeaveReviewListener?
        get() = this.listener
        set(value) {
            // Each handler reads listener when clicked, not when it is set, so assigning null
            // leaves handlers that do nothing and a later assignment takes effect at once.
            dismissButton.setOnClickListener { this.listener?.onDismiss() }
            positiveButton.setOnClickListener { this.listener?.onLike() }
            negativeButton.setOnClickListener { this.listener?.onUnlike() }
            this.listener = value
        }

    init {
        // The TypedArray is recycled after both values are read, since also hands it on to
        // recycle().
        context.obtainStyledAttributes(attrs, styleable.LeaveReviewBanner).also { attributes ->
            val withCardBackground = attributes.getBoolean(styleable.LeaveReviewBanner_withCardBackground, true)
            applyCardBackground(withCardBackground)
            val withDismissButton = attributes.getBoolean(styleable.LeaveReviewBanner_withDismissButton, true)
            applyDismissVisibility(withDismissButton)
        }.recycle()
    }

    private fun applyCardBackground(apply: Boolean) {
        if (apply) {
            val colorBackground = ContextCompat.getColor(context, R.color.card_background_color)
            cardView.setCardBackgroundColor(colorBackground)
        } else {
            cardView.setCardBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun applyDismissVisibility(apply: Boolean) {
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
        dismissButton.visibility = if (apply) View.VISIBLE else View.INVISIBLE
    }
}
