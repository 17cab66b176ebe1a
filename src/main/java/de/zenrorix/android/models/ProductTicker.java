/*
 * Holds product ticker items in a list and adds two operations synchronized on the list: a
 * case-insensitive lookup by name, and marking one ticker, matched by ticker id, as read.
 */
package de.zenrorix.android.models;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductTicker extends ArrayList<ProductTickerItem> 
{
	private static final long serialVersionUID = -4080282906149031296L;

	public synchronized ProductTickerItem getProductByName(String name)
	{
		Iterator<ProductTickerItem> i = iterator();
		while (i.hasNext()) {
			ProductTickerItem rItem = (ProductTickerItem) i.next();
			if(rItem.getName().equalsIgnoreCase(name)) {
				return rItem;
			}
		}
		return null;
	}
	
	public synchronized void setItem(TickerItem tickerItem)
	{
		Iterator<ProductTickerItem> i = iterator();
		while (i.hasNext()) {
			ProductTickerItem rItem = (ProductTickerItem) i.next();
			// Only the first item with a matching id is changed: its unread count goes to 0, every
			// result's status becomes READ, and the loop stops.
			if(rItem.getTickerId().equalsIgnoreCase(tickerItem.getTickerId())) {
				rItem.setCountUnread(0);
				Iterator<TickerItemResult> j = rItem.getResultItems().iterator();
				while(j.hasNext()) {
					((TickerItemResult)(j.next())).status = "READ";
				}
				break;
			}
		}	
	}
}
