package com.evrovia.allpointsrewards.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.evrovia.allpointsrewards.model.dashboard.DashboardWidgetsDao
import com.evrovia.allpointsrewards.model.dashboard.FeaturedDealsDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusProgressDao
import com.evrovia.allpointsrewards.model.dashboard.RewardStatusTotalDao
import com.evrovia.allpointsrewards.model.database.NotificationsDao
import com.evrovia.allpointsrewards.model.database.PlacesDao
import com.evrovia.allpointsrewards.model.database.PreviousLocationItemDao
import com.evrovia.allpointsrewards.view.cardManagement.mobileIdDialog.MobileIdDao
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import k.c.y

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
            // The application context keeps a long-lived database from retaining whichever
            // component created it.
            val builder: RoomDatabase.Builder<VolatileDatabase> = Room.databaseBuilder(context.applicationContext, VolatileDatabase::class.java, "ONI-Volatile.db")
            builder.c()
            return builder.build()
        }

        /**
         * Runs refreshData on the scheduler passed to the single's b call, so callers get a
         * deferred single and must subscribe for the refresh to happen.
         */
        fun refreshAsync(): y<Unit> {
            return y.b { refreshData() }.b(k.c.n0.a.b())
        }

        /**
         * Acts on the application's shared volatileDatabase instance, not on a freshly created
         * one.
         */
        private fun refreshData() {
            val database = AllPointRewardsApplication.getInstance().volatileDatabase
            database.d()
        }
    }
}
