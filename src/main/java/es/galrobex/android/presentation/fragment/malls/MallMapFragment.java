/*
 * Shows malls on a Google map, either one mall or a list of them, depending on whether setMall or
 * setMalls was called before the map arrived. Both setters request the map asynchronously.
 * onMapReady then configures the map, clears it, centres it on the stored user location and starts
 * loading each mall's logo with Picasso. Every loaded or failed logo goes to an AddMarkersTask,
 * which composes the logo onto a pin bitmap off the UI thread and adds the marker, storing it by
 * list position. Each marker's snippet carries that position, and the info window contents and
 * clicks parse it back into a Mall.
 */
package es.galrobex.android.presentation.fragment.malls;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import es.galrobex.android.R;
import es.galrobex.android.data.jsonmodel.Mall;
import es.galrobex.android.domain.entities.UserLocation;
import es.galrobex.android.presentation.ui.activities.MallActivity;
import es.galrobex.android.presentation.utils.DeviceScreenManager;
import es.galrobex.android.presentation.utils.PermissionUtil;
import es.galrobex.android.presentation.utils.UserLocationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MallMapFragment extends SupportMapFragment implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

    private static final String TAG = MallMapFragment.class.getSimpleName();
    private GoogleMap mMap;
    private AddMarkersTask mAddMarkersTask;
    private Mall mMall;
    private List<Mall> mMalls;
    private Target mTarget;

    private static final int MODE_SINGLE_MALL = 0;
    private static final int MODE_MULTIPLE_MALLS = 1;
    /**
     * Starts at 0, which is MODE_SINGLE_MALL, so the map behaves as single-mall when neither
     * setter has run; setupMap reads this value, so it must be set before the map is ready.
     */
    private int mode;

    private static final float DEFAULT_MAP_ZOOM = 17.2f;
    private static final float MAP_ZOOM_MALLS = 13.0f;
    private static final int DEFAULT_MAP_PADDING = 150;
    private Bitmap mPinMarkerBitmap;
    /**
     * Maps list position to marker and is filled in AddMarkersTask.onPostExecute; its size is
     * compared with mMalls.size() to decide when every marker exists.
     */
    private HashMap<Integer, Marker> mMallsMarkersList = new HashMap<>();
    private VisibleRegion mVisibleRegion;
    private PicassoTarget mPicassoTarget;
    /**
     * Picasso holds targets weakly, so this list keeps every multi-mall target reachable while its
     * logo loads.
     */
    private List<PicassoTarget> mPicassoTargetList = new ArrayList<>();

    public MallMapFragment() {
    }

    /**
     * Once mMap is set, setUpMapIfNeeded does nothing, so calling this later changes the mode and
     * mall without redrawing markers.
     */
    public void setMall(Mall mall) {
        mode = MODE_SINGLE_MALL;
        this.mMall = mall;
        setUpMapIfNeeded();
    }

    public void setMalls(List<Mall> malls) {
        mode = MODE_MULTIPLE_MALLS;
        this.mMalls = malls;
        setUpMapIfNeeded();
    }

    /**
     * Single-mall marker, always at position 0; a failed logo load falls through to a null bitmap,
     * which yields the plain pin. The field mTarget keeps the anonymous target referenced while
     * Picasso loads.
     */
    private void addMarker() {
        if (mMall != null) {
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (mMap != null) {
                        mAddMarkersTask = new AddMarkersTask();
                        mAddMarkersTask.execute(new MarkerBitmap(bitmap, 0));
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    onBitmapLoaded(null, null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // An empty URL, or one whose text ends in "null", skips Picasso and draws the plain
            // pin directly.
            if (!TextUtils.isEmpty(mMall.getLogoUrl()) && !mMall.getLogoUrl().endsWith("null")) {
                Picasso.get().load(mMall.getLogoUrl()).into(mTarget);
            } else {
                if (mMap != null) {
                    mAddMarkersTask = new AddMarkersTask();
                    mAddMarkersTask.execute(new MarkerBitmap(null, 0));
                }
            }
        }

    }

    /**
     * indexOf returns the first equal entry, so equal malls in the list share one position and one
     * key in mMallsMarkersList.
     */
    private void addMarkers() {
        for (Mall curMall : mMalls) {
            mPicassoTarget = new PicassoTarget(mMalls.indexOf(curMall));
            mPicassoTargetList.add(mPicassoTarget);
            if (!TextUtils.isEmpty(curMall.getLogoUrl()) && !curMall.getLogoUrl().endsWith("null")) {
                Picasso.get().load(curMall.getLogoUrl()).into(mPicassoTarget);
            } else {
                drawMarker(null, mMalls.indexOf(curMall));
            }
        }
    }

    /**
     * Does nothing without a map or a stored user location. The only caller that checks markers
     * passes animate as false, so the camera moves at once and the region read below matches the
     * new view.
     */
    private void animateToCurrentLocation(boolean checkMarkersPosition, boolean animate) {
        if (mMap != null) {
            LatLng currentLocation;
            UserLocation userLocation = UserLocationUtil.getUserLocation(getActivity());
            if (userLocation != null) {
                currentLocation = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            } else {
                currentLocation = null;
            }

            if (currentLocation != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLocation, MAP_ZOOM_MALLS);
                if (animate) {
                    mMap.animateCamera(cameraUpdate);
                } else {
                    mMap.moveCamera(cameraUpdate);
                }
                mVisibleRegion = mMap.getProjection().getVisibleRegion();
                if (checkMarkersPosition) {
                    checkVisibleMarkers(currentLocation);
                }
            }
        }

    }

    /**
     * Only the most recently created task is referenced here, because each new marker overwrites
     * the field.
     */
    private void cancelAddMarkersTask() {
        if (mAddMarkersTask != null) {
            mAddMarkersTask.cancel(true);
        }
    }

    /**
     * In single mode the mall animation runs after setupMap, so it follows the move to the user
     * location made there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            setupMap();
            if (mode == MODE_SINGLE_MALL) {
                animateToMallLocation();
            }
        }
    }

    /**
     * Runs only once every mall has a marker. If any marker lies in the visible region it stops;
     * otherwise the builder has collected all marker positions, the user location and a user pin
     * are added, and the camera fits them all. Example: three markers all outside the view give
     * bounds spanning those three plus the user.
     */
    private void checkVisibleMarkers(LatLng currentLocation) {
        if (mMap == null || mMalls == null) return;
        boolean allMarkersAdded = mMallsMarkersList.size() == mMalls.size();
        if (!allMarkersAdded) return;
        boolean allItemsNotInCurrentView = true;
        Iterator markersIterator = mMallsMarkersList.values().iterator();
        Marker curMarker;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        while (markersIterator.hasNext()) {
            curMarker = (Marker) markersIterator.next();
            if (mVisibleRegion.latLngBounds.contains(curMarker.getPosition())) {
                allItemsNotInCurrentView = false;
                break;
            }
            builder.include(curMarker.getPosition());
        }
        if (allItemsNotInCurrentView) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 9.5f));
            int paddingDefault = DeviceScreenManager.getMapMarkerPaddingFromScreenDensity(getActivity());
            builder.include(currentLocation);
            MarkerOptions markerOptions = new MarkerOptions().position(currentLocation);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_user_marker));
            mMap.addMarker(markerOptions);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), paddingDefault);
            // newLatLngBounds with padding throws IllegalStateException when the map has not been
            // laid out yet; that case is ignored and the camera stays at zoom 9.5.
            try {
                mMap.animateCamera(cu);
            } catch (IllegalStateException e) {
                // Do nothing
            }
        }
    }

    private void setUpMapIfNeeded() {
        if (mMap == null) {
            getMapAsync(this);
        }
    }

    /**
     * The lint warning is suppressed because the my-location layer is enabled only after the fine
     * location permission check below.
     */
    @SuppressLint("MissingPermission")
    private void setupMap() {
        mMap.setOnMapLoadedCallback(this);
        mMap.setInfoWindowAdapter(new InfoWindowAdapter());
        mMap.setOnMyLocationButtonClickListener(this);
        if (PermissionUtil.isFineLocationPermissionGranted(getActivity())) {
            mMap.setMyLocationEnabled(true);
        }
        UiSettings mapUISettings = mMap.getUiSettings();
        mapUISettings.setMyLocationButtonEnabled(true);
        mapUISettings.setMapToolbarEnabled(true);
        mapUISettings.setRotateGesturesEnabled(false);
        mapUISettings.setCompassEnabled(false);
        mapUISettings.setZoomControlsEnabled(true);

        // Indoor floor plans and the level picker are shown only for a single mall.
        if (mode == MODE_SINGLE_MALL) {
            mMap.setIndoorEnabled(true);
            UiSettings indoorUiSettings = this.mMap.getUiSettings();
            indoorUiSettings.setIndoorLevelPickerEnabled(true);
        } else {
            mMap.setIndoorEnabled(false);
        }

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mode == MODE_SINGLE_MALL) {
                    // Builds a geo URI with the mall's coordinates and its address as the q
                    // parameter, handing the location to whichever app handles ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + mMall.getLat() + "," + mMall.getLng()).buildUpon().appendQueryParameter("q", mMall.getAddress()).build());
                    startActivity(intent);
                } else {
                    try {
                        // The snippet holds the list position written in AddMarkersTask; a
                        // non-numeric snippet or an out-of-range position is silently ignored.
                        int position = Integer.parseInt(marker.getSnippet());
                        Mall selectedMall = mMalls.get(position);
                        getActivity().startActivity(MallActivity.buildIntent(getActivity(), selectedMall));
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }
        });
        // Removes any markers already on the map before the current mode's markers are added.
        mMap.clear();
        animateToCurrentLocation(false, false);
        if (mode == MODE_SINGLE_MALL) {
            addMarker();
        } else {
            addMarkers();
        }
    }

    public void animateToMallLocation() {
        if (mMall != null) {
            LatLng mallLocation = new LatLng(mMall.getLat(), mMall.getLng());
            float zoomLevel;
            // Zoom 13 when a mall list is also set, otherwise the closer 17.2.
            if (mMalls != null) {
                zoomLevel = MAP_ZOOM_MALLS;
            } else {
                zoomLevel = DEFAULT_MAP_ZOOM;
            }
            CameraUpdate mapCordsFocus = CameraUpdateFactory.newLatLngZoom(new LatLng(mallLocation.latitude, mallLocation.longitude), zoomLevel);
            setUpMapIfNeeded();
            mMap.animateCamera(mapCordsFocus);
        }
    }

    /**
     * Without a map the request is dropped, so that position never gets a marker and the
     * all-markers check in onPostExecute never matches.
     */
    public void drawMarker(Bitmap bitmap, int position) {
        if (mMap != null) {
            mAddMarkersTask = new AddMarkersTask();
            mAddMarkersTask.execute(new MarkerBitmap(bitmap, position));
        }
    }

    /**
     * Markers are keyed by list position, so the same position selects both the mall and its
     * marker; a marker that has not been added yet shows nothing.
     */
    public void markMall(int position) {
        if (mMalls != null) {
            mMall = mMalls.get(position);
            if (!mMallsMarkersList.isEmpty()) {
                Marker marker = mMallsMarkersList.get(position);
                if (marker != null) {
                    marker.showInfoWindow();
                }
            }
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Single-mall branch, taken only when no list is set. With a device-detected location the
        // camera fits the mall and user with 150 padding; with a manually chosen location it only
        // zooms to the mall at 17.2.
        if (mMall != null && mMap != null && mMalls == null) {
            LatLngBounds latLngBounds;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(mMall.getLat(), mMall.getLng()));
            boolean isManualLocated = UserLocationUtil.isManualLocated(getActivity());
            if (!isManualLocated) {
                UserLocation userLocation = UserLocationUtil.getUserLocation(getActivity());
                builder.include(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()));
            }
            latLngBounds = builder.build();
            CameraUpdate mapCordsFocus;
            if (!isManualLocated) {
                mapCordsFocus = CameraUpdateFactory.newLatLngBounds(latLngBounds, DEFAULT_MAP_PADDING);
            } else {
                mapCordsFocus = CameraUpdateFactory.newLatLngZoom(new LatLng(mMall.getLat(), mMall.getLng()), DEFAULT_MAP_ZOOM);
            }
            mMap.animateCamera(mapCordsFocus);
        } else if (mMalls != null && mMap != null) {
            animateToCurrentLocation(false, true);
        }
        // Returning true consumes the click, so the map's default move to the my-location point
        // does not run.
        return true;
    }

    /**
     * getInfoWindow returns null, so the map draws its default frame around getInfoContents. A
     * marker without a numeric snippet, such as the user pin from checkVisibleMarkers, whose null
     * snippet makes parseInt throw NumberFormatException, gets a layout with empty fields.
     */
    public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private InfoWindowAdapter() {
        }

        @Override
        public View getInfoContents(Marker marker) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.marker_info_window_mall, null, false);
            if (marker != null) {
                try {
                    final int MALL_ID_POSITION = Integer.parseInt(marker.getSnippet());
                    Mall curMall;
                    if (mMalls != null) {
                        curMall = mMalls.get(MALL_ID_POSITION);
                    } else {
                        curMall = mMall;
                    }
                    ((TextView)convertView.findViewById(R.id.mall_name)).setText(curMall.getName());
                    ((TextView)convertView.findViewById(R.id.mall_address)).setText(curMall.getAddress());
                } catch (NumberFormatException e) {

                }

            }
            return convertView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * doInBackground composes the icon and MarkerOptions off the UI thread; onPostExecute adds the
     * marker on the main thread and stores it under key, the position copied from the input.
     */
    public class AddMarkersTask extends AsyncTask {
        private int key;

        private AddMarkersTask() {
        }

        @Override
        public Object doInBackground(Object[] params) {
            MarkerOptions markerOptions = new MarkerOptions();
            // The logo's longer side becomes 6/10 of the pin width. The other side is scaled
            // through a ×100 step with integer division: pin width 100 and a 300×200 logo give
            // width 60 and height ((60*100)/300*200)/100 = 40.
            int sizeScale = 6;
            int sizeScale2 = 100;
            if (getActivity() != null) {
                MarkerBitmap markerBitmap = (MarkerBitmap) params[0];
                Bitmap targetBitmap = markerBitmap.bitmap;
                Mall curMall;
                if (mode == MODE_SINGLE_MALL) {
                    curMall = mMall;
                } else {
                    curMall = mMalls.get(markerBitmap.position);
                }
                key = markerBitmap.position;
                // The pin resource is decoded once and cached, then copied as a mutable ARGB_8888
                // bitmap per marker so drawing does not alter the cached pin.
                if (mPinMarkerBitmap == null) {
                    mPinMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_malls_pin);
                }
                Bitmap bmResult = mPinMarkerBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (targetBitmap != null) {
                    Canvas canvas = new Canvas(bmResult);
                    int bitmapSize = mPinMarkerBitmap.getWidth();
                    int bitmapTargetWidth = targetBitmap.getWidth();
                    int bitmapTargetHeight = targetBitmap.getHeight();
                    int resizewidth;
                    int resizeheight;
                    // Square logos take the height branch; both sides end up equal to 6/10 of the
                    // pin width.
                    if (targetBitmap.getWidth() > targetBitmap.getHeight()) {
                        resizewidth = bitmapSize * sizeScale / 10;
                        resizeheight = ((resizewidth * sizeScale2) / bitmapTargetWidth * bitmapTargetHeight) / sizeScale2;
                    } else {
                        resizeheight = bitmapSize * sizeScale / 10;
                        resizewidth = ((resizeheight * sizeScale2) / bitmapTargetHeight * bitmapTargetWidth) / sizeScale2;
                    }

                    Bitmap bitmapResize = Bitmap.createScaledBitmap(targetBitmap, resizewidth, resizeheight, true);
                    // Centres the logo on the point (pinWidth/2, pinWidth/2), using the width on
                    // both axes: pin width 100 and a 60×30 logo draw at (20, 35).
                    canvas.drawBitmap(bitmapResize, bitmapSize / 2 - bitmapResize.getWidth() / 2, bitmapSize / 2 - bitmapResize.getHeight() / 2, null);
                }
                LatLng mall_latlngMarker = new LatLng(curMall.getLat(), curMall.getLng());
                markerOptions = new MarkerOptions().position(mall_latlngMarker).icon(BitmapDescriptorFactory.fromBitmap(bmResult)).snippet(Integer.toString(key));
            }
            return markerOptions;
        }

        @Override
        public void onPostExecute(Object result) {
            MarkerOptions markerOptions = (MarkerOptions) result;

            // Options without an icon add no marker. This happens when the activity was gone.
            if (markerOptions == null || markerOptions.getIcon() == null) {
                return;
            }

            Marker mallMarker = mMap.addMarker(markerOptions);
            mMallsMarkersList.put(key, mallMarker);
            // When the last list marker arrives, the camera snaps to the user location and
            // checkVisibleMarkers widens the view if no mall is in sight.
            if (mMalls != null && mMalls.size() == mMallsMarkersList.size()) {
                animateToCurrentLocation(true, false);
            }
            super.onPostExecute(markerOptions);
        }
    }

    /**
     * Pairs a logo (null for a plain pin) with the mall's list position (0 in single mode).
     */
    public class MarkerBitmap {
        public Bitmap bitmap;
        public int position;

        public MarkerBitmap(Bitmap bitmap, int position) {
            this.bitmap = bitmap;
            this.position = position;
        }
    }

    /**
     * Both load outcomes reach drawMarker; a failure passes null, so that mall still gets a plain
     * pin.
     */
    public class PicassoTarget implements Target {
        private int mPosition;

        public PicassoTarget(int pos) {
            this.mPosition = pos;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            drawMarker(bitmap, mPosition);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            drawMarker(null, mPosition);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }

    /**
     * cancel(true) on an AsyncTask means onPostExecute is not called for it, so the referenced
     * task adds no marker after the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelAddMarkersTask();
    }
}
