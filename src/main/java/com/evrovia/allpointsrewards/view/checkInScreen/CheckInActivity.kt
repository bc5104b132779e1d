/*
 * The activity runs a check-in flow as one Rx chain started in onCreate. Once the location
 * requirements are met, it reads the device location, sends it to the nearby-places endpoint and
 * lists the returned places under a header row. Each tap on a place reads the location again,
 * calls checkDeviceWithinStoreRadius and then checkInPlace. The first response is passed to
 * checkInPlaceSuccess. The subscription lives in compositeDisposable and is cleared in onDestroy,
 * and every failure in the chain ends in handleError.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.error.handling.genericErrorHandler
import app.location.LocationMixin
import app.location.LocationMixinProvider
import app.location.hasLocationRequirementsMaybe
import app.location.getLocationSingle
import app.location.onLocationActivityResult
import app.location.onLocationPermissionResult
import app.maybe.Maybe
import app.maybe.toMaybe
import app.maybe.valueOrNull
import com.google.android.gms.maps.model.LatLng
import com.evrovia.allpointsrewards.model.CheckInPlaceResponse
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.PlacesNearByBody
import com.evrovia.allpointsrewards.model.PlacesNearByResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingle
import com.evrovia.allpointsrewards.view.formatDistance
import com.evrovia.allpointsrewards.view.formatPriceSpanned
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.dialogSideEffectsMaybe
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.RegisterActivity
import com.evrovia.eaglerewards.R
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import retrofit2.Retrofit

class CheckInActivity : AppCompatActivity(), ToolbarHost, LocationMixinProvider,
    ConnectivityHost {

    companion object CheckInLauncher {
        /**
         * The intent is wrapped by createIntentWithNext, so callers never start this screen
         * directly.
         */
        fun createIntent() = RegisterActivity.createIntentWithNext(
            Intent(AllPointRewardsApplication.instance, CheckInActivity::class.java)
        )
    }

    /**
     * These mixins are lateinit and are assigned in onCreate before the Rx chain is built, so
     * reading one earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var locationMixin: LocationMixin
    override lateinit var connectivityMixin: ConnectivityMixin
    lateinit var retrofit: Retrofit
    private lateinit var checkInService: CheckInService

    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Every request code is passed unfiltered to onLocationActivityResult after the default
     * handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onLocationActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_in)
        retrofit = AllPointRewardsApplication.instance.apiRetrofit
        checkInService = retrofit.create(CheckInService::class.java)

        compositeDisposable = CompositeDisposable()
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setDisplayHomeAsUpEnabled(false)
            title = getString(R.string.check_in)
        }

        locationMixin = LocationMixin(this)
        connectivityMixin = ConnectivityMixin(this)

        // An empty Maybe from the requirement check becomes an error with the message "User
        // Cancelled", which handleError turns into back navigation. The progress-bar side effects
        // are composed after the places request and before showPlaces. observeOn only moves the
        // final success and error callbacks to the main thread.
        hasLocationRequirementsMaybe()
            .switchIfEmpty(Single.error(Exception("User Cancelled")))
            .flatMap { fetchLocation(it) }
            .flatMap { requestPlacesForLocation(it) }
            .compose(sideEffects(
                { findViewById<ProgressBar>(R.id.loadingPlaces).visibility = View.VISIBLE },
                { findViewById<ProgressBar>(R.id.loadingPlaces).visibility = View.GONE }))
            .flatMap { places -> showPlaces(places) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showCheckInSuccess(it) }, ::handleError)
            .also { compositeDisposable.add(it) }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.checkin_menu, menu)
        return true

    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // This returns true only for action_cancel, so any other menu item is reported as not
        // handled.
        return (item.itemId == R.id.action_cancel).also {
            if (it) {
                onBackPressed()
            }

        }

    }

    /**
     * Permission results go to onLocationPermissionResult after super, alongside the
     * activity-result forwarding above.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onLocationPermissionResult(requestCode, permissions, grantResults)
    }


    /**
     * The response passes through the connectivity check first, then through getOniErrorSingle.
     * That second step can still turn a normal response into an error.
     */
    private fun requestPlaces(service: CheckInService, location: Location): Single<PlacesNearByResponse> {
        return service.placesNearBy(buildPlacesBody(location))
            .compose(connectivityTransformer<PlacesNearByResponse>())
            .flatMap { toErrorSingle(it) }

    }

    /**
     * The coordinates and accuracy are sent as strings through toString. For example, latitude
     * 40.5 becomes "40.5" and an accuracy of 12.0f becomes "12.0".
     */
    private fun buildPlacesBody(location: Location) = PlacesNearByBody(
        location.latitude.toString(),
        location.longitude.toString(),
        location.accuracy.toString()
    )


    /**
     * This returns the Single from getOniErrorSingle, so whether the chain continues is decided
     * there.
     */
    private fun toErrorSingle(placesNearBy: PlacesNearByResponse) = placesNearBy.getOniErrorSingle()


    private fun CheckInActivity.requestPlacesForLocation(it: Location) =
        requestPlaces(checkInService, it)


    /**
     * The incoming value from the requirement check is ignored, and only a fresh location is
     * fetched.
     */
    private fun CheckInActivity.fetchLocation(it: Any?) = getLocationSingle()


    /**
     * Each call adds another divider decoration to the same RecyclerView. Taps become a stream of
     * Observables, one per selectPlace call. concat subscribes to them one at a time, so a later
     * tap's check-in starts only after the earlier one completes. take(1) keeps the first emitted
     * response, and firstOrError fails if the selections finish without one.
     */
    private fun showPlaces(placesNearByResponse: PlacesNearByResponse): Single<CheckInPlaceResponse> {
        findViewById<RecyclerView>(R.id.places).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.places).addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
            )
        )
        // A null places list gives an empty array and null entries are dropped, so the adapter can
        // receive the header alone. The distance is formatted from a string such as "2.4 mi" when
        // distance is 2.4.
        val places = placesNearByResponse.places
            ?.asSequence()
            ?.filterNotNull()
            ?.map {
                CheckInPlaceRow(
                    it.placeId,
                    it.placeName,
                    "${it.address1}, ${it.city}",
                    formatDistance("${it.distance} mi"),
                    it.imageName,
                    it.fuelBrandIcon,
                    formatPriceSpanned(it.fuelPrice),
                    it.latitude?.toString(),
                    it.longitude?.toString()
                )

            }
            ?.toList()?.toTypedArray() ?: arrayOf()

        // The header row always sits at position 0, followed by the mapped places in response
        // order.
        findViewById<RecyclerView>(R.id.places).adapter =
            CheckInAdapter(this, listOf(CheckInHeaderRow(getString(R.string.choose_check_in_location)), *places))
        // Only the first successful check-in completes the screen's flow.
        return Observable.concat(
            (findViewById<RecyclerView>(R.id.places).adapter as CheckInAdapter).getPlaceSelections()
                .map { selectPlace(it) })
            .take(1)
            .firstOrError()

    }


    /**
     * Each selection reads the location again instead of reusing the one used for the list. The
     * processing dialog is attached through dialogSideEffectsMaybe around the whole lookup and
     * check-in.
     */
    private fun selectPlace(placeItem: CheckInPlaceRow): Observable<CheckInPlaceResponse> {

        return this.getLocationSingle().flatMapMaybe { location ->
            checkInAtPlace(placeItem, location)
        }.compose(dialogSideEffectsMaybe(getString(R.string.processing_with_ellipsis)))
            .toObservable()
    }

    private fun checkInAtPlace(
        placeItem: CheckInPlaceRow,
        location: Location
    ): MaybeSource<CheckInPlaceResponse> {
        val placeId = placeItem.placeId ?: ""
        return checkDeviceWithinStoreRadius(
            checkInService, placeId,
            LatLng(
                placeItem.latitude?.toDoubleOrNull() ?: 0.0,
                placeItem.longitude?.toDoubleOrNull() ?: 0.0
            ),
            location
        )
            .flatMap { checkInWithLocation(placeItem, location, it) }
            .toMaybe()
    }

    /**
     * The value from the radius check is ignored. The check only gates this call, because an error
     * from it skips checkInPlace altogether.
     */
    private fun checkInWithLocation(
        placeItem: CheckInPlaceRow,
        location: Location,
        it: Any?
    ): Single<CheckInPlaceResponse> {
        return checkInPlace(checkInService, placeItem.placeId ?: "", location)
    }


    /**
     * onBackPressed is handed over as the callback, so the screen closes once checkInPlaceSuccess
     * invokes it.
     */
    private fun CheckInActivity.showCheckInSuccess(it: CheckInPlaceResponse) {
        checkInPlaceSuccess(it, ::onBackPressed)
    }


    private fun handleError(e: Throwable) {
        // "User Cancelled" is raised when the location requirements are not met.
        val fatal: Maybe<Throwable> = e.toMaybe()
            .valueOrNull()
            ?.let {
                when {
                    it.message == "User Cancelled" -> {
                        onBackPressed()
                        Maybe.none()
                    }
                    else -> e.toMaybe()
                }
            } ?: Maybe.none()

        // A DialogException whose reason is "ERR-001" is shown inline in noPlacesMessage and stops
        // here, leaving the screen open. Any other error passes on as the original e.
        val recoverable: Maybe<Throwable> = fatal.valueOrNull()?.let {
            when (it) {
                is DialogException -> {
                    if (it.reason == "ERR-001") {
                        findViewById<TextView>(R.id.noPlacesMessage).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.noPlacesMessage).text = it.message
                        Maybe.none()
                    } else e.toMaybe()
                }

                else -> e.toMaybe()

            }
        } ?: Maybe.none()

        // Remaining errors go to genericErrorHandler, whose block navigates back. A cancelled or
        // "ERR-001" error never reaches it, because an earlier stage has already returned
        // Maybe.none().
        val errorHandler = genericErrorHandler {
            onBackPressed()
        }
        recoverable.valueOrNull()?.let(errorHandler) ?: Maybe.none()

    }
}
