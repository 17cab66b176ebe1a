package com.melretec.core.model

/** Something that has stories: its id on the server. */
interface StoryResource {
    val resourceId: Int
}
