/*
 * Declares the Room database stored in ONI-Persistent.db for ZiplineInstance and ZiplineStore rows
 * and exposes their DAOs. create builds it from the application context, so the context passed in
 * is not held.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.database.ZiplineInstance
import com.evrovia.allpointsrewards.model.database.ZiplineInstanceDao
import com.evrovia.allpointsrewards.model.database.ZiplineStore
import com.evrovia.allpointsrewards.model.database.ZiplineStoreDao

@Database(entities = [ZiplineInstance::class, ZiplineStore::class], version = 1)
abstract class PersistentDatabase : RoomDatabase() {
    abstract fun ziplineStoreDao(): ZiplineStoreDao
    abstract fun ziplineInstanceDao(): ZiplineInstanceDao

    companion object {
        fun create(context: Context): PersistentDatabase {
            // No destructive-migration fallback is set here, so raising the version beyond 1 needs
            // a Room migration, or opening the database fails.
            return Room.databaseBuilder(context.applicationContext, PersistentDatabase::class.java, "ONI-Persistent.db").build()
        }
    }
}
