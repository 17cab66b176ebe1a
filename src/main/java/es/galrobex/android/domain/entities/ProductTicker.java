/*
 * Holds product ticker items. A case-insensitive lookup by name returns the first match or null.
 * setItem finds the first item with the same favourite id, ignoring case, and marks it fully read
 * by zeroing its unread count and setting every result's status to "READ".
 */
package es.galrobex.android.domain.entities;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductTicker extends ArrayList<ProductTickerItem> {
    private static final long serialVersionUID = -4080282906149031296L;

    /**
     * Both methods lock on the list itself; the inherited ArrayList methods take no lock.
     */
    public synchronized ProductTickerItem getProductByName(String name) {
        ProductTickerItem retValue = null;
        for (ProductTickerItem item : this)
            if (item.getName().equalsIgnoreCase(name)) {
                retValue = item;
                break;
            }
        return retValue;
    }

    public synchronized void setItem(TickerItem item) {
        Iterator<ProductTickerItem> iterator = this.iterator();
        while (iterator.hasNext()) {
            TickerItem element = iterator.next();
            if (element.getFavouriteId().equalsIgnoreCase(item.getFavouriteId())) {
                element.setCountUnread(0);
                ArrayList<TickerItemResult> tickerItemResults = element.getResultItems();
                for (TickerItemResult result : tickerItemResults)
                    result.status = "READ";
                break;
            }
        }
    }
}
