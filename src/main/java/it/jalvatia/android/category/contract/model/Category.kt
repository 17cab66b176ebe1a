package it.jalvatia.android.category.contract.model

import android.os.Parcelable
import com.google.gson.JsonObject
import com.melretec.core.model.StoryResource
import kotlinx.parcelize.Parcelize

@Parcelize
data class Category(val id: Int, val name: String, val slug: String) : Parcelable, StoryResource {
    override val resourceId: Int
        get() = id

    companion object {
        fun from(json: JsonObject) = Category(json["id"].asInt, json["name"].asString, json["slug"].asString)
    }
}
