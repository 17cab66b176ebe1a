package it.jalvatia.android.addon.contract.model.storyGroup

import it.jalvatia.android.retailer.contract.model.Retailer

/** A page of a flyer, shown as a story. */
data class Story(val flyerId: Int, val title: String, val page: Int, val imageUrl: String)

/** A retailer's stories. */
data class StoryGroup(val id: String, val retailer: Retailer, val stories: List<Story>)
