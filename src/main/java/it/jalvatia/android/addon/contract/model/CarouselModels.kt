/*
 * Defines the only carousel kind, plus the story-group carousel data, which counts as a generic
 * resource.
 */
package it.jalvatia.android.addon.contract.model

import it.jalvatia.android.addon.contract.model.storyGroup.StoryGroup
import it.jalvatia.android.data.model.interfaces.IGenericResource

enum class CarouselType { STORE_STORY }

/** A carousel of story groups. */
data class CarouselOfStoryGroupsData(val storyGroups: List<StoryGroup>) : IGenericResource
