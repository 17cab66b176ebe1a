/*
 * Keeps a list of typed marker items on a map view and reacts to taps and drags. addOverlay
 * appends an item and calls populate(), after which the base class reads items back through size()
 * and createItem(). Tapping a store or group item fills a tooltip with its text, pins the tooltip
 * above the marker using the marker's height, and pans the map to the point; tapping the tooltip
 * then opens the store detail or store list screen. Before a tooltip is added, all child views of
 * the map are removed, so only one shows at a time. Drag moves are passed to the listener.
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

import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapView;

import de.zenrorix.android.StoreDetailActivity;
import de.zenrorix.android.StoresActivity;
import de.zenrorix.android.lib.R;

import java.util.ArrayList;

public class AmazonMarkerItemizedOverlay extends ItemizedOverlay<AmazonGroupOverlayItem> {
	public interface OnTouchEventListener {
		public void onMove();
	}

	private final ArrayList<AmazonGroupOverlayItem> mOverlayItems = new ArrayList<AmazonGroupOverlayItem>();
	private Context mContext;
	private MapView mMapView;
	private LayoutInflater mLayoutInflater;
	private OnTouchEventListener mOnTouchListener;
	
	// whether to draw the marker shadows
	public static final boolean SHOW_SHADOW = false;
	
    /**
     * This constructor sets no context, map view, inflater or listener, all of which onTap and
     * onTouchEvent use.
     */
    public AmazonMarkerItemizedOverlay(final Drawable defaultMarker) {
    	super(boundCenterBottom(defaultMarker));
    } 
    
    public AmazonMarkerItemizedOverlay(
    		Drawable defaultMarker,
    		Context context, 
    		MapView mapView, 
    		LayoutInflater inflater,
    		OnTouchEventListener touchListener) 
    {
		// boundCenterBottom sets the drawable's bounds so the geo point sits at its bottom center.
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
	protected AmazonGroupOverlayItem createItem(int i) {
	  // Called by the base class during populate() for each index from 0 to size() - 1.
	  final AmazonGroupOverlayItem item = mOverlayItems.get(i);

	  // the marker is aligned at its bottom center
	  if (item.getMarker(0) != null) boundCenterBottom(item.getMarker(0));
	  
	  return item;
	}

	public void addOverlay(AmazonGroupOverlayItem overlay) {
		mOverlayItems.add(overlay);
		// populate() must follow each add so the base class refreshes its items and includes the
		// new one.
		populate();
	}

	@Override
	public int size() {
		return mOverlayItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		final AmazonGroupOverlayItem item = mOverlayItems.get(index);
		// The map is passed as parent only to resolve layout parameters; false keeps the tooltip
		// detached until startIntent adds it.
		final View markerTooltip = mLayoutInflater.inflate(
				R.layout.popup_map_marker, mMapView, false);

		Intent intent;
		String titleText = null;
		String snippetText = null;
		
		switch (item.getItemType()) {
		case AmazonGroupOverlayItem.TYPE_STORE:
			intent = new Intent(mContext, StoreDetailActivity.class);
			intent.putExtra("storeId", item.getStoreId());

			titleText = item.getTitle();
			snippetText = item.getSnippet();
			
			startIntent(item, intent, titleText,
					snippetText, markerTooltip);
			break;
		case AmazonGroupOverlayItem.TYPE_GROUP:
			intent = new Intent(mContext, StoresActivity.class);
			intent.putExtra("storeGroup", item.getStoreGroup());

			// The title is a formatted string resource that takes the number of stores in the
			// group.
			titleText = markerTooltip.getResources().getString(R.string.markerNumberStores, item.getStoreGroup().size());
			snippetText = item.getSnippet();
			startIntent(item, intent, titleText,
					snippetText, markerTooltip);
			break;
		}
	
		// Returns true for every type, so the tap is consumed even for a home item, which gets no
		// tooltip.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		final int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Only move events reach the listener; all actions still go on to the base class.
			mOnTouchListener.onMove();
			break;
		}
	
		return super.onTouchEvent(e, mapView);
	}
	

	
	private void startIntent(final AmazonGroupOverlayItem item, final Intent intent,
			String title, String snippet, View markerTooltip) {
		// remove any views previously added
		mMapView.removeAllViews();

		TextView view = (TextView) markerTooltip
				.findViewById(R.id.titleMarkerText);
		view.setText(title);

		view = (TextView) markerTooltip.findViewById(R.id.snippetMarkerText);
		view.setText(snippet);

		// The intent is captured here, so the activity starts when the tooltip is tapped, not when
		// the marker is tapped.
		markerTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mContext.startActivity(intent);
			}
		});

		// A 48-pixel marker puts the tooltip's bottom 48 pixels above the point; if no marker was
		// set, the height is 0 and the tooltip sits on the point.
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
