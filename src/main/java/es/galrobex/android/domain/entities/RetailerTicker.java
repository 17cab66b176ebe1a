/*
 * Holds retailer ticker items. A case-insensitive lookup by name returns the first match or null.
 * setItem finds the first item sharing the given favourite id, zeroes its unread count and sets
 * every result to "READ".
 */
package es.galrobex.android.domain.entities;

import java.util.ArrayList;
import java.util.Iterator;

public class RetailerTicker extends ArrayList<RetailerTickerItem>
{
	private static final long serialVersionUID = -5252478374944714791L;

	public synchronized RetailerTickerItem getRetailerByName(String name){
		RetailerTickerItem retValue = null;
		for (RetailerTickerItem item : this)
			if (item.getName().equalsIgnoreCase(name)) {
				retValue = item;
				break;
			}
		return retValue;
	}
	
	public synchronized void setItem(TickerItem item) {
		Iterator<RetailerTickerItem> iterator = this.iterator();		
		while(iterator.hasNext()){
			TickerItem element = iterator.next();
		    if(element.getFavouriteId().equalsIgnoreCase(item.getFavouriteId()))
		    {
				element.setCountUnread(0);
				ArrayList<TickerItemResult> tickerItemResults = element.getResultItems();
				for (TickerItemResult result:tickerItemResults)
					result.status = "READ";
		    	break;
		    }
		}
	}
}
