package dao

import entity.EventWithAttributes

/** Reads StreamFully's stored events for a flush and drops those sent (StreamFullyDatabase_Impl implements it). */
interface GroupOfEventsDao {
    /** Every stored event with its attributes, oldest first. */
    fun loadAll(): List<EventWithAttributes>

    fun delete(eventIds: List<Long>)
}
