/*
 * A focusable card with rounded corners that shows a country name with its flag drawn at the start
 * of the text. On construction it inflates its layout into itself, then reads the name and flag
 * from XML attributes. The setters can change either value later, and both write to the same
 * TextView.
 */
package es.galrobex.android.presentation.ui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView

import es.galrobex.android.R

class OnboardingCountryCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.include_onboarding_country_card, this, true)
        val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs, es.galrobex.android.lib.R.styleable.OnboardingCountryCard, 0, 0)
        // Styleable entries are read by index: index 1 as the name string, index 0 as the flag
        // resource with 0 as default.
        setCountryName(attributes.getString(1))
        setCountryFlag(attributes.getResourceId(0, 0))
        attributes.recycle()

        this.radius = resources.getDimension(R.dimen.card_corner_radius)
        this.isFocusable = true

    }

    fun setCountryFlag(@DrawableRes countryFlagId: Int) {
        try {
            findViewById<TextView>(R.id.onboarding_country_card_text)?.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(countryFlagId), null, null, null)
        } catch (e: Exception) {
            // Country Flag is not set.
        }
    }

    fun setCountryName(@StringRes countryNameId: Int) {
        setCountryName(context.getString(countryNameId))
    }

    fun setCountryName(countryName: String? = "") {
        findViewById<TextView>(R.id.onboarding_country_card_text)?.text = countryName
    }
}
