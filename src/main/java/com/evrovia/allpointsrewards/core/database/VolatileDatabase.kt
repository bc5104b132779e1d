/*
 * Declares the Room database stored in ONI-Volatile.db that holds previous locations, in-app
 * notifications, card data, places, dashboard reward and deal entities and widget blobs, and
 * exposes their DAO accessors. Its contents are treated as disposable. create lets Room drop and
 * rebuild the tables on a schema version change, and refreshAsync wipes every table on an IO
 * thread.
 */
package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.CardData
import com.evrovia.allpointsrewards.model.InAppNotification
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsBlob
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressEntity
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalEntity
import com.evrovia.allpointsrewards.model.database.NotificationsDao
import com.evrovia.allpointsrewards.model.database.Place
import com.evrovia.allpointsrewards.model.database.PlacesDao
import com.evrovia.allpointsrewards.model.database.PreviousLocationItem
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdDao
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import io.reactivex.Single

@Database(
    entities = [PreviousLocationItem::class, InAppNotification::class, CardData::class, Place::class, RewardStatusProgressEntity::class,
        RewardStatusTotalEntity::class, FeaturedDealsEntity::class, DashboardWidgetsBlob::class],
    version = 1
)
abstract class VolatileDatabase : RoomDatabase() {
    abstract fun previousLocationItemDao(): PreviousLocationItemDao
    abstract fun notificationsDao(): NotificationsDao
    abstract fun mobileIdDao(): MobileIdDao
    abstract fun placesDao(): PlacesDao
    abstract fun rewardStatusProgressDao(): RewardStatusProgressDao
    abstract fun rewardStatusTotalDao(): RewardStatusTotalDao
    abstract fun featuredDealsDao(): FeaturedDealsDao
    abstract fun dashboardWidgetsDao(): DashboardWidgetsDao

    companion object {
        fun create(context: Context): VolatileDatabase {
            val builder: RoomDatabase.Builder<VolatileDatabase> = Room.databaseBuilder(context.applicationContext, VolatileDatabase::class.java, "ONI-Volatile.db")
            // When the version number changes and no migration is supplied, Room drops and
            // recreates every table instead of throwing, and all stored rows are lost.
            builder.fallbackToDestructiveMigration()
            return builder.build()
        }

        /**
         * Runs refreshData on the scheduler passed to the single's subscribeOn call, so callers get a
         * deferred single and must subscribe for the refresh to happen.
         */
        fun refreshAsync(): Single<Unit> {
            return Single.fromCallable { refreshData() }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        }

        /**
         * Clears the database held by AllPointRewardsApplication.instance, not one passed in.
         * Room's clearAllTables rejects calls on the main thread, so this must be reached through
         * refreshAsync's IO scheduler.
         */
        private fun refreshData() {
            val database = AllPointRewardsApplication.instance.volatileDatabase
            database.clearAllTables()
        }
    }
}
