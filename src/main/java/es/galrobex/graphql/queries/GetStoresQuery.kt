/*
 * Builds and decodes a GraphQL query that fetches a list of stores, filtered by location, bounding
 * box, retailer, sector, product and offer arguments. The query object holds optional inputs. Its
 * variables object turns the defined inputs into a value map or writes them through typed writers,
 * and composeRequestBody sends them together with QUERY_DOCUMENT. A response goes through the
 * parse overloads, which hand a ResponseReader to Data; each nested class then reads its own
 * fields: Stores, Result, and below Result the Address, Brochure, Images, Municipality and
 * Retailer objects. Each nested class also has a marshaller that writes its fields back out with
 * the same RESPONSE_FIELDS entries, so reading and writing share one field order and one set of
 * indices.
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
import es.galrobex.graphql.type.ActionType
import es.galrobex.graphql.type.CustomType
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Every argument defaults to Input.absent(), so a caller sets only the filters it needs, for
 * example GetStoresQuery(latitude = Input.fromNullable(40.4), longitude =
 * Input.fromNullable(-3.7), length = Input.fromNullable(20)). An absent input is left out of the
 * request entirely. A defined input holding null is still sent, as an explicit null. Because this
 * is a data class, two queries with equal inputs compare equal.
 */
data class GetStoresQuery(
  val distanceField: Input<Boolean?> = Input.absent(),
  val excludedStoreId: Input<String?> = Input.absent(),
  val fields: Input<String?> = Input.absent(),
  val from: Input<Int?> = Input.absent(),
  val hasOffers: Input<Boolean?> = Input.absent(),
  val latitude: Input<Double?> = Input.absent(),
  val longitude: Input<Double?> = Input.absent(),
  val maxDistance: Input<Double?> = Input.absent(),
  val normalizedName: Input<String?> = Input.absent(),
  val productIds: Input<List<String>?> = Input.absent(),
  val retailerId: Input<String?> = Input.absent(),
  val retailerIds: Input<List<String>?> = Input.absent(),
  val sectorIds: Input<List<String>?> = Input.absent(),
  val length: Input<Int?> = Input.absent(),
  val sortFields: Input<String?> = Input.absent(),
  val bottomRight: Input<List<Double>?> = Input.absent(),
  val topLeft: Input<List<Double>?> = Input.absent()
) : Query<GetStoresQuery.Data, GetStoresQuery.Data, Operation.Variables> {
  @Transient
  private val variables: Operation.Variables = object : Operation.Variables() {

    // Builds a fresh map on every call that holds only the defined inputs, keyed by GraphQL
    // variable name with raw Kotlin values. List inputs stay Kotlin lists and IDs stay plain
    // strings, with no scalar adapter applied. With only latitude and longitude defined, the map
    // has exactly two entries.
    override fun valueMap(): Map<String, Any?> = mutableMapOf<String, Any?>().apply {
      // Every block follows the same rule: check defined, then put the value even if it is null.
      // An input explicitly set to null therefore shows up as a key mapped to null.
      if (distanceField.defined) {
        put("distanceField", distanceField.value)
      }
      if (excludedStoreId.defined) {
        put("excludedStoreId", excludedStoreId.value)
      }
      if (fields.defined) {
        put("fields", fields.value)
      }
      if (from.defined) {
        put("from", from.value)
      }
      if (hasOffers.defined) {
        put("hasOffers", hasOffers.value)
      }
      if (latitude.defined) {
        put("latitude", latitude.value)
      }
      if (longitude.defined) {
        put("longitude", longitude.value)
      }
      if (maxDistance.defined) {
        put("maxDistance", maxDistance.value)
      }
      if (normalizedName.defined) {
        put("normalizedName", normalizedName.value)
      }
      if (productIds.defined) {
        put("productIds", productIds.value)
      }
      if (retailerId.defined) {
        put("retailerId", retailerId.value)
      }
      if (retailerIds.defined) {
        put("retailerIds", retailerIds.value)
      }
      if (sectorIds.defined) {
        put("sectorIds", sectorIds.value)
      }
      // The Kotlin property length is sent under the variable name length, and QUERY_DOCUMENT then
      // binds that variable to the server argument size (size: $length).
      if (length.defined) {
        put("length", length.value)
      }
      if (sortFields.defined) {
        put("sortFields", sortFields.value)
      }
      if (bottomRight.defined) {
        put("bottomRight", bottomRight.value)
      }
      if (topLeft.defined) {
        put("topLeft", topLeft.value)
      }
    }

    // Writes the same defined inputs as valueMap, but through typed writers so each value is
    // encoded as its GraphQL type. Boolean, Int and String map directly, Float values go through
    // writeDouble, and ID values go through writeCustom with CustomType.ID so that the scalar
    // adapters apply.
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller {
      if (distanceField.defined) {
        it.writeBoolean("distanceField", distanceField.value)
      }
      if (excludedStoreId.defined) {
        // excludedStoreId, retailerId and the items of the ID lists use writeCustom rather than
        // writeString because the document declares them as ID. Changing the writer here without
        // changing the declaration in QUERY_DOCUMENT would make the two disagree.
        it.writeCustom("excludedStoreId", CustomType.ID, excludedStoreId.value)
      }
      if (fields.defined) {
        it.writeString("fields", fields.value)
      }
      if (from.defined) {
        it.writeInt("from", from.value)
      }
      if (hasOffers.defined) {
        it.writeBoolean("hasOffers", hasOffers.value)
      }
      if (latitude.defined) {
        it.writeDouble("latitude", latitude.value)
      }
      if (longitude.defined) {
        it.writeDouble("longitude", longitude.value)
      }
      if (maxDistance.defined) {
        it.writeDouble("maxDistance", maxDistance.value)
      }
      if (normalizedName.defined) {
        it.writeString("normalizedName", normalizedName.value)
      }
      if (productIds.defined) {
        // If the list is null, let returns null instead of a ListWriter, so writeList emits an
        // explicit null. A non-null list writes each element as an ID, and an empty list writes an
        // empty array. retailerIds and sectorIds below have the same shape.
        it.writeList("productIds", productIds.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item -> listItemWriter.writeCustom(CustomType.ID, item) }
          }
        })
      }
      if (retailerId.defined) {
        it.writeCustom("retailerId", CustomType.ID, retailerId.value)
      }
      if (retailerIds.defined) {
        it.writeList("retailerIds", retailerIds.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item -> listItemWriter.writeCustom(CustomType.ID, item) }
          }
        })
      }
      if (sectorIds.defined) {
        it.writeList("sectorIds", sectorIds.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item -> listItemWriter.writeCustom(CustomType.ID, item) }
          }
        })
      }
      if (length.defined) {
        it.writeInt("length", length.value)
      }
      if (sortFields.defined) {
        it.writeString("sortFields", sortFields.value)
      }
      if (bottomRight.defined) {
        // The corner lists are written element by element as doubles to match their [Float]
        // declaration. Nothing here checks how many elements a list holds, so the count and order
        // of coordinates are left to the caller and the server.
        it.writeList("bottomRight", bottomRight.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item -> listItemWriter.writeDouble(item) }
          }
        })
      }
      if (topLeft.defined) {
        it.writeList("topLeft", topLeft.value?.let { value ->
          InputFieldWriter.ListWriter { listItemWriter ->
            value.forEach { item -> listItemWriter.writeDouble(item) }
          }
        })
      }
    }
  }

  /**
   * Returns the fixed OPERATION_ID string. The composeRequestBody overloads that take no flags
   * always include the full query document and pass autoPersistQueries as false.
   */
  override fun operationId(): String = OPERATION_ID

  override fun queryDocument(): String = QUERY_DOCUMENT

  override fun name(): OperationName = OPERATION_NAME

  /**
   * Data is both the parsed type and the wrapped type of this Query, so no conversion is needed
   * and null passes through unchanged.
   */
  override fun wrapData(data: GetStoresQuery.Data?): GetStoresQuery.Data? = data

  /**
   * Gives the library a mapper that calls Data.invoke on the top-level reader; Data.Mapper()
   * builds the same thing.
   */
  override fun responseFieldMapper(): ResponseFieldMapper<GetStoresQuery.Data> =
      ResponseFieldMapper { GetStoresQuery.Data(it) }

  /**
   * Returns the single instance created at construction rather than a new object per call.
   */
  override fun variables(): Operation.Variables = variables

  /**
   * Every other parse overload ends up here. SimpleOperationResponseParser reads the JSON from
   * source and drives the mappers below; a failure while reading surfaces as IOException.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters):
      Response<GetStoresQuery.Data> = SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

  /**
   * Copies the bytes into a new okio Buffer so that the BufferedSource overload can read them.
   */
  @Throws(IOException::class)
  override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters):
      Response<GetStoresQuery.Data> = parse(Buffer().write(byteString), scalarTypeAdapters)

  /**
   * This overload and the next both use ScalarTypeAdapters.DEFAULT, so only the default adapters
   * decode custom scalars such as ID. A caller that needs other adapters must use the overloads
   * that take them.
   */
  @Throws(IOException::class)
  override fun parse(source: BufferedSource): Response<GetStoresQuery.Data> =
      parse(source, ScalarTypeAdapters.DEFAULT)

  @Throws(IOException::class)
  override fun parse(byteString: ByteString): Response<GetStoresQuery.Data> =
      parse(byteString, ScalarTypeAdapters.DEFAULT)

  /**
   * This overload and the next fix autoPersistQueries to false and withQueryDocument to true. The
   * body therefore carries the full QUERY_DOCUMENT plus the variables rather than a
   * persisted-query reference.
   */
  override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)

  override fun composeRequestBody(): ByteString =
      OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)

  /**
   * Passes both flags straight through to the composer, so the caller decides whether the document
   * text and the persisted-query form go into the body.
   */
  override fun composeRequestBody(
    autoPersistQueries: Boolean,
    withQueryDocument: Boolean,
    scalarTypeAdapters: ScalarTypeAdapters
  ): ByteString = OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument,
      scalarTypeAdapters)

  /**
   * Root of the response, holding the single stores field. The field is nullable, so a null stores
   * value yields Data(null) rather than an error.
   */
  data class Data(
    val stores: Stores?
  ) : Operation.Data {
    // A null stores is written as an explicit null. Otherwise the nested Stores marshaller writes
    // the field.
    override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeObject(RESPONSE_FIELDS[0], stores?.marshaller())
    }

    companion object {
      /**
       * readObject calls the lambda only when the field holds an object, and the result is wrapped
       * in Data. Every nested invoke below follows the same pattern: read each field by its
       * RESPONSE_FIELDS entry, then pass the values positionally to the constructor.
       */
      operator fun invoke(reader: ResponseReader): GetStoresQuery.Data = reader.run {
        val stores = readObject<Stores>(RESPONSE_FIELDS[0]) { reader ->
          Stores(reader)
        }
        Data(stores)
      }

      /**
       * Does the same as invoke, but in the ResponseFieldMapper form the library accepts; each
       * nested class repeats this.
       */
      fun Mapper(): ResponseFieldMapper<GetStoresQuery.Data> = ResponseFieldMapper { invoke(it) }

      /**
       * The arguments map repeats the stores(...) call in QUERY_DOCUMENT. Each key is a server
       * argument name, and each Variable entry names the variable that fills it, so "size" maps to
       * the variable "length". The library resolves these entries against variables() when it
       * needs argument values, for example for cache keys. The literal entry "hasOffersAndroid" to
       * "true" records the hard-coded argument in the document. This map and QUERY_DOCUMENT must
       * change together.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forObject("stores", "stores", mapOf<String, Any>(
          "distanceField" to mapOf(
            "kind" to "Variable",
            "variableName" to "distanceField"
          ),
          "excludedStoreId" to mapOf(
            "kind" to "Variable",
            "variableName" to "excludedStoreId"
          ),
          "fields" to mapOf(
            "kind" to "Variable",
            "variableName" to "fields"
          ),
          "from" to mapOf(
            "kind" to "Variable",
            "variableName" to "from"
          ),
          "hasOffers" to mapOf(
            "kind" to "Variable",
            "variableName" to "hasOffers"
          ),
          "latitude" to mapOf(
            "kind" to "Variable",
            "variableName" to "latitude"
          ),
          "longitude" to mapOf(
            "kind" to "Variable",
            "variableName" to "longitude"
          ),
          "maxDistance" to mapOf(
            "kind" to "Variable",
            "variableName" to "maxDistance"
          ),
          "normalizedName" to mapOf(
            "kind" to "Variable",
            "variableName" to "normalizedName"
          ),
          "productIds" to mapOf(
            "kind" to "Variable",
            "variableName" to "productIds"
          ),
          "retailerId" to mapOf(
            "kind" to "Variable",
            "variableName" to "retailerId"
          ),
          "retailerIds" to mapOf(
            "kind" to "Variable",
            "variableName" to "retailerIds"
          ),
          "sectorIds" to mapOf(
            "kind" to "Variable",
            "variableName" to "sectorIds"
          ),
          "size" to mapOf(
            "kind" to "Variable",
            "variableName" to "length"
          ),
          "sortFields" to mapOf(
            "kind" to "Variable",
            "variableName" to "sortFields"
          ),
          "bottomRight" to mapOf(
            "kind" to "Variable",
            "variableName" to "bottomRight"
          ),
          "topLeft" to mapOf(
            "kind" to "Variable",
            "variableName" to "topLeft"
          ),
          "hasOffersAndroid" to "true"
        ), true, null)
      )
    }
  }

  /**
   * One page of results. __typename is required; result may be null as a whole and may also
   * contain null entries.
   */
  data class Stores(
    val __typename: String = "StoreList",
    val result: List<Result?>?
  ) {
    /**
     * Writes __typename, then the result list with one object per entry. A null entry is written
     * as null, so list positions are preserved.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeList(RESPONSE_FIELDS[1], result) { value, listItemWriter ->
        value?.forEach { listItemWriter.writeObject(it?.marshaller()) }
      }
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Stores = reader.run {
        // Because of the !!, a response without __typename at this level throws
        // NullPointerException. The "StoreList" default applies only when Stores is built directly
        // in code.
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // Reads each list element as an object through Result.invoke. A null element stays null
        // instead of being skipped, so indices match the response.
        val result = readList<Result>(RESPONSE_FIELDS[1]) { reader ->
          reader.readObject<Result> { reader ->
            Result(reader)
          }
        }
        Stores(__typename, result)
      }

      fun Mapper(): ResponseFieldMapper<Stores> = ResponseFieldMapper { invoke(it) }

      /**
       * Index 0 is __typename and index 1 is result. marshaller and invoke address entries by
       * these indices, so inserting or reordering an entry means updating every index that uses
       * it.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forList("result", "result", null, true, null)
      )
    }
  }

  /**
   * One store. Only __typename and id are required. Every other field may be null, including the
   * nested objects, so callers must handle a store with, say, no address or no retailer. distance
   * and hasOpeningHours arrive as strings.
   */
  data class Result(
    val __typename: String = "Store",
    val address: Address?,
    val brochure: Brochure?,
    val distance: String?,
    val hasOpeningHours: String?,
    val id: String,
    val images: Images?,
    val isOpen: Boolean?,
    val latitude: Double?,
    val longitude: Double?,
    val municipality: Municipality?,
    val normalizedName: String?,
    val phone: String?,
    val retailer: Retailer?
  ) {
    /**
     * Writes the fields in the same order and at the same indices that invoke reads them. A null
     * nested object is written as an explicit null.
     */
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeObject(RESPONSE_FIELDS[1], address?.marshaller())
      it.writeObject(RESPONSE_FIELDS[2], brochure?.marshaller())
      it.writeString(RESPONSE_FIELDS[3], distance)
      it.writeString(RESPONSE_FIELDS[4], hasOpeningHours)
      // id is a custom ID scalar, so its entry must be cast to CustomTypeField before writeCustom
      // can use it. If the entry at index 5 were declared with any other factory, the cast would
      // throw ClassCastException.
      it.writeCustom(RESPONSE_FIELDS[5] as ResponseField.CustomTypeField, id)
      it.writeObject(RESPONSE_FIELDS[6], images?.marshaller())
      it.writeBoolean(RESPONSE_FIELDS[7], isOpen)
      it.writeDouble(RESPONSE_FIELDS[8], latitude)
      it.writeDouble(RESPONSE_FIELDS[9], longitude)
      it.writeObject(RESPONSE_FIELDS[10], municipality?.marshaller())
      it.writeString(RESPONSE_FIELDS[11], normalizedName)
      it.writeString(RESPONSE_FIELDS[12], phone)
      it.writeObject(RESPONSE_FIELDS[13], retailer?.marshaller())
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Result = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val address = readObject<Address>(RESPONSE_FIELDS[1]) { reader ->
          Address(reader)
        }
        val brochure = readObject<Brochure>(RESPONSE_FIELDS[2]) { reader ->
          Brochure(reader)
        }
        val distance = readString(RESPONSE_FIELDS[3])
        val hasOpeningHours = readString(RESPONSE_FIELDS[4])
        // readCustomType decodes through the ID adapter in the ScalarTypeAdapters passed to parse.
        // The !! throws if no id is present, matching the non-optional forCustomType declaration.
        val id = readCustomType<String>(RESPONSE_FIELDS[5] as
            ResponseField.CustomTypeField)!!
        val images = readObject<Images>(RESPONSE_FIELDS[6]) { reader ->
          Images(reader)
        }
        val isOpen = readBoolean(RESPONSE_FIELDS[7])
        val latitude = readDouble(RESPONSE_FIELDS[8])
        val longitude = readDouble(RESPONSE_FIELDS[9])
        val municipality = readObject<Municipality>(RESPONSE_FIELDS[10]) { reader ->
          Municipality(reader)
        }
        val normalizedName = readString(RESPONSE_FIELDS[11])
        val phone = readString(RESPONSE_FIELDS[12])
        val retailer = readObject<Retailer>(RESPONSE_FIELDS[13]) { reader ->
          Retailer(reader)
        }
        // The arguments are positional, so their order must follow the constructor, whatever the
        // read order; here the two happen to match.
        Result(__typename, address, brochure, distance, hasOpeningHours, id, images, isOpen,
            latitude, longitude, municipality, normalizedName, phone, retailer)
      }

      fun Mapper(): ResponseFieldMapper<Result> = ResponseFieldMapper { invoke(it) }

      /**
       * The fourth argument of each factory is the optional flag: false for __typename and id,
       * true for the rest, matching the Kotlin types and the !! calls in invoke. Indices 1 to 13
       * line up one-to-one with the constructor parameters that follow __typename.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("address", "address", null, true, null),
        ResponseField.forObject("brochure", "brochure", null, true, null),
        ResponseField.forString("distance", "distance", null, true, null),
        ResponseField.forString("hasOpeningHours", "hasOpeningHours", null, true, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forObject("images", "images", null, true, null),
        ResponseField.forBoolean("isOpen", "isOpen", null, true, null),
        ResponseField.forDouble("latitude", "latitude", null, true, null),
        ResponseField.forDouble("longitude", "longitude", null, true, null),
        ResponseField.forObject("municipality", "municipality", null, true, null),
        ResponseField.forString("normalizedName", "normalizedName", null, true, null),
        ResponseField.forString("phone", "phone", null, true, null),
        ResponseField.forObject("retailer", "retailer", null, true, null)
      )
    }
  }

  /**
   * A store's address as three optional strings; only __typename must be present.
   */
  data class Address(
    val __typename: String = "StoreAddress",
    val locality: String?,
    val location: String?,
    val postCode: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], locality)
      it.writeString(RESPONSE_FIELDS[2], location)
      it.writeString(RESPONSE_FIELDS[3], postCode)
    }

    companion object {
      /**
       * Reads the three strings by index; any of them may come back null without error.
       */
      operator fun invoke(reader: ResponseReader): Address = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val locality = readString(RESPONSE_FIELDS[1])
        val location = readString(RESPONSE_FIELDS[2])
        val postCode = readString(RESPONSE_FIELDS[3])
        Address(__typename, locality, location, postCode)
      }

      fun Mapper(): ResponseFieldMapper<Address> = ResponseFieldMapper { invoke(it) }

      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("locality", "locality", null, true, null),
        ResponseField.forString("location", "location", null, true, null),
        ResponseField.forString("postCode", "postCode", null, true, null)
      )
    }
  }

  /**
   * A brochure attached to a store. When a brochure object is present, it must carry an action, an
   * id and a name, since all three are required; the brochure as a whole is still optional on
   * Result.
   */
  data class Brochure(
    val __typename: String = "StoreBrochure",
    val brochureAction: BrochureAction,
    val id: String,
    val name: String
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // brochureAction is non-null here, so its marshaller is called directly without a safe call.
      it.writeObject(RESPONSE_FIELDS[1], brochureAction.marshaller())
      it.writeCustom(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField, id)
      it.writeString(RESPONSE_FIELDS[3], name)
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Brochure = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The trailing !! throws NullPointerException if brochureAction is null, in line with its
        // non-optional entry at index 1.
        val brochureAction = readObject<BrochureAction>(RESPONSE_FIELDS[1]) { reader ->
          BrochureAction(reader)
        }!!
        // id and name are both required, so each is forced with !!; a missing one throws instead
        // of producing a partial Brochure.
        val id = readCustomType<String>(RESPONSE_FIELDS[2] as ResponseField.CustomTypeField)!!
        val name = readString(RESPONSE_FIELDS[3])!!
        Brochure(__typename, brochureAction, id, name)
      }

      fun Mapper(): ResponseFieldMapper<Brochure> = ResponseFieldMapper { invoke(it) }

      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forObject("brochureAction", "brochureAction", null, false, null),
        ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
        ResponseField.forString("name", "name", null, false, null)
      )
    }
  }

  /**
   * The brochure's action: a required ActionType value and an optional url.
   */
  data class BrochureAction(
    val __typename: String = "BrochureAction",
    val action: ActionType,
    val url: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // Writes the enum back as its rawValue string, the reverse of the safeValueOf conversion in
      // invoke.
      it.writeString(RESPONSE_FIELDS[1], action.rawValue)
      it.writeString(RESPONSE_FIELDS[2], url)
    }

    companion object {
      operator fun invoke(reader: ResponseReader): BrochureAction = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // The enum arrives as a plain string. The !! requires it to be present, and
        // ActionType.safeValueOf turns it into the Kotlin enum.
        val action = readString(RESPONSE_FIELDS[1])!!.let{ ActionType.safeValueOf(it) }
        val url = readString(RESPONSE_FIELDS[2])
        BrochureAction(__typename, action, url)
      }

      fun Mapper(): ResponseFieldMapper<BrochureAction> = ResponseFieldMapper { invoke(it) }

      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forEnum("action", "action", null, false, null),
        ResponseField.forString("url", "url", null, true, null)
      )
    }
  }

  /**
   * A store's logo and map-marker images. URLs are strings and the marker and shadow dimensions
   * are integers, all optional.
   */
  data class Images(
    val __typename: String = "StoreImages",
    val largeLogoUrl: String?,
    val markerHeight: Int?,
    val markerHighResUrl: String?,
    val markerShadowHeight: Int?,
    val markerShadowUrl: String?,
    val markerShadowWidth: Int?,
    val markerUrl: String?,
    val markerWidth: Int?,
    val mobileHighResLogoUrl: String?,
    val mobileLogoUrl: String?,
    val smallLogoUrl: String?,
    val xlargeLogoUrl: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeString(RESPONSE_FIELDS[1], largeLogoUrl)
      // The dimensions use writeInt and readInt to match their forInt entries. Changing one to
      // another type means changing the entry, the writer and the reader together.
      it.writeInt(RESPONSE_FIELDS[2], markerHeight)
      it.writeString(RESPONSE_FIELDS[3], markerHighResUrl)
      it.writeInt(RESPONSE_FIELDS[4], markerShadowHeight)
      it.writeString(RESPONSE_FIELDS[5], markerShadowUrl)
      it.writeInt(RESPONSE_FIELDS[6], markerShadowWidth)
      it.writeString(RESPONSE_FIELDS[7], markerUrl)
      it.writeInt(RESPONSE_FIELDS[8], markerWidth)
      it.writeString(RESPONSE_FIELDS[9], mobileHighResLogoUrl)
      it.writeString(RESPONSE_FIELDS[10], mobileLogoUrl)
      it.writeString(RESPONSE_FIELDS[11], smallLogoUrl)
      it.writeString(RESPONSE_FIELDS[12], xlargeLogoUrl)
    }

    companion object {
      /**
       * Reads all thirteen entries by index. Only __typename is forced with !!, so an Images
       * object with just some fields filled in is accepted.
       */
      operator fun invoke(reader: ResponseReader): Images = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val largeLogoUrl = readString(RESPONSE_FIELDS[1])
        val markerHeight = readInt(RESPONSE_FIELDS[2])
        val markerHighResUrl = readString(RESPONSE_FIELDS[3])
        val markerShadowHeight = readInt(RESPONSE_FIELDS[4])
        val markerShadowUrl = readString(RESPONSE_FIELDS[5])
        val markerShadowWidth = readInt(RESPONSE_FIELDS[6])
        val markerUrl = readString(RESPONSE_FIELDS[7])
        val markerWidth = readInt(RESPONSE_FIELDS[8])
        val mobileHighResLogoUrl = readString(RESPONSE_FIELDS[9])
        val mobileLogoUrl = readString(RESPONSE_FIELDS[10])
        val smallLogoUrl = readString(RESPONSE_FIELDS[11])
        val xlargeLogoUrl = readString(RESPONSE_FIELDS[12])
        Images(__typename, largeLogoUrl, markerHeight, markerHighResUrl, markerShadowHeight,
            markerShadowUrl, markerShadowWidth, markerUrl, markerWidth, mobileHighResLogoUrl,
            mobileLogoUrl, smallLogoUrl, xlargeLogoUrl)
      }

      fun Mapper(): ResponseFieldMapper<Images> = ResponseFieldMapper { invoke(it) }

      /**
       * Thirteen entries: index 0 is __typename, and 1 to 12 follow the constructor order.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forString("largeLogoUrl", "largeLogoUrl", null, true, null),
        ResponseField.forInt("markerHeight", "markerHeight", null, true, null),
        ResponseField.forString("markerHighResUrl", "markerHighResUrl", null, true, null),
        ResponseField.forInt("markerShadowHeight", "markerShadowHeight", null, true, null),
        ResponseField.forString("markerShadowUrl", "markerShadowUrl", null, true, null),
        ResponseField.forInt("markerShadowWidth", "markerShadowWidth", null, true, null),
        ResponseField.forString("markerUrl", "markerUrl", null, true, null),
        ResponseField.forInt("markerWidth", "markerWidth", null, true, null),
        ResponseField.forString("mobileHighResLogoUrl", "mobileHighResLogoUrl", null, true, null),
        ResponseField.forString("mobileLogoUrl", "mobileLogoUrl", null, true, null),
        ResponseField.forString("smallLogoUrl", "smallLogoUrl", null, true, null),
        ResponseField.forString("xlargeLogoUrl", "xlargeLogoUrl", null, true, null)
      )
    }
  }

  /**
   * A store's municipality. Unlike Result.id, its id is an optional ID, so it may be null.
   */
  data class Municipality(
    val __typename: String = "StoreMunicipality",
    val id: String?,
    val name: String?,
    val normalizedName: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      // id may be null here; it is passed to writeCustom as is, through the cast entry at index 1.
      it.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
      it.writeString(RESPONSE_FIELDS[2], name)
      it.writeString(RESPONSE_FIELDS[3], normalizedName)
    }

    companion object {
      operator fun invoke(reader: ResponseReader): Municipality = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        // No !! here, so a null id stays null. The cast is needed for readCustomType, as in
        // Result.
        val id = readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
        val name = readString(RESPONSE_FIELDS[2])
        val normalizedName = readString(RESPONSE_FIELDS[3])
        Municipality(__typename, id, name, normalizedName)
      }

      fun Mapper(): ResponseFieldMapper<Municipality> = ResponseFieldMapper { invoke(it) }

      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("normalizedName", "normalizedName", null, true, null)
      )
    }
  }

  /**
   * A store's retailer, including its sector. Every field except __typename is optional, and both
   * id and sectorId are ID scalars.
   */
  data class Retailer(
    val __typename: String = "StoreRetailer",
    val active: Boolean?,
    val folder: String?,
    val id: String?,
    val image: String?,
    val isBrand: Boolean?,
    val name: String?,
    val normalizedName: String?,
    val sectorId: String?,
    val sectorName: String?,
    val sectorNormalizedName: String?
  ) {
    fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller {
      it.writeString(RESPONSE_FIELDS[0], __typename)
      it.writeBoolean(RESPONSE_FIELDS[1], active)
      it.writeString(RESPONSE_FIELDS[2], folder)
      it.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, id)
      it.writeString(RESPONSE_FIELDS[4], image)
      it.writeBoolean(RESPONSE_FIELDS[5], isBrand)
      it.writeString(RESPONSE_FIELDS[6], name)
      it.writeString(RESPONSE_FIELDS[7], normalizedName)
      // sectorId, like id at index 3, is an ID and so goes through writeCustom with a
      // CustomTypeField cast.
      it.writeCustom(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField, sectorId)
      it.writeString(RESPONSE_FIELDS[9], sectorName)
      it.writeString(RESPONSE_FIELDS[10], sectorNormalizedName)
    }

    companion object {
      /**
       * Reads the eleven entries in constructor order; only __typename is forced with !!.
       */
      operator fun invoke(reader: ResponseReader): Retailer = reader.run {
        val __typename = readString(RESPONSE_FIELDS[0])!!
        val active = readBoolean(RESPONSE_FIELDS[1])
        val folder = readString(RESPONSE_FIELDS[2])
        val id = readCustomType<String>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
        val image = readString(RESPONSE_FIELDS[4])
        val isBrand = readBoolean(RESPONSE_FIELDS[5])
        val name = readString(RESPONSE_FIELDS[6])
        val normalizedName = readString(RESPONSE_FIELDS[7])
        val sectorId = readCustomType<String>(RESPONSE_FIELDS[8] as ResponseField.CustomTypeField)
        val sectorName = readString(RESPONSE_FIELDS[9])
        val sectorNormalizedName = readString(RESPONSE_FIELDS[10])
        Retailer(__typename, active, folder, id, image, isBrand, name, normalizedName, sectorId,
            sectorName, sectorNormalizedName)
      }

      fun Mapper(): ResponseFieldMapper<Retailer> = ResponseFieldMapper { invoke(it) }

      /**
       * Indices 3 and 8 are the two forCustomType entries that invoke and marshaller cast to
       * CustomTypeField. Moving either one breaks those casts.
       */
      private val RESPONSE_FIELDS: Array<ResponseField> = arrayOf(
        ResponseField.forString("__typename", "__typename", null, false, null),
        ResponseField.forBoolean("active", "active", null, true, null),
        ResponseField.forString("folder", "folder", null, true, null),
        ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
        ResponseField.forString("image", "image", null, true, null),
        ResponseField.forBoolean("isBrand", "isBrand", null, true, null),
        ResponseField.forString("name", "name", null, true, null),
        ResponseField.forString("normalizedName", "normalizedName", null, true, null),
        ResponseField.forCustomType("sectorId", "sectorId", null, true, CustomType.ID, null),
        ResponseField.forString("sectorName", "sectorName", null, true, null),
        ResponseField.forString("sectorNormalizedName", "sectorNormalizedName", null, true, null)
      )
    }
  }

  /**
   * Constants shared by every instance of the query.
   */
  companion object {
    /**
     * Fixed identifier returned by operationId(); in this class it is read only through that
     * method.
     */
    const val OPERATION_ID: String =
        "5a701f6bc9f4abbf9e3a4415c78043b4e63444fce5066af37071dfe762a78db8"

    /**
     * Minified once, when the companion is first used; the \$ escapes keep the dollar signs
     * literal in Kotlin. The variable list declares the same seventeen variables, with the same
     * types, that valueMap and marshaller write. The selection set lists the same fields as the
     * RESPONSE_FIELDS arrays, so a field added in one place must be added in the others too.
     */
    val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
          "query GetStores(\$distanceField: Boolean, \$excludedStoreId: ID, \$fields: String, \$from: Int, \$hasOffers: Boolean, \$latitude: Float, \$longitude: Float, \$maxDistance: Float, \$normalizedName: String, \$productIds: [ID], \$retailerId: ID, \$retailerIds: [ID], \$sectorIds: [ID], \$length: Int, \$sortFields: String, \$bottomRight: [Float], \$topLeft: [Float]) {\n  stores(distanceField: \$distanceField, excludedStoreId: \$excludedStoreId, fields: \$fields, from: \$from, hasOffers: \$hasOffers, latitude: \$latitude, longitude: \$longitude, maxDistance: \$maxDistance, normalizedName: \$normalizedName, productIds: \$productIds, retailerId: \$retailerId, retailerIds: \$retailerIds, sectorIds: \$sectorIds, size: \$length, sortFields: \$sortFields, bottomRight: \$bottomRight, topLeft: \$topLeft, hasOffersAndroid: true) {\n    __typename\n    result {\n      __typename\n      address {\n        __typename\n        locality\n        location\n        postCode\n      }\n      brochure {\n        __typename\n        brochureAction {\n          __typename\n          action\n          url\n        }\n        id\n        name\n      }\n      distance\n      hasOpeningHours\n      id\n      images {\n        __typename\n        largeLogoUrl\n        markerHeight\n        markerHighResUrl\n        markerShadowHeight\n        markerShadowUrl\n        markerShadowWidth\n        markerUrl\n        markerWidth\n        mobileHighResLogoUrl\n        mobileLogoUrl\n        smallLogoUrl\n        xlargeLogoUrl\n      }\n      isOpen\n      latitude\n      longitude\n      municipality {\n        __typename\n        id\n        name\n        normalizedName\n      }\n      normalizedName\n      phone\n      retailer {\n        __typename\n        active\n        folder\n        id\n        image\n        isBrand\n        name\n        normalizedName\n        sectorId\n        sectorName\n        sectorNormalizedName\n      }\n    }\n  }\n}"
        )

    /**
     * Supplies "GetStores", the same name that follows the query keyword in QUERY_DOCUMENT.
     */
    val OPERATION_NAME: OperationName = object : OperationName {
      override fun name(): String = "GetStores"
    }
  }
}
