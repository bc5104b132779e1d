/*
 * Reverse-geocodes a location fix in the background and publishes the resulting place as Mixpanel
 * properties and a stored country code. Callers pass a Location to scheduleLocationUpdate, which
 * enqueues a one-time worker only when the last recorded sync is more than five minutes old. The
 * worker reads the coordinates and fix time from its input data, looks up one address, and writes
 * the results. It then records the sync time that the next throttle check reads from global shared
 * preferences.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.work.ListenableWorker.Result
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException
import java.util.Locale
import java.util.concurrent.TimeUnit

class MixpanelUpdateLocationWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        val latitude = inputData.getDouble("latitudeKey", 0.00)
        val longitude = inputData.getDouble("longitudeKey", 0.00)
        val time = inputData.getLong("timeKey", 0)
        // A value of 0 marks a missing input, so a fix lying exactly on the equator or prime
        // meridian also fails here.
        if (latitude != 0.00 && longitude != 0.00 && time != 0L) {
            val instance = AllPointRewardsApplication.instance
            // Locale.US keeps the returned place names in one language whatever the device locale
            // is, so the state lookup below matches consistently.
            val gcd = Geocoder(instance, Locale.US)
            try {
                val addresses: List<Address> = gcd.getFromLocation(latitude, longitude, 1)
                val locationData = addresses.firstOrNull()
                if (locationData != null) {
                    // The country code and the fix's own time, not the current time, are saved
                    // together and only when a code is present.
                    locationData.countryCode?.let {
                        PrefsStore.setCountryCode(it)
                        PrefsStore.setCountryCodeRetrievalTime(time)
                    }

                    val mixpanel = instance.getMixpanel()

                    // If adminArea is a key in stateAbbreviations, its abbreviation is sent.
                    // Otherwise the full name passes through, and a null area stays null.
                    val state: String? = locationData.adminArea?.let {
                        StateCodes.stateAbbreviations[it] ?: it
                    }

                    mixpanel.registerSuperPropertiesMap(
                        mapOf(
                            "GPS Zipcode" to locationData.postalCode,
                            "GPS City" to locationData.locality,
                            "GPS State" to state,
                            "GPS Country" to locationData.countryName
                        )
                    )

                    // Super properties are always registered, but the people profile is updated
                    // only for a signed-in user whose people data has already synced.
                    if (PrefsStore.isSignedIn && MixpanelMetadata.isPeopleDataSynced())
                        instance.getMixpanel().people.setMap(
                            mapOf(
                                "GPS Zipcode" to locationData.postalCode,
                                "GPS City" to locationData.locality,
                                "GPS State" to state,
                                "GPS Country" to locationData.countryName
                            )
                        )
                }
                // The sync time is written even when no address came back, so this starts a new
                // five-minute window. An exception skips it, so the next scheduleLocationUpdate
                // call may enqueue again.
                setLastSyncTime()
            } catch (ioException: Throwable) {
                logException(ioException)
                return Result.failure()
            }
            return Result.success()
        }
        return Result.failure()
    }

    companion object {
        @SuppressLint("ApplySharedPref")
        private fun saveSyncTime(time: Long) {
            // apply() writes asynchronously, so a check made right after this call may still see
            // the old value for a short time.
            AllPointRewardsApplication.instance.globalSharedPreferences
                .edit()
                .putLong("ReverseGeocodingSyncedSuper", time)
                .apply()
        }

        /**
         * The timestamp is written only by a finished worker, so calls made before that worker
         * completes can each enqueue another request.
         */
        fun scheduleLocationUpdate(location: Location) {
            if (isSyncDue()) {
                val dataArray = arrayOf(
                    "latitudeKey" to location.latitude,
                    "longitudeKey" to location.longitude,
                    "timeKey" to location.time
                )
                // Each value keeps its type (Double, Double, Long), which doWork relies on when it
                // reads them with getDouble and getLong.
                val data = Data.Builder().run {
                    for (pair in dataArray) {
                        put(pair.first, pair.second)
                    }
                    build()
                }
                val myWorkRequest = OneTimeWorkRequest.Builder(MixpanelUpdateLocationWorker::class.java)
                    .setInputData(data)
                    .addTag("Mixpanel")
                    .build()
                WorkManager.getInstance().enqueue(myWorkRequest)
            }
        }

        fun setLastSyncTime(time: Long = System.currentTimeMillis()) {
            saveSyncTime(time)
        }

        /**
         * Returns if sync worker can be enqueued.
         */
        private fun isSyncDue() =
            System.currentTimeMillis() -
                    AllPointRewardsApplication.instance.globalSharedPreferences
                        .getLong("ReverseGeocodingSyncedSuper", 0L) >
                    /**
                     * With a stored time T, a check at T + 300000 ms is not due because the
                     * comparison is strictly greater, while T + 300001 ms is due. With nothing
                     * stored, the default 0 makes the first check due.
                     */
                    TimeUnit.MINUTES.toMillis(5)
    }
}
