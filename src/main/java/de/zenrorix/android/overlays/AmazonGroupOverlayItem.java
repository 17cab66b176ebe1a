/*
 * Builds a map marker item that carries one of three types chosen by its constructor: a store
 * group, a home point, or a single store with its id. When a marker drawable is set, the item
 * records the drawable's intrinsic height, which the overlay uses to place its tooltip above the
 * marker.
 */
package de.zenrorix.android.overlays;

import android.graphics.drawable.Drawable;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.OverlayItem;

import de.zenrorix.android.models.Stores;

public class AmazonGroupOverlayItem extends OverlayItem {

	private int mItemType;
	
	private int mStoreId;
	private Stores mStoreGroup = null;
	private int mHeight;
	
	public static final int TYPE_STORE = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_HOME = 2;
	
	public AmazonGroupOverlayItem(GeoPoint point, Stores group, String snippet) {
		// The title is left empty because the overlay builds a group's tooltip title from the
		// group's size.
		super(point, "", snippet);
		mStoreGroup = group;
		mItemType = TYPE_GROUP;
	}
	
	public AmazonGroupOverlayItem(GeoPoint point, String title, String description) {
		super(point, title, description);
		mItemType = TYPE_HOME;
	}
	
	public AmazonGroupOverlayItem(GeoPoint point, int storeId, String title, String description) {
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
        // The height stays 0 until a marker is set.
        mHeight = marker.getIntrinsicHeight();
	}
	
	public int getHeight() {
		return mHeight;
	}
}
