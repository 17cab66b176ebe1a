/*
 * Declares the Retrofit endpoints the app calls. Relative paths resolve against the base URL that
 * ApiClient reads when api is built. Absolute paths, and full URLs passed through @Url, bypass
 * that base URL. Tracking endpoints build their host from a domain argument placed after "tk.".
 * Methods that return Call do nothing until the caller executes or enqueues them. Suspend methods
 * run inside the calling coroutine and throw on a network failure or a non-2xx status.
 */
package es.galrobex.android.data.api

import com.google.gson.JsonElement
import es.galrobex.android.data.geospot.SpotsGeofence
import es.galrobex.android.data.geospot.StepsEvent
import es.galrobex.android.data.jsonmodel.CardRetailer
import es.galrobex.android.data.jsonmodel.CustomBanner
import es.galrobex.android.data.jsonmodel.EventExternalViewBody
import es.galrobex.android.data.jsonmodel.EventImpression
import es.galrobex.android.data.jsonmodel.EventInternal
import es.galrobex.android.data.jsonmodel.GoogleApiLocation
import es.galrobex.android.data.jsonmodel.MallsResponse
import es.galrobex.android.data.jsonmodel.RelatedCatalogs
import es.galrobex.android.data.jsonmodel.SuggestedStoresResponse
import es.galrobex.android.data.jsonmodel.UserLoggedIn
import es.galrobex.android.data.jsonmodel.UserUpdate
import es.galrobex.android.jsonmodel.RequestLocation
import es.galrobex.android.jsonmodel.WelcomeFavourite
import es.galrobex.android.domain.entities.UserLoginData
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * The udid and both coordinates become path segments, and Retrofit percent-encodes each value.
     * The caller chooses the text format of lat and lng.
     */
    @GET("api/v1/geofences/store/list/{udid}/{lat}/{lng}")
    fun getStoreGeofences(@Path("udid") udid: String, @Path("lat") lat: String, @Path("lng") lng: String): Call<List<SpotsGeofence>>

    /**
     * This absolute URL ignores the base URL. While a debug server is set, ApiClient's interceptor
     * still reroutes it under /_host/.
     */
    @GET("https://banner-app.example/responsive_banner.json")
    fun getCustomBanner(): Call<CustomBanner>

    /** The older layer's banner, at the URL its Remote Config names. */
    @GET
    fun getCustomBanner(@Url url: String): Call<es.galrobex.android.jsonmodel.CustomBanner>

    @GET
    suspend fun getMallsAsync(@Url url: String): MallsResponse

    /**
     * The suspend form returns the parsed body directly.
     */
    @GET
    suspend fun getSuggestedStoresAsync(@Url url: String): SuggestedStoresResponse

    /**
     * This Call form of the same request serves callers that are not in a coroutine.
     */
    @GET
    fun getSuggestedStores(@Url url: String): Call<SuggestedStoresResponse>

    /**
     * The response body is parsed as a JSON array of WelcomeFavourite.
     */
    @GET
    suspend fun getWelcomeFavouritesAsync(@Url url: String): List<WelcomeFavourite>

    /** The older layer's onboarding: top retailers (WelcomeFavouritesActivity). */
    @GET
    fun getWelcomeFavourites(@Url url: String): Call<List<WelcomeFavourite>>

    /** The older layer's onboarding: the device's position from the Wi-Fi access points it sees. */
    @POST("https://www.googleapis.com/geolocation/v1/geolocate")
    fun getLocation(@Body requestLocation: RequestLocation): Call<GoogleApiLocation>

    /**
     * The domain argument completes the host, so "tk." followed by the domain receives the event.
     * Nothing is returned, so a call only signals success by not throwing.
     */
    @POST("https://tk.{domain}/externalview")
    suspend fun trackExternalViewAsync(@Path("domain") domain: String, @Body eventExternalView: EventExternalViewBody)

    /**
     * Call<Void> means only the HTTP status matters and any body is discarded.
     */
    @PUT("api/v1/user/{udid}")
    fun updateUser(@Path("udid") udid: String,  @Body userUpdate: UserUpdate): Call<Void>

    /**
     * The fixed device=android query comes first. Retrofit then appends brochureId, lat and lng,
     * and writes the two Doubles in their toString form.
     */
    @GET("api/v1/brochure/lastPage?device=android")
    fun getRelatedCatalogs(@Query("brochureId") brochureId: String, @Query("lat") latitude: Double, @Query("lng") longitude: Double): Call<RelatedCatalogs>

    /**
     * Registration is done with a GET. The reply is left as an untyped JsonElement for the caller
     * to read.
     */
    @GET("api/v1/alert/{udid}/register/RETAILER/{id}/{lat}/{lng}")
    fun registerFavourite(@Path("udid") udid: String, @Path("id") retailerId: String, @Path("lat") lat: String, @Path("lng") lng: String): Call<JsonElement>

    /**
     * limit, maxDistance and both coordinates are sent as strings, exactly as the caller formats
     * them.
     */
    @GET("api/v2/product/search")
    fun getSearchResults(@Query("query") query: String, @Query("limit") limit: String, @Query("maxDistance") maxDistance: String, @Query("lat") lat: String, @Query("lng") lng: String): Call<JsonElement>

    /**
     * The login request goes to its own absolute host and not to the base URL.
     */
    @POST("https://users.world.deals.example/post-v1/post-v1")
    fun loginUser(@Body userLoginData: UserLoginData): Call<UserLoggedIn>

    /**
     * {geofenceType} appears twice and both get the same value. The dwell time (minutes) and the
     * timestamp (epoch milliseconds) are sent as whole numbers.
     */
    @GET("https://tk.{domain}/geofences/{udid}/{geofenceId}/{geofenceType}/{transition}/{geofenceType}/{dwellTime}/{connectionType}/true/{timestamp}/{isOffline}")
    fun trackSpot(@Path("domain") domain: String, @Path("udid") udid: String, @Path("geofenceId") geofenceId: String, @Path("geofenceType") geofenceType: String, @Path("transition") transition: String, @Path("dwellTime") dwellTime: Int, @Path("connectionType") connectionType: String, @Path("timestamp") timestamp: Long, @Path("isOffline") isOffline: Boolean): Call<Void>

    /**
     * The StepsEvent body is posted to the tracking host built from the domain argument.
     */
    @POST("https://tk.{domain}/geotracking")
    fun trackSteps(@Path("domain") domain: String, @Body event: StepsEvent): Call<Void>

    /**
     * This overload always posts to one fixed tracking host.
     */
    @POST("https://tk.world.deals.example/appevent")
    fun trackInternal(@Body event: EventInternal): Call<Void>

    /**
     * This overload picks the tracking host from the domain argument.
     */
    @POST("https://tk.{domain}/appevent")
    fun trackInternal(@Path("domain") domain: String, @Body event: EventInternal): Call<Void>

    /**
     * Impression events go to the same kind of domain-built tracking host.
     */
    @POST("https://tk.{domain}/impressionevent")
    fun trackImpressions(@Path("domain") domain: String, @Body eventImpression: EventImpression): Call<Void>

    /**
     * This relative path resolves against the current base URL. The limit value is sent as a query
     * number.
     */
    @GET("retailer-suggestions")
    fun getCardSuggestions(@Query("term") query: String, @Query("limit") limit: Int): Call<List<CardRetailer>>
}
