package es.galrobex.graphql.type

import com.apollographql.apollo.api.ScalarType
import kotlin.String

/**
 * The custom scalars of the GraphQL schema that the queries use, as Apollo's ScalarType.
 */
enum class CustomType : ScalarType {
  ID {
    override fun typeName(): String = "ID"

    override fun className(): String = "kotlin.String"
  }
}
