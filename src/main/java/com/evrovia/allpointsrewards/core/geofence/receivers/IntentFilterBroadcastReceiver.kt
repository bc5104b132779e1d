/*
 * Turns location-provider change broadcasts into an Rx stream. Each PROVIDERS_CHANGED_ACTION
 * intent emits Unit on a process-wide subject, and any other or null intent is ignored.
 */
package com.evrovia.allpointsrewards.core.geofence.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class IntentFilterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            providerChangedSubject.onNext(Unit)
        }
    }

    companion object {

        private val providerChangedSubject = PublishSubject.create<Unit>()

        /**
         * Because the subject is a PublishSubject, subscribers only see changes that arrive after
         * they subscribe. hide() keeps them from emitting values themselves.
         */
        val providerChanges: Observable<Unit>
            get() = providerChangedSubject.hide()
    }
}
