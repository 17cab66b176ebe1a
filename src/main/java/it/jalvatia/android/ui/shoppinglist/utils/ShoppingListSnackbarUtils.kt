/*
 * Shows a long snackbar on the given root view saying that a product was added to the shopping
 * list.
 */
package it.jalvatia.android.ui.shoppinglist.utils

import android.app.Activity
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.melretec.core.sftracker.ExitMethod
import es.galrobex.android.R

object ShoppingListSnackbarUtils {
    fun showProductAdded(activity: Activity, root: View, source: ExitMethod) {
        Snackbar.make(root, R.string.shopping_list_product_added, Snackbar.LENGTH_LONG).show()
    }
}
