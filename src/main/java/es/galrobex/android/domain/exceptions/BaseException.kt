/*
 * Base for domain errors, carrying a cause, a numeric code and a custom message.
 */
package es.galrobex.android.domain.exceptions

abstract class BaseException(
    override val cause: Throwable = Throwable(),
    val exceptionCode: Int = 0,
    val customMessage: String = ""
) : RuntimeException(cause)
