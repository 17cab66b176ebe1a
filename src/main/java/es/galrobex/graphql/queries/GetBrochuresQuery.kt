/*
 * Defines a GraphQL query operation for the Apollo client that asks for a list of brochures, with
 * an optional size limit, and maps the JSON reply into immutable Kotlin classes. The outer class
 * holds the limit variable, exposes the document and variables, and delegates request-body
 * composition and response parsing to Apollo helpers. Parsing starts at responseFieldMapper, which
 * builds Data. Data builds FeedBrochures, which builds each Result, and Result builds its four
 * nested objects. Each nested class keeps a private RESPONSE_FIELDS array, and its invoke and
 * marshaller must both index that array in the same order.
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
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer
import com.apollographql.apollo.api.internal.QueryDocumentMinifier
import com.apollographql.apollo.api.internal.ResponseFieldMapper
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller
import com.apollographql.apollo.api.internal.ResponseReader
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import es.galrobex.graphql.type.ActionType
import es.galrobex.graphql.type.CustomType
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * A limit left as Input.absent() adds no variable at all. A defined limit, for example 20, yields
 * the value map {"limit": 20}, and a defined null is sent as an explicit null. Two queries with
 * equal limits are equal as data classes.
 */
data class GetBrochuresQuery(val limit: Input<Int?> = Input.absent()) : Query<GetBrochuresQuery.Data, GetBrochuresQuery.Data, Operation.Variables> {

  companion object {

    const val OPERATION_ID = "403836a2f5239603f1e6c11a24822bff00e9a806147549d06c253281e79c186a"

    /**
     * The selection set below must match, field for field, the RESPONSE_FIELDS arrays of the
     * nested classes. feedBrochures is an alias of the brochures field, and its size argument is
     * bound to $limit; the backslash keeps Kotlin from treating $limit as a string template.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("query GetBrochuresQuery(\$limit: Int) {\n  feedBrochures: brochures(size: \$limit) {\n    __typename\n    result {\n      __typename\n      id\n      name\n      validFrom\n      validTo\n      closestStore {\n        __typename\n        distance\n      }\n      retailer {\n        __typename\n        name\n        normalizedName\n      }\n      images {\n        __typename\n        ipadSize\n      }\n      brochureAction {\n        __typename\n        action\n      }\n    }\n  }\n}")
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String {
        return "GetBrochuresQuery"
      }
    }
  }

  /**
   * This is kept out of JVM serialization because it is rebuilt from limit. It sits in the class
   * body rather than the constructor, so it takes no part in data-class equality.
   */
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {
    override fun valueMap(): Map<String, Any?> {
      val result = mutableMapOf<String, Any?>()
        // The key is added only when limit is defined, so an absent limit and a limit defined as
        // null produce different maps.
        if (limit.defined) {
          result["limit"] = limit.value
        }

      return result
    }
    // This must apply the same defined check as valueMap, so the serialized variables agree with
    // the map.
    override fun marshaller() = InputFieldMarshaller{
      writer ->
        if (limit.defined) {
          writer.writeInt("limit", limit.value)
        }

    }
  }

  override fun operationId() = OPERATION_ID
  override fun queryDocument() = QUERY_DOCUMENT
  override fun variables() = variables
  override fun name() = OPERATION_NAME
  /**
   * The query's data type and its wrapped type are both Data, so no wrapping is needed and the
   * value, including null, is passed through unchanged.
   */
  override fun wrapData(data: GetBrochuresQuery.Data?): GetBrochuresQuery.Data? = data
  /**
   * This is the entry point the parser uses to turn the root of the response into Data.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<GetBrochuresQuery.Data> = ResponseFieldMapper {
    responseReader ->
    GetBrochuresQuery.Data(responseReader)
  }

  /**
   * Every parse overload ends here: the ByteString forms write their bytes into an okio Buffer,
   * and the forms without adapters fall back to ScalarTypeAdapters.DEFAULT.
   */
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<GetBrochuresQuery.Data> {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
  }

  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<GetBrochuresQuery.Data> {
    return parse(Buffer().write(byteString), scalarTypeAdapters)
  }

  override fun parse(source: BufferedSource): Response<GetBrochuresQuery.Data> {
    return parse(source, ScalarTypeAdapters.DEFAULT)
  }

  override fun parse(byteString: ByteString): Response<GetBrochuresQuery.Data> {
    return parse(byteString, ScalarTypeAdapters.DEFAULT)
  }

  /**
   * With autoPersistQueries false and withQueryDocument true, the body carries the full query
   * document instead of relying on a persisted id.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
  }

  override fun composeRequestBody(): ByteString {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
  }

  override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
  }

  /**
   * feedBrochures is null when the server returns null for the aliased brochures field.
   */
  data class Data(
    val feedBrochures: FeedBrochures?
  ): Operation.Data {
    companion object {
      /**
       * The response name "feedBrochures" is the alias and "brochures" is the schema field. The
       * size argument is stored as a reference to the variable limit rather than as a literal
       * value, and the trailing true marks the field as optional.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject(
            "feedBrochures",
            "brochures",
            mapOf(
              "size" to mapOf("kind" to "Variable", "variableName" to "limit")
            ),
            true,
            null
        )
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.Data {
        // readObject hands the lambda a reader scoped to the nested JSON object. When the field is
        // null, readObject returns null instead of calling the lambda.
        val feedBrochures = reader.readObject<FeedBrochures>(GetBrochuresQuery.Data.RESPONSE_FIELDS[0]) { reader ->
          GetBrochuresQuery.FeedBrochures(reader)
        }
        return GetBrochuresQuery.Data(feedBrochures)
      }

      /**
       * This wraps invoke for callers that expect a ResponseFieldMapper. Every nested class below
       * offers the same wrapper.
       */
      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.Data> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.Data(responseReader)
      }
    }

    /**
     * A null feedBrochures is written back as a null object, matching how it was read.
     */
    override fun marshaller(): ResponseFieldMarshaller {
      return ResponseFieldMarshaller { writer ->
        writer.writeObject(GetBrochuresQuery.Data.RESPONSE_FIELDS[0], feedBrochures?.marshaller()) 
      }
    }
  }

