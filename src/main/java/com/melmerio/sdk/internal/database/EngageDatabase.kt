/*
 * Room database exposing two DAOs, plus a migration from schema version 2 to 3 that the database
 * builder must be given to upgrade existing installs.
 */
package com.melmerio.sdk.internal.database

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melmerio.engage.ProximityDao
import com.melmerio.engage.PushDao

internal abstract class EngageDatabase : RoomDatabase() {
    abstract fun getProximityDao(): ProximityDao
    abstract fun getPushDao(): PushDao

    companion object {
        @JvmField
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Removes the table and its rows; no data is carried into version 3.
                database.execSQL("DROP TABLE push_proximity")
            }
        }
    }
}
