/*
 * Quantity stepper with minus and plus buttons around a text showing the current value. The
 * buttons do not change the text. They read it, add or subtract one, and report the result through
 * numberPickerListener. The displayed value changes only when the owner calls setQuantityValue,
 * which also enables or greys out the minus button.
 */
package it.jalvatia.android.ui.common.customviews.numberpicker

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.melretec.common.utils.isAtLeastQ
import es.galrobex.android.R
import it.jalvatia.android.databinding.DvcNumberPickerBinding
import it.jalvatia.android.utils.ext.parseIntOrDefault

class DvcNumberPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val binding = DvcNumberPickerBinding.inflate(LayoutInflater.from(context), this, true)

    private val minusButtonLazy = lazy { binding.minusButton }
    private val quantityTextLazy = lazy { binding.quantityText }
    private val plusButtonLazy = lazy { binding.plusButton }

    var numberPickerListener: NumberPickerListener? = null

    /**
     * Click handlers are wired only here, so they exist only for instances inflated from XML.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        minusButtonLazy.value.setOnClickListener { decrement() }
        plusButtonLazy.value.setOnClickListener { increment() }
    }

    fun setQuantityValue(value: Int) {
        // Values below one are shown as 1, so both 0 and -3 display as 1.
        val validValue = value.coerceAtLeastOne()
        quantityTextLazy.value.text = validValue.toString()
        updateMinusState(validValue)
    }

    private fun increment() {
        // Unparseable text counts as 1, so in that case the listener receives 2.
        val value = quantityTextLazy.value.text.toString().parseIntOrDefault(1) + 1
        numberPickerListener?.onQuantityChanged(value)
    }

    private fun decrement() {
        val value = quantityTextLazy.value.text.toString().parseIntOrDefault(1) - 1
        numberPickerListener?.onQuantityChanged(value)
    }

    private fun updateMinusState(value: Int) {
        // Minus is enabled only above 1, so it cannot be clicked at the minimum value of 1.
        if (value > 1) {
            enableButton(minusButtonLazy.value)
        } else {
            disableButton(minusButtonLazy.value)
        }
    }

    private fun enableButton(button: ImageButton) {
        button.isEnabled = true
        // Reloading the icon replaces the tinted drawable left by disableButton.
        button.setImageResource(R.drawable.icon_counter_minus)
    }

    private fun disableButton(button: ImageButton) {
        button.isEnabled = false
        val color = ContextCompat.getColor(button.context, R.color.neutral_light_t1_a60)
        if (isAtLeastQ()) {
            // mutate keeps the grey tint from spreading to other users of the same drawable.
            // BlendModeColorFilter needs API 29, so older versions use the deprecated PorterDuff
            // call below.
            button.drawable.mutate().colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            button.drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

}

private fun Int.coerceAtLeastOne() = if (this <= 0) 1 else this
