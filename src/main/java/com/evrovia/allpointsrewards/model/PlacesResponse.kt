/*
 * Carries the result of the place lookups by deal id or by reward id.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The error fields override OniErrorInterface; response has no SerializedName, so it binds to the
 * JSON key spelled response.
 */
data class PlacesResponse(
    @SerializedName("ErrorCode") override val errorCode: String? = null,
    @SerializedName("ErrorMessage") override val errorMessage: String? = null,
    val response: ModelResponse? = null,
    @SerializedName("CityCenter") val cityCenter: CityCenter? = null,
    @SerializedName("Places") val places: List<PlaceDetailsResponse>? = null
) : OniErrorInterface
