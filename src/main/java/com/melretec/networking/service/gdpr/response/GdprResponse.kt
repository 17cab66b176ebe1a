package com.melretec.networking.service.gdpr.response

/** The server's privacy (GDPR) information for the user's country: where its privacy policy is. */
data class GdprResponse(val privacyUrl: String?)
