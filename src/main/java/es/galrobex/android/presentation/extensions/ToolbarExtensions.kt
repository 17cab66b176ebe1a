/*
 * Animates a toolbar into and out of a white search mode with a circular reveal. The circle is
 * centered on the action-menu area at mid-height. Both animator builders derive the same center
 * and radius from the toolbar width, the action-button widths and the layout direction. The caller
 * turns the background white first. Closing restores the theme's colorPrimary only after the
 * shrink ends, so the toolbar stays white for the whole animation.
 */
package es.galrobex.android.presentation.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewAnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import es.galrobex.android.R

fun Toolbar.animateSearchToolbar(numberOfMenuIcon: Int, containsOverflow: Boolean, show: Boolean) {
    setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
    if (show) {
        val createReveal = createRevealAnimationReveal(this, containsOverflow, numberOfMenuIcon)

        createReveal.duration = 250
        createReveal.start()
    } else {
        val createCircularAnimationClose = createCircularAnimationClose(
            this,
            containsOverflow,
            numberOfMenuIcon
        )
        createCircularAnimationClose.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setBackgroundColor(getThemeColor(context, R.attr.colorPrimary))
            }
        })
        createCircularAnimationClose.start()
    }
}

private fun createCircularAnimationClose(toolbar: Toolbar, containsOverflow: Boolean, numberOfMenuIcon: Int): Animator {
    var width = toolbar.width

    val actionMenuItemSize = toolbar.context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)

    val reduceWidth = if (containsOverflow) {
        toolbar.context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
    } else {
        0
    }

    width -= reduceWidth

    // The center lies half the icons' total width left of the usable right edge. For example,
    // width 1080, overflow 24 and icons of 48 px ×2 give 1056 − 96/2 = 1008. The product is taken
    // before dividing, so any odd remainder truncates once.
    var rightCenter = width - (actionMenuItemSize * numberOfMenuIcon / 2)

    // The radius is the offset before mirroring for right-to-left layouts.
    val radiusStart = rightCenter
    // In RTL the menu sits on the left, so x is mirrored (1080 − 1008 = 72). The radius stays 1008
    // so the circle still spans to the far edge.
    if (toolbar.context.resources.isRtl) {
        rightCenter = toolbar.width - rightCenter
    }

    // Shrinks from radiusStart to 0 over 250 ms.
    val anim = ViewAnimationUtils.createCircularReveal(
        toolbar,
        rightCenter,
        toolbar.height / 2,
        radiusStart.toFloat(),
        0f)
    anim.duration = 250

    return anim
}

private fun createRevealAnimationReveal(toolbar: Toolbar, containsOverflow: Boolean, numberOfMenuIcon: Int): Animator {
    var width = toolbar.width
    val actionMenuItemSize = toolbar.context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)
    val reduceWidth = if (containsOverflow) {
        toolbar.context.resources.getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material)
    } else {
        0
    }
    width -= reduceWidth

    var rightCenter = width - (actionMenuItemSize * numberOfMenuIcon / 2)
    // The radius is the offset before mirroring for right-to-left layouts.
    val radiusStart = rightCenter
    if (toolbar.context.resources.isRtl) {
        rightCenter = toolbar.width - rightCenter
    }

    // Grows from 0 to radiusStart; the caller sets its duration.
    return ViewAnimationUtils.createCircularReveal(
        toolbar,
        rightCenter,
        toolbar.height / 2,
        0f,
        radiusStart.toFloat()
    )
}

/**
 * Reads one color attribute from the context's theme, giving 0 when it is unset, and recycles the
 * TypedArray.
 */
private fun getThemeColor(context: Context, attribute: Int): Int {
    val attrs = intArrayOf(attribute)
    val typedArray = context.theme.obtainStyledAttributes(attrs)
    val color = typedArray.getColor(0, 0)
    typedArray.recycle()
    return color
}

private val Resources.isRtl: Boolean
    get() = configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
