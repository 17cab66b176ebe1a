/*
 * Loads the story groups for a category's retailers around a point as a single-emission Flow. The
 * JSON is read in the flow, so the request runs when the flow is collected and on the collector's
 * dispatcher, and each group and story is mapped into the contract models.
 */
package it.jalvatia.android.ui.common.repositories.coroutines

import com.google.android.gms.maps.model.LatLng
import com.melretec.core.model.StoryResource
import it.jalvatia.android.addon.contract.model.CarouselOfStoryGroupsData
import it.jalvatia.android.addon.contract.model.CarouselType
import it.jalvatia.android.addon.contract.model.storyGroup.Story
import it.jalvatia.android.addon.contract.model.storyGroup.StoryGroup
import it.jalvatia.android.data.model.interfaces.IGenericResource
import it.jalvatia.android.data.remote.ApiClient
import it.jalvatia.android.retailer.contract.model.Retailer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The carousels of the server near a place; STORE_STORY: the story groups of a category's retailers. */
class CarouselCardRepository {

    fun loadCarousel(
        carouselId: String?,
        resource: StoryResource,
        latLng: LatLng,
        type: CarouselType,
        pageToken: String?
    ): Flow<List<IGenericResource>> = flow {
        // The URL puts together the resource's id and the raw latitude and longitude, for example
        // lat=45.4&lng=9.1.
        val o = ApiClient.get("stories?categoryId=${resource.resourceId}&lat=${latLng.latitude}&lng=${latLng.longitude}").asJsonObject
        // If a key is missing, the Gson accessor gets null and throws, which fails the flow and
        // sends the exception to the collector.
        val groups = o["storyGroups"].asJsonArray.map { g ->
            val group = g.asJsonObject
            StoryGroup(
                group["id"].asString,
                Retailer.from(group["retailer"].asJsonObject),
                group["stories"].asJsonArray.map { s ->
                    val story = s.asJsonObject
                    Story(story["flyerId"].asInt, story["title"].asString, story["page"].asInt, story["imageUrl"].asString)
                }
            )
        }
        // Emits one list that holds a single carousel with every group, and then the flow
        // completes.
        emit(listOf(CarouselOfStoryGroupsData(groups)))
    }
}
