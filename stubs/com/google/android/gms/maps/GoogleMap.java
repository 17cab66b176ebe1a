// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API). Nothing is drawn:
// the map keeps its markers, camera and listeners, and answers
// getProjection() from the camera target and zoom and the size of its MapView (see Projection).
// Camera moves take effect at once; OnCameraChangeListener and OnCameraIdleListener, and the
// CancelableCallback of animateCamera, are then called on the next turn of the main looper.
// OnMapLoadedCallback is called once the map view has been attached and laid out.
// A tap on the map surface calls OnMapClickListener and a long press OnMapLongClickListener, with
// the point under the finger. Marker.showInfoWindow() puts the InfoWindowAdapter's view (or a
// title/snippet text when there is no adapter) at the top of the MapView; tapping that view calls
// OnInfoWindowClickListener. There is no indoor data, no my-location layer and no marker drawing,
// so the indoor, marker-click, marker-drag and my-location-button listeners are never called.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final MarkerOwner markerOwner = new MarkerOwner();
    private int nextMarkerId;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), WebMercator.MIN_ZOOM);
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindowView;

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowLongClickListener onInfoWindowLongClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ----------------------------------------------------------------------------------------
    // Camera
    // ----------------------------------------------------------------------------------------

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, null);
    }

    /**
     * The update takes effect at once, with no animation, so a later move never interrupts it and
     * the callback's onCancel is never called; in the Maps API, a move made during an animation
     * cancels it and calls onCancel.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        applyCamera(update, callback);
    }

    public Projection getProjection() {
        return new Projection(WebMercator.visibleRegion(camera, mapView.getWidth(), mapView.getHeight(), density()));
    }

    private void applyCamera(CameraUpdate update, final CancelableCallback callback) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            // Not laid out yet: bounds are fitted to the screen size instead.
            DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        camera = update.apply(camera, width, height, density());
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onFinish();
                if (onCameraChangeListener != null) onCameraChangeListener.onCameraChange(moved);
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    // ----------------------------------------------------------------------------------------
    // Shapes
    // ----------------------------------------------------------------------------------------

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markerOwner);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map (not in the real API; for tests). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * The map keeps no reference to circles or polylines, so clear() leaves them, unlike the Maps
     * API, whose clear() also removes circles and polylines.
     */
    public Circle addCircle(CircleOptions options) {
        return new Circle(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options);
    }

    /** Removes every marker. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
    }

    // ----------------------------------------------------------------------------------------
    // Settings
    // ----------------------------------------------------------------------------------------

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Returns whether indoor maps could be enabled; the stand-in has none, so false when asked. */
    public boolean setIndoorEnabled(boolean enabled) {
        return !enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Only the flag is stored: the Maps API draws the my-location layer and throws
     * SecurityException when the app lacks location permission, and this stub does neither.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // ----------------------------------------------------------------------------------------
    // Listeners
    // ----------------------------------------------------------------------------------------

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnIndoorStateChangeListener(OnIndoorStateChangeListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        onInfoWindowLongClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /** Called once, after the map view has been attached and laid out. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    // ----------------------------------------------------------------------------------------
    // Taps on the map surface (from MapView)
    // ----------------------------------------------------------------------------------------

    void onSurfaceClick(float x, float y) {
        closeInfoWindow();
        if (onMapClickListener != null) onMapClickListener.onMapClick(pointAt(x, y));
    }

    void onSurfaceLongClick(float x, float y) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(pointAt(x, y));
    }

    /** The position under view pixel (x, y). */
    private LatLng pointAt(float x, float y) {
        double world = WebMercator.worldSize(camera.zoom, density());
        double px = WebMercator.x(camera.target.longitude) + (x - mapView.getWidth() / 2.0) / world;
        double py = WebMercator.y(camera.target.latitude) + (y - mapView.getHeight() / 2.0) / world;
        py = Math.max(0.0, Math.min(1.0, py));
        return new LatLng(WebMercator.latitude(py), WebMercator.longitude(px));
    }

    // ----------------------------------------------------------------------------------------
    // Info windows
    // ----------------------------------------------------------------------------------------

    private void closeInfoWindow() {
        if (infoWindowView != null && infoWindowView.getParent() == mapView) {
            mapView.removeView(infoWindowView);
        }
        infoWindowView = null;
        infoWindowMarker = null;
    }

    private View buildInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            View view = infoWindowAdapter.getInfoWindow(marker);
            // In the Maps API, the view from getInfoContents goes inside the default window frame;
            // here it becomes the whole window, just as the view from getInfoWindow does.
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
            if (view != null) return view;
        }
        if (marker.getTitle() == null) return null;
        TextView text = new TextView(mapView.getContext());
        text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
        return text;
    }

    private final class MarkerOwner implements Marker.Owner {
        @Override
        public void remove(Marker marker) {
            if (marker == infoWindowMarker) closeInfoWindow();
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(final Marker marker) {
            if (!markers.contains(marker) || !marker.isVisible()) return;
            closeInfoWindow();
            View view = buildInfoWindow(marker);
            if (view == null) return;
            infoWindowMarker = marker;
            infoWindowView = view;
            // The Maps API draws the adapter's view once as an image above the marker, so its
            // children get no touches; here the live view is added, later changes to it show, and
            // any click or long-click listener it had is replaced by the two set here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onInfoWindowLongClickListener == null) return false;
                    onInfoWindowLongClickListener.onInfoWindowLongClick(marker);
                    return true;
                }
            });
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) closeInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    }

    // ----------------------------------------------------------------------------------------
    // Callback interfaces
    // ----------------------------------------------------------------------------------------

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** @deprecated replaced by OnCameraIdleListener in the Maps API; still called here. */
    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnIndoorStateChangeListener {
        void onIndoorBuildingFocused();

        void onIndoorLevelActivated(IndoorBuilding building);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
