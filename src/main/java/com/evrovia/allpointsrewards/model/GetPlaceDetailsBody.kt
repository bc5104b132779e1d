/*
 * Carries three nullable place identifiers, one app place id and two Google ones, under
 * capitalized Gson keys; extends StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetPlaceDetailsBody(@SerializedName("PlaceId") val placeId: String?,
                               @SerializedName("GooglePlaceId") val googlePlaceId: String?,
                               @SerializedName("GooglePlaceReferenceId") val googlePlaceReferenceId: String?): StaticData()
