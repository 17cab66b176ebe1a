/*
 * Callback contract where a checked product arrives as a ProductEntity and a removal carries no
 * data.
 */
package es.galrobex.android.presentation.listener;

import es.galrobex.android.data.persistence.db.realm.ProductEntity;

public interface ProductListener {
    void onProductChecked(ProductEntity product);

    void onProductRemoved();
}
