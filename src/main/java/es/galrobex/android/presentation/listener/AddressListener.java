/*
 * Callback contract that delivers a ReverseAddress on success, or reports failure with no data.
 */
package es.galrobex.android.presentation.listener;

import es.galrobex.android.domain.entities.ReverseAddress;

public interface AddressListener {
    void onSucces(ReverseAddress address);
    void onFailure();
}
