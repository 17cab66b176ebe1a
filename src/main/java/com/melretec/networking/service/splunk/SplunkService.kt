/*
 * Posts event parameter maps to two logging endpoints with basic-auth credentials and a
 * country-specific user agent. Each send wraps the endpoint call in runCatching, and checkResponse
 * turns a response outside the 2xx range into an HttpException. Any failure is mapped to a
 * networking exception, reported as a rich exception through callbackError, then returned as a
 * failed Result. Flyer views take their user agent from the client ID when one is given, otherwise
 * from the MUID, and are dropped with a MuidNullException before any request when that yields
 * nothing.
 */
package com.melretec.networking.service.splunk

import com.melretec.core.Country
import com.melretec.networking.service.splunk.endpoints.SplunkEndPoints
import com.melretec.networking.service.splunk.requests.SplunkRequest
import com.melretec.networkingcore.SplunkBaseUrlProvider
import com.melretec.networkingcore.UserAgentProvider
import com.melretec.networkingcore.dto.DCNetworkResponse
import com.melretec.networkingcore.exception.ExceptionsMapper
import com.melretec.networkingcore.exception.RichNetworkingException
import com.melretec.networkingcore.service.CountryDependentService
import com.melretec.networkingcore.service.Service
import com.melretec.networkingcore.melmerio.ApiUserAndPasswordProvider
import okhttp3.Credentials
import retrofit2.HttpException
import retrofit2.Response

/**
 * The Service that sends flyer view and privacy policy events to Splunk.
 */
class SplunkService internal constructor(
    private val endPoints: SplunkEndPoints,
    private val baseUrlProvider: SplunkBaseUrlProvider,
    private val userAgentProvider: UserAgentProvider,
    userAndPasswordProvider: ApiUserAndPasswordProvider,
    override val country: Country,
    private val callbackError: (exception: RichNetworkingException) -> Unit,
) : SplunkServiceDao, CountryDependentService {

    /**
     * These are lambdas, so the provider is queried again on every send instead of once.
     */
    private val userAgentSupplier: () -> String = { userAgentProvider.getUserAgent(country) }
    /**
     * This may return null, and sendFlyerView treats null the same as an empty agent.
     */
    private val muidUserAgentSupplier: () -> String? = {
        userAgentProvider.getUserAgentIfMuidIsValid(country)
    }
    // Authorization value built once from the API user and password
    private val credentials: String by lazy {
        Credentials.basic(userAndPasswordProvider.user, userAndPasswordProvider.password)
    }
    private fun userAgentFor(clientID: String) =
        userAgentProvider.getUserAgentWithClientID(country, clientID)

    /**
     * It throws instead of returning a failure, so the surrounding runCatching sends HTTP errors
     * through the same mapping and callback as transport errors.
     */
    private fun Response<DCNetworkResponse<Unit>>.checkResponse(): Result<Unit> {
        if (!isSuccessful) throw HttpException(this)
        return Result.success(Unit)
    }

    private fun getService() = Service.SPLUNK

    override suspend fun sendFlyerView(
        splunkRequest: SplunkRequest,
        clientID: String
    ): Result<Unit> {
        // For example, clientID "abc" uses the client-ID agent, while an empty clientID falls back
        // to the MUID agent; a null from the chosen branch becomes an empty string.
        val userAgent: String = if (clientID.isNotEmpty()) {
            userAgentFor(clientID)
        } else {
            muidUserAgentSupplier()
        } ?: ""

        // An empty agent stops the event before any network call, and callbackError is not invoked
        // for this case.
        if (userAgent.isEmpty()) {
            return Result.failure(
                MuidNullException("Flyer Viewed event not sent because MUID was null. Event params: ${splunkRequest.parameters}")
            )
        }

        // Failures from the endpoint or checkResponse are caught here, and the Result carries the
        // mapped networking exception, not the raw one.
        return runCatching {
            endPoints.flyerView(
                baseUrl = baseUrlProvider.getLoggingBaseUrlBaseUrl(),
                authToken = credentials,
                userAgent = userAgent,
                // Keys are flattened to their string values
                body = splunkRequest.parameters.mapKeys { it.key.value }
            ).checkResponse()
        }.getOrElse { rawError ->
            ExceptionsMapper.toNetworkingException(rawError).also { mappedError ->
                ExceptionsMapper.toRichNetworkingException(mappedError, getService())
                    .run(callbackError)
            }.let { Result.failure(it) }
        }
    }

    /**
     * Unlike sendFlyerView, no user-agent check is made here, so the request is always attempted
     * with the country user agent.
     */
    override suspend fun sendPrivacyPolicy(splunkRequest: SplunkRequest): Result<Unit> =
        runCatching {
            endPoints.privacyPolicy(
                baseUrl = baseUrlProvider.getPrivacyPolicyBaseUrl(),
                userAgent = userAgentSupplier(),
                authToken = credentials,
                // Keys are flattened to their string values
                body = splunkRequest.parameters.mapKeys { it.key.value }
            ).checkResponse()
        }.getOrElse { rawError ->
            ExceptionsMapper.toNetworkingException(rawError).also { mappedError ->
                ExceptionsMapper.toRichNetworkingException(mappedError, getService())
                    .run(callbackError)
            }.let { Result.failure(it) }
        }
}
