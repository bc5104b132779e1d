/*
 * Receives geofence broadcasts for the synced-area fence and forwards the whole intent to
 * GeofenceDBTransitionsService.startTrigger, which starts that service in the foreground.
 * createIntent builds an explicit intent aimed at this receiver.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrovia.allpointsrewards.core.geofence.services.GeofenceDBTransitionsService

class GeofenceDBFenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        GeofenceDBTransitionsService.startTrigger(context, intent)
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, GeofenceDBFenceBroadcastReceiver::class.java)
        }
    }
}
