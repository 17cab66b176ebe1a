/*
 * Fades ViewPager pages by offset: alpha is 1 − |position|, so 0.25 gives 0.75, and a page one
 * width or more away gets 0.
 */
package it.jalvatia.android.ui.common.transformers

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Pages fade as they slide out. */
class DefaultPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = if (abs(position) >= 1f) 0f else 1f - abs(position)
    }
}
