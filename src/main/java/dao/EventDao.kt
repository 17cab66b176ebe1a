package dao

import entity.Attribute

/** Writes StreamFully's events (StreamFullyDatabase_Impl implements it). */
interface EventDao {
    /** A new event row; its id keys the event's attributes. */
    fun newEvent(createdAt: Long): Long

    fun insert(attributes: List<Attribute>)

    /** The app ids (header attribute ai) that have stored events. */
    fun appIds(): List<String>
}
