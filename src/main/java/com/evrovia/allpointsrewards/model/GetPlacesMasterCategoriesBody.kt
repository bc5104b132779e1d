package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/** Entity class for GetPlacesMasterCategories request call */
data class GetPlacesMasterCategoriesBody(
        @SerializedName("Latitude") val latitude: Double?,
        @SerializedName("Longitude") val longitude: Double?
) : StaticData()
