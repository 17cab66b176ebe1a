/*
 * Carries the parameters that open the flyer viewer, from the flyer id and starting page to the
 * tracking context (exit methods, playlist, suggestion and carousel ids), and passes them between
 * Android components as a Parcelable. Instances come either from the primary constructor or from
 * the nested fluent builder, whose build method hands itself to a private constructor.
 * writeToParcel and createFromParcel share one wire format in which every field is written and
 * read in the same fixed order. Adding, removing or reordering a field therefore means changing
 * both places together.
 */
package it.jalvatia.android.ui.viewer.shared.viewmodel

import android.os.Parcel
import android.os.Parcelable

import com.melretec.sftracker.dvc.session.identifiers.SessionIdentifiers
import com.melretec.sftracker.dvc.FlyerType

import com.melretec.core.sftracker.ExitMethod

import it.jalvatia.android.data.model.interfaces.IOverlay

/**
 * pageOpen and enrichmentId are var, so they can still change on an instance after it is created;
 * every other field is fixed. A categoryId of -1 stands for no category being given.
 */
data class ViewerBaseData(
    val flyerId: Int,
    val flyerType: FlyerType = FlyerType.DEFAULT,
    val categoryId: Int = -1,
    val originGibGroupId: Int? = null,
    val pushApiJobId: String? = null,
    var pageOpen: Int = 1,
    var enrichmentId: String? = null,
    val zoomableArea: IOverlay? = null,
    val source: ExitMethod = SessionIdentifiers.defaultExitMethod,
    val shoppingPlaylistType: ExitMethod? = null,
    val shoppingPlaylistCategory: Int? = null,
    val shoppingPlaylistPositionInCollection: Int? = null,
    val suggestionId: Int? = null,
    val suggestionName: String? = null,
    val suggestionType: String? = null,
    val flyerInsertId: String? = null,
    val flyerOriginId: Int? = null,
    val sectionCarouselId: Int? = null,
    val categoryCarouselId: Int? = null,
    val flyerGibParentId: String? = null,
) : Parcelable {

    /**
     * Copies the builder's values into the primary constructor, turning a null builder categoryId
     * into -1. zoomableArea and shoppingPlaylistPositionInCollection are not taken from the
     * builder, so objects built this way keep the null defaults for both.
     */
    private constructor(builder: ViewerBaseDataBuilder) : this(
        flyerId = builder.flyerId,
        flyerType = builder.flyerType,
        categoryId = builder.categoryId ?: -1,
        originGibGroupId = builder.originGibGroupId,
        pushApiJobId = builder.pushApiJobId,
        pageOpen = builder.pageOpen,
        enrichmentId = builder.enrichmentId,
        source = builder.source,
        shoppingPlaylistType = builder.shoppingPlaylistType,
        shoppingPlaylistCategory = builder.shoppingPlaylistCategory,
        suggestionId = builder.suggestionId,
        suggestionName = builder.suggestionName,
        suggestionType = builder.suggestionType,
        flyerInsertId = builder.flyerInsertId,
        flyerOriginId = builder.flyerOriginId,
        sectionCarouselId = builder.sectionCarouselId,
        categoryCarouselId = builder.categoryCarouselId,
        flyerGibParentId = builder.flyerGibParentId
    )

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int = 0

    // Nullable ints are written as a presence flag (0 or 1) followed by the value
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes in exactly the order createFromParcel reads. Strings go through writeString,
        // which accepts null, so they need no presence flag.
        dest.apply {
            writeInt(flyerId)
            // The enum is stored by its constant name, so the reader can rebuild it with valueOf
            // only if a constant of that same name exists.
            writeString(flyerType.name)
            writeInt(categoryId)

            // For example, 42 is written as the two ints 1 and 42, while null is written as the
            // single int 0. The reader turns a 0 flag back into null without reading a second int.
            if (originGibGroupId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(originGibGroupId)
            }

            writeString(pushApiJobId)
            writeInt(pageOpen)
            writeString(enrichmentId)
            // zoomableArea is written as a nested Parcelable, and writeParcelable also accepts
            // null here.
            writeParcelable(zoomableArea, flags)
            // Both ExitMethod fields go through Java serialization. source is never null, but
            // shoppingPlaylistType may be.
            writeSerializable(source)
            writeSerializable(shoppingPlaylistType)

            if (shoppingPlaylistCategory == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(shoppingPlaylistCategory)
            }

            if (shoppingPlaylistPositionInCollection == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(shoppingPlaylistPositionInCollection)
            }

            if (suggestionId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(suggestionId)
            }

            writeString(suggestionName)
            writeString(suggestionType)
            writeString(flyerInsertId)

            if (flyerOriginId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(flyerOriginId)
            }

            if (sectionCarouselId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(sectionCarouselId)
            }

            if (categoryCarouselId == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(categoryCarouselId)
            }

            writeString(flyerGibParentId)
        }
    }

    /**
     * Rebuilds an instance by passing the read values positionally to the primary constructor.
     * Each argument must line up with both a constructor parameter and its matching write in
     * writeToParcel.
     */
    companion object CREATOR : Parcelable.Creator<ViewerBaseData> {
        override fun createFromParcel(parcel: Parcel): ViewerBaseData {
            // valueOf throws if the stored name is missing or unknown. The cast of source to a
            // non-null ExitMethod throws if the parcel yields null. The nested Parcelable is
            // loaded with this class's class loader.
            return ViewerBaseData(
                parcel.readInt(),
                FlyerType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readParcelable(ViewerBaseData::class.java.classLoader),
                parcel.readSerializable() as ExitMethod,
                parcel.readSerializable() as ExitMethod?,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, as the Parcelable.Creator
         * contract expects.
         */
        override fun newArray(size: Int): Array<ViewerBaseData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Fields have public getters but private setters, so values change only through the set
     * methods, and each set method returns the builder for chaining. flyerId starts at -1.
     * categoryId starts at null, which the private constructor maps to -1.
     */
    class ViewerBaseDataBuilder {
        var flyerId: Int = -1
            private set
        var flyerType: FlyerType = FlyerType.DEFAULT
            private set
        var categoryId: Int? = null
            private set
        var originGibGroupId: Int? = null
            private set
        var pushApiJobId: String? = null
            private set
        var pageOpen = 1
            private set
        var enrichmentId: String? = null
            private set
        var source: ExitMethod = SessionIdentifiers.defaultExitMethod
            private set
        var shoppingPlaylistType: ExitMethod? = null
            private set
        var shoppingPlaylistCategory: Int? = null
            private set
        var suggestionId: Int? = null
            private set
        var suggestionName: String? = null
            private set
        var suggestionType: String? = null
            private set
        var flyerInsertId: String? = null
            private set
        var flyerOriginId: Int? = null
            private set
        var sectionCarouselId: Int? = null
            private set
        var categoryCarouselId: Int? = null
            private set
        var flyerGibParentId: String? = null
            private set

        fun setFlyerId(flyerId: Int) = apply { this.flyerId = flyerId }
        fun setOriginGibGroupId(originGibGroupId: Int) = apply { this.originGibGroupId = originGibGroupId }
        fun setPageOpen(pageOpen: Int) = apply { this.pageOpen = pageOpen }
        fun setEnrichmentId(enrichmentId: String?) = apply { this.enrichmentId = enrichmentId }
        fun setSource(source: ExitMethod) = apply { this.source = source }
        fun setShoppingPlaylistType(shoppingPlaylistType: ExitMethod?) =
            apply { this.shoppingPlaylistType = shoppingPlaylistType }

        fun setShoppingPlaylistCategory(shoppingPlaylistCategory: Int?) =
            apply { this.shoppingPlaylistCategory = shoppingPlaylistCategory }
        fun setFlyerInsertId(flyerInsertId: String?) = apply { this.flyerInsertId = flyerInsertId }
        fun setFlyerOriginId(flyerOriginId: Int?) = apply { this.flyerOriginId = flyerOriginId }
        fun setFlyerGibParentId(flyerGibParentId: String?) = apply { this.flyerGibParentId = flyerGibParentId }

        /**
         * Each call creates a new ViewerBaseData from the builder's current values and leaves the
         * builder unchanged, so it can be reused afterward.
         */
        fun build(): ViewerBaseData {
            return ViewerBaseData(this)
        }
    }
}
