/*
 * Room database base class handing out the DAOs for stored events and for groups of events.
 */
package com.melmerio.streamfully.internal.model.db

import androidx.room.RoomDatabase
import dao.EventDao
import dao.GroupOfEventsDao

abstract class StreamFullyDatabase : RoomDatabase() {
    abstract fun eventDao(): EventDao
    abstract fun groupOfEventsDao(): GroupOfEventsDao
}
