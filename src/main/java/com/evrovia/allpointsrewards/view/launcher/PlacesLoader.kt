package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.location.Location
import android.net.Uri
import app.api.ApiConfig
import app.location.LocationMixinProvider
import app.location.getHostActivity
import app.location.getLocationOptionMaybe
import app.maybe.Maybe
import app.maybe.valueOrNull
import com.evrovia.allpointsrewards.model.PlacesRequest
import com.evrovia.allpointsrewards.model.PlacesResponse
import com.evrovia.allpointsrewards.view.getIntentString
import com.evrovia.allpointsrewards.view.getLog
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.postRequestSingle
import com.evrovia.allpointsrewards.view.toJson
import com.evrovia.eaglerewards.R
import k.c.k_2
import k.c.y
import m.n_2
import o.e0

fun getPlacesSingle(mixinProvider: LocationMixinProvider): k_2<n_2<PlacesResponse, DialogException?>> =
    getLocationOptionMaybe(mixinProvider)
        .a { location -> fetchPlacesForLocation(mixinProvider, location) }

private fun fetchPlacesForLocation(
    mixinProvider: LocationMixinProvider,
    location: Maybe<Location>
): k_2<n_2<PlacesResponse, DialogException?>> {

    // When no location is available the request is still sent, with null latitude and longitude.
    return getPlacesWithLocationSingle(getHostActivity(mixinProvider), location.valueOrNull).d()
}

fun getPlacesWithLocationSingle(
    activity: Activity,
    location: Location?
): y<n_2<PlacesResponse, DialogException?>> {

    val placesEndpoint: Uri = Uri.parse(ApiConfig.PlacesEndpoint.url)
    // The request body is the PlacesRequest as JSON; search filters come from intent extras under
    // these exact keys.
    val placesRequest = e0.a_4.a(
        PlacesRequest(
            latitude = location?.latitude?.toString(),
            longitude = location?.longitude?.toString(),
            placesName = getIntentString(activity.intent, "SearchKeyWord"),
            referenceId = getIntentString(activity.intent, "refreceId"),
             categoryId = getIntentString(activity.intent, "categoryId"),
             Subcat = getIntentString(activity.intent, "subCategory")
        ).toJson(),
        o.y.g.a("application/json; charset=utf-8")
    )
    return postRequestSingle(placesEndpoint, placesRequest)
        .e { json -> parsePlacesResponse(json) }
        .e { placesResponse -> toPlacesResult(activity, placesResponse) }
}

private fun toPlacesResult(
    activity: Activity,
    placesResponse: PlacesResponse
): n_2<PlacesResponse, DialogException?> {
    // The response is always passed along, even when an error is attached, so callers can read
    // both.
    return n_2(
        placesResponse,
        if (placesResponse.errorMessage?.isNotEmpty() == true) {
            DialogException(message = placesResponse.errorMessage)
        } else if (placesResponse.errorCode?.isNotEmpty() == true) {
            DialogException(
                activity.getString(R.string.error_code, placesResponse.errorCode)
            )
        } else {
            // A null error part means the response is a success.
            null
        }
    )
}

private fun parsePlacesResponse(json: String): PlacesResponse =
    getLog().fromJson(json, PlacesResponse::class.java)
