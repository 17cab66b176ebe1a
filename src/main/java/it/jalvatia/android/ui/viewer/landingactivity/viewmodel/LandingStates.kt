package it.jalvatia.android.ui.viewer.landingactivity.viewmodel

import android.os.Parcelable
import com.google.gson.JsonObject
import com.melretec.core.sftracker.ExitMethod
import it.jalvatia.android.retailer.contract.model.Retailer
import kotlinx.parcelize.Parcelize

/** Where the landing opens: the flyer's pages, or only its products. */
enum class LandingTab { FLYER, PRODUCTS }

/** The landing (store banner, preferred retailers, pages) or the flyer's pages alone. */
enum class ScreenMode(val code: Int) { LANDING(0), VIEWER(1) }

/** Whether the flyer is loading, on screen, or could not be loaded. */
enum class LandingStatus { LOADING, READY, ERROR }

/** A product on a flyer page. */
@Parcelize
data class FlyerProduct(val id: Long, val name: String, val description: String, val price: String, val flyerId: Int) : Parcelable

data class FlyerPage(val number: Int, val imageUrl: String, val products: List<FlyerProduct>)

/** A flyer as the viewer shows it (the server's flyers/{id}). */
data class FlyerContent(val id: Int, val title: String, val retailer: Retailer, val pages: List<FlyerPage>) {
    companion object {
        fun from(json: JsonObject): FlyerContent {
            val id = json["id"].asInt
            return FlyerContent(id, json["title"].asString, Retailer.from(json["retailer"].asJsonObject),
                json["pages"].asJsonArray.map { p ->
                    val page = p.asJsonObject
                    FlyerPage(page["number"].asInt, page["imageUrl"].asString, page["products"].asJsonArray.map {
                        val o = it.asJsonObject
                        FlyerProduct(o["id"].asLong, o["name"].asString, o["description"].asString, o["price"].asString, id)
                    })
                })
        }
    }
}

/** The toolbar of the landing: the flyer's retailer and title. */
data class RetailerState(val retailer: Retailer, val flyerTitle: String)

/** The flyer of the viewer, once loaded: its pages, the page to open at, the session it is tracked in. */
sealed class ViewerStatus {
    object Loading : ViewerStatus()
    data class Ready(val flyer: FlyerContent, val pageToOpen: Int, val sessionTracker: ExitMethod) : ViewerStatus()
    object Error : ViewerStatus()
}
