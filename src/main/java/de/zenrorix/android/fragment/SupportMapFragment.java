package de.zenrorix.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * The Maps API's SupportMapFragment of the support-library era, on which the older program's map
 * fragments are built: a support v4 Fragment whose view is a MapView (the stand-in
 * com.google.android.gms.maps.SupportMapFragment is an AndroidX Fragment, which the support
 * FragmentManagers of the older program can't host). getMap() is null until the view exists.
 */
public class SupportMapFragment extends Fragment {

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(inflater.getContext());
        mMapView.onCreate(savedInstanceState);
        return mMapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return mMapView != null ? mMapView.getMap() : null;
    }
}
