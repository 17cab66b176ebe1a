package sender

import com.google.gson.Gson
import com.melmerio.streamfully.internal.networking.data.GroupOfEvents
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends an app's groups of events to the StreamFully collector (eventsUrl) and publishes each
 * flush's outcome as (appId, success); a late subscriber still gets the last outcome.
 */
class EventsSender(private val appId: String, private val eventsUrl: () -> String) {
    private val http = OkHttpClient()
    private val flushes = BehaviorProcessor.create<Pair<String, Boolean>>()

    fun flushPublisher(): Flowable<Pair<String, Boolean>> = flushes

    /** Posts every group; true when the collector took them all. */
    fun send(groups: List<GroupOfEvents>): Boolean = groups.all { group ->
        val request = Request.Builder().url(eventsUrl())
            .post(Gson().toJson(group).toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        try {
            http.newCall(request).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            false
        }
    }

    fun publish(success: Boolean) = flushes.onNext(appId to success)
}
