package app.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.appcompat.app.d
import androidx.appcompat.app.e_2
import com.google.android.gms.common.api.j_2 as ResolvableApiException
import com.google.android.gms.common.e_2 as GoogleApiAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.g_2
import com.google.android.gms.location.i_2 as LocationServices
import com.google.android.gms.location.j_2
import com.google.android.gms.location.k_2 as LocationSettingsResponse
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelUpdateLocationWorker
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.BuildConfig
import com.evrovia.eaglerewards.R
import app.option.Option
import app.option.toOption
import app.option.valueOrNull
import k.c.b0
import k.c.c0
import k.c.e0.c.a
import k.c.h0.f_2
import k.c.h0.i_2
import k.c.k_2
import k.c.l_2
import k.c.n_2
import k.c.r_2
import k.c.t
import k.c.y
import java.util.concurrent.TimeUnit

fun LocationMixinProvider.getHostActivity(): e_2 {
    return locationMixin.activity
}

val LocationMixinProvider.activity: e_2
    get() = locationMixin.activity

private fun LocationMixinProvider.getPendingSettingsEmitters(): MutableSet<l_2<Unit>> =
        locationMixin.settingsEmitters

private fun LocationMixinProvider.getPendingPermissionEmitters(): MutableSet<l_2<Unit>> =
        locationMixin.permissionEmitters

private fun LocationMixinProvider.getPendingRationaleEmitters(): MutableSet<l_2<Unit>> =
        locationMixin.rationaleEmitters

private fun LocationMixinProvider.hasLocationPermissionMaybe(): k_2<Unit> {
    return k_2.d(Unit)
            .a { _ ->
                if (hasLocationPermission(activity)) {
                    k_2.d(Unit)
                } else {
                    showRationaleMaybe()
                            .a {
                                requestPermissionMaybe()
                            }
                }
            }.b(a.a())
}

fun LocationMixinProvider.hasLocationRequirementsMaybe(): k_2<Unit> {
    return activity.hasGooglePlayMaybe()
            .a { hasLocationPermissionMaybe() }
            .a {
                hasLocationSettingsMaybe()
            }
}

/**
 * Each missing requirement becomes a distinct error here instead of an empty result: no Play
 * services gives LocationException, permission refused gives LocationTimeoutException, settings
 * refused gives LocationFallbackException.
 */
fun LocationMixinProvider.hasLocationRequirementsSingle(): y<Unit> {
    return activity.hasGooglePlayMaybe()
            .b(k_2.a(LocationException()))
            .f()
            .a { hasLocationPermissionMaybe().b(k_2.a(LocationTimeoutException())).f() }
            .a {
                hasLocationSettingsMaybe().b(k_2.a(LocationFallbackException())).f()
            }
}

private fun LocationMixinProvider.hasLocationSettingsMaybe(): k_2<Unit> =
        checkLocationSettingsSingle()
                .b(a.a())
                .e { Unit }
                .d()
                .f { e ->
                    if (e is ResolvableApiException) {
                        // Every subscriber is parked in the shared set; they are all settled
                        // together in onLocationActivityResult when the dialog returns with
                        // request code 1232.
                        k_2.a(
                                n_2<Unit> { maybeEmitter ->
                                    // Only the first pending subscriber opens the resolution dialog
                                    if (getPendingSettingsEmitters().isEmpty()) {
                                        e.a(activity, 1232)
                                    }
                                    getPendingSettingsEmitters().add(maybeEmitter)
                                }
                        )
                                .b(a.a())
                    } else {
                        k_2.a(e)
                    }
                }

private fun LocationMixinProvider.requestPermissionMaybe(): k_2<Unit> =
        k_2.a(
                n_2<Unit> { maybeEmitter ->
                    if (getPendingPermissionEmitters().isEmpty()) {
                        androidx.core.app.a.a(
                                activity,
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                1232
                        )
                    }

                    getPendingPermissionEmitters().add(maybeEmitter)
                }
        ).b(a.a())

