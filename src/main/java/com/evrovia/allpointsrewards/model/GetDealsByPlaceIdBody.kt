/*
 * Holds a place id and coordinates as nullable strings under capitalized Gson keys and extends
 * StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class GetDealsByPlaceIdBody(@SerializedName("PlaceId") val placeId: String?,
                                 @SerializedName("Latitude") val latitude: String?,
                                 @SerializedName("Longitude") val longitude: String?): StaticData()
