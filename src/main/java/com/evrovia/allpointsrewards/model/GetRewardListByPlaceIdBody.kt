package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/** Entity class for GetRewardListByPlaceId request call */
data class GetRewardListByPlaceIdBody(
        @SerializedName("PlaceId") val placeId: String?,
        @SerializedName("Latitude") val latitude: String?,
        @SerializedName("Longitude") val longitude: String?

) : StaticData()