fun LocationMixinProvider.showRationaleMaybe(): k_2<Unit> =
        k_2.a(n_2<Unit> { maybeEmitter ->
            if (androidx.core.app.a.a(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Only one rationale dialog is shown at a time; its buttons settle every waiting
                // subscriber and then empty the set.
                if (getPendingRationaleEmitters().isEmpty()) {
                    d.a(activity).apply {
                        b(activity.getString(R.string.location_permissions))
                        a(activity.getString(R.string.default_location_permissions_rationale))
                        c(
                                activity.getString(R.string.ok),
                                { _, _ ->
                                    getPendingRationaleEmitters().forEach {
                                        it.onSuccess(Unit)
                                    }
                                    getPendingRationaleEmitters().clear()
                                })
                        a(
                                activity.getString(R.string.cancel),
                                { _, _ ->
                                    getPendingRationaleEmitters().forEach {
                                        it.onComplete()
                                    }
                                    getPendingRationaleEmitters().clear()
                                })
                        // The dialog cannot be dismissed without a button, so every pending
                        // emitter is always settled by OK or Cancel.
                        a(false)
                        c()
                    }
                }
                getPendingRationaleEmitters().add(maybeEmitter)
            } else {
                // No rationale is needed, so the chain goes straight on to the permission request.
                maybeEmitter.onSuccess(Unit)
            }
        }).b(a.a())

fun LocationMixinProvider.onLocationActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The same request code 1232 is used for the settings, permission and Play services dialogs;
    // results with any other code are ignored.
    if (requestCode == 1232) {
        // Any result other than RESULT_OK completes the waiting subscribers empty instead of
        // failing them.
        if (resultCode == Activity.RESULT_OK) {
            getPendingSettingsEmitters().forEach {
                it.onSuccess(Unit)
            }
        } else {
            getPendingSettingsEmitters().forEach {
                it.onComplete()
            }
        }
        getPendingSettingsEmitters().clear()
    }
}

fun LocationMixinProvider.askLocationRequiredMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): k_2<Location> {
    return hasLocationRequirementsMaybe()
            .a { activity.getLocationSingle(accuracy, timeoutInSeconds).d() }
}

fun LocationMixinProvider.askLocationRequiredSingle(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): y<Location> {
    return hasLocationRequirementsSingle()
            .a {
                activity.getLocationSingle(accuracy, timeoutInSeconds)
            }
}

fun LocationMixinProvider.checkLocationSettingsSingle(): y<LocationSettingsResponse> {
    return y
            .a(
                    b0<LocationSettingsResponse> { singleEmitter ->
                        val client = LocationServices.a(activity)
                        val builder =
                                j_2.a()
                                        .apply {
                                            // The check is made against a high-accuracy request,
                                            // matching what getLocationMaybe asks for later.
                                            a(LocationRequest().apply { i(LocationRequest.PRIORITY_HIGH_ACCURACY) })
                                            a(true)
                                        }
                        val task = client.a(builder.a())

                        task.a(
                                h.b.a.b.j.d<LocationSettingsResponse> {
                                    if (task.e()) {
                                        singleEmitter.onSuccess(task.b()!!)
                                    } else {
                                        singleEmitter.onError(task.a()!!)
                                    }
                                }
                        )
                    }
            )
}

fun Context.getLocationSingle(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): y<Location> {
    // An empty result becomes LocationUnavailableException, so this Single never completes without
    // a value.
    return getLocationMaybe(accuracy, timeoutInSeconds)
            .a(c0<Location> { observer -> observer.onError(LocationUnavailableException()) })
}

private fun Context.lastLocationSingle(): y<Option<Location>> {
    return y
            .a(
                    b0<Option<Location>> { singleEmitter ->
                        if (androidx.core.content.a.a(
                                        this@lastLocationSingle,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Thrown inside the emitter, so it reaches subscribers as an error
                            // rather than crashing.
                            throw LocationPermissionDeniedException()
                        }
                        val clientTask =
                                LocationServices.a(this@lastLocationSingle)
                                        .f()
                        clientTask.a(
                                h.b.a.b.j.d<Location> {
                                    if (clientTask.e()) {
                                        singleEmitter.onSuccess(clientTask.b().toOption())
                                    } else {
                                        singleEmitter.onError(clientTask.a()!!)
                                    }
                                }
                        )
                    }
            )
            .b(a.a())
}

fun LocationMixinProvider.askLocationMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): k_2<Option<Location>> {
    return hasLocationRequirementsMaybe()
            .a {
                // An empty location result maps to none, while a missing requirement still leaves
                // the Maybe empty.
                activity.getLocationMaybe(accuracy, timeoutInSeconds)
                        .e { location -> Option.just(location) }
                        .a(Option.none)
            }
}

