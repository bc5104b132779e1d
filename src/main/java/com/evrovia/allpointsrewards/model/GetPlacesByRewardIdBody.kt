package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/** Entity class for getPlacesByRewardId request call. */

data class GetPlacesByRewardIdBody(

        @SerializedName("RewardId") val rewardId: String?,

        @SerializedName("Latitude") val latitude: String?,

        @SerializedName("Longitude") val longitude: String?

) : StaticData()
