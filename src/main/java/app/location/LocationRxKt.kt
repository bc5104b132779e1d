/*
 * Builds RxJava chains that get a device location only after three steps run in order: Google Play
 * services availability, fine location permission (with an optional rationale dialog), and
 * high-accuracy location settings. The permission, rationale and settings steps open at most one
 * prompt at a time and park every waiting emitter in sets held by the provider's locationMixin.
 * Those sets are drained by the rationale dialog's buttons, or by onLocationPermissionResult and
 * onLocationActivityResult, which the host activity must call with its own results. In the Maybe
 * variants a declined step completes empty, while the Single variants turn each empty step into a
 * specific exception. The location comes from a recent enough last known fix or, failing that,
 * from live updates collected until a timeout.
 */
package app.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelUpdateLocationWorker
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.BuildConfig
import com.evrovia.eaglerewards.R
import app.maybe.Maybe as Option
import app.maybe.toMaybe as toOption
import app.maybe.valueOrNull
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

fun LocationMixinProvider.getHostActivity(): AppCompatActivity {
    return locationMixin.activity
}

val LocationMixinProvider.activity: AppCompatActivity
    get() = locationMixin.activity

/**
 * These three accessors expose sets stored on locationMixin, so every call made through the same
 * provider shares them. Each set is filled when a subscriber parks its emitter and is cleared by
 * the code that resolves it.
 */
private fun LocationMixinProvider.getPendingSettingsEmitters(): MutableSet<MaybeEmitter<Unit>> =
        locationMixin.pendingCallbacks

private fun LocationMixinProvider.getPendingPermissionEmitters(): MutableSet<MaybeEmitter<Unit>> =
        locationMixin.grantedCallbacks

private fun LocationMixinProvider.getPendingRationaleEmitters(): MutableSet<MaybeEmitter<Unit>> =
        locationMixin.deniedCallbacks

/**
 * Starting from Maybe.just(Unit) and doing the check inside flatMap delays the permission check
 * until subscription time. It emits Unit at once if the permission is already held. Otherwise it
 * shows the rationale and then asks for the permission, and completes empty if either is declined.
 */
