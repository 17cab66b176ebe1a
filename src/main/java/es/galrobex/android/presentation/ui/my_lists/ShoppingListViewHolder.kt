/*
 * Renders one shopping list as a recycled list item. bindViews writes the list name and rebuilds a
 * column of unchecked product rows, each built by getProductRow, adding a '...' row when more than
 * five remain. The three click setters attach caller-supplied callbacks to the whole item, the
 * remove icon and the share icon. They do not depend on bindViews and can be called in any order.
 */
package es.galrobex.android.presentation.ui.my_lists

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import es.galrobex.android.R
import es.galrobex.android.domain.entities.ProductDomainEntity
import es.galrobex.android.domain.entities.ShoppingListEntity

class ShoppingListViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    companion object {
        /**
         * Representa la cantidad de productos a mostrar. Si hay más productos de esta cantidad, se
         * mostrará solo con el indicador '...'
         */
        private const val MAX_PRODUCT_ROWS = 5
        /**
         * Also passed as a product name to mark the overflow row, and getProductRow compares
         * against it to hide that row's checkbox.
         */
        private const val MORE_PRODUCTS_INDICATOR = "..."
    }

    /**
     * Builds one horizontal row holding a disabled, shrunk checkbox and a single-line name that is
     * cut with an ellipsis at the end.
     */
    private fun getProductRow(context: Context, productName: String): View {
        val productCheckbox = CheckBox(context)
        productCheckbox.isEnabled = false
        productCheckbox.scaleX = 0.75f
        productCheckbox.scaleY = 0.75f
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Scaling to 0.75 does not shrink the checkbox's layout size, so negative margins pull it
        // closer to its neighbours and its text.
        layoutParams.setMargins(-10, -10, -10, -10)
        productCheckbox.layoutParams = layoutParams
        if (productName == MORE_PRODUCTS_INDICATOR) {
            // INVISIBLE rather than GONE keeps the checkbox's space, so the '...' lines up under
            // the product names.
            productCheckbox.visibility = View.INVISIBLE
        }

        val productTextView = TextView(
            context,
            null,
            R.style.FontTypeButton
        )
        productTextView.text = productName
        productTextView.maxLines = 1
        productTextView.ellipsize = TextUtils.TruncateAt.END
        productTextView.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.text_primary
            )
        )

        val productRow = LinearLayout(context)
        productRow.orientation = LinearLayout.HORIZONTAL
        productRow.gravity = Gravity.CENTER_VERTICAL
        productRow.addView(productCheckbox)
        productRow.addView(productTextView)

        return productRow
    }

    /**
     * Añade los datos de [shoppingListEntity] a las views del ViewHolder
     */
    fun bindViews(shoppingListEntity: ShoppingListEntity) {
        itemView.findViewById<TextView>(es.galrobex.android.lib.R.id.title).text = shoppingListEntity.name

        // Only unchecked products are shown, in their original order.
        val products: ArrayList<ProductDomainEntity>? = shoppingListEntity.productList?.filter {
            !it.checked
        }?.toCollection(ArrayList())

        itemView.findViewById<LinearLayout>(es.galrobex.android.lib.R.id.product_list_layout)
            ?.removeAllViews()
        // The range is inclusive, giving six passes: indexes 0 to 4 add product rows and index 5
        // adds the indicator. With 7 unchecked products, 5 names plus '...' are shown. With
        // exactly 5, the loop breaks at index 5 and no indicator appears.
        for (i in 0..MAX_PRODUCT_ROWS) {
            if (i < products?.size!!) {
                if (i == MAX_PRODUCT_ROWS) {
                    itemView.findViewById<LinearLayout>(es.galrobex.android.lib.R.id.product_list_layout)
                        ?.addView(getProductRow(itemView.context, MORE_PRODUCTS_INDICATOR))
                } else {
                    val product = products[i]
                    itemView.findViewById<LinearLayout>(es.galrobex.android.lib.R.id.product_list_layout)
                        ?.addView(getProductRow(itemView.context, product.name!!))
                }
            } else {
                break
            }
        }
    }

    /**
     * Each setter replaces any listener already set on that view, so calling it again on a
     * recycled holder swaps the callback.
     */
    fun rootViewSetOnClickListener(fn: () -> Unit) {
        itemView.setOnClickListener{
            fn.invoke()
        }
    }

    fun removeViewSetOnClickListener(fn: () -> Unit) {
        itemView.findViewById<ImageView>(es.galrobex.android.lib.R.id.remove).setOnClickListener {
            fn.invoke()
        }
    }

    fun shareViewSetOnClickListener(fn: () -> Unit) {
        itemView.findViewById<ImageView>(es.galrobex.android.lib.R.id.share).setOnClickListener{
            fn.invoke()
        }
    }

}
