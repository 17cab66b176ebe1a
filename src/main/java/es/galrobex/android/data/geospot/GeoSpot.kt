/*
 * Arms Google Play geofences around a given location. startGeoSpot picks one of two paths: SPOTS
 * asks the API for spot geofences near the location, caps the list and registers a fence per spot,
 * an area exit fence and a step fence, while STEPS only replaces the step fence. When the API call
 * fails or returns no spots, a single reset exit fence around the location is armed instead. Every
 * registration uses the same broadcast PendingIntent aimed at GeoSpotEventReceiver, and the class
 * listens to its own Play services tasks with empty handlers.
 */
package es.galrobex.android.data.geospot

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener

import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.LogUtil
import es.galrobex.android.presentation.utils.PermissionUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext may be null; in that case every registration path returns without arming anything,
 * while mLocation is the centre of the step, area and reset fences.
 */
class GeoSpot(private val mContext: Context?, private val mLocation: Location)
  : OnSuccessListener<Void>, OnFailureListener {

  enum class Type {
    SPOTS,
    STEPS
  }

  //region PUBLIC FUNCTIONS

  fun startGeoSpot(type: Type) {
    LogUtil.geoSpot("startGeoSpot -> API connection")
    mType = type

    if (type != null) {
      when (type) {
        Type.SPOTS -> {
          requestSpots()
        }
        Type.STEPS -> {
          updateSteps()
        }
      }
    }
  }

  override fun onSuccess(v: Void?) {
  }

  override fun onFailure(e: Exception) {
  }

  //endregion

  //region PRIVATE FUNCTIONS

  @SuppressLint("MissingPermission")
  private fun addGeofences(geofenceList: MutableList<Geofence>) {
    // Without a context or fine location permission, the fences are dropped with no log and no
    // callback.
    if (mContext != null && PermissionUtil.isFineLocationPermissionGranted(mContext)) {
      LogUtil.geoSpot("addGeofences to API")
      // Appends to the caller's list, so each batch registered here carries the step fence as
      // well.
      geofenceList.add(getStepGeofence())
      val request = GeofencingRequest.Builder()
          .addGeofences(geofenceList)
          .build()

      // Clears the fences registered earlier with the same PendingIntent, so a new batch replaces
      // the old one instead of adding to it.
      LocationServices.getGeofencingClient(mContext)
          .removeGeofences(getStoresPendingIntent())
          .addOnSuccessListener(this)
          .addOnFailureListener(this)
      LocationServices.getGeofencingClient(mContext)
          .addGeofences(request, getStoresPendingIntent())
          .addOnSuccessListener(this)
          .addOnFailureListener(this)
    }
  }

  /**
   * Used when no spots can be armed: an exit transition fires once the device leaves a 200 m
   * circle around the location used for the failed request, and addGeofences adds the step fence
   * beside it.
   */
  private fun addResetGeofence() {
    val geofence = Geofence.Builder()
        .setRequestId(RESET_GEOFENCE_ID)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .setExpirationDuration(Geofence.NEVER_EXPIRE)
        .setCircularRegion(mLocation.latitude, mLocation.longitude, RESET_GEOFENCE_DISTANCE.toFloat())
        .build()

    val geofences = mutableListOf(geofence)
    addGeofences(geofences)
  }

  /**
   * The area fence only reports exits, so it fires when the device leaves the circle that covers
   * the armed spots.
   */
  private fun getAreaGeofence(radius: Float): Geofence {
    val geofence = Geofence.Builder()
        .setRequestId(AREA_GEOFENCE_ID)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .setCircularRegion(mLocation.latitude, mLocation.longitude, radius)
        .setExpirationDuration(Geofence.NEVER_EXPIRE)
        .build()
    return geofence
  }

  private fun getSpots(spotsGeofences: List<SpotsGeofence>?): MutableList<Geofence> {
    val list = mutableListOf<Geofence>()

    try {
      var maxDistance = 0f

      // A null list throws here, and the catch below ends the loop; any fences built before an
      // exception are still returned.
      for (storeGeofence in spotsGeofences!!) {
        // dwellTime is in minutes and the loitering delay is in milliseconds, e.g. 5 becomes
        // 300000.
        val loitering = storeGeofence.dwellTime * 60 * 1000
        val radius = storeGeofence.radius
        val distance = storeGeofence.distance
        // The farthest spot distance becomes the area fence radius.
        if (distance > maxDistance) {
          maxDistance = distance
        }

        LogUtil.geoSpot("\n" +
            "Store geofence:\n" +
            "${storeGeofence.name} - ${storeGeofence.id} - ${storeGeofence.latitude} - ${storeGeofence.longitude} - $radius - ${storeGeofence.dwellTime}")

        val geofence = Geofence.Builder()
            .setRequestId(storeGeofence.id)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_DWELL or Geofence.GEOFENCE_TRANSITION_EXIT)
            .setCircularRegion(storeGeofence.latitude, storeGeofence.longitude, radius)
            .setLoiteringDelay(loitering)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()
        list.add(geofence)
      }

      LogUtil.geoSpot("\n" +
          "Area geofence:\n" +
          "AREA - $AREA_GEOFENCE_ID - ${mLocation.latitude} - ${mLocation.longitude} - $maxDistance \n")

      // The radius is capped at 5000 m: a farthest spot at 7200 gives 5000, one at 1200 gives
      // 1200.
      val areaGeofence = getAreaGeofence(if (maxDistance > AREA_GEOFENCES_MAX_DISTANCE) AREA_GEOFENCES_MAX_DISTANCE.toFloat() else maxDistance)
      list.add(areaGeofence)
      // GeoSpotMapActivity draws the fences armed last.
      GeoSpotMapUtil.setStoreGeofences(spotsGeofences)
      // Uses the same capped radius as the registered area fence, so the drawn circle matches it.
      GeoSpotMapUtil.setAreaGeofence(mLocation, if (maxDistance > AREA_GEOFENCES_MAX_DISTANCE) AREA_GEOFENCES_MAX_DISTANCE.toDouble() else maxDistance.toDouble())
    } catch (ex: Exception) {
    }

    return list
  }

  /**
   * A 100 m exit fence around the location; updateSteps replaces only this fence by its request
   * id.
   */
  private fun getStepGeofence(): Geofence {
    val geofence = Geofence.Builder()
        .setRequestId(STEPS_ID)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
        .setExpirationDuration(Geofence.NEVER_EXPIRE)
        .setCircularRegion(mLocation.latitude, mLocation.longitude, ROUTE_GEOFENCE_RADIUS.toFloat())
        .build()
    return geofence
  }

  private fun getStoresPendingIntent(): PendingIntent {
    // The fixed request code and intent make each call return a PendingIntent that matches earlier
    // ones, which removeGeofences in addGeofences relies on.
    return PendingIntent.getBroadcast(
        mContext,
        REQUEST_CODE,
        Intent(mContext, GeoSpotEventReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT
    )
  }

  private fun onStartFailed() {
    LogUtil.geoSpot("onStartFailed -> Use reset geofence")
    addResetGeofence()
  }

  private fun requestSpots() {
    val udid = ConfigurationUtil.getUdid(mContext)
    val lat = mLocation.latitude.toString()
    val lng = mLocation.longitude.toString()

    val call = ApiClient.api.getStoreGeofences(udid, lat, lng)

    call.enqueue(object : Callback<List<SpotsGeofence>> {
      override fun onFailure(call: Call<List<SpotsGeofence>>, t: Throwable) {
        LogUtil.geoSpot("requestStoreGeofences -> onFailure")
        onStartFailed()
      }

      // Retrofit gives a null body for non-success HTTP codes, so those take the same reset path
      // as an empty list.
      override fun onResponse(call: Call<List<SpotsGeofence>>, response: Response<List<SpotsGeofence>>) {
        val spotsGeofences = response.body()
        LogUtil.geoSpot("requestStoreGeofences -> onResponse")

        if (spotsGeofences == null || spotsGeofences.isEmpty()) {
          onStartFailed()
        } else {
          // Only the first 60 spots are kept; with 75 returned, 60 spot fences plus the area and
          // step fences give 62, under the Play services limit of 100 per app.
          val storeGeofences = if (spotsGeofences.size > STORE_GEOFENCES_LIMIT) spotsGeofences.subList(0, STORE_GEOFENCES_LIMIT) else spotsGeofences
          addGeofences(getSpots(storeGeofences))
        }
      }
    })
  }

  @SuppressLint("MissingPermission")
  private fun updateSteps() {
    if (mContext != null && PermissionUtil.isFineLocationPermissionGranted(mContext)) {
      LogUtil.geoSpot("updateSteps")
      val geofence = getStepGeofence()
      val request = GeofencingRequest.Builder()
          .addGeofence(geofence)
          .build()

      // Removing by request id, unlike removal by PendingIntent, leaves the spot, area and reset
      // fences registered.
      val ids = object : ArrayList<String>() {
        init {
          add(STEPS_ID)
        }
      }
      LocationServices.getGeofencingClient(mContext)
          .removeGeofences(ids)
          .addOnSuccessListener(this)
          .addOnFailureListener(this)
      LocationServices.getGeofencingClient(mContext)
          .addGeofences(request, getStoresPendingIntent())
          .addOnSuccessListener(this)
          .addOnFailureListener(this)
    }
  }

  //endregion

  //region Companion object

  companion object {
    const val MIN_METERS_TO_RESET = 500
    const val TIME_TO_CHECK_LOCATION = 10_000
    /**
     * Public request ids, so other code can tell which fence sent a transition.
     */
    const val STEPS_ID = "step_geofence"
    const val AREA_GEOFENCE_ID = "area_geofence"
    const val RESET_GEOFENCE_ID = "reset_stores_geofence"
    /**
     * Radii and distances below are in meters; 60 caps the spot list before the area and step
     * fences are added.
     */
    private const val STORE_GEOFENCES_LIMIT = 60
    private const val ROUTE_GEOFENCE_RADIUS = 100
    private const val AREA_GEOFENCES_MAX_DISTANCE = 5_000
    private const val RESET_GEOFENCE_DISTANCE = 200
    const val REQUEST_CODE = 1989
  }

  //endregion

  //region Properties

  private var mType: Type? = null

  //endregion
}