  data class FeedBrochures(
    val __typename: String = "BrochureList",
    val result: List<Result?>?
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forList("result", "result", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.FeedBrochures {
        // __typename is declared non-optional, so a missing value makes !! throw and the whole
        // parse fails.
        val __typename = reader.readString(GetBrochuresQuery.FeedBrochures.RESPONSE_FIELDS[0])!!
        // Each list element is read as an object through Result.invoke. A null list gives a null
        // result, and a null element stays null in the list.
        val result = reader.readList<GetBrochuresQuery.Result>(GetBrochuresQuery.FeedBrochures.RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<GetBrochuresQuery.Result> { reader ->
            GetBrochuresQuery.Result(reader)
          }
        }
        return GetBrochuresQuery.FeedBrochures(__typename, result)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.FeedBrochures> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.FeedBrochures(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.FeedBrochures.RESPONSE_FIELDS[0], __typename)
      // The outer lambda receives the whole list, and each element, including a null one, is
      // written through the list item writer in its original order.
      writer.writeList(GetBrochuresQuery.FeedBrochures.RESPONSE_FIELDS[1], result) { value, listItemWriter ->
        value?.forEach{ value ->
          listItemWriter.writeObject(value?.marshaller())
        }
      }
    }
  }

  /**
   * Every field except __typename is nullable, because all of them are declared optional in
   * RESPONSE_FIELDS.
   */
  data class Result(
    val __typename: String = "Brochure",
    val id: String?,
    val name: String?,
    val validFrom: String?,
    val validTo: String?,
    val closestStore: ClosestStore?,
    val retailer: Retailer?,
    val images: Images?,
    val brochureAction: BrochureAction?
  ) {
    companion object {
      /**
       * Position matters here: invoke reads indexes 0 to 8 and marshaller writes the same indexes.
       * Inserting a field means shifting both, or values land under the wrong field names.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
          ResponseField.forString("name", "name", null, true, null),
          ResponseField.forString("validFrom", "validFrom", null, true, null),
          ResponseField.forString("validTo", "validTo", null, true, null),
          ResponseField.forObject("closestStore", "closestStore", null, true, null),
          ResponseField.forObject("retailer", "retailer", null, true, null),
          ResponseField.forObject("images", "images", null, true, null),
          ResponseField.forObject("brochureAction", "brochureAction", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.Result {
        val __typename = reader.readString(GetBrochuresQuery.Result.RESPONSE_FIELDS[0])!!
        // The cast is needed because the array is typed as plain ResponseField. The id is decoded
        // through whatever adapter is registered for CustomType.ID in the given
        // ScalarTypeAdapters.
        val id = reader.readCustomType<String>(GetBrochuresQuery.Result.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val name = reader.readString(GetBrochuresQuery.Result.RESPONSE_FIELDS[2])
        val validFrom = reader.readString(GetBrochuresQuery.Result.RESPONSE_FIELDS[3])
        val validTo = reader.readString(GetBrochuresQuery.Result.RESPONSE_FIELDS[4])
        val closestStore = reader.readObject<GetBrochuresQuery.ClosestStore>(GetBrochuresQuery.Result.RESPONSE_FIELDS[5]) { reader ->
          GetBrochuresQuery.ClosestStore(reader)
        }
        val retailer = reader.readObject<GetBrochuresQuery.Retailer>(GetBrochuresQuery.Result.RESPONSE_FIELDS[6]) { reader ->
          GetBrochuresQuery.Retailer(reader)
        }
        val images = reader.readObject<GetBrochuresQuery.Images>(GetBrochuresQuery.Result.RESPONSE_FIELDS[7]) { reader ->
          GetBrochuresQuery.Images(reader)
        }
        val brochureAction = reader.readObject<GetBrochuresQuery.BrochureAction>(GetBrochuresQuery.Result.RESPONSE_FIELDS[8]) { reader ->
          GetBrochuresQuery.BrochureAction(reader)
        }
        // The arguments follow the constructor's order, which differs from nothing in the array
        // only because both use the same sequence.
        return GetBrochuresQuery.Result(__typename, id, name, validFrom, validTo, closestStore, retailer, images, brochureAction)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.Result> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.Result(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.Result.RESPONSE_FIELDS[0], __typename)
      // The same cast as in invoke is required, so that the id is encoded through the ID adapter
      // on write.
      writer.writeCustom(GetBrochuresQuery.Result.RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      writer.writeString(GetBrochuresQuery.Result.RESPONSE_FIELDS[2], name)
      writer.writeString(GetBrochuresQuery.Result.RESPONSE_FIELDS[3], validFrom)
      writer.writeString(GetBrochuresQuery.Result.RESPONSE_FIELDS[4], validTo)
      writer.writeObject(GetBrochuresQuery.Result.RESPONSE_FIELDS[5], closestStore?.marshaller())
      writer.writeObject(GetBrochuresQuery.Result.RESPONSE_FIELDS[6], retailer?.marshaller())
      writer.writeObject(GetBrochuresQuery.Result.RESPONSE_FIELDS[7], images?.marshaller())
      writer.writeObject(GetBrochuresQuery.Result.RESPONSE_FIELDS[8], brochureAction?.marshaller())
    }
  }

  /**
   * action is non-null because its response field is declared non-optional.
   */
  data class BrochureAction(
    val __typename: String = "BrochureAction",
    val action: ActionType
  ) {
    companion object {
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forEnum("action", "action", null, false, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.BrochureAction {
        val __typename = reader.readString(GetBrochuresQuery.BrochureAction.RESPONSE_FIELDS[0])!!
        // The !! throws on a missing action before ActionType.safeValueOf ever sees the raw
        // string.
        val action = ActionType.safeValueOf(reader.readString(GetBrochuresQuery.BrochureAction.RESPONSE_FIELDS[1])!!)
        return GetBrochuresQuery.BrochureAction(__typename, action)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.BrochureAction> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.BrochureAction(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.BrochureAction.RESPONSE_FIELDS[0], __typename)
      // The enum is written back as its rawValue string, mirroring the string read in invoke.
      writer.writeString(GetBrochuresQuery.BrochureAction.RESPONSE_FIELDS[1], action.rawValue)
    }
  }

  data class Images(
    val __typename: String = "BrochureImages",
    val ipadSize: String?
  ) {
    companion object {
      /**
       * Only ipadSize is selected from the images object, and it may be null.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("ipadSize", "ipadSize", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.Images {
        val __typename = reader.readString(GetBrochuresQuery.Images.RESPONSE_FIELDS[0])!!
        val ipadSize = reader.readString(GetBrochuresQuery.Images.RESPONSE_FIELDS[1])
        return GetBrochuresQuery.Images(__typename, ipadSize)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.Images> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.Images(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.Images.RESPONSE_FIELDS[0], __typename)
      writer.writeString(GetBrochuresQuery.Images.RESPONSE_FIELDS[1], ipadSize)
    }
  }

  data class Retailer(
    val __typename: String = "BrochureRetailer",
    val name: String?,
    val normalizedName: String?
  ) {
    companion object {
      /**
       * name and normalizedName are read independently, so either one can be null while the other
       * is set.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("name", "name", null, true, null),
          ResponseField.forString("normalizedName", "normalizedName", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.Retailer {
        val __typename = reader.readString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[0])!!
        val name = reader.readString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[1])
        val normalizedName = reader.readString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[2])
        return GetBrochuresQuery.Retailer(__typename, name, normalizedName)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.Retailer> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.Retailer(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[0], __typename)
      writer.writeString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[1], name)
      writer.writeString(GetBrochuresQuery.Retailer.RESPONSE_FIELDS[2], normalizedName)
    }
  }

  data class ClosestStore(
    val __typename: String = "BrochureClosestStore",
    val distance: String?
  ) {
    companion object {
      /**
       * distance arrives as a String, not a number, and is kept as text without conversion.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
          ResponseField.forString("distance", "distance", null, true, null)
      )

      operator fun invoke(reader: ResponseReader): GetBrochuresQuery.ClosestStore {
        val __typename = reader.readString(GetBrochuresQuery.ClosestStore.RESPONSE_FIELDS[0])!!
        val distance = reader.readString(GetBrochuresQuery.ClosestStore.RESPONSE_FIELDS[1])
        return GetBrochuresQuery.ClosestStore(__typename, distance)
      }

      fun Mapper(): ResponseFieldMapper<GetBrochuresQuery.ClosestStore> = ResponseFieldMapper {
        responseReader ->
        GetBrochuresQuery.ClosestStore(responseReader)
      }
    }

    fun marshaller() = ResponseFieldMarshaller { writer ->
      writer.writeString(GetBrochuresQuery.ClosestStore.RESPONSE_FIELDS[0], __typename)
      // The writes follow the same index order as the reads in invoke.
      writer.writeString(GetBrochuresQuery.ClosestStore.RESPONSE_FIELDS[1], distance)
    }
  }
}
