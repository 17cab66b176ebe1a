/*
 * Shows stores and malls as markers on a Google map and reloads them as the camera moves. Once the
 * map is ready, setUpMap installs the cluster manager and a separate mall marker collection, and
 * initStores centres the camera on the user and calls getStores. getStores asks the shared view
 * model for stores in the visible region after a debounce. The view model answers through
 * storesLiveData: each retailer image is downloaded on an IO scope, and a cluster item is then
 * added on the main thread. Malls arrive through mallsLiveData and get a pin with the mall logo
 * drawn on it. Store markers carry the store id as their snippet and mall markers carry their
 * index in mMallList, and snippets longer than three characters are treated as stores.
 */
package es.galrobex.android.presentation.ui.stores_map

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.WorkerThread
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
import com.google.maps.android.collections.MarkerManager
import com.squareup.picasso.Picasso
import es.galrobex.android.R
import es.galrobex.android.data.entities.StoreEntityResponse
import es.galrobex.android.data.jsonmodel.Mall
import es.galrobex.android.domain.entities.Event
import es.galrobex.android.presentation.extensions.observe
import es.galrobex.android.presentation.fragment.store.MapListener
import es.galrobex.android.presentation.fragment.store.MyClusterItem
import es.galrobex.android.presentation.fragment.store.MyClusterManager
import es.galrobex.android.presentation.fragment.store.MyClusterRenderer
import es.galrobex.android.presentation.ui.activities.MallActivity
import es.galrobex.android.presentation.ui.activities.StoreDetailActivity
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import java.io.IOException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class StoresMapFragment : SupportMapFragment(),
    GoogleMap.OnInfoWindowClickListener,
    OnMapReadyCallback, MapListener {

    /**
     * Screen density read in onCreate; createRetailerBitmap multiplies image sizes by it, so it
     * must be set before the first store batch arrives.
     */
    private var mDisplayDensity = 0f
    /**
     * Pin image decoded once, on the first drawMarker call; each mall draws on its own mutable
     * copy, so the cached bitmap itself is never painted.
     */
    var mPinMarkerBitmap: Bitmap? = null
    /**
     * Set after camera moves made by code (initStores, checkStoresZoom) so that the next
     * onCameraMoved call only clears it instead of reloading stores.
     */
    private var mIsCameraChangedAuto = false
    /**
     * True until checkStoresZoom has run once, so only the first non-empty store batch refits the
     * camera.
     */
    var mIsFirstZoom = true
    /**
     * Stays null until the first mall emission; later malls are only appended, so existing
     * indices, which mall snippets rely on, keep pointing at the same mall.
     */
    var mMallList: ArrayList<Mall>? = null
    var mMap: GoogleMap? = null
    internal var mClusterManager: MyClusterManager? = null
    private var mMallMarkers: MarkerManager.Collection? = null
    /**
     * Main-thread scope for the debounced reload in getStores; its children are cancelled before
     * each new reload, and onDestroy cancels both scopes.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * IO scope for the blocking retailer image downloads done while handling each store batch.
     */
    private val storesScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val storesMapViewModel: StoresMapViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val metrics = resources.displayMetrics
        mDisplayDensity = metrics.density
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
        MapsInitializer.initialize(activity?.applicationContext)
        setUpMapIfNeeded()
    }

    override fun onDestroy() {
        coroutineScope.coroutineContext.cancel()
        storesScope.coroutineContext.cancel()
        super.onDestroy()
    }

    /**
     * A snippet longer than three characters is a store id and opens the store detail. Otherwise
     * the snippet is parsed as an index into mMallList. A non-numeric snippet, an index out of
     * range or a null list is caught, so the click does nothing. Markers without a snippet are
     * ignored.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (marker.snippet != null) {
            if (marker.snippet!!.length > 3) {
                val intent = Intent(activity, StoreDetailActivity::class.java)
                intent.putExtra("storeId", marker.snippet)
                startActivity(intent)
            } else {
                try {
                    val mall = mMallList!![Integer.parseInt(marker.snippet)]
                    requireActivity().startActivity(MallActivity.buildIntent(requireActivity(), mall))
                } catch (ex: Exception) {

                }

            }
        }
    }

    /**
     * setUpMap clears the map and mStoresMap first; malls already loaded are then redrawn, and
     * initStores moves the camera and starts the first store request.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if (mMap != null) {
            setUpMap()
            mMallList?.let { addMallMarkers(it) }
            initStores()
        }
    }

    /**
     * Camera moves by the user trigger a reload. A move flagged by code consumes the flag once
     * instead.
     */
    override fun onCameraMoved() {
        if (!mIsCameraChangedAuto) {
            getStores()
        } else {
            mIsCameraChangedAuto = false
        }
    }

    private fun observeData() {
        observe(this, storesMapViewModel.mallsLiveData) {
            if (it != null) {
                // The first emission is taken as the list. Later emissions add only malls not
                // already contained, so overlapping region queries don't draw a mall twice. For
                // example, list [A, B] with emission [B, C] appends C at index 2, and its marker
                // snippet becomes "2".
                if (mMallList == null) {
                    mMallList = it as ArrayList<Mall>?
                    addMallMarkers(mMallList!!)
                } else {
                    val mallsToAdd = mutableListOf<Mall>()
                    it.forEach { mall ->
                        if (!mMallList!!.contains(mall)) {
                            mallsToAdd.add(mall)
                        }
                    }
                    mMallList?.addAll(mallsToAdd)
                    addMallMarkers(mallsToAdd)
                }
            }
        }
        observe(this, storesMapViewModel.storesLiveData) {
            // A null or empty batch adds nothing and just shows the map and ends the loading
            // state.
            val first = it.isNullOrEmpty()
            if (!first) {
                val storeList = ArrayList<StoreEntityResponse>()
                val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }
                // Each store's image is fetched on IO; the code then switches to the main thread
                // for the marker. Stores already present in mStoresMap are skipped. A store is
                // recorded only if putMarkerForStore appended it to storeList, meaning it had
                // coordinates and a bitmap.
                storesScope.launch(coroutineExceptionHandler) {
                    it.forEach { store ->
                        createRetailerBitmap(store)
                        withContext(Dispatchers.Main) {
                            if (mStoresMap != null && !mStoresMap!!.containsKey(store.id)) {
                                // Requests the map again if it isn't ready; while mMap is null the
                                // store gets no marker and isn't recorded.
                                setUpMapIfNeeded()
                                if (mMap != null) {
                                    putMarkerForStore(store, storeList)
                                    if (storeList.lastOrNull() === store) {
                                        mStoresMap!![store.id!!] = store
                                    }
                                }
                            }
                        }
                    }
                    // Clustering runs once after the whole batch, so the added items only become
                    // visible here. The camera is fitted for the first batch, then the parent is
                    // told to show the map.
                    withContext(Dispatchers.Main) {
                        mClusterManager?.cluster()

                        if (mIsFirstZoom) {
                            checkStoresZoom(storeList)
                        }
                        (parentFragmentManager.findFragmentByTag("mapFragment") as? StoresMapParentFragment)?.showMap()
                        storesMapViewModel.setIsLoading(false)
                    }
                }
            } else {
                (parentFragmentManager.findFragmentByTag("mapFragment") as? StoresMapParentFragment)?.showMap()
                storesMapViewModel.setIsLoading(false)
            }
        }
    }

    /**
     * Fits the camera to every store in the batch plus the user location, adding the user marker
     * when the location was set manually. The user point is always included, so the bounds are
     * never empty. newLatLngBounds without a size throws IllegalStateException if the map hasn't
     * been laid out yet. That is caught, and then no auto-move flag is set.
     */
    internal fun checkStoresZoom(storeList: List<StoreEntityResponse>) {
        val builder = LatLngBounds.Builder()
        for (store in storeList) {
            builder.include(LatLng(store.latitude!!.toDouble(), store.longitude!!.toDouble()))
        }
        val userLocation = UserLocationUtil.getUserLocation(activity)
        val userLatLang = LatLng(userLocation.latitude, userLocation.longitude)
        builder.include(userLatLang)
        if (UserLocationUtil.isManualLocated(activity)) {
            val markerOptions = MarkerOptions().position(userLatLang)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_user_marker))
            mMap?.addMarker(markerOptions)
        }
        try {
            val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), MAP_MARKER_PADDING)
            mMap?.animateCamera(cu)
            mIsCameraChangedAuto = true
        } catch (ex: IllegalStateException) {
        }

        // Cleared even when the camera update failed, so later batches never try again.
        mIsFirstZoom = false
    }

    /**
     * Reloads stores and malls for the current view. Each call cancels a pending reload and waits
     * RELOAD_DELAY_MILLIS again, so a burst of camera moves within one second produces one
     * request. A region whose corners are all zero skips the store request, but malls are still
     * requested.
     */
    private fun getStores() {
        if (mMap != null) {
            storesMapViewModel.setIsLoading(true)
            resetVisibleRegion()
            if (!isZeroVisibleRegion) {
                coroutineScope.coroutineContext.cancelChildren()
                coroutineScope.launch {
                    delay(RELOAD_DELAY_MILLIS)
                    val screenLayout = resources.configuration.screenLayout
                    // On large and extra-large screens the limit becomes 40. It lives in the
                    // companion and is never reset, so it stays 40 from then on.
                    if (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                        screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE
                    ) {
                        sLoadLimitStores = NUM_TABLET_STORES
                    }
                    mVisibleRegion?.let {
                        // The two corner lists mix corners: latitude of farRight with longitude of
                        // farLeft, then latitude of nearLeft with longitude of farRight. For
                        // example, farLeft (41, 2), farRight (41, 3) and nearLeft (40, 2) give
                        // [41.0, 2.0] and [40.0, 3.0].
                        storesMapViewModel.getStore(
                            false, ConfigurationUtil.getUserFilterHasOffer(activity?.applicationContext),
                            sLoadLimitStores,
                            it.latLngBounds.center.latitude, it.latLngBounds.center.longitude,
                            listOf(it.farRight.latitude, it.farLeft.longitude), listOf(it.nearLeft.latitude, it.farRight.longitude)
                        )
                    }
                }
            }
            getMalls()

        }

    }

    fun onFilterChanged() {
        getStores()

    }

    /**
     * True only when the region is non-null and all eight corner coordinates are exactly 0.0; a
     * null region gives false.
     */
    private val isZeroVisibleRegion: Boolean
        get() {

            return if (mVisibleRegion != null && mVisibleRegion?.farLeft != null && mVisibleRegion?.farLeft?.latitude == 0.0 && mVisibleRegion != null &&
                mVisibleRegion?.farLeft != null && mVisibleRegion?.farLeft?.longitude == 0.0 && mVisibleRegion != null
                && mVisibleRegion?.farRight != null && mVisibleRegion?.farRight?.latitude == 0.0 && mVisibleRegion != null &&
                mVisibleRegion?.farRight != null && mVisibleRegion?.farRight?.longitude == 0.0 && mVisibleRegion != null
                && mVisibleRegion?.nearLeft != null && mVisibleRegion?.nearLeft?.latitude == 0.0 && mVisibleRegion != null &&
                mVisibleRegion?.nearLeft != null && mVisibleRegion?.nearLeft?.longitude == 0.0 && mVisibleRegion != null
                && mVisibleRegion?.nearRight != null && mVisibleRegion?.nearRight?.latitude == 0.0 && mVisibleRegion != null &&
                mVisibleRegion?.nearRight != null && mVisibleRegion?.nearRight?.longitude == 0.0
            ) {
                true
            } else false

        }

    /**
     * Stores missing a coordinate or a retailerMarker get no marker and are not appended to
     * storeList; the caller checks the list's last element to tell whether this store was
     * accepted.
     */
    internal fun putMarkerForStore(store: StoreEntityResponse, storeList: ArrayList<StoreEntityResponse>) {
        if (store.longitude != null
            && store.latitude != null
            && store.retailerMarker != null
        ) {

            val brandMarkerOptions = MarkerOptions()
                .position(LatLng(store.latitude!!.toDouble(), store.longitude!!.toDouble()))
                .icon(BitmapDescriptorFactory.fromBitmap(store.retailerMarker))
                .snippet(store.id)
            val offsetItem = MyClusterItem(brandMarkerOptions)
            mClusterManager?.addItem(offsetItem)
            storeList.add(store)
        }

    }

    /**
     * Picasso's blocking get must run off the main thread, which is why callers use storesScope.
     * Integer halving comes before the density multiply: a 121x80 image at density 3.0 becomes
     * 180x120. When the download fails, retailerMarker keeps its earlier value.
     */
    @WorkerThread
    internal fun createRetailerBitmap(store: StoreEntityResponse) {
        try {
            val bitmap = Picasso.get().load(store.images?.markerHighResUrl).get()
            if (bitmap != null) {
                store.retailerMarker = Bitmap.createScaledBitmap(
                    bitmap,
                    (bitmap.width / 2 * mDisplayDensity).toInt(),
                    (bitmap.height / 2 * mDisplayDensity).toInt(),
                    true
                )
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    private fun getMalls() {
        // Malls are requested by the centre of the region last read, if there is one.
        mVisibleRegion?.let { storesMapViewModel.getMalls(it.latLngBounds.center) }
    }

    private fun initStores() {
        val userLocation = UserLocationUtil.getUserLocation(activity)

        // Zoom 16 on the user; moveCamera jumps without animation, and the flag below stops that
        // move from causing a second reload.
        val cu = CameraUpdateFactory.newLatLngZoom(LatLng(userLocation.latitude, userLocation.longitude), 16f)
        mMap?.moveCamera(cu)
        mIsCameraChangedAuto = true

        getStores()
    }

    private fun resetVisibleRegion() {
        // Null while the map or its projection is unavailable; getStores and getMalls then send no
        // request.
        mVisibleRegion = mMap?.projection?.visibleRegion
    }

    private fun setUpMap() {
        mClusterManager = MyClusterManager(activity, mMap, this)
        mClusterManager?.renderer = MyClusterRenderer(activity, mMap, mClusterManager)
        // The cluster manager's MarkerManager answers the map's info windows and their clicks, per
        // marker collection: the store markers' collection and one of mall markers.
        mMallMarkers = mClusterManager?.markerManager?.newCollection()
        for (markers in listOfNotNull(mClusterManager?.markerCollection, mMallMarkers)) {
            markers.setOnInfoWindowClickListener(this)
            markers.setInfoWindowAdapter(InfoWindowAdapter())
        }

        mMap?.run {
            // Marker clicks and camera idle events go to the cluster manager, which drives
            // clustering and the MapListener calls back into this fragment.
            setOnMarkerClickListener(mClusterManager)
            setOnCameraIdleListener(mClusterManager)
            setIndoorEnabled(false)
            uiSettings.run {
                isMyLocationButtonEnabled = true
                isMapToolbarEnabled = true
                isCompassEnabled = false
                isZoomControlsEnabled = true
                isIndoorLevelPickerEnabled = false
            }
            resetVisibleRegion()

            // The store map is shared by all instances, so it is cleared with the map; otherwise
            // stores shown on an earlier map would be skipped and never get a marker.
            if (mStoresMap != null) {
                mStoresMap!!.clear()
            }
            this.clear()

            val userLocationCoords = LatLng(
                UserLocationUtil.getUserLocation(activity).latitude,
                UserLocationUtil.getUserLocation(activity).longitude
            )
            // The user marker is added straight to the map with zIndex 2, above mall pins at 1,
            // and has no snippet.
            this.addMarker(
                MarkerOptions()
                    .position(userLocationCoords)
                    .zIndex(2f)
                    .title(USER_MARKER_TITLE)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_user_marker))
            )

        }
    }

    internal fun setUpMapIfNeeded() {
        if (mMap == null) {
            getMapAsync(this)
        }
    }

    private fun addMallMarkers(mallsToAdd: List<Mall>) {
        for (mall in mallsToAdd) {
            drawMarker(mall)
        }
    }

    /**
     * The mall pin is built on IO: the logo's longer side is scaled to 60% of the pin width,
     * keeping the aspect ratio, and centred at half the pin width on both axes. Pin width 100 with
     * a 200x100 logo gives 60x30 drawn at (20, 35). The marker is added back on the main thread.
     */
    private fun drawMarker(mall: Mall) {
        mMap?.let { googleMap ->
            val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
            CoroutineScope(Dispatchers.Main + SupervisorJob()).launch(coroutineExceptionHandler) {
                var markerOptions = MarkerOptions()
                withContext(Dispatchers.IO) {
                    if(mPinMarkerBitmap == null) {
                        mPinMarkerBitmap = BitmapFactory.decodeResource(resources, R.drawable.ico_malls_pin)
                    }
                    val bitmap = mPinMarkerBitmap!!
                    val pinMarker = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val sourceSize = 6
                    try {
                        val sb = Picasso.get().load(mall.logoUrl).get()
                        val canvas = Canvas(pinMarker)
                        val pinSize = mPinMarkerBitmap!!.width
                        val heightLogo: Int
                        val weightLogo: Int //6 cuadrados x 6 cuadrados.
                        if (sb.width > sb.height) {//Landscape
                            weightLogo = pinSize * sourceSize / 10
                            // Aspect ratio goes through an integer percentage, which truncates: a
                            // 300x200 logo on a 100 px pin gives 60*100/300 = 20 and height
                            // 200*20/100 = 40.
                            heightLogo = sb.height * (weightLogo*100 / sb.width) / 100
                        } else {
                            heightLogo = pinSize * sourceSize / 10
                            weightLogo = sb.width * (heightLogo*100 / sb.height) / 100
                        }
                        val scaledBmp = Bitmap.createScaledBitmap(sb, weightLogo, heightLogo, true)

                        canvas.drawBitmap(
                            scaledBmp, (pinSize / 2 - weightLogo / 2).toFloat(),
                            (pinSize / 2 - heightLogo / 2).toFloat(), null
                        )
                        markerOptions =
                            MarkerOptions().position(LatLng(mall.lat!!, mall.lng!!))
                                .zIndex(1f)
                                .icon(
                                    BitmapDescriptorFactory.fromBitmap(pinMarker)
                                )
                                .snippet(mMallList!!.indexOf(mall).toString())
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // The icon stays null when the logo download threw IOException, so that mall gets
                // no marker.
                if (markerOptions.icon != null)
                    mMallMarkers?.addMarker(markerOptions)
            }
        }
    }

    inner class InfoWindowAdapter : GoogleMap.InfoWindowAdapter {
        /**
         * Returning null keeps the default window frame and fills it with getInfoContents.
         */
        override fun getInfoWindow(marker: Marker): View? {
            return null
        }

        override fun getInfoContents(marker: Marker?): View {
            val view =
                if (marker?.snippet != null && marker.snippet!!.length > 3) {
                    val view = LayoutInflater.from(requireContext()).inflate(R.layout.marker_info_window, null, false)

                    // Fields come from mStoresMap by store id, and the analytics event is sent
                    // each time the contents are built for a store.
                    if (mStoresMap != null && mStoresMap!!.size > 0 && !TextUtils.isEmpty(marker.snippet)) {
                        val store = mStoresMap!![marker.snippet]
                        view.findViewById<TextView>(R.id.store_name).text = store?.retailer?.name ?: ""
                        view.findViewById<TextView>(R.id.store_address).text = store?.address?.location ?: ""
                        val sb = StringBuilder()
                        // Post code and locality joined by one space; missing parts become empty
                        // text.
                        sb.append(store?.address?.postCode?: "")
                        sb.append(' ')
                        sb.append(store?.address?.locality?: "")
                        view.findViewById<TextView>(R.id.store_address_locality).text = sb.toString()
                        Event.sendInternal(
                            requireContext(), "bubble_map_tapped", "store_interest", "store_map",
                            listOf(store?.retailer?.id.toString(), store!!.id!!)
                        )
                    }
                    view
                } else {
                    val view = LayoutInflater.from(activity).inflate(R.layout.marker_info_window_mall, null, false)
                    if (marker != null) {
                        try {
                            // Any failure here (no snippet, bad index, null list) is caught and
                            // leaves the mall layout without text.
                            val mall = mMallList!![Integer.parseInt(marker.snippet!!)]
                            view.findViewById<TextView>(R.id.mall_name).text = mall.name
                            view.findViewById<TextView>(R.id.mall_address).text = mall.address
                        } catch (ex: Exception) {
                        }

                    }
                    view
                }

            return view
        }
    }

    /**
     * These values live in the companion, so they are shared by every instance and outlive a
     * recreated fragment.
     */
    companion object {
        private const val NUM_MOBILE_STORES = 25
        private const val NUM_TABLET_STORES = 40
        const val USER_MARKER_TITLE = "user"
        internal const val MAP_MARKER_PADDING = 120
        private const val RELOAD_DELAY_MILLIS: Long = 1000
        @SuppressLint("UseSparseArrays")
        internal var mStoresMap: HashMap<String, StoreEntityResponse>? = HashMap()
        var sLoadLimitStores = NUM_MOBILE_STORES
        private var mVisibleRegion: VisibleRegion? = null
    }
}
