package entity

import model.AttributeType

/** A stored StreamFully event (table events); its content is in its attributes. */
data class EventEntity(val id: Long, val createdAt: Long)

/** An event with all its attributes, as the flush reads them. */
data class EventWithAttributes(val event: EventEntity, val attributes: List<Attribute>) {
    fun header(): Map<String, String> = attributes.filter { it.type == AttributeType.HEADER }.associate { it.name to it.value }
    fun appId(): String? = header()["ai"]
}
