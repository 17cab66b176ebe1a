package timestamp

/** The time (ms) events are sent at. */
interface TimestampSource {
    fun now(): Long
}
