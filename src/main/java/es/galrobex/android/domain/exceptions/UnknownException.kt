/*
 * BaseException subtype that forwards all three arguments unchanged, with the same defaults.
 */
package es.galrobex.android.domain.exceptions

class UnknownException(
    cause: Throwable = Throwable(),
    exceptionCode: Int = 0,
    customMessage: String = ""
) : BaseException(cause, exceptionCode, customMessage)
