/*
 * Turns geofence transition events into place-status updates, analytics and a server notification
 * request, running the work in a started foreground service. enqueueTrigger wraps the geofencing
 * intent in a service intent tagged with a private action. onStartCommand launches one IO
 * coroutine per start, and handlePlaceEvent runs inside it. Exits only update the places DAO;
 * enters also look up the place name for a Mixpanel event and post a notification request.
 * activeRequests tracks unfinished starts so the service stops itself after the last one. A server
 * reply can store a debounce deadline in global shared preferences, which suppresses later
 * requests until it passes.
 */
package com.evrovia.allpointsrewards.core.geofence.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.net.toUri
import app.core.stub.EmptyHandler
import app.either.Either
import app.prefs.PrefsStore
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.JsonSyntaxException
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.model.NotificationResponse
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.logException
import com.evrovia.allpointsrewards.view.logMessage
import com.evrovia.allpointsrewards.view.postRequest
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import okhttp3.MediaType
import okhttp3.RequestBody

class GeofencePlaceTransitionsService : Service() {

    /**
     * Counts starts whose coroutine has not finished yet. It is only changed on the main thread,
     * where onStartCommand runs and where stopIfIdle is posted, so no synchronization is used.
     */
    private var activeRequests = 0

    /**
     * Geofence request ids are place ids. The Int is widened to Long because the DAO takes a Long.
     */
    private fun markPlaceEntered(placeId: Int) {
        AllPointRewardsApplication.instance.volatileDatabase.placesDao()
            .setPlaceUserLocationStatus(placeId.toLong(), true)
    }

    private fun markPlaceExited(placeId: Int) {
        AllPointRewardsApplication.instance.volatileDatabase.placesDao()
            .setPlaceUserLocationStatus(placeId.toLong(), false)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The counter is incremented before the coroutine starts, so a quick finish cannot drop it to
     * zero early. START_NOT_STICKY means the service is not recreated after being killed, so
     * pending events are lost.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNearbyNotification()
        activeRequests++
        GlobalScope.launch(Dispatchers.IO) {
            if (intent?.action == ACTION_TRIGGER) {
                handlePlaceEvent(intent.getParcelableExtra(Intent.EXTRA_INTENT))
            }
            // This runs on every path, including a missing action, early returns and caught
            // exceptions, so every increment is matched by one decrement.
            Handler(mainLooper).post { stopIfIdle() }
        }
        return START_NOT_STICKY
    }

    /**
     * For example, two overlapping starts raise the count to 2. The first finish leaves 1 and the
     * service keeps running; the second leaves 0 and calls stopSelf.
     */
    private fun stopIfIdle() {
        activeRequests--
        if (activeRequests == 0) {
            stopSelf()
        }
    }

