/*
 * Requests places from the places endpoint, optionally near the device's position. getPlacesSingle
 * first asks for a location through the mixin. The code then builds a JSON PlacesRequest from that
 * location and the host activity's intent extras, posts it, and parses the reply with Gson. The
 * parsed response is paired with an optional DialogException taken from its error fields.
 * Server-reported errors arrive inside the success value, not as an Rx error, so callers must
 * check the second element of the pair.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri
import app.api.ApiConfig
import app.location.LocationMixinProvider
import app.location.getHostActivity
import app.location.askLocationMaybe
import app.maybe.Maybe
import app.maybe.valueOrNull
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.gsonInstance
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.postRequestAsync
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * If askLocationMaybe completes empty, no request is sent and the result also completes empty.
 */
fun getPlacesSingle(mixinProvider: LocationMixinProvider): io.reactivex.Maybe<Pair<PlacesResponse, DialogException?>> =
    mixinProvider.askLocationMaybe()
        .flatMap { location -> fetchPlacesForLocation(mixinProvider, location) }

private fun fetchPlacesForLocation(
    mixinProvider: LocationMixinProvider,
    location: Maybe<Location>
): io.reactivex.Maybe<Pair<PlacesResponse, DialogException?>> {

    // When the Maybe holds no value, location is null, and the request goes out with null latitude
    // and longitude.
    return getPlacesWithLocationSingle(mixinProvider.getHostActivity(), location.valueOrNull()).toMaybe()
}

fun getPlacesWithLocationSingle(
    activity: Activity,
    location: Location?
): Single<Pair<PlacesResponse, DialogException?>> {

    val placesEndpoint: Uri = Uri.parse(ApiConfig.PlacesEndpoint.url)
    // The body is built, and the intent extras are read, when this method is called, not when the
    // Single is subscribed.
    val placesRequest = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), toJson(
        PlacesRequest(
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString(),
            searchKeyWord = activity.intent.stringExtra("SearchKeyWord"),
            googlePlaceReferenceId = activity.intent.stringExtra("refreceId"),
             categoryId = activity.intent.stringExtra("categoryId"),
             subCategory = activity.intent.stringExtra("subCategory")
        )))
    // A failed request or a Gson parse failure surfaces as an error of the returned Single.
    return postRequestAsync(placesEndpoint, placesRequest)
        .map { json -> parsePlacesResponse(json) }
        .map { placesResponse -> toPlacesResult(activity, placesResponse) }
}

private fun toPlacesResult(
    activity: Activity,
    placesResponse: PlacesResponse
): Pair<PlacesResponse, DialogException?> {
    return Pair(
        placesResponse,
        if (placesResponse.errorMessage?.isNotEmpty() == true) {
            DialogException(message = placesResponse.errorMessage)
        } else if (placesResponse.errorCode?.isNotEmpty() == true) {
            DialogException(
                activity.getString(R.string.error_code, placesResponse.errorCode)
            )
        } else {
            null
        }
    )
}

private fun parsePlacesResponse(json: String): PlacesResponse =
    gsonInstance.fromJson(json, PlacesResponse::class.java)
