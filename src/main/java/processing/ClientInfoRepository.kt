package processing

import com.melmerio.streamfully.User

/** What a client's events are sent with: its producer (app id), the country and the user. */
class ClientInfoRepository(val producer: String) {
    @Volatile
    var country = ""

    @Volatile
    var profilingPermission = false

    @Volatile
    var user = User("")

    /** The tag of the flush a running session asks for; the flush at the session's end takes its place. */
    val pendingWorkTags: List<String> get() = listOf("streamFullyProcess_$producer")

    /** The header of the producer's groups of events. */
    fun header(): Map<String, String> =
        mapOf("ai" to producer, "cid" to user.id, "sv" to "android") + (if (country.isNotEmpty()) mapOf("cc" to country) else emptyMap())
}
