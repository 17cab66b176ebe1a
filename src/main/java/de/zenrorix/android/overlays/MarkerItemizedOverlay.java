/*
 * Manages a list of typed marker items on a map view, showing a tooltip on tap and reporting
 * drags. addOverlay appends an item and calls populate(), and the base class then reads items
 * through size() and createItem(). A tap on a store or group item inflates a tooltip with title
 * and snippet, places it above the marker offset by the marker's height, and pans the map to the
 * point; a tap on the tooltip starts the store detail or store list screen. All map child views
 * are cleared before each tooltip is added, so only one is visible at a time. Drag moves notify
 * the listener.
 */
package de.zenrorix.android.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.StoresActivity;
import de.zenrorix.android.lib.R;

import java.util.ArrayList;

public class MarkerItemizedOverlay extends ItemizedOverlay<GroupOverlayItem> {
	public interface OnTouchEventListener {
		public void onMove();
	}

	private final ArrayList<GroupOverlayItem> mOverlayItems = new ArrayList<GroupOverlayItem>();
	private Context mContext;
	private MapView mMapView;
	private LayoutInflater mLayoutInflater;
	private OnTouchEventListener mOnTouchListener;
	
	// whether to draw the marker shadows
	public static final boolean SHOW_SHADOW = false;
	
    /**
     * This constructor leaves the context, map view, inflater and listener unset, and onTap and
     * onTouchEvent rely on them.
     */
    public MarkerItemizedOverlay(final Drawable defaultMarker) {
    	super(boundCenterBottom(defaultMarker));
    } 
    
    public MarkerItemizedOverlay(
    		Drawable defaultMarker,
    		Context context, 
    		MapView mapView, 
    		LayoutInflater inflater,
    		OnTouchEventListener touchListener) 
    {
		// boundCenterBottom anchors the geo point at the bottom center of the drawable.
		super(boundCenterBottom(defaultMarker));
		
		this.mContext = context;
		this.mMapView = mapView;
		this.mLayoutInflater = inflater;
    	this.mOnTouchListener = touchListener;
    }

    @Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// shadows are never drawn
		super.draw(canvas, mapView, SHOW_SHADOW);
	}

	@Override
	protected GroupOverlayItem createItem(int i) {
	  // The base class calls this once for each index below size() while populating.
	  final GroupOverlayItem item = mOverlayItems.get(i);

	  // the marker is aligned at its bottom center
	  final Drawable marker = item.getMarker(0);
	  if (marker != null) {
		  boundCenterBottom(marker);
	  }
	  
	  return item;
	}

	public void addOverlay(GroupOverlayItem overlay) {
		mOverlayItems.add(overlay);
		// Without populate() after the add, the base class would not know about the new item.
		populate();
	}

	@Override
	public int size() {
		return mOverlayItems.size();
	}

	@Override
	protected boolean onTap(final int index) {
		final GroupOverlayItem item = mOverlayItems.get(index);
		// The map is used as parent for layout parameters only; the false argument leaves the
		// tooltip unattached until startIntent adds it.
		final View markerTooltip = mLayoutInflater.inflate(
				R.layout.popup_map_marker, mMapView, false);

		Intent intent;
		String titleText = null;
		String snippetText = null;
		
		switch (item.getItemType()) {
		case GroupOverlayItem.TYPE_STORE:
			intent = new Intent(mContext, StoreDetailActivity.class);
			intent.putExtra("storeId", item.getStoreId());

			titleText = item.getTitle();
			snippetText = item.getSnippet();
			
			startIntent(item, intent, titleText,
					snippetText, markerTooltip);
			break;
		case GroupOverlayItem.TYPE_GROUP:
			intent = new Intent(mContext, StoresActivity.class);
			intent.putExtra("storeGroup", item.getStoreGroup());

			// The title comes from a formatted string resource that takes the group's store count.
			titleText = markerTooltip.getResources().getString(R.string.markerNumberStores, item.getStoreGroup().size());
			snippetText = item.getSnippet();
			startIntent(item, intent, titleText,
					snippetText, markerTooltip);
			break;
		}
	
		// Every tap is consumed, including on home items, which show no tooltip.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		final int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Only move events go to the listener; every event still reaches the base class so the
			// map keeps panning.
			mOnTouchListener.onMove();
			break;
		}
	
		return super.onTouchEvent(e, mapView);
	}
	

	
	private void startIntent(final GroupOverlayItem item, final Intent intent,
			String title, String snippet, View markerTooltip) {
		// remove any views previously added
		mMapView.removeAllViews();

		TextView view = (TextView) markerTooltip
				.findViewById(R.id.titleMarkerText);
		view.setText(title);

		view = (TextView) markerTooltip.findViewById(R.id.snippetMarkerText);
		view.setText(snippet);

		// The intent is captured by the click listener, so the screen opens only when the tooltip
		// itself is tapped.
		markerTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mContext.startActivity(intent);
			}
		});

		// With a 48-pixel marker the tooltip's bottom sits 48 pixels above the point; with no
		// marker set the height is 0 and the tooltip rests on the point.
		int offsetY = item.getHeight();		
		final MapView.LayoutParams params = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				item.getPoint(), 0,
				// place the tooltip above the marker
				-offsetY,
				android.view.Gravity.CENTER
						| android.view.Gravity.BOTTOM);

		// add this to the mapView
		mMapView.addView(markerTooltip, params);
		
		// animate the marker to center
		mMapView.getController().animateTo(item.getPoint());
	}	
	

}
