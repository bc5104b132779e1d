/*
 * Receives geofence broadcasts for place fences and passes the intent unchanged to
 * GeofencePlaceTransitionsService.enqueueTrigger. createIntent returns an explicit intent
 * targeting this receiver class.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService

class GeofencePlaceFenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        GeofencePlaceTransitionsService.enqueueTrigger(context, intent)
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, GeofencePlaceFenceBroadcastReceiver::class.java)
        }
    }
}
