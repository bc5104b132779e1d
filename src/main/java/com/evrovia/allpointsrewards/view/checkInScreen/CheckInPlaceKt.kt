/*
 * Runs the network side of checking in at a place and shows the result.
 * checkDeviceWithinStoreRadius sends device and place coordinates and succeeds, with the location
 * paired to the response, only when the server confirms the device is inside the radius.
 * checkInPlace submits the check-in and passes through only responses whose errorCode is "False".
 * Both pass the service call through connectivityTransformer before judging the response, and
 * checkInPlaceSuccess then turns a response into a dialog that may open the screen the server
 * named.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

import android.app.Activity
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.CheckInPlaceBody
import com.evrovia.allpointsrewards.model.CheckInPlaceResponse
import com.evrovia.allpointsrewards.model.CheckInService
import com.evrovia.allpointsrewards.model.IsDeviceWithinStoreRadiusBody
import com.evrovia.allpointsrewards.model.IsDeviceWithinStoreRadiusResponse
import com.evrovia.allpointsrewards.model.getOniErrorSingleForApi2
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.MyRewardsDetailsScreen
import com.evrovia.allpointsrewards.view.launcher.NewRewardActivity
import com.evrovia.allpointsrewards.view.launcher.RewardListActivity
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.maybe.Maybe
import app.maybe.toMaybe
import app.maybe.valueOrNull
import io.reactivex.Single

internal fun ConnectivityHost.checkDeviceWithinStoreRadius(
        checkInService: CheckInService, placeId: String, placeLatLng: LatLng, location: Location): Single<Pair<Location, IsDeviceWithinStoreRadiusResponse>> {
    val body = buildRadiusBody(placeId, placeLatLng, location)
    return checkInService.isDeviceWithinStoreRadius(body)
            .compose(connectivityTransformer())
            .flatMap { handleRadiusResponse(it) }
            .map { pairLocationWithResponse(location, it) }
}

/**
 * Every value is sent as a string: the fixed type "PLACE" and the place id come first, then device
 * latitude, longitude and accuracy, then place latitude and longitude; an accuracy of 12.5f
 * becomes "12.5".
 */
private fun buildRadiusBody(placeId: String, placeLatLng: LatLng, location: Location): IsDeviceWithinStoreRadiusBody {
    return IsDeviceWithinStoreRadiusBody("PLACE", placeId,
            location.latitude.toString(), location.longitude.toString(), location.accuracy.toString(),
            placeLatLng.latitude.toString(), placeLatLng.longitude.toString())
}

private fun handleRadiusResponse(response: IsDeviceWithinStoreRadiusResponse)
        : Single<IsDeviceWithinStoreRadiusResponse> {
    // Success needs all three conditions: a true flag with a non-blank errorCode still fails, a
    // null flag counts as false, and a null errorMessage becomes an empty DialogException message.
    return if (response.errorCode.isNullOrBlank() &&
            response.errorMessage.isNullOrBlank() &&
            response.isDeviceWithinStoreRadius == true) {
        Single.just(response)
    } else {
        Single.error(DialogException(response.errorMessage ?: ""))
    }
}

private fun pairLocationWithResponse(location: Location, response: IsDeviceWithinStoreRadiusResponse) =
        location to response

internal fun ConnectivityHost.checkInPlace(
        checkInService: CheckInService, placeId: String, location: Location): Single<CheckInPlaceResponse> {
    val body = buildCheckInPlaceBody(placeId, location)
    return checkInService.checkInPlace(body)
            .compose(connectivityTransformer())
            .flatMap { handleCheckInPlaceResponse(it) }
}

private fun buildCheckInPlaceBody(placeId: String, location: Location): CheckInPlaceBody {
    return CheckInPlaceBody(placeId,
            location.latitude.toString(), location.longitude.toString(), location.accuracy.toString())
}

private fun handleCheckInPlaceResponse(response: CheckInPlaceResponse): Single<CheckInPlaceResponse> {
    // Only the exact string "False" passes; null, "false" or any other value goes to
    // getOniErrorSingleForApi2.
    return if (response.errorCode == "False") {
        Single.just(response)
    } else {
        response.getOniErrorSingleForApi2()
    }
}

internal fun Activity.checkInPlaceSuccess(data: CheckInPlaceResponse, onClose: () -> Unit) {
    // Without a redirection screen no dialog is shown; an error handler is built whose dismissal
    // calls onClose, and it is given a NullPointerException.
    if (data.redirectionScreen == null) {
        // Report the missing redirection screen through the shared error handler
        val failure = NullPointerException().toMaybe()
        val errorHandler = combinedErrorHandler(onDismiss = { onClose.invoke() })
        failure.valueOrNull()?.let(errorHandler) ?: Maybe.none()
        return
    }
    if (data.redirectionScreen != 3) {
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content",
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "check_in")
                })
    } else {
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content",
                Bundle().apply {
                    putString(FirebaseAnalytics.Param.CONTENT_TYPE, "check_in")
                })
    }
    // Back presses and outside taps do not dismiss the dialog; title and message are set only when
    // the response provides them.
    AlertDialog.Builder(this).apply {
        setCancelable(false)
        data.messageHeader?.let { setTitle(it) }
        data.checkInMessage?.let { setMessage(it) }
        // For screen 3 the dialog only offers OK, which does nothing more; otherwise the right
        // button navigates and the left one just closes the dialog.
        if (data.redirectionScreen != 3) {
            setPositiveButton(data.rightButtonText) { _, _ -> navigateFromRedirection(data, onClose) }
            setNegativeButton(data.leftButtonText, null)
            setOnCancelListener { onClose.invoke() }
        } else {
            setPositiveButton(getString(R.string.ok), null)
        }
    }.show()
}

private fun Activity.navigateFromRedirection(data: CheckInPlaceResponse, onClose: () -> Unit) {
    // Each case yields an intent or null; a non-null intent is started, while null, from any value
    // other than 0, 1 or 2, falls through to the error branch.
    when (data.redirectionScreen) {
        0 -> NewRewardActivity.createIntent()
        1 -> {
             // A missing or blank programRetailerId falls back to getRetailerValue().
             RewardListActivity.createIntent(
                    retailerId = data.rewardInfo?.programRetailerId?.takeIf { it.isNotBlank() }?: getRetailerValue())
        }
        2 -> {
            MyRewardsDetailsScreen.buildIntent(
                    rewardId = data.rewardInfo?.rewardId ?: "",
                    infoId = data.infoId,
                    appRetailerId = data.rewardInfo?.programRetailerId,
                    rewardEarnedId = data.rewardInfo?.earnedRewardId)
        }
        else -> null
    }?.run(::startActivity) ?: run {
        // The message carries the unexpected value, e.g. redirectionScreen 5 gives "invalid
        // redirection screen (5)", and dismissing the error calls onClose.
        val failure = Exception("invalid redirection screen (${data.redirectionScreen})").toMaybe()
        val errorHandler = combinedErrorHandler(onDismiss = { onClose.invoke() })
        failure.valueOrNull()?.let(errorHandler) ?: Maybe.none()
    }
}
