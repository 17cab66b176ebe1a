package com.melmerio.engage

import androidx.room.Dao

/** The proximity campaigns' table of EngageDatabase (no query of it is called). */
@Dao
interface ProximityDao

/** The received pushes' table of EngageDatabase (no query of it is called). */
@Dao
interface PushDao
