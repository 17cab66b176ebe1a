/*
 * Describes one GraphQL query that fetches brochure recommendations grouped by retailer: it sends
 * optional coordinates and a required user id as variables, and turns the JSON response into a
 * tree of immutable data classes. The outer class gives Apollo's request composer the query text,
 * name, id and variables. Parsing runs through SimpleOperationResponseParser into
 * responseFieldMapper, then Data, BrochureRecommendationByRetailer, Result, Brochure and each
 * nested object. Every nested class pairs a RESPONSE_FIELDS array with an invoke that reads fields
 * by index and a marshaller that writes them back at the same indices, so the array, both methods
 * and the query document must change together.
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

import java.io.IOException

import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Queries are value objects: equality and hashCode come only from latitude, longitude and userId,
 * so two queries with the same arguments compare equal. latitude and longitude default to
 * Input.absent(), which leaves them out of the variables entirely. userId must always be given and
 * is sent as an ID.
 */
data class GetRecommendedBrochuresQuery(val latitude: Input<Double> = Input.absent(), val longitude: Input<Double> = Input.absent(), val userId: String) : Query<GetRecommendedBrochuresQuery.Data, GetRecommendedBrochuresQuery.Data, Operation.Variables> {

    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Writes the variables into the request. A coordinate is written only when its Input is
        // defined, so an absent one produces no key. A defined Input holding null still reaches
        // writeDouble under its key, with a null value.
        override fun marshaller(): InputFieldMarshaller {
            return InputFieldMarshaller { writer ->
                if (latitude.defined) {
                    writer.writeDouble("latitude", latitude.value)
                }
                if (longitude.defined) {
                    writer.writeDouble("longitude", longitude.value)
                }
                // userId is written through the ID custom type, so the scalar adapters in use
                // decide how it is encoded. It always comes after any coordinates.
                writer.writeCustom("userId", CustomType.ID, userId)
            }
        }

