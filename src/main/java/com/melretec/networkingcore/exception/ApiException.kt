package com.melretec.networkingcore.exception

import java.io.IOException

/** A server's answer other than 2xx: its HTTP code and body. */
class ApiException(val code: Int, message: String?) : IOException(message)