private fun LocationMixinProvider.hasLocationPermissionMaybe(): Maybe<Unit> {
    return Maybe.just(Unit)
            .flatMap { _ ->
                if (hasLocationPermission(activity)) {
                    Maybe.just(Unit)
                } else {
                    // If the rationale is cancelled, this Maybe completes empty, so the flatMap
                    // below never runs and the system permission prompt is never shown.
                    showRationaleMaybe()
                            .flatMap {
                                requestPermissionMaybe()
                            }
                }
            }.subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Each step runs only after the one before emits; an empty step skips every later step, so the
 * result completes empty. Errors from any step, such as a settings failure that cannot be
 * resolved, pass straight through.
 */
fun LocationMixinProvider.hasLocationRequirementsMaybe(): Maybe<Unit> {
    return activity.hasGooglePlayMaybe()
            .flatMap { hasLocationPermissionMaybe() }
            .flatMap {
                hasLocationSettingsMaybe()
            }
}

/**
 * This is the same order as hasLocationRequirementsMaybe, but each empty step becomes its own
 * error. Missing Play services gives LocationException, a missing permission gives
 * LocationTimeoutException, and declined settings give LocationFallbackException.
 */
fun LocationMixinProvider.hasLocationRequirementsSingle(): Single<Unit> {
    return activity.hasGooglePlayMaybe()
            .switchIfEmpty(Maybe.error(LocationException()))
            .toSingle()
            .flatMap { hasLocationPermissionMaybe().switchIfEmpty(Maybe.error(LocationTimeoutException())).toSingle() }
            .flatMap {
                hasLocationSettingsMaybe().switchIfEmpty(Maybe.error(LocationFallbackException())).toSingle()
            }
}

/**
 * Settings that already satisfy the request emit Unit. A ResolvableApiException opens the system
 * resolution screen and waits for onLocationActivityResult. Any other error is passed on
 * unchanged.
 */
private fun LocationMixinProvider.hasLocationSettingsMaybe(): Maybe<Unit> =
        checkLocationSettingsSingle()
                .subscribeOn(AndroidSchedulers.mainThread())
                .map { Unit }
                .toMaybe()
                .onErrorResumeNext { e: Throwable ->
                    if (e is ResolvableApiException) {
                        Maybe.create(
                                MaybeOnSubscribe<Unit> { maybeEmitter ->
                                    // Only the first pending subscriber opens the resolution dialog
                                    if (getPendingSettingsEmitters().isEmpty()) {
                                        // The request code passed here is the one
                                        // onLocationActivityResult checks before it resolves the
                                        // parked emitters.
                                        e.startResolutionForResult(activity, 1232)
                                    }
                                    // Later subscribers join this set without opening a second
                                    // screen. Every emitter here stays pending until
                                    // onLocationActivityResult runs.
                                    getPendingSettingsEmitters().add(maybeEmitter)
                                }
                        )
                                .subscribeOn(AndroidSchedulers.mainThread())
                    } else {
                        Maybe.error(e)
                    }
                }

/**
 * Only the first waiting subscriber starts the system permission request; later ones just join the
 * set. All of them are resolved together in onLocationPermissionResult.
 */
private fun LocationMixinProvider.requestPermissionMaybe(): Maybe<Unit> =
        Maybe.create(
                MaybeOnSubscribe<Unit> { maybeEmitter ->
                    if (getPendingPermissionEmitters().isEmpty()) {
                        ActivityCompat.requestPermissions(
                                activity,
                                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                                1232
                        )
                    }

                    getPendingPermissionEmitters().add(maybeEmitter)
                }
        ).subscribeOn(AndroidSchedulers.mainThread())

/**
 * When the platform says a rationale should be shown, one shared dialog is shown. OK succeeds
 * every parked emitter and Cancel completes them all empty. When no rationale is needed, the
 * emitter succeeds at once so the permission request can go ahead.
 */
fun LocationMixinProvider.showRationaleMaybe(): Maybe<Unit> =
        Maybe.create(MaybeOnSubscribe<Unit> { maybeEmitter ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (getPendingRationaleEmitters().isEmpty()) {
                    AlertDialog.Builder(activity).apply {
                        setTitle(activity.getString(R.string.location_permissions))
                        setMessage(activity.getString(R.string.default_location_permissions_rationale))
                        setPositiveButton(
                                activity.getString(R.string.ok),
                                { _, _ ->
                                    getPendingRationaleEmitters().forEach {
                                        it.onSuccess(Unit)
                                    }
                                    getPendingRationaleEmitters().clear()
                                })
                        setNegativeButton(
                                activity.getString(R.string.cancel),
                                { _, _ ->
                                    getPendingRationaleEmitters().forEach {
                                        it.onComplete()
                                    }
                                    getPendingRationaleEmitters().clear()
                                })
                        // A non-cancelable dialog can only close through a button, so the parked
                        // emitters are always resolved.
                        setCancelable(false)
                        show()
                    }
                }
                getPendingRationaleEmitters().add(maybeEmitter)
            } else {
                maybeEmitter.onSuccess(Unit)
            }
        }).subscribeOn(AndroidSchedulers.mainThread())

/**
 * Only RESULT_OK counts as success; any other result code, including a cancelled screen, completes
 * the parked emitters empty. Results with other request codes are ignored, and the set is left as
 * it is.
 */
fun LocationMixinProvider.onLocationActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == 1232) {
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

/**
 * Completes empty if any requirement step is declined. Fails with LocationUnavailableException if
 * the requirements pass but no acceptable location is found.
 */
fun LocationMixinProvider.askLocationRequiredMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): Maybe<Location> {
    return hasLocationRequirementsMaybe()
            .flatMap { activity.getLocationSingle(accuracy, timeoutInSeconds).toMaybe() }
}

/**
 * Fails with the step exceptions from hasLocationRequirementsSingle, or with
 * LocationUnavailableException when no location is found.
 */
fun LocationMixinProvider.askLocationRequiredSingle(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): Single<Location> {
    return hasLocationRequirementsSingle()
            .flatMap {
                activity.getLocationSingle(accuracy, timeoutInSeconds)
            }
}

/**
 * This checks the device settings against one high-accuracy request. A failure is sent as an
 * error, and hasLocationSettingsMaybe looks at it for a ResolvableApiException.
 */
