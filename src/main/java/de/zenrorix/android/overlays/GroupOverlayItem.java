/*
 * Builds a map marker item tagged with one of three types chosen by its constructor: a group of
 * stores, a home point, or a single store identified by id. Setting a marker drawable also records
 * its intrinsic height, which the overlay uses as the vertical offset for the tooltip it shows
 * above the marker.
 */
package de.zenrorix.android.overlays;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import de.zenrorix.android.models.Stores;

public class GroupOverlayItem extends OverlayItem {

	private int mItemType;
	
	private int mStoreId;
	private Stores mStoreGroup = null;
	private int mHeight;
	
	public static final int TYPE_STORE = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_HOME = 2;
	
	public GroupOverlayItem(GeoPoint point, Stores group, String snippet) {
		// The title is empty because the overlay derives a group's tooltip title from the number
		// of stores.
		super(point, "", snippet);
		mStoreGroup = group;
		mItemType = TYPE_GROUP;
	}
	
	public GroupOverlayItem(GeoPoint point, String title, String description) {
		super(point, title, description);
		mItemType = TYPE_HOME;
	}
	
	public GroupOverlayItem(GeoPoint point, int storeId, String title, String description) {
		super(point, title, description);
		mItemType = TYPE_STORE;
		mStoreId = storeId;
	}
	
	public Stores getStoreGroup() {
		return mStoreGroup;
	}
	
	public int getItemType() {
		return mItemType;
	}
	
	public boolean isItemType(int type) {
		return mItemType == type; 
	}
	
	public int getStoreId() {
		return mStoreId;
	}
	
	@Override
	public void setMarker(Drawable marker) {
        super.setMarker(marker);
        // The height remains 0 until a marker is set.
        mHeight = marker.getIntrinsicHeight();
	}
	
	public int getHeight() {
		return mHeight;
	}
}
