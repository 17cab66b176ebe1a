/*
 * A flyer category made parcelable by Parcelize; its private enabled and mode are read through
 * isEnabled and getMode.
 */
package it.jalvatia.android.category.contract.model

import android.os.Parcelable
import com.google.gson.JsonObject
import com.melretec.core.model.StoryResource
import kotlinx.parcelize.Parcelize

@Parcelize
data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val flyerCount: Int = 0,
    private val enabled: Boolean = true,
    private val mode: Mode = Mode.MODE_LIST
) : Parcelable, StoryResource {
    /** A category lists its flyers, or is a plain link to a page. */
    enum class Mode { MODE_LIST, MODE_LINK }

    override val resourceId: Int
        get() = id

    fun isEnabled() = enabled

    fun getMode() = mode

    companion object {
        /**
         * id, name and slug must be present, while a missing flyerCount or enabled gives 0 or
         * true. mode is MODE_LINK only for "link", so an absent or other value lists flyers.
         */
        fun from(json: JsonObject) = Category(
            json["id"].asInt, json["name"].asString, json["slug"].asString,
            json["flyerCount"]?.asInt ?: 0,
            json["enabled"]?.asBoolean ?: true,
            if (json["mode"]?.asString == "link") Mode.MODE_LINK else Mode.MODE_LIST
        )
    }
}
