package model

import java.util.concurrent.TimeUnit

/** An amount of time, ordered by its length whatever its unit. */
data class TimeInterval(val amount: Long, val unit: TimeUnit) : Comparable<TimeInterval> {
    override fun compareTo(other: TimeInterval) = unit.toMillis(amount).compareTo(other.unit.toMillis(other.amount))
}
