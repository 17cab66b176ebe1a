/*
 * Builds and decodes an Apollo GraphQL query that requests the brochures field, under the alias
 * getExternalTrackFromBrochure, and reads back the external tracking strings of the brochures
 * matching a list of IDs. The query object supplies its fixed operation ID, its minified document
 * and its variables to OperationRequestBodyComposer, which assembles the request body. Parsing
 * sends the response bytes through SimpleOperationResponseParser, which builds the result through
 * Data.Mapper. Data holds one optional GetExternalTrackFromBrochure, which holds a list of Result
 * items, each with a list of strings. Every response class reads with invoke and writes the same
 * fields back with marshaller, both indexed into its own RESPONSE_FIELDS array.
 */
package es.galrobex.graphql.queries

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ScalarTypeAdapters
import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import es.galrobex.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * The brochureId default of Input.absent() leaves the variable out of the request entirely, which
 * differs from a defined input whose value is null.
 */
data class GetExternalTrackFromBrochureQuery(
    val brochureId: Input<List<String>> = Input.absent()
) : Query<GetExternalTrackFromBrochureQuery.Data, GetExternalTrackFromBrochureQuery.Data,
        Operation.Variables> {

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Data is both the parsed type and the wrapped type, so the parsed value is returned
     * unchanged.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun variables(): Operation.Variables = variables
    /**
     * Marked transient so Java serialization of the query skips this object; it reads brochureId
     * each time it is called rather than copying it.
     */
    @Transient
    private val variables = object : Operation.Variables() {
        override fun valueMap(): Map<String, Any?> {
            val result = mutableMapOf<String, Any?>()
            // Only defined inputs enter the map, so with the absent default valueMap returns an
            // empty map.
            if (brochureId.defined) {
                result["brochureId"] = brochureId.value
            }
            return result
        }

        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                if (brochureId.defined) {
                    // Each ID goes through the CustomType.ID adapter in list order, so ["7", "9"]
                    // writes two items. A defined input with a null value passes a null list
                    // writer instead.
                    writer.writeList("brochureId",
                        brochureId.value?.let { InputFieldWriter.ListWriter { listItemWriter ->
                            it.forEach { value ->
                                listItemWriter.writeCustom(CustomType.ID, value)
                            }
                        } })
                }
            }
        }
    }

    /**
     * A new mapper is returned on each call; it reads the top-level Data through Data.invoke.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

    /**
     * Uses the default scalar adapters, so custom scalars are read with the library's built-in
     * handling.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this,
            scalarTypeAdapters)
    }

    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Copies the bytes into a fresh Buffer so that the BufferedSource overload can do the
        // parsing.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    override fun composeRequestBody(): ByteString {
        // The defaults do not auto-persist the query and include the full query document in the
        // body.
        return composeRequestBody(false, true, ScalarTypeAdapters.DEFAULT)
    }

    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return composeRequestBody(false, true, scalarTypeAdapters)
    }

    override fun composeRequestBody(
        autoPersistQueries: Boolean,
        withQueryDocument: Boolean,
        scalarTypeAdapters: ScalarTypeAdapters
    ): ByteString {
        return OperationRequestBodyComposer.compose(
            operation = this,
            autoPersistQueries = autoPersistQueries,
            withQueryDocument = withQueryDocument,
            scalarTypeAdapters = scalarTypeAdapters
        )
    }

    data class Data(
        val getExternalTrackFromBrochure: GetExternalTrackFromBrochure?
    ) : Operation.Data {
        /**
         * The nested object is written under the alias; a null getExternalTrackFromBrochure writes
         * a null object.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(
                    Data.RESPONSE_FIELDS[0],
                    getExternalTrackFromBrochure?.marshaller()
                )
            }
        }

        companion object {
            /**
             * responseName is the alias the JSON is keyed by, and fieldName is the server field.
             * The id argument is bound to the brochureId variable rather than to a literal, and
             * optional allows a null object.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forObject(
                    responseName = "getExternalTrackFromBrochure",
                    fieldName = "brochures",
                    arguments = mapOf(
                        "id" to mapOf(
                            "kind" to "Variable",
                            "variableName" to "brochureId"
                        )
                    ),
                    optional = true,
                    conditions = null
                )
            )

            operator fun invoke(reader: ResponseReader): Data {
                // The nested reader runs only for a present object, so a null field yields a Data
                // holding null.
                val getExternalTrackFromBrochure = reader.readObject<GetExternalTrackFromBrochure>(Data
                    .RESPONSE_FIELDS[0]) { reader ->
                    GetExternalTrackFromBrochure(reader)
                }
                return Data(
                    getExternalTrackFromBrochure = getExternalTrackFromBrochure
                )
            }

            fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { responseReader ->
                Data.invoke(responseReader)
            }
        }
    }

    /**
     * The __typename default only applies when the class is built by hand; invoke always passes
     * the value read from the response.
     */
    data class GetExternalTrackFromBrochure(
        val __typename: String = "BrochureList",
        val result: List<Result?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(GetExternalTrackFromBrochure.RESPONSE_FIELDS[0], __typename)
                // A null result list is passed straight through, and null items inside a present
                // list are written as null objects.
                writer.writeList(GetExternalTrackFromBrochure.RESPONSE_FIELDS[1], result) { value,
                                                                                                    listItemWriter
                    ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value?.marshaller()
                        )
                    }
                }
            }
        }

        companion object {
            /**
             * The order matters: invoke and marshaller use index 0 for __typename and index 1 for
             * result.
             */
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString(
                    responseName = "__typename",
                    fieldName = "__typename",
                    arguments = null,
                    optional = false,
                    conditions = null
                ),
                ResponseField.forList(
                    responseName = "result",
                    fieldName = "result",
                    arguments = null,
                    optional = true,
                    conditions = null
                )
            )

            operator fun invoke(reader: ResponseReader): GetExternalTrackFromBrochure {
                // __typename is declared non-optional, and a null value read here throws at the !!
                // operator.
                val __typename = reader.readString(GetExternalTrackFromBrochure.RESPONSE_FIELDS[0])!!
                // Items may be null, so the list is List<Result?>, and the whole list is null when
                // the field is null.
                val result = reader.readList<Result>(RESPONSE_FIELDS[1]) { reader ->
                    reader.readObject<Result> { reader ->
                        Result(reader)
                    }
                }
                return GetExternalTrackFromBrochure(
                    __typename = __typename,
                    result = result
                )
            }

            fun Mapper(): ResponseFieldMapper<GetExternalTrackFromBrochure> = ResponseFieldMapper { responseReader ->
                GetExternalTrackFromBrochure.invoke(responseReader)
            }
        }
    }

    data class Result(
        val __typename: String = "Brochure",
        val externalTracking: List<String?>?
    ) {
        /**
         * This mirrors invoke: __typename first, then externalTracking, so a value read and then
         * written keeps the same shape.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(Result.RESPONSE_FIELDS[0], __typename)
                // Strings are written as they are, including null entries.
                writer.writeList(Result.RESPONSE_FIELDS[1], externalTracking) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeString(value)
                    }
                }
            }
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                ResponseField.forString(
                    responseName = "__typename",
                    fieldName = "__typename",
                    arguments = null,
                    optional = false,
                    conditions = null
                ),
                ResponseField.forList(
                    responseName = "externalTracking",
                    fieldName = "externalTracking",
                    arguments = null,
                    optional = true,
                    conditions = null
                )
            )

            operator fun invoke(reader: ResponseReader): Result {
                // A null __typename throws here, just as it does for GetExternalTrackFromBrochure.
                val __typename = reader.readString(Result.RESPONSE_FIELDS[0])!!
                // Each item is read as a plain string with no custom scalar adapter.
                val externalTracking = reader.readList<String>(RESPONSE_FIELDS[1]) { reader ->
                    reader.readString()
                }
                return Result(
                    __typename = __typename,
                    externalTracking = externalTracking
                )
            }

            fun Mapper(): ResponseFieldMapper<Result> = ResponseFieldMapper { responseReader ->
                Result.invoke(responseReader)
            }
        }
    }

    companion object {
        /**
         * Returned by operationId(). The composer can send it in place of the document when
         * autoPersistQueries is true.
         */
        const val OPERATION_ID =
            "d24e2dc1d84a0f2032d18b39b147e5058e82d0c3482960bacfa191e497ac5cba"

        /**
         * The document is minified once, when the companion initialises. ${'$'} puts a literal
         * dollar sign into the raw string, so the variable reads $brochureId.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          """
              query GetExternalTrackFromBrochure(${'$'}brochureId: [ID]) {
                getExternalTrackFromBrochure: brochures(id: ${'$'}brochureId) {
                  __typename
                  result {
                    __typename
                    externalTracking
                  }
                }
              }
            """
        )

        /**
         * Returned by name(); the string must match the operation name in QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String = "GetExternalTrackFromBrochure"
        }
    }
}
