/*
 * An amount with its unit, equal only when both fields match.
 */
package time

import java.util.concurrent.TimeUnit

data class TimeInterval(val amount: Long, val unit: TimeUnit)