    /**
     * An event is ignored when it cannot be parsed, has no triggering location, reports an error,
     * or comes from a mock provider. Request ids that are not integers are dropped by toIntOrNull.
     * Transition types other than enter and exit fall through with no effect.
     */
    private suspend fun handlePlaceEvent(intent: Intent?) {
        try {

            val event = GeofencingEvent.fromIntent(intent) ?: return
            val location = event.triggeringLocation ?: return
            if (event.hasError()) {
                return
            }
            if (location.isFromMockProvider) {
                return
            }
            if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                event.triggeringGeofences.mapNotNull { it.requestId.toIntOrNull() }.forEach {
                    markPlaceExited(it);
                }
                return
            }
            if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                event.triggeringGeofences.mapNotNull { it.requestId.toIntOrNull() }.forEach {
                    markPlaceEntered(it);

                    EmptyHandler().handleMessage()
                    // A failed lookup, such as a missing row, becomes null. Only the analytics
                    // event is skipped; the notification request is still sent.
                    val placeName = try {
                        getPlaceNameById(it).await()
                    } catch (ex: Exception) {
                        null
                    }
                    if (placeName != null) {
                        trackPlaceRegionEntered(it, placeName)
                    }

                    // Geofences are handled one after another. A debounce stored by one call can
                    // make the next geofence in the same event return early.
                    sendPlaceNotification(
                        LoginSession.storedLoginId?.string,
                        it,
                        location.latitude,
                        location.longitude,
                        getRetailerValue(),
                        "6.14.0",
                        PrefsStore.syncedPushNotificationToken
                    )
                }
            }
        } catch (ex: Throwable) {
            // IOExceptions are dropped silently and anything else is logged. Either way, the first
            // exception ends the loop, so any remaining geofences in the event are not processed.
            if (ex !is IOException)
                logException(ex)
        }
    }

    /**
     * Emits the stored place's name. handlePlaceEvent awaits it inside the coroutine.
     */
    private fun getPlaceNameById(placeId: Int): Single<String> = AllPointRewardsApplication
        .instance
        .volatileDatabase
        .placesDao()
        .getPlaceById(placeId.toLong())
        .map { it.name }

    private fun trackPlaceRegionEntered(placeId: Int, placeName: String) {
        MixpanelEvent.PlaceRegionEntered.track(
            mapOf(
                "Place ID" to placeId,
                "Place Name" to placeName
            )
        )
        // Sends queued Mixpanel events now instead of waiting for the library's own flush
        // schedule.
        getMixpanel().flush()
    }


    private fun sendPlaceNotification(
        loginId: String?,
        placeId: Int,
        latitude: Double,
        longitude: Double,
        appRetailerId: String?,
        appVersion: String,
        deviceToken: String?
    ) {
        // The stored deadline defaults to 0 when absent, so with no debounce saved the check never
        // skips.
        val sp = AllPointRewardsApplication.instance.globalSharedPreferences
        // Skip while a server-requested debounce period is still running
        if (System.currentTimeMillis() < sp.getLong(
                getString(
                    R.string.pref_drop_send_notification_until
                ), 0
            )
        ) {
            return
        }

        val uri = "https://service.example/"
            .toUri()
            .buildUpon()
            .appendPath("ComponentsService.svc")
            .appendPath("SendNotification")
            .build()
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(
            mapOf(
                "LoginId" to loginId,
                "PlaceId" to placeId,
                "Latitude" to latitude,
                "Longitude" to longitude,
                "AppRetailerId" to appRetailerId,
                "OSType" to getString(R.string.OS),
                "AppVersion" to appVersion,
                "DeviceToken" to deviceToken
            )
        ))

        // On Left the error is printed and the stored debounce stays unchanged. On Right the body
        // is parsed for a new debounce.
        when (val bodyOrError = postRequest(uri, requestBody)) {
            is Either.Left -> bodyOrError.value.printStackTrace()
            is Either.Right -> {
                val body = bodyOrError.value
                // A parse failure or a missing debounceSeconds field gives null, which leaves the
                // preference untouched.
                val debounceSeconds =
                    try {
                        gsonInstance.fromJson(body, NotificationResponse::class.java)
                    } catch (ex: JsonSyntaxException) {
                        ex.printStackTrace()
                        logMessage("uri: {$uri} requestBody: {$requestBody} body: {$body}")
                        logException(ex)
                        null
                    }?.debounceSeconds?.toLong()

                if (debounceSeconds != null) {
                    sp.edit {
                        // For example, debounceSeconds 300 received at time T stores T + 300000
                        // ms. Requests before then return early at the check above.
                        val debounceUntil =
                            System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(debounceSeconds)
                        putLong(
                            getString(
                                R.string.pref_drop_send_notification_until
                            ), debounceUntil
                        )
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Passes the original geofencing intent as the EXTRA_INTENT parcelable, and uses
         * ACTION_TRIGGER so onStartCommand knows to process it. The service is started as a
         * foreground service, which is why onStartCommand shows its notification before anything
         * else.
         */
        fun enqueueTrigger(context: Context, geofenceIntent: Intent) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, GeofencePlaceTransitionsService::class.java).putExtra(
                    Intent.EXTRA_INTENT,
                    geofenceIntent
                ).setAction(
                    ACTION_TRIGGER
                )
            )
        }

        private const val ACTION_TRIGGER =
            "com.evrovia.allpointsrewards.core.geofence.services.GeofencePlaceTransitionsService.action.TRIGGER"
    }

}
