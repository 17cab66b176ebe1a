package es.galrobex.android.data.api

import android.content.Context
import com.apollographql.apollo.ApolloClient
import es.galrobex.android.presentation.utils.BasicConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object GraphQLClient: KoinComponent {

    private const val graphQLKey = "graphql"
    private val context: Context by inject()

    val graphQLClient: ApolloClient
        // Each read builds a new ApolloClient on a fresh OkHttpClient. The server URL is looked up
        // under the "graphql" key, and queries are sent as HTTP GET.
        get() = ApolloClient.builder().okHttpClient(ApiClient.client)
                .serverUrl(BasicConfig.getInstance(context).getRealUrlForKey(graphQLKey))
                .useHttpGetMethodForQueries(true).build()
}
