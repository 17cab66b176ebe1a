/*
 * Keeps StreamFully events in two tables: events, with an autoincremented id and creation time,
 * and attributes, keyed by event id, type and name. A caller first gets an id from newEvent, sets
 * it on each Attribute and then calls insert. GroupOfEventsDao reads everything back grouped per
 * event and deletes by id. Every DAO call goes through the writable database of the helper built
 * in createOpenHelper.
 */
package com.melmerio.streamfully.internal.model.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.EventDao
import dao.GroupOfEventsDao
import entity.Attribute
import entity.EventEntity
import entity.EventWithAttributes
import model.AttributeType

/**
 * The implementation Room.databaseBuilder looks up for StreamFullyDatabase (by the name Room's
 * processor would give it). No Room annotation processor runs in this build, so it is written
 * here: the schema (events, attributes) and both DAOs over SQL with bound parameters.
 */
@Suppress("ClassName")
class StreamFullyDatabase_Impl : StreamFullyDatabase() {

    private val eventDao = object : EventDao {
        // The returned rowid is the event's id, since id is an INTEGER PRIMARY KEY.
        override fun newEvent(createdAt: Long): Long =
            db().insert("events", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply { put("created_at", createdAt) })

        // One transaction covers the whole list, so a failure leaves none of its attributes
        // written.
        override fun insert(attributes: List<Attribute>) = runInTransaction {
            for (a in attributes) {
                // Two attributes with the same event id, type and name keep only the later one.
                db().insert("attributes", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("event_id", a.eventId)
                    put("type", a.type.name)
                    put("name", a.name)
                    put("value", a.value)
                })
            }
        }

        // Each app id found in HEADER attributes named "ai" appears once, however many events
        // carry it.
        override fun appIds(): List<String> =
            db().query("SELECT DISTINCT value FROM attributes WHERE type = ? AND name = ?", arrayOf(AttributeType.HEADER.name, "ai")).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }
    }

    private val groupOfEventsDao = object : GroupOfEventsDao {
        override fun loadAll(): List<EventWithAttributes> {
            // One query loads all attributes, grouped by event id in memory rather than queried
            // per event.
            val attributes = db().query("SELECT event_id, type, name, value FROM attributes ORDER BY event_id").use { c ->
                generateSequence {
                    // valueOf throws for a stored type name that no AttributeType has.
                    if (c.moveToNext()) Attribute(c.getLong(0), AttributeType.valueOf(c.getString(1)), c.getString(2), c.getString(3)) else null
                }.toList()
            }.groupBy { it.eventId }
            // Events come in id order; one without attributes gets an empty list.
            return db().query("SELECT id, created_at FROM events ORDER BY id").use { c ->
                generateSequence { if (c.moveToNext()) EventEntity(c.getLong(0), c.getLong(1)) else null }.toList()
            }.map { EventWithAttributes(it, attributes[it.id].orEmpty()) }
        }

        // Each event's attributes are deleted before the event, all in one transaction; unknown
        // ids delete nothing.
        override fun delete(eventIds: List<Long>) = runInTransaction {
            for (id in eventIds) {
                db().delete("attributes", "event_id = ?", arrayOf(id))
                db().delete("events", "id = ?", arrayOf(id))
            }
        }
    }

    /**
     * The helper opens the database on first use, creating or upgrading it if needed.
     */
    private fun db(): SupportSQLiteDatabase = openHelper.writableDatabase

    override fun eventDao(): EventDao = eventDao

    override fun groupOfEventsDao(): GroupOfEventsDao = groupOfEventsDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(object : SupportSQLiteOpenHelper.Callback(VERSION) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, created_at INTEGER NOT NULL)")
                    db.execSQL("CREATE TABLE IF NOT EXISTS attributes (event_id INTEGER NOT NULL, type TEXT NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL, PRIMARY KEY(event_id, type, name))")
                }

                // Any version change drops both tables and recreates them empty, losing stored
                // events.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                    db.execSQL("DROP TABLE IF EXISTS attributes")
                    db.execSQL("DROP TABLE IF EXISTS events")
                    onCreate(db)
                }
            }).build()
        )

    override fun createInvalidationTracker() = InvalidationTracker(this, "events", "attributes")

    override fun clearAllTables() = runInTransaction {
        db().execSQL("DELETE FROM attributes")
        db().execSQL("DELETE FROM events")
    }

    private companion object {
        /**
         * Raising it runs onUpgrade on existing databases, which wipes them.
         */
        const val VERSION = 1
    }
}
