/*
 * Puts a marker on a GoogleMap for each place in a list and moves the camera to the first place,
 * or to a given location when the list is empty. Each marker is tagged with its place object. When
 * the host activity's intent asks for it, the code also subscribes to the location-requirements
 * check and turns on the map's my-location layer, but only if fine location permission has been
 * granted. The caller's CompositeDisposable owns that subscription, so disposing it cancels the
 * check.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.evrovia.allpointsrewards.model.PlaceDetailsResponse
import app.location.LocationMixinProvider
import app.location.hasLocationRequirementsMaybe
import app.location.getHostActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun showGpsLocationOnMap(
    mixinProvider: LocationMixinProvider,
    googleMap: GoogleMap
): Disposable {
    // Only a success value turns the layer on. An empty completion does nothing, and errors go to
    // ignoreError. The caller must dispose the returned Disposable.
    return mixinProvider.hasLocationRequirementsMaybe()
        .subscribe({ result ->
            enableMyLocation(
                mixinProvider,
                googleMap,
                result
            )
        }) { throwable -> ignoreError(throwable) }
}

private fun enableMyLocation(
    mixinProvider: LocationMixinProvider,
    googleMap: GoogleMap,
    result: Unit
) {
    // The check repeats here because setting isMyLocationEnabled without location permission
    // throws a SecurityException.
    if (ContextCompat.checkSelfPermission(
            mixinProvider.getHostActivity(),
            android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) {
        googleMap.isMyLocationEnabled = true
    }
}

// Failing location requirements simply leave the location layer off.
private fun ignoreError(throwable: Throwable) = Unit

fun showPlaceMarkers(
    mixinProvider: LocationMixinProvider,
    compositeDisposable: CompositeDisposable,
    googleMap: GoogleMap,
    placeDetailsList: List<PlaceDetailsResponse>,
    location: Location?
) {
    placeDetailsList.forEach {
        // The whole PlaceDetailsResponse is stored as the marker's tag, so getTag on the marker
        // returns it.
        googleMap
            .addMarker(MarkerOptions().apply {
                // Missing or unparsable coordinates become 0.0, so a place with latitude "abc" is
                // drawn at latitude 0 instead of being skipped.
                position(LatLng(it.latitude?.toDoubleOrNull() ?: 0.0, it.longitude?.toDoubleOrNull() ?: 0.0))
                title(it.placeName)
                snippet(it.address1)
            })
            .setTag(it)
    }

    // When the extra is absent, the default is false, so no GPS layer is shown.
    if (mixinProvider.getHostActivity().intent.getBooleanExtra("show_gps_location", false)) {
        compositeDisposable.add(showGpsLocationOnMap(mixinProvider, googleMap))
    }

    // Centers on the first place, or on the given location when there are no places.
    val latLng = placeDetailsList.firstOrNull()
        ?.let { LatLng(it.latitude?.toDoubleOrNull() ?: 0.0, it.longitude?.toDoubleOrNull() ?: 0.0) }
        ?: location?.let { LatLng(it.latitude, it.longitude) }
    // latLng is null only when the list is empty and location is null; in that case the camera
    // stays where it was.
    if (latLng != null) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10.0f))
    }
}
