/*
 * Loads an image URL into an ImageView cropped by CircleTransformation. An empty URL does nothing,
 * leaving the view unchanged.
 */
package es.galrobex.android.presentation.extensions

import android.widget.ImageView
import com.squareup.picasso.Picasso
import es.galrobex.android.presentation.views.CircleTransformation

fun Picasso.loadCircularImage(imageUrl: String, imageView: ImageView) {
    if (imageUrl.isNotEmpty()){
        this.load(imageUrl)
            .transform(CircleTransformation())
            .into(imageView)
    }
}
