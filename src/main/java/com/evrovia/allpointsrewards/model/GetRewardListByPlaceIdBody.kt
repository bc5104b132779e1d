package com.evrovia.allpointsrewards.model

/** Entity class for GetRewardListByPlaceId request call */
data class GetRewardListByPlaceIdBody(
        val PlaceId: String?,
        val Latitude: String?,
        val Longitude: String?

) : StaticData()
