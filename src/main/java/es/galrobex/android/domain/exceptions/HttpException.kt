/*
 * BaseException subtype named for HTTP; its code and message become exceptionCode and
 * customMessage.
 */
package es.galrobex.android.domain.exceptions

class HttpException(
    cause: Throwable = Throwable(),
    code: Int = 0,
    message: String = ""
) : BaseException(cause, code, message)