// Uses the last known location if it is recent and accurate enough, otherwise listens for
// fresh updates until the timeout and keeps the most accurate one.
fun Context.getLocationMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): k_2<Location> {
    // A cached fix is reused only if it is under two minutes old and passes the accuracy check,
    // e.g. a fix taken 90 seconds ago with 50 m accuracy is returned with no new request.
    return lastLocationSingle()
            .c { lastLocationOption ->
                lastLocationOption
                        .valueOrNull()
                        ?.takeIf {
                            (System.currentTimeMillis() - it.time) < TimeUnit.MINUTES.toMillis(2) &&
                                    it.isLocationAccurate(accuracy)
                        }
                        ?.let { k_2.d(it) }
                        ?: k_2.g()
            }
            .b(
                    r_2.a(
                            t<Location> { observableEmitter ->
                                val app = AllPointRewardsApplication.instance
                                if (androidx.core.content.a.a(
                                                app,
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    throw Exception("location permission denied")
                                }
                                val locationClient = LocationServices.a(app)
                                val callback: g_2 =
                                        object : g_2() {
                                            override fun a(locationResult: LocationResult) {
                                                observableEmitter.onNext(locationResult.j()!!)
                                            }

                                            override fun a(locationAvailability: LocationAvailability) {
                                                // When the provider reports location unavailable,
                                                // the updates are removed and the stream completes,
                                                // so the timer is not awaited.
                                                if (!locationAvailability.j()) {
                                                    locationClient.a(this)
                                                    observableEmitter.onComplete()
                                                }
                                            }
                                        }
                                // Removing the callback on dispose stops location updates once the
                                // timer ends the stream or the subscriber leaves.
                                observableEmitter.a { locationClient.a(callback) }
                                val locationRequest =
                                        LocationRequest().apply {
                                            i(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                            i(TimeUnit.SECONDS.toMillis(1))
                                            h(200L)
                                        }
                                locationClient.a(locationRequest, callback, null)
                            }
                    )
                            .b(a.a())
                            .c(
                                    r_2.c(Unit)
                                            .b(
                                                    timeoutInSeconds ?: 6L,
                                                    TimeUnit.SECONDS
                                            )
                            )
                            .b(i_2<Location> { it.isLocationAccurate(accuracy) })
                            .a { l1, l2 -> if (l1.accuracy < l2.accuracy) l1 else l2 }
            )
            .b(f_2<Location> { MixpanelUpdateLocationWorker.start(it) })

}

private fun hasLocationPermission(activity: e_2): Boolean =
        androidx.core.content.a.a(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == 0

// Mock locations are rejected in release builds.
private fun Location.isLocationAccurate(accuracy: Float?) =
        (BuildConfig.BUILD_TYPE != "release" || !isFromMockProvider) &&
                this.accuracy <= (accuracy ?: 120f)

private fun Activity.hasGooglePlayMaybe(): k_2<Unit> =
        k_2.a(
                n_2<Unit> { maybeEmitter ->
                    val googleApiAvailability = GoogleApiAvailability.a()
                    val requestCode = googleApiAvailability.b(this@hasGooglePlayMaybe)
                    // Zero means Play services is available; a user-resolvable error shows the
                    // platform dialog, and any other error completes empty.
                    if (requestCode == 0) {
                        maybeEmitter.onSuccess(Unit)
                    } else if (googleApiAvailability.b(requestCode)) {
                        googleApiAvailability.a(this@hasGooglePlayMaybe, requestCode, 1232) {
                            maybeEmitter.onComplete()
                        }.show()
                    } else {
                        maybeEmitter.onComplete()
                    }
                }
        ).b(a.a())

fun LocationMixinProvider.onLocationPermissionResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
) {
    if (requestCode == 1232) {
        // One granted entry is enough; an empty results array counts as refusal and completes the
        // waiting subscribers empty.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            getPendingPermissionEmitters().forEach { it.onSuccess(Unit) }
        } else {
            getPendingPermissionEmitters().forEach { it.onComplete() }
        }
        getPendingPermissionEmitters().clear()
    }
}
