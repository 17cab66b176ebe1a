/*
 * Defines a GraphQL query that asks the server's retailers field, under the alias topRetailers,
 * for 40 items sorted by "-popularity" around optional coordinates. The latitude and longitud
 * inputs pass through the variables object into the request body built by
 * OperationRequestBodyComposer. Response bytes enter through the parse overloads, and
 * SimpleOperationResponseParser drives Data.Mapper, which builds Data, then TopRetailers, then
 * each Result from a ResponseReader. Each class keeps a RESPONSE_FIELDS array, and its reader,
 * marshaller and field order must all match that array by index.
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
import com.apollographql.apollo.api.internal.ResponseWriter
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import es.galrobex.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Both coordinates default to Input.absent(), which leaves the variable out of the request
 * entirely rather than sending it as null.
 */
data class GetTopRetailersQuery(
  val latitude: Input<Double> = Input.absent(),
  val longitud: Input<Double> = Input.absent()
) : Query<GetTopRetailersQuery.Data, GetTopRetailersQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    @Suppress("USELESS_CAST")
    override fun valueMap(): Map<String, Any?> {
      // Only defined inputs are added. For example, latitude = Input.optional(40.4) with longitud
      // absent gives {"latitude": 40.4}, and the server never sees longitud.
      val result = mutableMapOf<String, Any?>()
      if (latitude.defined) {
        result["latitude"] = latitude.value
      }
      if (longitud.defined) {
        result["longitud"] = longitud.value
      }
      return result
    }

    // Writes the same keys as valueMap. The names must equal the variableName entries in
    // Data.RESPONSE_FIELDS and the $-variables in QUERY_DOCUMENT.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
      if (latitude.defined) {
        writer.writeDouble("latitude", latitude.value)
      }
      if (longitud.defined) {
        writer.writeDouble("longitud", longitud.value)
      }
    }
  }

  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  override fun responseFieldMapper(): ResponseFieldMapper<Data> = Data.Mapper()

  /**
   * Data is already the type this query returns, so it is passed through unchanged.
   */
  override fun wrapData(data: Data?): Data? = data

  override fun variables(): Operation.Variables = variables

  /**
   * Every other parse overload ends here, falling back to ScalarTypeAdapters.DEFAULT when no
   * adapters are given.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  override fun parse(source: BufferedSource): Response<Data> = parse(source,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Copies the bytes into an okio Buffer so they can be read as a BufferedSource.
   */
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  override fun parse(byteString: ByteString): Response<Data> = parse(byteString,
      ScalarTypeAdapters.DEFAULT)

  /**
   * Sends the full query text and does not use automatic persisted queries.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = false,
    withQueryDocument = true,
    scalarTypeAdapters = scalarTypeAdapters
  )

  override fun composeRequestBody(): ByteString = composeRequestBody(ScalarTypeAdapters.DEFAULT)

  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(
    operation = this,
    autoPersistQueries = autoPersistQueries,
    withQueryDocument = withQueryDocument,
    scalarTypeAdapters = scalarTypeAdapters
  )

  data class Data(
    val topRetailers: TopRetailers?
  ) : Operation.Data {
    // When topRetailers is null, the marshaller passed is null, so the field is written as null.
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeObject(RESPONSE_FIELDS[0], topRetailers?.marshaller())
      }
    }

    override fun toString(): String = "Data(topRetailers=$topRetailers)"

    companion object {
      /**
       * Variable arguments are stored as {"kind": "Variable", "variableName": ...} maps, which are
       * resolved against the variable values when the field is read. The server argument longitude
       * takes its value from the variable named longitud.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("topRetailers", "retailers", mapOf<String, Any>("size" to "40",
            "sortFields" to "-popularity", "latitude" to mapOf("kind" to "Variable", "variableName"
            to "latitude"), "longitude" to mapOf("kind" to "Variable", "variableName" to "longitud"),
            "fields" to "id,image,name,folder_name"), true, null)
      )

      /**
       * readObject calls the lambda only when the field is present and not null. Otherwise
       * topRetailers is null.
       */
      operator fun invoke(reader: ResponseReader): Data = Data(
          topRetailers = reader.readObject<TopRetailers>(RESPONSE_FIELDS[0]) { reader ->
        TopRetailers(reader)
      }
        
      )

      fun Mapper(): ResponseFieldMapper<Data> = ResponseFieldMapper.invoke { reader ->
        Data(reader)
      }
    }
  }

  data class TopRetailers(
    val __typename: String = "RetailerList",
    val took: Int?,
    val total: Int?,
    val result: List<Result?>?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        writer.writeInt(RESPONSE_FIELDS[1], took)
        writer.writeInt(RESPONSE_FIELDS[2], total)
        // A null list produces no item writes from this loop, while null elements are written as
        // null objects so list positions are kept.
        writer.writeList(RESPONSE_FIELDS[3], result) { value, listItemWriter ->
          if (value != null) {
            for (item in value) {
              listItemWriter.writeObject(item?.marshaller())
            }
          }
        }
      }
    }

    override fun toString(): String =
        "TopRetailers(__typename=$__typename, took=$took, total=$total, result=$result)"

    companion object {
      /**
       * __typename is the only field declared non-optional (false). The other three may be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forInt("took", "took", null, true, null),
          ResponseField.forInt("total", "total", null, true, null),
          ResponseField.forList("result", "result", null, true, null)
      )

      /**
       * The !! throws if the response lacks __typename, matching its non-optional declaration.
       */
      operator fun invoke(reader: ResponseReader): TopRetailers = TopRetailers(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          took = reader.readInt(RESPONSE_FIELDS[1]),
          total = reader.readInt(RESPONSE_FIELDS[2]),
          result = reader.readList<Result>(RESPONSE_FIELDS[3]) { reader ->
            reader.readObject<Result> { reader ->
          Result(reader)
				}
          }
        
      )

      fun Mapper(): ResponseFieldMapper<TopRetailers> = ResponseFieldMapper.invoke { reader ->
        TopRetailers(reader)
      }
    }
  }

  data class Result(
    val __typename: String = "Retailer",
    val id: String?,
    val image: String?,
    val name: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller.invoke { writer ->
        writer.writeString(RESPONSE_FIELDS[0], __typename)
        // The cast is required because writeCustom takes a CustomTypeField, which carries
        // CustomType.ID so the matching scalar adapter is used.
        writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
        writer.writeString(RESPONSE_FIELDS[2], image)
        writer.writeString(RESPONSE_FIELDS[3], name)
      }
    }

    override fun toString(): String =
        "Result(__typename=$__typename, id=$id, image=$image, name=$name)"

    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
          ResponseField.forString("image", "image", null, true, null),
          ResponseField.forString("name", "name", null, true, null)
      )

      /**
       * Fields are read in the same index order as RESPONSE_FIELDS, with id converted from the ID
       * scalar to String by readCustomType.
       */
      operator fun invoke(reader: ResponseReader): Result = Result(
          __typename = reader.readString(RESPONSE_FIELDS[0])!!,
          id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField),
          image = reader.readString(RESPONSE_FIELDS[2]),
          name = reader.readString(RESPONSE_FIELDS[3])
      )

      fun Mapper(): ResponseFieldMapper<Result> = ResponseFieldMapper.invoke { reader ->
        Result(reader)
      }
    }
  }

  companion object {
    /**
     * Returned by operationId() and available to the request composer when persisted queries are
     * in use.
     */
    const val OPERATION_ID: String =
        "9e1e0a6996c7264afc765cfb451db0f3938aae696234b2eec13e6e7034fa59d6"

    /**
     * trimMargin strips the "|" prefixes, ${'$'} puts a literal $ into the raw string, and minify
     * removes extra whitespace before the text is sent.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
      """
      |query GetTopRetailersQuery(${'$'}latitude: Float, ${'$'}longitud: Float) {
      |  topRetailers: retailers(size: 40, sortFields: "-popularity", latitude: ${'$'}latitude, longitude: ${'$'}longitud, fields: "id,image,name,folder_name") {
      |    __typename
      |    took
      |    total
      |    result {
      |      __typename
      |      id
      |      image
      |      name
      |    }
      |  }
      |}
      """.trimMargin()
    )

    /**
     * Returned by name() as the operation's name, matching the name in the query text.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetTopRetailersQuery"
    }
  }
}
