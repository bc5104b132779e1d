/*
 * WorkManager job that registers geofences when location use is allowed. If getLocationBlockReason
 * returns any reason, resetAllUserAtLocations runs on the places DAO and the work fails. Otherwise
 * addGeofences runs, and any throwable it raises becomes failure rather than retry.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.getLocationBlockReason

class AddGeofencesWorker(private val appContext: Context, params: WorkerParameters): Worker(appContext, params) {
    companion object {}
    override fun doWork(): Result {
        val blockReason = getLocationBlockReason()
        return if (blockReason != null) {
            AllPointRewardsApplication.instance.volatileDatabase.placesDao().resetAllUserAtLocations()
            ListenableWorker.Result.failure()
        } else {
            try {
                appContext.addGeofences()
                ListenableWorker.Result.success()
            } catch (error: Throwable) {
                ListenableWorker.Result.failure()
            }
        }
    }
}
