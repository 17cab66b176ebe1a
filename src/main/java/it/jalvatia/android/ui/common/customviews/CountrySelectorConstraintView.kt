/*
 * Shows a country's name, in the device's language, in one TextView that the view adds to itself
 * when it is built.
 */
package it.jalvatia.android.ui.common.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melretec.core.Country
import java.util.Locale

/** Shows the country the user is in, by its name in the device's language. */
class CountrySelectorConstraintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * It is added with wrap-content size and no constraints, so ConstraintLayout places it at the
     * top-left corner.
     */
    private val name = TextView(context).also {
        addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setCountryData(country: Country) {
        // The Locale has an empty language and the upper-cased code as its region; for example,
        // code "it" gives "Italy" on an English device.
        name.text = Locale("", country.code.uppercase(Locale.ROOT)).displayCountry
    }
}
