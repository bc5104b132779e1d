/*
 * Periodically refreshes the stored places around the device and re-arms geofences. createWork
 * runs databaseSync2 on the io scheduler. That chain checks location access, gets one location
 * fix, fetches nearby places from the API and saves a fence centred on the fix. It then replaces
 * the stored places with the first 99 and calls addGeofences. Success records the sync time, and
 * onSyncError turns errors into failure or retry.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.content.Context
import android.location.Location
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.api.UnitConverter
import app.geofence.saveGeofence
import app.geofence.PlacesService2
import app.geofence.SimpleGeofence
import app.location.LocationUnavailableException
import app.location.getLocationMaybe
import app.prefs.PrefsStore
import com.google.android.gms.location.Geofence
import com.evrovia.allpointsrewards.model.database.Place
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.getLocationBlockReason
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.logException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DatabaseSyncAndAddGeofencesWorker(private val appContext: Context, params: WorkerParameters): RxWorker(appContext, params) {
    companion object {
        fun schedulePeriodic() {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build()
            val syncInterval = PeriodicWorkRequest.Builder(
                DatabaseSyncAndAddGeofencesWorker::class.java,
                48L, TimeUnit.HOURS
            )
                .addTag("DatabaseSyncWorker")
                .setConstraints(constraints)
            val job = syncInterval.build()
            // With REPLACE, each call cancels any existing work under this unique name and
            // enqueues a fresh request, so the 48-hour period starts over. The constraint means
            // runs wait for a network connection.
            WorkManager.getInstance().enqueueUniquePeriodicWork("DatabaseSyncWorker", ExistingPeriodicWorkPolicy.REPLACE, job)
        }
    }

    override fun createWork(): Single<Result> {
        return databaseSync2(appContext)
            .map { onSyncComplete(it) }
            .onErrorReturn { onSyncError(it) }
    }

    private fun onSyncComplete(unit: kotlin.Unit): Result {
        // This is reached only after the whole chain has succeeded, including replacing places and
        // adding geofences.
        PrefsStore.setGeofenceDatabaseSyncedTime()
        return ListenableWorker.Result.success()
    }

    private fun toUnit(list: List<Place>): kotlin.Unit {
        return kotlin.Unit
    }

    private fun calculateRadius(list: List<Place>): Float {
        // With 99 or fewer places the radius is a fixed 100 miles. Otherwise it is the last
        // place's distance, or 100 if that is null. For example, 100 places whose last distance is
        // 60.0 give milesToMeters(60.0).
        return (if (list.size <= 99) {
            UnitConverter.milesToMeters(100.0)
        } else {
            UnitConverter.milesToMeters(list.last().distance ?: 100.0)
        }).toFloat()
    }

    private fun copyWithRadius(list: List<Place>): List<Place> {
        // Each place's radius is converted from miles to meters through copy, so new Place objects
        // are built for the list.
        return list.map { it.copy(radius = UnitConverter.milesToMeters(it.radius)) }
    }

    private fun replacePlaces(list: List<Place>) {
        val database = AllPointRewardsApplication.instance.volatileDatabase.placesDao()
        // Dropping before inserting leaves the stored places equal to exactly the given list, with
        // nothing kept from an earlier sync.
        database.dropTable()
        database.insertPlaces(list)
    }

    private fun onSyncError(throwable: Throwable): Result {
        // A blocked location or a missing fix ends the run as failure with nothing logged. Any
        // other error is logged and returned as retry, so WorkManager runs the work again later.
        return if (throwable is GeofenceException || throwable is LocationUnavailableException) {
            ListenableWorker.Result.failure()
        } else {
            logException(throwable)
            ListenableWorker.Result.retry()
        }
    }

    private fun databaseSync2(context: Context): Single<kotlin.Unit> {
        // Emits Unit when getLocationBlockReason is null. Otherwise it fails with a
        // GeofenceException carrying the reason, which onSyncError maps to failure.
        return Single.create<kotlin.Unit> { singleEmitter ->
            val blockReason = getLocationBlockReason()
            if (blockReason != null) {
                singleEmitter.onError(GeofenceException(blockReason))
            } else {
                singleEmitter.onSuccess(kotlin.Unit)
            }
        }.flatMap { fetchLocationStream(context, it) }
            .flatMap { geofenceFromLocation(this, context, it) }
            .doOnSuccess { saveAndSync(this, context, it) }
            .map { toUnit(it) }
            .subscribeOn(Schedulers.io())
    }

    private fun fetchLocationStream(context: Context, unit: kotlin.Unit): SingleSource<Location> {
        // An empty Maybe, meaning no fix was obtained, becomes LocationUnavailableException, so
        // the Single fails instead of completing with no value.
        return context.getLocationMaybe(null, null)
            .switchIfEmpty(Single.error(LocationUnavailableException()))
    }

    private fun geofenceFromLocation(worker: DatabaseSyncAndAddGeofencesWorker, context: Context, location: Location): Single<List<Place>> {
        return fetchNearbyPlaces(context, location)
            .doOnSuccess { addGeofences(worker, location, context, it) }
            .subscribeOn(Schedulers.io())
    }

    private fun addGeofences(
        worker: DatabaseSyncAndAddGeofencesWorker,
        location: Location,
        context: Context,
        places: List<Place>
    ) {
        val radius = worker.calculateRadius(places)
        // Saves one SimpleGeofence centred on the fix, using the computed radius minus 350 and
        // watching both enter and exit. If saveGeofence throws, the chain fails before any places
        // are replaced.
        context.saveGeofence(
            SimpleGeofence(
                1,
                location.latitude,
                location.longitude,
                radius - 350F,
                -1L,
                Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT
            )
        )
    }

    private fun saveAndSync(worker: DatabaseSyncAndAddGeofencesWorker, context: Context, places: List<Place>) {
        // Only the first 99 places are stored, the same count that calculateRadius uses as its
        // threshold.
        worker.replacePlaces(places.take(99))
        context.addGeofences()
    }

    private fun fetchNearbyPlaces(context: Context, location: Location): Single<List<Place>> {
        // A new PlacesService2 is created from the app's Retrofit instance on every call.
        // Longitude is passed before latitude, and the retailer value comes from the context.
        return AllPointRewardsApplication.instance.apiRetrofit
            .create(PlacesService2::class.java)
            .fetchNearbyPlaces(
                100,
                100.0,
                context.getRetailerValue(),
                location.longitude,
                location.latitude
            )
            .map { copyWithRadius(it) }
            .subscribeOn(Schedulers.io())
    }
}
