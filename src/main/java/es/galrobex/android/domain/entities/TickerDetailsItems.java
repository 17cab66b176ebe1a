/*
 * Provides an ordered list of TickerDetailsItem entries together with a city, name, type and
 * object id; entries can be added at either end and are read back by position.
 */
package es.galrobex.android.domain.entities;

import java.util.ArrayList;

public class TickerDetailsItems {
    private ArrayList<TickerDetailsItem> list = new ArrayList<TickerDetailsItem>();
    private String city;
    private String mName;
    private String mType;
    private String mObjectId;

    public void addTickerDetailsItemToEnd(TickerDetailsItem newItem) {
        // Inserting at index size() is the same as appending.
        list.add(list.size(), newItem);
    }

    public void addTickerDetailsItemToFront(TickerDetailsItem newItem) {
        list.add(0, newItem);
    }

    /**
     * Counts every stored entry, whatever its content.
     */
    public int getBrochureCount() {
        return list.size();
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return mName;
    }

    public String getObjectId() {
        return mObjectId;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public TickerDetailsItem getTicketDetailsItem(int position) {
        return list.get(position);
    }

    public String getType() {
        return mType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public void setType(String mType) {
        this.mType = mType;
    }
}
