/*
 * Shows the stores of one favourite as markers on a Google map hosted in this SupportMapFragment.
 * When the map is ready, the camera moves to the user's location and the visible region is saved;
 * getStores then waits a short delay and asks the view model for up to LOAD_LIMIT_STORES stores in
 * that region. Results come back through storesLiveData. storesReceived downloads each marker icon
 * on an IO scope and adds markers one at a time on the main thread, then removes markers of stores
 * that were not returned and recenters the camera if no marker is visible. mStoresMap, keyed by
 * store id, is shared by marker creation, the info window adapter and the refresh. setFavourite
 * must be called before a load runs, because launchGetStores reads mFavouriteId with !!.
 */
package es.galrobex.android.presentation.ui.favourite_detail

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.listener.OnLoadingListener
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity
import es.galrobex.android.presentation.utils.PermissionUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import java.io.IOException
import kotlin.math.abs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class FavouriteMapFragment : SupportMapFragment(),GoogleMap.OnInfoWindowClickListener,OnMapReadyCallback  {

    /**
     * Obtained lazily through Koin's viewModel delegate, so it is scoped to this fragment.
     */
    private val favouriteMapViewModel: FavouriteMapViewModel by viewModel()

    companion object {
        // Being in the companion object, the last recorded region is shared by every instance of
        // this fragment and outlives any single instance.
        private var mVisibleRegion: VisibleRegion? = null
        private const val LOAD_LIMIT_STORES = 10
        // Milliseconds getStores waits before loading. A new call within this window cancels the
        // pending load, so a burst of calls ends in one request.
        private const val RELOAD_DELAY_MILLIS = 500

    }

    internal var mLoadingListener: OnLoadingListener? = null
    private var mMap: GoogleMap? = null
    /**
     * Screen density, set in onCreate and used to scale downloaded marker icons.
     */
    internal var mDisplayDensity: Float = 0f
    @SuppressLint("UseSparseArrays")
    private val mStoresMap =  HashMap<String,StoreEntityResponse>()
    /**
     * Id of a store whose info window should open once its marker exists. checkShowStoreInfoWindow
     * resets it to null after showing the window.
     */
    private var mShowStoreInfoId: String? = null
    private var mSelectedStore: StoreEntityResponse? = null
    /**
     * True until centerStoresMap has moved the camera once. checkShowStoreInfoWindow recenters
     * only while this is true.
     */
    private var mNeedCheckVisibleMarkers = true
    private var mFavouriteId: String? = null
    private var mFavouriteType: String? = null

    /**
     * Main-thread scope for the delayed store requests. SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * IO scope for blocking icon downloads in storesReceived.
     */
    private val iconScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun setFavourite(favId:String,favType: String){
        mFavouriteId = favId
        mFavouriteType = favType
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // The map is requested only when none is held yet. It arrives later through onMapReady.
        if (mMap == null) {
            MapsInitializer.initialize(requireContext())
            setUpMapIfNeeded()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
    }

    private fun observeData() {
        // Loading shows progress, and Error hides it. On Success, progress is hidden only after
        // every marker has been added in storesReceived.
        observe(this, favouriteMapViewModel.storesLiveData) { event ->
            when (event) {
                ViewModelEvent.Loading -> mLoadingListener?.onLoading(true)
                is ViewModelEvent.Success -> storesReceived(event.data)
                is ViewModelEvent.Error -> errorReceived(event.throwable)
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.mMap = googleMap
        if (mMap != null) {
            // resetMap runs first, so listeners, the adapter and an empty store map are in place
            // before the camera moves and a region is recorded.
            resetMap()
            animateToCurrentLocation()
        }
    }

    override fun onInfoWindowClick(marker: Marker) {
        val intent = Intent(activity, StoreDetailActivity::class.java)
        // The snippet is the store id set in getMarkerForStore.
        intent.putExtra("storeId", marker.snippet)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = resources.displayMetrics
        mDisplayDensity = metrics.density
    }

    /**
     * Moves the camera to the user's location unless it is already there, and stores the visible region.
     */
    private fun animateToCurrentLocation() {
        val userLocation = UserLocationUtil.getUserLocation(activity)
        val lat = userLocation.latitude
        val lng = userLocation.longitude
        val update = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 14F)

        setUpMapIfNeeded()
        if (mMap != null) {
            // Relative offset between the camera target and the user. For example, a camera
            // latitude of 40.0000 with the user at 40.0020 gives |1 - 40.0/40.002| ≈ 0.00005. That
            // is below 0.0001, so the camera is not moved.
            var diffLat = abs(1.0 - (mMap!!.cameraPosition.target.latitude / lat))
            var diffLong = abs(1.0 - (mMap!!.cameraPosition.target.longitude / lng))
            val visibleRegion = if (diffLat < 0.0001 && diffLong < 0.0001) {
                mMap!!.projection.visibleRegion
            } else {
                // moveCamera repositions without animation, so the projection read next already
                // reflects the user's location.
                mMap!!.moveCamera(update)
                mMap!!.projection.visibleRegion
            }

            mVisibleRegion = visibleRegion
        }
    }

    @SuppressLint("MissingPermission")
    private fun resetMap() {
        mMap?.setOnInfoWindowClickListener(this)
        mMap?.setInfoWindowAdapter(InfoWindowAdapter())
        mMap?.setIndoorEnabled(false)

        // The my-location layer needs fine location permission, so it is switched on only when the
        // permission is granted.
        if (activity != null && PermissionUtil.isFineLocationPermissionGranted(activity!!)) {
            mMap?.isMyLocationEnabled = true
        }

        val uiSettings = mMap?.uiSettings
        uiSettings?.isMyLocationButtonEnabled = true
        uiSettings?.isMapToolbarEnabled = true
        uiSettings?.isRotateGesturesEnabled = false
        uiSettings?.isZoomControlsEnabled = true
        uiSettings?.setIndoorLevelPickerEnabled(false)
        uiSettings?.isCompassEnabled = false

        // Stored stores and map markers are cleared together, so mStoresMap never keeps an entry
        // whose marker is gone.
        activity?.runOnUiThread {
            mStoresMap.clear()
            mMap?.clear()
        }
    }

    private fun setUpMapIfNeeded() {
        // getMapAsync delivers the map later to onMapReady. mMap stays null until then, which is
        // why callers check it again after calling this.
        if (mMap == null) {
            getMapAsync(this)
        }
    }

    inner class InfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * getInfoWindow returns null, so the map keeps its default frame and uses this view as the
         * contents. The shown store is also recorded as mSelectedStore. With no stored stores, the
         * inflated layout is returned unfilled.
         */
        override fun getInfoContents(marker: Marker?): View {
            val inflater = LayoutInflater.from(activity)
            val v = inflater.inflate(R.layout.marker_info_window, null, false)
            if (marker != null && mStoresMap.size > 0) {
                val storeId = marker.snippet
                val storeModel = mStoresMap[storeId]
                mSelectedStore = storeModel
                val storeName = v.findViewById<TextView>(R.id.store_name)
                storeName.text = storeModel?.retailer?.name
                val storeAddress = v.findViewById<TextView>(R.id.store_address)
                storeAddress.text = storeModel?.address?.location
                val locality = v.findViewById<TextView>(R.id.store_address_locality)
                val postCode = storeModel?.address?.postCode
                val citi = storeModel?.address?.locality
                // A missing post code or locality is printed as the text "null".
                locality.text = "$postCode $citi"

            }

            return v
        }

        override fun getInfoWindow(marker: Marker): View? {
            return null
        }
    }


    /**
     * Only the first argument is used. A store already in mStoresMap is skipped, so repeated loads
     * do not duplicate markers. A store without a marker (no coordinates or icon) is not recorded.
     */
    internal fun publishProgress(vararg storeEntityResponse: StoreEntityResponse) {
        if (storeEntityResponse.isNotEmpty()) {
            val store = storeEntityResponse[0]
            if (mStoresMap.containsKey(store.id)) return
            this.setUpMapIfNeeded()
            if (mMap != null) {
                val marker = getMarkerForStore(store)
                if (marker != null) {
                    store.marker = marker
                    mStoresMap.put(store.id!!, store)
                }
            }
        }
    }

    /**
     * Latitude and longitude are parsed from text, so a non-numeric value throws
     * NumberFormatException. No marker is made unless both coordinates and the icon bitmap are
     * present.
     */
    private fun getMarkerForStore(store: StoreEntityResponse): Marker? {
        val marker: Marker?
        if(store.latitude != null && store.longitude != null && store.retailerMarker != null) {
            val latLng = LatLng(java.lang.Double.parseDouble(store.latitude),
                    java.lang.Double.parseDouble(store.longitude))
            val markerOptions: MarkerOptions = MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(store.retailerMarker)).snippet(store.id)
            marker = mMap!!.addMarker(markerOptions)
        } else marker = null

        return marker
    }

    private fun storesReceived(stores: List<StoreEntityResponse>) {
        // Runs on IO because Picasso's get() downloads synchronously.
        iconScope.launch {
            val storesMap = HashMap<String,StoreEntityResponse>()
            storesMap.clear()

            stores.filter { it.id != null }.forEach { store ->
                try {
                    val bitmapIcon: Bitmap? = Picasso.get()
                        .load(store.images?.markerHighResUrl).get()

                    bitmapIcon?.let {
                        // Width and height are halved with integer division and then multiplied by
                        // density. For example, a 65×64 icon at density 3.0 gives 32×3 = 96 by 96.
                        store.retailerMarker = Bitmap.createScaledBitmap(
                            bitmapIcon,
                            (bitmapIcon.width / 2 * mDisplayDensity).toInt(),
                            (bitmapIcon.height / 2 * mDisplayDensity).toInt(), true
                        )
                    }

                } catch (e: IOException) {
                    // A failed download leaves retailerMarker unchanged. If it is null, no marker
                    // is added, but the store is still put in storesMap below.
                    e.printStackTrace()
                }

                storesMap[store.id!!] = store

                // Each store is put on the map as soon as its icon is ready, instead of after the
                // whole list.
                withContext(Dispatchers.Main) { publishProgress(store) }
            }

            withContext(Dispatchers.Main) {
                // storesMap holds every store with an id from this response, so the refresh only
                // removes markers left over from earlier responses.
                refreshStoresMap(storesMap)

                centerStoresMap()
                mLoadingListener?.onLoading(false)
            }
        }
    }

    private fun errorReceived(throwable: Throwable?) {
        mLoadingListener?.onLoading(false)
    }

    /**
     * Removes the markers of the stores that are no longer in newStores,
     * and clears the selected store when it is no longer in newStores.
     */
    internal fun refreshStoresMap(newStores: HashMap<String, StoreEntityResponse>) {
        // Removing through the iterator deletes entries while walking the keys without a
        // ConcurrentModificationException.
        val iter = mStoresMap.keys.iterator()
        while (iter.hasNext()) {
            val storeId = iter.next()
            if (!newStores.containsKey(storeId)) {
                val storeEntityResponse = mStoresMap[storeId]
                storeEntityResponse?.marker?.remove()
                iter.remove()
            }
            if (mSelectedStore != null) {
                if (!newStores.containsKey(mSelectedStore!!.id)) {
                    mSelectedStore = null
                }
            }
        }

        // After pruning, either the pending info window is opened or the camera is recentered.
        checkShowStoreInfoWindow()
    }

    private fun checkShowStoreInfoWindow() {
        if (mShowStoreInfoId != null) {
            val storeEntityResponse = mStoresMap[mShowStoreInfoId!!]
            if (storeEntityResponse != null) {
                val marker = storeEntityResponse.marker
                if (marker != null) {
                    marker.showInfoWindow()
                    mShowStoreInfoId = null
                }
            }
        } else if (mNeedCheckVisibleMarkers) {
            centerStoresMap()
        }
    }

    internal fun centerStoresMap() {
        if(mStoresMap.isNotEmpty() && mMap != null) {
            // Only recenter when no store marker is inside the current visible region
            var noneVisible = true
            val builder =  LatLngBounds.Builder()
            // Marker positions are added to the bounds until one falls inside the saved region. If
            // none does, the bounds cover every stored marker.
            for (store in mStoresMap.values) {
                if (mVisibleRegion?.latLngBounds?.contains(store.marker?.position) == true) {
                    noneVisible = false
                    break
                }
                builder.include(store.marker?.position)
            }

            if(noneVisible) {
                // Padding is 150 px around the bounds. moveCamera can throw here, for example when
                // the map has not been laid out yet. In that case mNeedCheckVisibleMarkers stays
                // true, so a later refresh tries again.
                val update: CameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 150)
                try {
                    mMap?.moveCamera(update)
                    mNeedCheckVisibleMarkers = false
                }catch (e: Exception){}

            }
        }
    }

    /**
     * Synchronized on the fragment instance, so concurrent calls do not interleave region capture
     * and load scheduling.
     */
    @Synchronized
    fun getStores(resetCenter: Boolean) {
        this.setUpMapIfNeeded()

        if (mMap != null) {
            if(resetCenter){
                this.animateToCurrentLocation()
            }
            else{
                // The region is captured when the call is made, and the delayed load reads it
                // afterwards.
                mVisibleRegion = mMap!!.projection?.visibleRegion


                // Cancels any pending delayed load, so only the latest call within
                // RELOAD_DELAY_MILLIS reaches launchGetStores.
                coroutineScope.coroutineContext.cancelChildren()
                // If the load throws, the handler hides the progress indicator.
                coroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                    mLoadingListener?.onLoading(false)

                }) {
                    delay(RELOAD_DELAY_MILLIS.toLong())
                    launchGetStores()
                }
            }

        }
    }

    private fun launchGetStores(){
        // A region whose eight corner coordinates are all 0.0 means the map has no real region
        // yet, so no request is sent.
        if(mVisibleRegion != null && !isZeroVisibleRegion(mVisibleRegion!!)) {
            val id = mFavouriteId!!
            val lat = UserLocationUtil.getUserLocation(activity).latitude
            val lon = UserLocationUtil.getUserLocation(activity).longitude
            val fRight
                    = listOf(mVisibleRegion!!.farRight.latitude,mVisibleRegion!!.farLeft.longitude)
            val nLeft = listOf(mVisibleRegion!!.nearLeft.latitude,mVisibleRegion!!.farRight.longitude)

            // The user's location is sent along with two corner pairs from the visible region,
            // with at most LOAD_LIMIT_STORES results.
            favouriteMapViewModel.getStore(id,distanceField = false,showOnlyStoresWithOffers = false,limit = LOAD_LIMIT_STORES,
                latitude = lat, longitude = lon, topLeft = fRight,
                bottomRight = nLeft)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The first time the page becomes visible with no stores, a load starts for the current
        // camera region.
        if (isVisibleToUser && mStoresMap.isEmpty()) {
            this.getStores(false)
        }
    }

    private fun isZeroVisibleRegion(visibleRegion: VisibleRegion): Boolean {
        return visibleRegion.farLeft.latitude == 0.0 && visibleRegion.farLeft.longitude == 0.0
                && visibleRegion.farRight.latitude == 0.0 && visibleRegion.farRight.longitude == 0.0
                && visibleRegion.nearLeft.latitude == 0.0 && visibleRegion.nearLeft.longitude == 0.0
                && visibleRegion.nearRight.latitude == 0.0 && visibleRegion.nearRight.longitude == 0.0
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending delayed loads and icon downloads are cancelled, so none of them touches the map
        // or listener after destruction.
        coroutineScope.coroutineContext.cancelChildren()
        iconScope.coroutineContext.cancelChildren()
    }

    fun setLoadingListener(listener: OnLoadingListener) {
        // The listener receives onLoading(true) when a load starts and onLoading(false) when it
        // ends or fails.
        mLoadingListener = listener
    }
}
