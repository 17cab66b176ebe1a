/*
 * Clustering manager for the store map. It zooms one level into a tapped cluster, centres the
 * camera on a tapped single item, and reports camera idles to a MapListener, except the idle that
 * follows a marker click.
 */
package es.galrobex.android.presentation.fragment.store;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

public class MyClusterManager extends ClusterManager<MyClusterItem> {
    private MapListener mListener;

    /**
     * Set on every marker click and cleared by the next camera idle instead of notifying the
     * listener, so the camera move a click starts is not reported.
     */
    private boolean isMarkerClicked = false;

    public MyClusterManager(Context context, GoogleMap map, MapListener mapListener) {
        super(context, map);
        mListener = mapListener;

        setOnClusterClickListener(new OnClusterClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<MyClusterItem> cluster) {
                // Example: a cluster tapped at zoom 12 animates to its position at zoom 13.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                        map.getCameraPosition().zoom + 1);
                map.animateCamera(cameraUpdate);
                return true;
            }
        });

        setOnClusterItemClickListener(new OnClusterItemClickListener<MyClusterItem>() {
            @Override
            public boolean onClusterItemClick(MyClusterItem myClusterItem) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(myClusterItem.getPosition());
                map.animateCamera(cameraUpdate);
                // Returning false lets the map's default marker-click handling run as well.
                return false;
            }
        });
    }

    @Override
    public void onCameraIdle() {
        super.onCameraIdle();
        if (!isMarkerClicked) {
            mListener.onCameraMoved();
        } else {
            isMarkerClicked = false;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        isMarkerClicked = true;
        // A marker titled "user" consumes the click here; the flag is already set, so the next
        // idle is still not reported.
        if (marker.getTitle() != null && marker.getTitle().equals("user")) {
            return true;
        }

        return super.onMarkerClick(marker);
    }
}
