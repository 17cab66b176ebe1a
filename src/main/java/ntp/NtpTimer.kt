package ntp

import com.melmerio.logstreamer.SFTimber
import io.reactivex.Flowable
import timestamp.TimestampSource

/**
 * The clock StreamFully stamps its sends with. Without syncWithServer it settles at once on the
 * device clock (offset 0) and reports INITIALIZED; no NTP server is reachable from this build, so a
 * timer asked to sync with one reports ERROR (and the device clock stays the source).
 */
class NtpTimer(private val syncWithServer: Boolean) {
    enum class Status { IDLE, INITIALIZED, ERROR }

    val offset = 0L

    fun statuses(): Flowable<Status> = Flowable.just(Status.IDLE, if (syncWithServer) Status.ERROR else Status.INITIALIZED)
}

class NtpTimestampSource(private val timer: NtpTimer, private val timber: SFTimber) : TimestampSource {
    override fun now(): Long = System.currentTimeMillis() + timer.offset
}
