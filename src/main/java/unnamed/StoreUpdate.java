package unnamed;

import es.galrobex.android.domain.entities.Store;

/** One store the old stores tab's map has loaded, handed on to its list. */
public class StoreUpdate {
    public final Store store;

    public StoreUpdate(Store store) {
        this.store = store;
    }
}