        // Returns the same variables as a map, using the same defined checks as marshaller.
        // LinkedHashMap keeps insertion order, so keys come out as latitude, longitude, userId.
        // Example: latitude defined as 40.4, longitude absent and userId "u1" give {latitude=40.4,
        // userId=u1}.
        override fun valueMap(): Map<String, Any?> {
            val result: MutableMap<String, Any?> = LinkedHashMap()
            if (latitude.defined) {
                result["latitude"] = latitude.value
            }
            if (longitude.defined) {
                result["longitude"] = longitude.value
            }
            // userId is added unconditionally, so the map never lacks it. When both coordinates
            // are absent, it is the only entry.
            result["userId"] = userId
            return result
        }
    }

    override fun variables(): Operation.Variables = variables

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Fixed identifier for this operation, handed to the library alongside the query text and the
     * name.
     */
    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    /**
     * Data is both the operation data type and the wrapped type, so wrapData returns its argument
     * unchanged, null included.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Parsing starts here: the response parser calls this mapper with a reader on the top-level
     * data object, and Data's invoke operator does the reading. It behaves the same as
     * Data.Mapper().
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper { Data(it) }

    /**
     * Root of the parsed response. Its single field is nullable because RESPONSE_FIELDS marks it
     * optional, so a null brochureRecommendationByRetailer yields Data(null) instead of an error.
     */
    data class Data(
            val brochureRecommendationByRetailer: BrochureRecommendationByRetailer?
    ) : Operation.Data {
        /**
         * Writes the tree back out. The ?. operator passes null to writeObject when the child is
         * null.
         */
        override fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeObject(RESPONSE_FIELDS[0], brochureRecommendationByRetailer?.marshaller())
            }
        }

        override fun toString(): String {
            return "Data(brochureRecommendationByRetailer=$brochureRecommendationByRetailer)"
        }

        companion object {
            /**
             * The arguments map mirrors the call in QUERY_DOCUMENT. Each Variable-kind entry names
             * the operation variable to substitute, and androidActive is the literal "true". Keep
             * this map in step with the query text whenever an argument is added or renamed.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forObject("brochureRecommendationByRetailer", "brochureRecommendationByRetailer", mapOf("longitude" to mapOf("kind" to "Variable", "variableName" to "longitude"), "latitude" to mapOf("kind" to "Variable", "variableName" to "latitude"), "userId" to mapOf("kind" to "Variable", "variableName" to "userId"), "androidActive" to "true"), true, null)
            )

            /**
             * Wraps invoke as a ResponseFieldMapper for callers that need the interface rather
             * than the operator.
             */
            fun Mapper(): ResponseFieldMapper<Data> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Reads the single object field. Its lambda builds the child through
             * BrochureRecommendationByRetailer's invoke, and a null field leaves the property
             * null.
             */
            operator fun invoke(reader: ResponseReader): Data {
                val brochureRecommendationByRetailer = reader.readObject<BrochureRecommendationByRetailer>(RESPONSE_FIELDS[0]) { reader ->
                    BrochureRecommendationByRetailer(reader)
                }
                return Data(brochureRecommendationByRetailer)
            }
        }
    }

    /**
     * took and total are non-null Ints, while result is a nullable list of nullable Result
     * entries. The __typename default applies only when an instance is built by hand, because
     * parsing always passes the value read from the response.
     */
    data class BrochureRecommendationByRetailer(
            val __typename: String = "BrochureRecommendationList",
            val took: Int,
            val total: Int,
            val result: List<Result?>?
    ) {
        /**
         * Writes the four fields at the same indices invoke reads them from. Inside the list
         * lambda, the ?. operators handle both a null list and null elements, so null entries are
         * written as null objects.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeInt(RESPONSE_FIELDS[1], took)
                writer.writeInt(RESPONSE_FIELDS[2], total)
                writer.writeList(RESPONSE_FIELDS[3], result) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value?.marshaller())
                    }
                }
            }
        }

        override fun toString(): String {
            return "BrochureRecommendationByRetailer(__typename=$__typename, took=$took, total=$total, result=$result)"
        }

        companion object {
            /**
             * invoke and marshaller use these indices directly: 0 __typename, 1 took, 2 total, 3
             * result. Reordering or inserting an entry requires updating both methods. The boolean
             * argument marks optionality, and only result may be null.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forInt("took", "took", null, false, null),
                    ResponseField.forInt("total", "total", null, false, null),
                    ResponseField.forList("result", "result", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<BrochureRecommendationByRetailer> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * The !! on __typename, took and total turns a null response value into a
             * NullPointerException. A response that breaks these non-null fields therefore fails
             * the parse instead of yielding defaults. result is read as a list, and each item is
             * read as a Result object.
             */
            operator fun invoke(reader: ResponseReader): BrochureRecommendationByRetailer {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val took = reader.readInt(RESPONSE_FIELDS[1])!!
                val total = reader.readInt(RESPONSE_FIELDS[2])!!
                val result = reader.readList<Result>(RESPONSE_FIELDS[3]) { reader ->
                    reader.readObject<Result> { reader ->
                        Result(reader)
                    }
                }
                return BrochureRecommendationByRetailer(__typename, took, total, result)
            }
        }
    }

    /**
     * One recommendation group holding a nullable list of nullable brochures. Only __typename is
     * required.
     */
    data class Result(
            val __typename: String = "BrochureRecommendation",
            val brochures: List<Brochure?>?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeList(RESPONSE_FIELDS[1], brochures) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value?.marshaller())
                    }
                }
            }
        }

        override fun toString(): String {
            return "Result(__typename=$__typename, brochures=$brochures)"
        }

        companion object {
            /**
             * Index 0 is __typename and index 1 is brochures. Only brochures is optional.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forList("brochures", "brochures", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Result> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Reads __typename first, where !! fails on null, then passes each brochures element
             * through Brochure's invoke.
             */
            operator fun invoke(reader: ResponseReader): Result {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val brochures = reader.readList<Brochure>(RESPONSE_FIELDS[1]) { reader ->
                    reader.readObject<Brochure> { reader ->
                        Brochure(reader)
                    }
                }
                return Result(__typename, brochures)
            }
        }
    }

    /**
     * Every field except __typename is nullable, matching RESPONSE_FIELDS, where all other entries
     * are marked optional. A brochure missing most fields from the server still parses. Each
     * nested object has its own class below and is read and written through that class's invoke
     * and marshaller.
     */
    data class Brochure(
            val __typename: String = "Brochure",
            val id: String?,
            val brochureAction: BrochureAction?,
            val expiration: String?,
            val folderName: String?,
            val highlights: List<Highlight?>?,
            val images: Images?,
            val name: String?,
            val parentProduct: ParentProduct?,
            val popularity: Int?,
            val publication: String?,
            val retailer: Retailer?,
            val sector: Sector?,
            val validFrom: String?,
            val validTo: String?
    ) {
        /**
         * Writes fields 0 to 14 in the same order and at the same indices invoke reads them.
         */
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // RESPONSE_FIELDS holds plain ResponseField values, so the ID entry must be cast
                // to CustomTypeField for writeCustom. The cast holds only while index 1 is built
                // with forCustomType.
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeObject(RESPONSE_FIELDS[2], brochureAction?.marshaller())
                writer.writeString(RESPONSE_FIELDS[3], expiration)
                writer.writeString(RESPONSE_FIELDS[4], folderName)
                writer.writeList(RESPONSE_FIELDS[5], highlights) { value, listItemWriter ->
                    value?.forEach { value ->
                        listItemWriter.writeObject(value?.marshaller())
                    }
                }
                writer.writeObject(RESPONSE_FIELDS[6], images?.marshaller())
                writer.writeString(RESPONSE_FIELDS[7], name)
                writer.writeObject(RESPONSE_FIELDS[8], parentProduct?.marshaller())
                writer.writeInt(RESPONSE_FIELDS[9], popularity)
                writer.writeString(RESPONSE_FIELDS[10], publication)
                writer.writeObject(RESPONSE_FIELDS[11], retailer?.marshaller())
                writer.writeObject(RESPONSE_FIELDS[12], sector?.marshaller())
                writer.writeString(RESPONSE_FIELDS[13], validFrom)
                writer.writeString(RESPONSE_FIELDS[14], validTo)
            }
        }

        override fun toString(): String {
            return "Brochure(__typename=$__typename, id=$id, brochureAction=$brochureAction, expiration=$expiration, folderName=$folderName, highlights=$highlights, images=$images, name=$name, parentProduct=$parentProduct, popularity=$popularity, publication=$publication, retailer=$retailer, sector=$sector, validFrom=$validFrom, validTo=$validTo)"
        }

        companion object {
            /**
             * Fifteen entries. Index 1 is the ID custom type; indices 2, 6, 8, 11 and 12 are
             * objects; 5 is a list; 9 is an Int; the rest are strings. The response name and field
             * name are equal in every entry because the query uses no aliases.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
                    ResponseField.forObject("brochureAction", "brochureAction", null, true, null),
                    ResponseField.forString("expiration", "expiration", null, true, null),
                    ResponseField.forString("folderName", "folderName", null, true, null),
                    ResponseField.forList("highlights", "highlights", null, true, null),
                    ResponseField.forObject("images", "images", null, true, null),
                    ResponseField.forString("name", "name", null, true, null),
                    ResponseField.forObject("parentProduct", "parentProduct", null, true, null),
                    ResponseField.forInt("popularity", "popularity", null, true, null),
                    ResponseField.forString("publication", "publication", null, true, null),
                    ResponseField.forObject("retailer", "retailer", null, true, null),
                    ResponseField.forObject("sector", "sector", null, true, null),
                    ResponseField.forString("validFrom", "validFrom", null, true, null),
                    ResponseField.forString("validTo", "validTo", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Brochure> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Only __typename uses !!, and every other read may return null. Nested objects are
             * built by their classes' invoke operators. highlights is read item by item, so a null
             * element stays null in the list.
             */
            operator fun invoke(reader: ResponseReader): Brochure {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // Reads the ID scalar as a String, relying on the same cast as marshaller.
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
                val brochureAction = reader.readObject<BrochureAction>(RESPONSE_FIELDS[2]) { reader ->
                    BrochureAction(reader)
                }
                val expiration = reader.readString(RESPONSE_FIELDS[3])
                val folderName = reader.readString(RESPONSE_FIELDS[4])
                val highlights = reader.readList<Highlight>(RESPONSE_FIELDS[5]) { reader ->
                    reader.readObject<Highlight> { reader ->
                        Highlight(reader)
                    }
                }
                val images = reader.readObject<Images>(RESPONSE_FIELDS[6]) { reader ->
                    Images(reader)
                }
                val name = reader.readString(RESPONSE_FIELDS[7])
                val parentProduct = reader.readObject<ParentProduct>(RESPONSE_FIELDS[8]) { reader ->
                    ParentProduct(reader)
                }
                val popularity = reader.readInt(RESPONSE_FIELDS[9])
                val publication = reader.readString(RESPONSE_FIELDS[10])
                val retailer = reader.readObject<Retailer>(RESPONSE_FIELDS[11]) { reader ->
                    Retailer(reader)
                }
                val sector = reader.readObject<Sector>(RESPONSE_FIELDS[12]) { reader ->
                    Sector(reader)
                }
                val validFrom = reader.readString(RESPONSE_FIELDS[13])
                val validTo = reader.readString(RESPONSE_FIELDS[14])
                // Arguments must follow the constructor's parameter order, which is also the
                // RESPONSE_FIELDS order.
                return Brochure(__typename, id, brochureAction, expiration, folderName, highlights, images, name,
                        parentProduct, popularity, publication, retailer, sector, validFrom, validTo)
            }
        }
    }

    /**
     * action is non-null and typed as ActionType, while url may be null.
     */
    data class BrochureAction(
            val __typename: String = "BrochureAction",
            val action: ActionType,
            val url: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // Writes the enum back as its rawValue string, the same form invoke reads it from.
                writer.writeString(RESPONSE_FIELDS[1], action.rawValue)
                writer.writeString(RESPONSE_FIELDS[2], url)
            }

        }

        override fun toString(): String {
            return "BrochureAction(__typename=$__typename, action=$action, url=$url)"
        }

        companion object {
            /**
             * action is declared with forEnum and is non-optional, but it is read and written as a
             * string.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forEnum("action", "action", null, false, null),
                    ResponseField.forString("url", "url", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<BrochureAction> {
                return ResponseFieldMapper { invoke(it) }
            }

            operator fun invoke(reader: ResponseReader): BrochureAction {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                // readString(...)!! fails on a null action before safeValueOf sees it. The string
                // read is then turned into an ActionType by safeValueOf.
                val action = ActionType.safeValueOf(reader.readString(RESPONSE_FIELDS[1])!!)
                val url = reader.readString(RESPONSE_FIELDS[2])
                return BrochureAction(__typename, action, url)
            }
        }
    }

    /**
     * Highlight inside a brochure. All fields except __typename are nullable, and id uses the ID
     * custom type, as Brochure.id does.
     */
    data class Highlight(
            val __typename: String = "BrochureHighlight",
            val brochurePageNum: Int?,
            val description: String?,
            val id: String?,
            val name: String?,
            val price: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeInt(RESPONSE_FIELDS[1], brochurePageNum)
                writer.writeString(RESPONSE_FIELDS[2], description)
                // Index 3 must remain a forCustomType entry for this cast to hold.
                writer.writeCustom(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField, id)
                writer.writeString(RESPONSE_FIELDS[4], name)
                writer.writeString(RESPONSE_FIELDS[5], price)
            }
        }

        override fun toString(): String {
            return "Highlight(__typename=$__typename, brochurePageNum=$brochurePageNum, description=$description, id=$id, name=$name, price=$price)"
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forInt("brochurePageNum", "brochurePageNum", null, true, null),
                    ResponseField.forString("description", "description", null, true, null),
                    ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
                    ResponseField.forString("name", "name", null, true, null),
                    ResponseField.forString("price", "price", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Highlight> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Reads six fields by index, and only __typename is forced non-null.
             */
            operator fun invoke(reader: ResponseReader): Highlight {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val brochurePageNum = reader.readInt(RESPONSE_FIELDS[1])
                val description = reader.readString(RESPONSE_FIELDS[2])
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[3] as ResponseField.CustomTypeField)
                val name = reader.readString(RESPONSE_FIELDS[4])
                val price = reader.readString(RESPONSE_FIELDS[5])
                return Highlight(__typename, brochurePageNum, description, id, name, price)
            }
        }
    }

    /**
     * Image strings for a brochure. small is the only non-null field besides __typename.
     * BrochurePageImages has the same fields and default __typename but is a separate class, bound
     * to the selection under parentProduct.
     */
    data class Images(
            val __typename: String = "BrochureImages",
            val ipad: String?,
            val ipadSize: String?,
            val iphone: String?,
            val iphoneSize: String?,
            val normal: String?,
            val normalSize: String?,
            val small: String,
            val w375: String?,
            val w375Size: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], ipad)
                writer.writeString(RESPONSE_FIELDS[2], ipadSize)
                writer.writeString(RESPONSE_FIELDS[3], iphone)
                writer.writeString(RESPONSE_FIELDS[4], iphoneSize)
                writer.writeString(RESPONSE_FIELDS[5], normal)
                writer.writeString(RESPONSE_FIELDS[6], normalSize)
                writer.writeString(RESPONSE_FIELDS[7], small)
                writer.writeString(RESPONSE_FIELDS[8], w375)
                writer.writeString(RESPONSE_FIELDS[9], w375Size)
            }

        }

        override fun toString(): String {
            return "Images(__typename=$__typename, ipad=$ipad, ipadSize=$ipadSize, iphone=$iphone, iphoneSize=$iphoneSize, normal=$normal, normalSize=$normalSize, small=$small, w375=$w375, w375Size=$w375Size)"
        }

        companion object {
            /**
             * Index 7, small, is the one entry besides __typename marked non-optional, which is
             * why invoke applies !! to it.
             */
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("ipad", "ipad", null, true, null),
                    ResponseField.forString("ipadSize", "ipadSize", null, true, null),
                    ResponseField.forString("iphone", "iphone", null, true, null),
                    ResponseField.forString("iphoneSize", "iphoneSize", null, true, null),
                    ResponseField.forString("normal", "normal", null, true, null),
                    ResponseField.forString("normalSize", "normalSize", null, true, null),
                    ResponseField.forString("small", "small", null, false, null),
                    ResponseField.forString("w375", "w375", null, true, null),
                    ResponseField.forString("w375Size", "w375Size", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Images> {
                return ResponseFieldMapper { invoke(it) }
            }

            operator fun invoke(reader: ResponseReader): Images {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val ipad = reader.readString(RESPONSE_FIELDS[1])
                val ipadSize = reader.readString(RESPONSE_FIELDS[2])
                val iphone = reader.readString(RESPONSE_FIELDS[3])
                val iphoneSize = reader.readString(RESPONSE_FIELDS[4])
                val normal = reader.readString(RESPONSE_FIELDS[5])
                val normalSize = reader.readString(RESPONSE_FIELDS[6])
                // A null small throws NullPointerException out of this read, even though the
                // images field itself is optional on Brochure.
                val small = reader.readString(RESPONSE_FIELDS[7])!!
                val w375 = reader.readString(RESPONSE_FIELDS[8])
                val w375Size = reader.readString(RESPONSE_FIELDS[9])
                return Images(__typename, ipad, ipadSize, iphone, iphoneSize, normal, normalSize, small, w375, w375Size)
            }
        }
    }

    /**
     * The product a brochure belongs to: nested page images, a page number, a product count and an
     * ID, all nullable.
     */
    data class ParentProduct(
            val __typename: String = "BrochureParentProduct",
            val brochurePageImages: BrochurePageImages?,
            val brochurePageNum: Int?,
            val countBrochureProducts: Int?,
            val id: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                // The nested page images are written through BrochurePageImages.marshaller, or as
                // null when absent.
                writer.writeObject(RESPONSE_FIELDS[1], brochurePageImages?.marshaller())
                writer.writeInt(RESPONSE_FIELDS[2], brochurePageNum)
                writer.writeInt(RESPONSE_FIELDS[3], countBrochureProducts)
                writer.writeCustom(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField, id)
            }

        }

        override fun toString(): String {
            return "ParentProduct(__typename=$__typename, brochurePageImages=$brochurePageImages, brochurePageNum=$brochurePageNum, countBrochureProducts=$countBrochureProducts, id=$id)"
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forObject("brochurePageImages", "brochurePageImages", null, true, null),
                    ResponseField.forInt("brochurePageNum", "brochurePageNum", null, true, null),
                    ResponseField.forInt("countBrochureProducts", "countBrochureProducts", null, true, null),
                    ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null)
            )

            fun Mapper(): ResponseFieldMapper<ParentProduct> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Reads in array order. brochurePageImages is built by BrochurePageImages, not by
             * Images, even though both read the same fields.
             */
            operator fun invoke(reader: ResponseReader): ParentProduct {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val brochurePageImages = reader.readObject<BrochurePageImages>(RESPONSE_FIELDS[1]) { reader ->
                    BrochurePageImages(reader)
                }
                val brochurePageNum = reader.readInt(RESPONSE_FIELDS[2])
                val countBrochureProducts = reader.readInt(RESPONSE_FIELDS[3])
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[4] as ResponseField.CustomTypeField)
                return ParentProduct(__typename, brochurePageImages, brochurePageNum, countBrochureProducts, id)
            }
        }
    }

    /**
     * Retailer reference. id is an ID custom type, image and name are plain strings, and all three
     * are nullable.
     */
    data class Retailer(
            val __typename: String = "BrochureRetailer",
            val id: String?,
            val image: String?,
            val name: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeString(RESPONSE_FIELDS[2], image)
                writer.writeString(RESPONSE_FIELDS[3], name)
            }
        }

        override fun toString(): String {
            return "Retailer(__typename=$__typename, id=$id, image=$image, name=$name)"
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
                    ResponseField.forString("image", "image", null, true, null),
                    ResponseField.forString("name", "name", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Retailer> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Only __typename is forced non-null, and id is read through the cast at index 1.
             */
            operator fun invoke(reader: ResponseReader): Retailer {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
                val image = reader.readString(RESPONSE_FIELDS[2])
                val name = reader.readString(RESPONSE_FIELDS[3])
                return Retailer(__typename, id, image, name)
            }
        }
    }


    /**
     * Same shape as Retailer without image: an ID and a name, both nullable.
     */
    data class Sector(
            val __typename: String = "BrochureSector",
            val id: String?,
            val name: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeCustom(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField, id)
                writer.writeString(RESPONSE_FIELDS[2], name)
            }
        }

        override fun toString(): String {
            return "Sector(__typename=$__typename, id=$id, name=$name)"
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forCustomType("id", "id", null, true, CustomType.ID, null),
                    ResponseField.forString("name", "name", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<Sector> {
                return ResponseFieldMapper { invoke(it) }
            }

            /**
             * Reads the three fields in array order, and only __typename uses !!.
             */
            operator fun invoke(reader: ResponseReader): Sector {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val id = reader.readCustomType<String>(RESPONSE_FIELDS[1] as ResponseField.CustomTypeField)
                val name = reader.readString(RESPONSE_FIELDS[2])
                return Sector(__typename, id, name)
            }
        }
    }

    /**
     * Mirror of Images for the parentProduct selection: same ten fields, same optional flags and
     * same default __typename. A change to one of the two image selections in QUERY_DOCUMENT needs
     * its own class updated separately.
     */
    data class BrochurePageImages(
            val __typename: String = "BrochureImages",
            val ipad: String?,
            val ipadSize: String?,
            val iphone: String?,
            val iphoneSize: String?,
            val normal: String?,
            val normalSize: String?,
            val small: String,
            val w375: String?,
            val w375Size: String?
    ) {
        fun marshaller(): ResponseFieldMarshaller {
            return ResponseFieldMarshaller { writer ->
                writer.writeString(RESPONSE_FIELDS[0], __typename)
                writer.writeString(RESPONSE_FIELDS[1], ipad)
                writer.writeString(RESPONSE_FIELDS[2], ipadSize)
                writer.writeString(RESPONSE_FIELDS[3], iphone)
                writer.writeString(RESPONSE_FIELDS[4], iphoneSize)
                writer.writeString(RESPONSE_FIELDS[5], normal)
                writer.writeString(RESPONSE_FIELDS[6], normalSize)
                writer.writeString(RESPONSE_FIELDS[7], small)
                writer.writeString(RESPONSE_FIELDS[8], w375)
                writer.writeString(RESPONSE_FIELDS[9], w375Size)
            }
        }

        override fun toString(): String {
            return "BrochurePageImages(__typename=$__typename, ipad=$ipad, ipadSize=$ipadSize, iphone=$iphone, iphoneSize=$iphoneSize, normal=$normal, normalSize=$normalSize, small=$small, w375=$w375, w375Size=$w375Size)"
        }

        companion object {
            private val RESPONSE_FIELDS = arrayOf(
                    ResponseField.forString("__typename", "__typename", null, false, null),
                    ResponseField.forString("ipad", "ipad", null, true, null),
                    ResponseField.forString("ipadSize", "ipadSize", null, true, null),
                    ResponseField.forString("iphone", "iphone", null, true, null),
                    ResponseField.forString("iphoneSize", "iphoneSize", null, true, null),
                    ResponseField.forString("normal", "normal", null, true, null),
                    ResponseField.forString("normalSize", "normalSize", null, true, null),
                    ResponseField.forString("small", "small", null, false, null),
                    ResponseField.forString("w375", "w375", null, true, null),
                    ResponseField.forString("w375Size", "w375Size", null, true, null)
            )

            fun Mapper(): ResponseFieldMapper<BrochurePageImages> {
                return ResponseFieldMapper { invoke(it) }
            }

            operator fun invoke(reader: ResponseReader): BrochurePageImages {
                val __typename = reader.readString(RESPONSE_FIELDS[0])!!
                val ipad = reader.readString(RESPONSE_FIELDS[1])
                val ipadSize = reader.readString(RESPONSE_FIELDS[2])
                val iphone = reader.readString(RESPONSE_FIELDS[3])
                val iphoneSize = reader.readString(RESPONSE_FIELDS[4])
                val normal = reader.readString(RESPONSE_FIELDS[5])
                val normalSize = reader.readString(RESPONSE_FIELDS[6])
                // As in Images, a null small throws NullPointerException out of this read.
                val small = reader.readString(RESPONSE_FIELDS[7])!!
                val w375 = reader.readString(RESPONSE_FIELDS[8])
                val w375Size = reader.readString(RESPONSE_FIELDS[9])
                return BrochurePageImages(__typename, ipad, ipadSize, iphone, iphoneSize, normal, normalSize, small,
                        w375, w375Size)
            }
        }
    }

    /**
     * Default request body: autoPersistQueries is false and withQueryDocument is true, with
     * ScalarTypeAdapters.DEFAULT. The ID-typed userId therefore goes through the default adapters.
     */
    override fun composeRequestBody(): ByteString {
        return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT)
    }

    /**
     * Passes all three choices through unchanged. The other two overloads fix autoPersistQueries
     * to false and withQueryDocument to true.
     */
    override fun composeRequestBody(autoPersistQueries: Boolean, withQueryDocument: Boolean, scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters)
    }

    /**
     * Like the no-argument overload but with caller-supplied adapters. Use it when the ID scalar
     * needs an adapter other than the default.
     */
    override fun composeRequestBody(scalarTypeAdapters: ScalarTypeAdapters): ByteString {
        return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters)
    }

    /**
     * Parses with the default adapters by delegating to the two-argument overload.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource): Response<Data> {
        return parse(source, ScalarTypeAdapters.DEFAULT)
    }

    /**
     * Every parse overload ends here. SimpleOperationResponseParser reads JSON from source and
     * builds Data through this query's responseFieldMapper. An IOException from reading the source
     * propagates to the caller.
     */
    @Throws(IOException::class)
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString): Response<Data> {
        return parse(byteString, ScalarTypeAdapters.DEFAULT)
    }

    @Throws(IOException::class)
    override fun parse(byteString: ByteString, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> {
        // Copies the bytes into a new okio Buffer, which is a BufferedSource, then reuses the
        // source-based parser.
        return parse(Buffer().write(byteString), scalarTypeAdapters)
    }

    /**
     * Prints the three arguments, with each Input shown through its own toString.
     */
    override fun toString(): String {
        return "GetRecommendedBrochuresQuery(latitude=$latitude, longitude=$longitude, userId=$userId)"
    }

    companion object {
        /**
         * Fixed identifier returned by operationId(). It is a literal, not computed from
         * QUERY_DOCUMENT at runtime, so editing the query text leaves it unchanged.
         */
        const val OPERATION_ID = "2d012546009c841476188d29afab9777f6857212c0f39d40c8c2e96542766937"

        /**
         * Minified once, when the companion is initialized. Each field in its selection set needs
         * a matching RESPONSE_FIELDS entry and read in the class for that nesting level. Its
         * argument list must agree with the Data arguments map and with the variables object.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify(
                "query GetRecommendedBrochures(\$latitude: Float, \$longitude: Float, \$userId: ID!) {\n" +
                        "  brochureRecommendationByRetailer(longitude: \$longitude, latitude: \$latitude, userId: \$userId, androidActive: true) {\n" +
                        "    __typename\n" +
                        "    took\n" +
                        "    total\n" +
                        "    result {\n" +
                        "      __typename\n" +
                        "      brochures {\n" +
                        "        __typename\n" +
                        "        id\n" +
                        "        brochureAction {\n" +
                        "          __typename\n" +
                        "          action\n" +
                        "          url\n" +
                        "        }\n" +
                        "        expiration\n" +
                        "        folderName\n" +
                        "        highlights {\n" +
                        "          __typename\n" +
                        "          brochurePageNum\n" +
                        "          description\n" +
                        "          id\n" +
                        "          name\n" +
                        "          price\n" +
                        "        }\n" +
                        "        images {\n" +
                        "          __typename\n" +
                        "          ipad\n" +
                        "          ipadSize\n" +
                        "          iphone\n" +
                        "          iphoneSize\n" +
                        "          normal\n" +
                        "          normalSize\n" +
                        "          small\n" +
                        "          w375\n" +
                        "          w375Size\n" +
                        "        }\n" +
                        "        name\n" +
                        "        parentProduct {\n" +
                        "          __typename\n" +
                        "          brochurePageImages {\n" +
                        "            __typename\n" +
                        "            ipad\n" +
                        "            ipadSize\n" +
                        "            iphone\n" +
                        "            iphoneSize\n" +
                        "            normal\n" +
                        "            normalSize\n" +
                        "            small\n" +
                        "            w375\n" +
                        "            w375Size\n" +
                        "          }\n" +
                        "          brochurePageNum\n" +
                        "          countBrochureProducts\n" +
                        "          id\n" +
                        "        }\n" +
                        "        popularity\n" +
                        "        publication\n" +
                        "        retailer {\n" +
                        "          __typename\n" +
                        "          id\n" +
                        "          image\n" +
                        "          name\n" +
                        "        }\n" +
                        "        sector {\n" +
                        "          __typename\n" +
                        "          id\n" +
                        "          name\n" +
                        "        }\n" +
                        "        validFrom\n" +
                        "        validTo\n" +
                        "      }\n" +
                        "    }\n" +
                        "  }\n" +
                        "}"
        )

        /**
         * Operation name exposed to the library, matching the operation declared in
         * QUERY_DOCUMENT.
         */
        val OPERATION_NAME: OperationName = object : OperationName {
            override fun name(): String {
                return "GetRecommendedBrochures"
            }
        }
    }
}
