package entity

import model.AttributeType

/** One name-value of a stored StreamFully event (table attributes, keyed by event, type and name). */
data class Attribute(
    val eventId: Long,
    val type: AttributeType,
    val name: String,
    val value: String,
)