fun LocationMixinProvider.checkLocationSettingsSingle(): Single<LocationSettingsResponse> {
    return Single
            .create(
                    SingleOnSubscribe<LocationSettingsResponse> { singleEmitter ->
                        val client = LocationServices.getSettingsClient(activity)
                        val builder =
                                LocationSettingsRequest.Builder()
                                        .apply {
                                            addLocationRequest(LocationRequest().apply { setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY) })
                                            setAlwaysShow(true)
                                        }
                        val task = client.checkLocationSettings(builder.build())

                        // The task result is given to the emitter from the completion listener, so
                        // success or failure arrives on the listener's callback.
                        task.addOnCompleteListener(
                                OnCompleteListener<LocationSettingsResponse> {
                                    if (task.isSuccessful) {
                                        singleEmitter.onSuccess(task.result!!)
                                    } else {
                                        singleEmitter.onError(task.exception!!)
                                    }
                                }
                        )
                    }
            )
}

/**
 * An empty result from getLocationMaybe becomes a LocationUnavailableException error.
 */
fun Context.getLocationSingle(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): Single<Location> {
    return getLocationMaybe(accuracy, timeoutInSeconds)
            .switchIfEmpty(SingleSource<Location> { observer -> observer.onError(LocationUnavailableException()) })
}

/**
 * Throwing inside Single.create turns the permission failure into an onError carrying
 * LocationPermissionDeniedException.
 */
