/*
 * Re-registers this app's geofences with Play services. Each pass removes the fences stored by the
 * previous run, adds the fence from loadGeofence for the DB-fence receiver, adds one fence per
 * Place from the Room DAO for the place receiver, and then asks for a location. The two file-level
 * PendingIntent fields are the shared state, recording what the next call must remove. Everything
 * runs under runBlocking, so the calling thread is blocked through every attempt and every delay.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.util.Log
import androidx.room.EmptyResultSetException
import app.geofence.loadGeofence
import app.geofence.SimpleGeofence
import app.location.getLocationMaybe
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofenceDBFenceBroadcastReceiver
import com.evrovia.allpointsrewards.core.geofence.receivers.GeofencePlaceFenceBroadcastReceiver
import com.evrovia.allpointsrewards.model.database.Place
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.logMessage
import io.reactivex.Single
import io.reactivex.SingleSource
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.tasks.await
import java.util.concurrent.TimeUnit

/**
 * Intent the place fences were last registered with. Null means none are known to be registered,
 * either because none were added or because removing them succeeded.
 */
private var addGeofencesPendingIntent: PendingIntent? = null
private var masterGeofencePendingIntent: PendingIntent? = null

/**
 * Each retry repeats every step. Because the removals run first, a pass that failed after adding
 * the master fence still removes that fence on the next try.
 */
fun Context.addGeofences() = runBlocking {
    var trys = 0
    val client = LocationServices.getGeofencingClient(this@addGeofences)
    while (true) {
        trys++

        try {
            // Removals run before any add, so the stored intents still point at the previous
            // registration when they are used.
            removePreviousMasterGeofence(client)

            removePreviousPlaces(client)

            addMasterGeofence(this@addGeofences, client)

            // An empty place table yields an empty list here, not an error, so it does not cause a
            // retry.
            val geofences = getDatabaseGeofences()
            addSimpleGeofences(this@addGeofences, client, geofences)

            // Failures in this step are caught inside updateAppLocation and never trigger a retry.
            updateAppLocation()
            break
        } catch (exception: Exception) {
            logMessage("Geo: addGeofences(); Added place geofences error: $exception")

            // Up to three attempts, ten seconds apart
            if (trys < 3) {
                delay(TimeUnit.SECONDS.toMillis(10))
            } else {
                logException(exception)
                break
            }
        }
    }
}

@SuppressLint("MissingPermission")
private suspend fun addMasterGeofence(context: Context, client: GeofencingClient) {
    val geofence = loadGeofence()
    // With no fence to load, the stored intent is cleared and nothing is registered.
    if (geofence == null) {
        masterGeofencePendingIntent = null
        return
    }

    val pendingIntent = PendingIntent.getBroadcast(
        context,
        0,
        GeofenceDBFenceBroadcastReceiver.createIntent(context),
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    val request = GeofencingRequest.Builder()
        .addGeofence(geofence.toGeofence())
        .build()
    client.addGeofences(request, pendingIntent).await()
    // This is set only after the add has succeeded. If the add throws, the field stays null from
    // the earlier removal.
    masterGeofencePendingIntent = pendingIntent
}

private suspend fun removePreviousMasterGeofence(client: GeofencingClient) {
    // When nothing was stored, there is nothing to remove.
    val previous = masterGeofencePendingIntent ?: return

    try {
        client.removeGeofences(previous).await()
        masterGeofencePendingIntent = null
    } catch (error: Throwable) {
        // A failed removal is logged and the intent is kept, so the next call tries again. Adding
        // still goes ahead.
        logException(error)
    }
}

private suspend fun removePreviousPlaces(client: GeofencingClient) {
    val previous = addGeofencesPendingIntent ?: return

    try {
        client.removeGeofences(previous).await()
        addGeofencesPendingIntent = null
    } catch (error: Throwable) {
        logException(error)
    }
}

/**
 * Turns the DAO's Single of places into SimpleGeofences. Only EmptyResultSetException is mapped to
 * an empty list.
 */
private suspend fun getDatabaseGeofences() = AllPointRewardsApplication.instance
    .volatileDatabase
    .placesDao()
    .getPlaces()
    .map { toPlaceGeofences(it) }
    .onErrorResumeNext { errorToSingle(it) }
    .await()

private suspend fun addSimpleGeofences(
    context: Context,
    client: GeofencingClient,
    geofences: List<SimpleGeofence>,
) {

    // An empty list registers nothing and clears the stored intent.
    if (geofences.isEmpty()) {
        addGeofencesPendingIntent = null
    } else {
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            GeofencePlaceFenceBroadcastReceiver.createIntent(context),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        client.addGeofences(toGeofencingRequest(geofences), pendingIntent).await()
        addGeofencesPendingIntent = pendingIntent
    }
}

private fun errorToSingle(it: Throwable): SingleSource<out List<SimpleGeofence>> {
    return if (it is EmptyResultSetException) Single.just(emptyList())
    else Single.error(it)
}

private suspend fun updateAppLocation() = try {
    AllPointRewardsApplication.instance
        .getLocationMaybe()
        .ignoreElement()
        .await()
} catch (error: Throwable) {
    Log.d("AddGeofencesService", "Geo: updateAppLocation(); Unable to grab location")
}

/**
 * Only called with a non-empty list, because addSimpleGeofences handles the empty case first. All
 * places go into a single request.
 */
private fun toGeofencingRequest(geofences: List<SimpleGeofence>): GeofencingRequest {
    val builder = GeofencingRequest.Builder()
    geofences.forEach { builder.addGeofence(it.toGeofence()) }
    val geofence = builder.build()
    logMessage("Geo: toGeofencingRequest(); Adding ${geofences.size} place geofences")
    return geofence
}

/**
 * Copies each Place field by field, converting radius to Float. The last two arguments are the
 * same fixed values for every place.
 */
private fun toPlaceGeofences(places: List<Place>) = places.map {
    SimpleGeofence(
        geofenceId = it.id,
        latitude = it.latitude,
        longitude = it.longitude,
        radius = it.radius.toFloat(),
        -1L,
        3
    )
}
