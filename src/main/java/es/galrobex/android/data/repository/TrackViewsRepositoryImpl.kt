/*
 * Reports brochure views to tracking services. externalTrack asks GraphQL for the external
 * tracking addresses of one brochure and fires an HTTP request at each, turning any failure into
 * the domain HttpException. trackExternalView sends a view event built from the brochure data plus
 * the domain, device id, campaign id and user location read through the held Context.
 */
package es.galrobex.android.data.repository

import android.content.Context
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.coroutines.await
import es.galrobex.android.data.api.ApiClient
import es.galrobex.android.data.api.GraphQLClient
import es.galrobex.android.data.helper.BrochureViewTracking
import es.galrobex.android.data.helper.WebHelper
import es.galrobex.android.data.jsonmodel.EventExternalViewBody
import es.galrobex.android.domain.exceptions.HttpException
import es.galrobex.android.domain.repository.TrackViewsRepository
import es.galrobex.android.presentation.utils.ConfigurationUtil
import es.galrobex.android.presentation.utils.UserLocationUtil
import es.galrobex.graphql.queries.GetExternalTrackFromBrochureQuery

class TrackViewsRepositoryImpl(private val context: Context) : TrackViewsRepository {

    override suspend fun externalTrack(brochureId: String) {
        try {
            val response = GraphQLClient.graphQLClient.query(
                GetExternalTrackFromBrochureQuery(
                    Input.optional(listOf(brochureId))
                )
            ).await()
            val data = response.data
            val result = data?.getExternalTrackFromBrochure?.result
            val externalTrackings =
                if (data != null && data.getExternalTrackFromBrochure != null && result != null) {
                    // Each result entry carries its own list of externalTracking entries, and
                    // flatten joins them into one list for WebHelper.getHttp; a null entry or null
                    // list throws here and is wrapped below.
                    result.map { it?.externalTracking!! }.flatten()
                } else null
            val tracked = externalTrackings?.forEach {
                it?.let { WebHelper.getHttp(it) }
            }
            // Missing tracking data fails and is reported as an HttpException below
            tracked!!
        } catch (e: Exception) {
            throw HttpException(e)
        }
    }

    override suspend fun trackExternalView(brochureId: String, from: String, url: String, xOriginId: String?) {
        ApiClient.api.trackExternalViewAsync(
            ConfigurationUtil.getDomain(context),
            EventExternalViewBody(
                brochureId,
                from,
                ConfigurationUtil.getUdid(context),
                UserLocationUtil.getUserLocation(context).latitude,
                UserLocationUtil.getUserLocation(context).longitude,
                UserLocationUtil.isAutoLocated(context),
                url,
                BrochureViewTracking.getCampaignId(),
                xOriginId
            )
        )
    }
}
