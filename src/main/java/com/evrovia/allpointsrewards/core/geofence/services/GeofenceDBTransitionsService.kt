/*
 * Service that handles one geofence event per start and then stops. startTrigger wraps the
 * original geofencing intent as EXTRA_INTENT under a private action and starts the service through
 * startForegroundService. onStartCommand calls showNearbyNotification first and unwraps the event
 * only when the action matches. It then calls stopSelf and returns START_NOT_STICKY, so the system
 * does not recreate the service after killing it. Nothing is returned from onBind, so the service
 * cannot be bound.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.evrovia.allpointsrewards.view.logException
import java.io.IOException

class GeofenceDBTransitionsService : Service() {
    companion object {

        fun startTrigger(context: Context, geofencingIntent: Intent) {
            ContextCompat.startForegroundService(context, Intent(context, GeofenceDBTransitionsService::class.java)
                .putExtra(Intent.EXTRA_INTENT, geofencingIntent)
                .setAction("com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService.action.TRIGGER"))
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNearbyNotification()
        if (intent?.action == "com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService.action.TRIGGER")
            handleEvent(intent.getParcelableExtra(Intent.EXTRA_INTENT))
        stopSelf()
        return START_NOT_STICKY
    }

    /**
     * The when branches are checked in order. A null event, an event with an error, a
     * mock-provider location, a dwell and an enter are each dropped before the exit check, so an
     * exit reported from a mock location schedules nothing. Any IOException is swallowed silently,
     * and every other throwable is logged.
     */
    private fun handleEvent(intent: Intent?) {
        try {
            val event = GeofencingEvent.fromIntent(intent)
            val location = event?.triggeringLocation
            val transition = event?.geofenceTransition
            // Only leaving the synced area triggers a new database sync
            when {
                event == null -> {}
                event.hasError() -> {}
                location?.isFromMockProvider == true -> {}
                transition == Geofence.GEOFENCE_TRANSITION_DWELL -> {}
                transition == Geofence.GEOFENCE_TRANSITION_ENTER -> {}
                transition != null && transition == Geofence.GEOFENCE_TRANSITION_EXIT -> {
                    DatabaseSyncAndAddGeofencesWorker.schedulePeriodic()
                }
            }
        } catch (error: Throwable) {
            if (error !is IOException) logException(error)
        }
    }
}
