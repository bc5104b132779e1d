/*
 * Nearby check-in places plus a city center string; getOniErrorSingle fails it on an ErrorCode
 * other than "False" or on a nonblank ErrorMessage.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class PlacesNearByResponse(
        @SerializedName("Places") val places: List<CheckInPlace>?,
        @SerializedName("CityCenter") val cityCenter: String?,
        @SerializedName("ErrorMessage") override val errorMessage: String?,
        @SerializedName("ErrorCode") override val errorCode: String?
) : OniErrorInterface
