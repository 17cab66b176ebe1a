/*
 * Shows a retailer row with a logo, a title and a subtitle TextSwitcher, and switches between a
 * tappable VIEWER look and a plain CROSSELL look. The child views come from binding onto this
 * view's own children, so those children must already exist when any property is first set.
 * Setting mode shows or hides the logo and subtitle and picks the title style. onVisibilityChanged
 * applies that style again from the subtitle's visibility whenever the view becomes visible.
 */
package it.jalvatia.android.ui.common.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import es.galrobex.android.R
import it.jalvatia.android.databinding.RetailerLogoActionBinding

class RetailerLogoActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Bound lazily, so the child lookup happens on first property access rather than in the
     * constructor.
     */
    private val binding by lazy { RetailerLogoActionBinding.bind(this) }
    private val parentLogoLayout by lazy { binding.logoLayout.parentLogoLayout }
    private val logoView: ImageView by lazy { binding.logoLayout.logoContainer }
    private val titleView: TextView by lazy { binding.textTitle }

    /**
     * The factory builds each switcher child from include_toolbar_subtitle without attaching it,
     * and the switcher starts out showing the viewer_retailer_tap string until a subtitle replaces
     * it.
     */
    private val subtitleSwitcher: TextSwitcher by lazy {
        binding.textSubtitle.apply {
            setFactory {
                LayoutInflater.from(context).inflate(
                    R.layout.include_toolbar_subtitle,
                    this@apply,
                    false
                )
            }
            setText(resources.getString(R.string.viewer_retailer_tap))
        }
    }
    private var subtitleText: String? = null

    var title: String? = null
        set(value) {
            titleView.setText(value)
            field = value
        }

    var subtitle: String?
        get() = subtitleText
        set(value) {
            // The first subtitle is shown after 3 seconds with the switch animation; until that
            // runnable has run subtitleText is still null, so every set within those 3 seconds
            // also takes this delayed path.
            if (subtitleText == null) {
                // Il primo sottotitolo viene impostato con un ritardo
                postDelayed({
                    subtitleSwitcher.setText(value)
                    subtitleText = value
                }, 3000)
            } else {
                // setCurrentText replaces the text without playing the switch animation.
                subtitleSwitcher.setCurrentText(value)
                subtitleText = value
            }
        }

    var retailerImageUrl: String? = null
        set(value) {
            // Setting the same URL again does not start a new Glide load.
            if (field != value) {
                field = value
                Glide.with(this)
                    .load(field)
                    .placeholder(R.drawable.icon_siri_placeholder)
                    .into(logoView)
            }
        }

    /**
     * The initializer does not run this setter, so the layout decides the initial look until mode
     * is assigned.
     */
    var mode = Mode.VIEWER
        set(value) {
            when (value) {
                Mode.VIEWER -> {
                    isClickable = true
                    isFocusable = true
                    parentLogoLayout.visibility = VISIBLE
                    titleView.setTextAppearance(R.style.TextAppearance_Subtitle2)
                    subtitleSwitcher.visibility = VISIBLE
                }
                Mode.CROSSELL -> {
                    isClickable = false
                    isFocusable = false
                    parentLogoLayout.visibility = GONE
                    titleView.setTextAppearance(R.style.TextAppearance_Headline3)
                    subtitleSwitcher.visibility = GONE
                }
            }
            field = value
        }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only to this view itself becoming visible: the title gets Headline3 when the
        // subtitle is gone and Subtitle2 otherwise.
        if (changedView == this && visibility == VISIBLE) {
            if (subtitleSwitcher.visibility == GONE) {
                titleView.setTextAppearance(R.style.TextAppearance_Headline3)
            } else {
                titleView.setTextAppearance(R.style.TextAppearance_Subtitle2)
            }
        }
    }

    enum class Mode {
        VIEWER, CROSSELL
    }

    private companion object
}