private fun Context.lastLocationSingle(): Single<Option<Location>> {
    return Single
            .create(
                    SingleOnSubscribe<Option<Location>> { singleEmitter ->
                        if (ContextCompat.checkSelfPermission(
                                        this@lastLocationSingle,
                                        Manifest.permission.ACCESS_FINE_LOCATION
                                ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            throw LocationPermissionDeniedException()
                        }
                        val clientTask =
                                LocationServices.getFusedLocationProviderClient(this@lastLocationSingle)
                                        .lastLocation
                        clientTask.addOnCompleteListener(
                                OnCompleteListener<Location> {
                                    if (clientTask.isSuccessful) {
                                        // The last known location may be null. It is wrapped here
                                        // and unwrapped with valueOrNull in getLocationMaybe.
                                        singleEmitter.onSuccess(clientTask.result.toOption())
                                    } else {
                                        singleEmitter.onError(clientTask.exception!!)
                                    }
                                }
                        )
                    }
            )
            .subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * Unlike askLocationRequiredMaybe, a failure to find a location gives Option.none() instead of
 * completing empty or failing. A declined requirement still completes empty.
 */
fun LocationMixinProvider.askLocationMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): Maybe<Option<Location>> {
    return hasLocationRequirementsMaybe()
            .flatMap {
                activity.getLocationMaybe(accuracy, timeoutInSeconds)
                        .map { location -> Option.just(location) }
                        .defaultIfEmpty(Option.none())
            }
}

// Uses the last known location if it is recent and accurate enough, otherwise listens for
// fresh updates until the timeout and keeps the most accurate one.
fun Context.getLocationMaybe(
        accuracy: Float? = null,
        timeoutInSeconds: Long? = null
): Maybe<Location> {
    // A cached fix is used only if it is younger than two minutes and passes isLocationAccurate.
    // For example, a fix from 90 seconds ago with 40 m accuracy is used, while one from 150
    // seconds ago falls through to live updates. Whichever location is finally emitted, cached or
    // live, is passed to MixpanelUpdateLocationWorker.scheduleLocationUpdate.
    return lastLocationSingle()
            .flatMapMaybe { lastLocationOption ->
                lastLocationOption
                        .valueOrNull()
                        ?.takeIf {
                            (System.currentTimeMillis() - it.time) < TimeUnit.MINUTES.toMillis(2) &&
                                    it.isLocationAccurate(accuracy)
                        }
                        ?.let { Maybe.just(it) }
                        ?: Maybe.empty()
            }
            .switchIfEmpty(
                    Observable.create(
                            ObservableOnSubscribe<Location> { observableEmitter ->
                                val app = AllPointRewardsApplication.instance
                                // The permission is checked again against the application context,
                                // and the thrown exception reaches the subscriber as onError.
                                if (ContextCompat.checkSelfPermission(
                                                app,
                                                Manifest.permission.ACCESS_FINE_LOCATION
                                        ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    throw Exception("location permission denied")
                                }
                                val locationClient = LocationServices.getFusedLocationProviderClient(app)
                                val callback: LocationCallback =
                                        object : LocationCallback() {
                                            override fun onLocationResult(locationResult: LocationResult) {
                                                // Only the newest location of each batch is emitted.
                                                observableEmitter.onNext(locationResult.lastLocation!!)
                                            }

                                            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                                                // When the provider reports that location is
                                                // unavailable, the updates are removed and the
                                                // stream completes early. The reduce step then sees
                                                // only the fixes gathered so far, and it gives an
                                                // empty result if there are none.
                                                if (!locationAvailability.isLocationAvailable) {
                                                    locationClient.removeLocationUpdates(this)
                                                    observableEmitter.onComplete()
                                                }
                                            }
                                        }
                                // Removing the updates on cancel stops the listener when the
                                // timeout below ends the stream or the subscriber disposes.
                                observableEmitter.setCancellable { locationClient.removeLocationUpdates(callback) }
                                val locationRequest =
                                        LocationRequest().apply {
                                            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                            // Updates are asked for about once a second, but may
                                            // arrive as often as every 200 ms, so a short timeout
                                            // still gathers several fixes.
                                            setInterval(TimeUnit.SECONDS.toMillis(1))
                                            setFastestInterval(200L)
                                        }
                                // A null looper delivers callbacks on the looper of the calling
                                // thread, which is why the observable subscribes on the main
                                // thread. The stream is then cut after timeoutInSeconds, or 6
                                // seconds by default. Fixes failing isLocationAccurate are
                                // dropped, and the one with the smallest accuracy radius is kept.
                                // For example, fixes of 50, 30 and 150 m with the default 120 m
                                // limit leave 30 m; if none pass, the result is empty.
                                locationClient.requestLocationUpdates(locationRequest, callback, null)
                            }
                    )
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .takeUntil(
                                    Observable.just(Unit)
                                            .delay(
                                                    timeoutInSeconds ?: 6L,
                                                    TimeUnit.SECONDS
                                            )
                            )
                            .filter(Predicate<Location> { it.isLocationAccurate(accuracy) })
                            .reduce { l1, l2 -> if (l1.accuracy < l2.accuracy) l1 else l2 }
            )
            .doOnSuccess(Consumer<Location> { MixpanelUpdateLocationWorker.scheduleLocationUpdate(it) })

}

/**
 * A result of 0 is PackageManager.PERMISSION_GRANTED.
 */
private fun hasLocationPermission(activity: AppCompatActivity): Boolean =
        ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == 0

// Mock locations are rejected in release builds.
private fun Location.isLocationAccurate(accuracy: Float?) =
        (BuildConfig.BUILD_TYPE != "release" || !isFromMockProvider) &&
                this.accuracy <= (accuracy ?: 120f)

/**
 * A result of 0 means Play services is available, and Unit is emitted. A user-resolvable error
 * shows the Play services error dialog, and this path can only complete empty, through the
 * dialog's cancel listener. Any other error completes empty at once.
 */
private fun Activity.hasGooglePlayMaybe(): Maybe<Unit> =
        Maybe.create(
                MaybeOnSubscribe<Unit> { maybeEmitter ->
                    val googleApiAvailability = GoogleApiAvailability.getInstance()
                    val requestCode = googleApiAvailability.isGooglePlayServicesAvailable(this@hasGooglePlayMaybe)
                    if (requestCode == 0) {
                        maybeEmitter.onSuccess(Unit)
                    } else if (googleApiAvailability.isUserResolvableError(requestCode)) {
                        googleApiAvailability.getErrorDialog(this@hasGooglePlayMaybe, requestCode, 1232) {
                            maybeEmitter.onComplete()
                        }.show()
                    } else {
                        maybeEmitter.onComplete()
                    }
                }
        ).subscribeOn(AndroidSchedulers.mainThread())

/**
 * Success needs at least one granted entry. An empty grantResults array, as delivered for an
 * interrupted request, completes every parked emitter empty. Results with other request codes
 * leave the set untouched.
 */
fun LocationMixinProvider.onLocationPermissionResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
) {
    if (requestCode == 1232) {
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
            getPendingPermissionEmitters().forEach { it.onSuccess(Unit) }
        } else {
            getPendingPermissionEmitters().forEach { it.onComplete() }
        }
        getPendingPermissionEmitters().clear()
    }
}
