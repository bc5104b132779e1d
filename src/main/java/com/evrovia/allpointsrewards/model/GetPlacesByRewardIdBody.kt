package com.evrovia.allpointsrewards.model

/** Entity class for getPlacesByRewardId request call. */

data class GetPlacesByRewardIdBody(

        val RewardId: String?,

        val Latitude: String?,

        val Longitude: String?

) : StaticData()
