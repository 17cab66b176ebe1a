/*
 * Shows the app's empty-placeholder drawable in the ImageView, resolved through the view's
 * context.
 */
package es.galrobex.android.presentation.extensions

import android.widget.ImageView
import androidx.core.content.ContextCompat
import es.galrobex.android.R

fun ImageView.setEmptyImage() = setImageDrawable(
    ContextCompat.getDrawable(context, R.drawable.img_empty_galrobex)
)
