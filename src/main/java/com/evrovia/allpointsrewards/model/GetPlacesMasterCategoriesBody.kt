package com.evrovia.allpointsrewards.model

/** Entity class for GetPlacesMasterCategories request call */
data class GetPlacesMasterCategoriesBody(
        val Latitude: Double?,
        val Longitude: Double?
) : StaticData()
