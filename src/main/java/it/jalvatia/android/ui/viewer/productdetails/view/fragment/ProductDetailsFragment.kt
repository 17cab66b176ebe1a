/*
 * Shows one flyer product and lets the user save it. newInstance puts the product in the
 * arguments. The lazy product reads it back when onViewCreated first fills the name, description
 * and price. The save button then stores it and posts a shopping-list event with its name.
 */
package it.jalvatia.android.ui.viewer.productdetails.view.fragment

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import es.galrobex.android.R
import it.jalvatia.android.ui.shoppinglist.eventbus.ShoppingListEventBus
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.FlyerProduct
import it.jalvatia.android.ui.viewer.landingactivity.viewmodel.LandingViewModel

/** A product of the flyer: name, description and price, and saving it to the shopping list. */
class ProductDetailsFragment : Fragment() {

    /**
     * Read on first use. requireArguments throws when no arguments were set, and !! throws when
     * the bundle has no product under ARG_PRODUCT, so create the fragment through newInstance.
     */
    private val product: FlyerProduct by lazy {
        // The typed getParcelable overload exists only from API 33; older devices use the untyped
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireArguments().getParcelable(ARG_PRODUCT, FlyerProduct::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            requireArguments().getParcelable(ARG_PRODUCT)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_product_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.product_details_name).text = product.name
        view.findViewById<TextView>(R.id.product_details_description).text = product.description
        view.findViewById<TextView>(R.id.product_details_price).text = product.price
        view.findViewById<Button>(R.id.product_details_save).setOnClickListener {
            // Scoped to the activity, so the save reaches the LandingViewModel the hosting screen
            // shares.
            ViewModelProvider(requireActivity())[LandingViewModel::class.java].saveProduct(product)
            ShoppingListEventBus.post(ShoppingListEventBus.ShoppingListEvent(product.name))
        }
    }

    companion object {
        const val TAG = "ProductDetailsFragment"
        private const val ARG_PRODUCT = "ProductDetailsFragment.product"

        fun newInstance(product: FlyerProduct) = ProductDetailsFragment().apply { arguments = bundleOf(ARG_PRODUCT to product) }
    }
}
