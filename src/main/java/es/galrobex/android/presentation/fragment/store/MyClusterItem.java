/*
 * Adapts a MarkerOptions into a cluster item. Position, title, snippet and icon are read once in
 * the constructor and returned unchanged by the getters, so the clustering code can place the item
 * and MyClusterRenderer can give its marker the stored icon and snippet.
 */
package es.galrobex.android.presentation.fragment.store;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

public class MyClusterItem implements ClusterItem {
    private final LatLng latLng;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor bitmapDescriptor;

    public MyClusterItem(MarkerOptions markerOptions) {
        this.latLng = markerOptions.getPosition();
        this.title = markerOptions.getTitle();
        this.snippet = markerOptions.getSnippet();
        this.bitmapDescriptor = markerOptions.getIcon();
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }
}
