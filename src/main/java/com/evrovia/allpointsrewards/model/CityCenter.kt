package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The centre of the city a place search was made in.
 */
data class CityCenter(
    @SerializedName("Latitude") val latitude: Double,
    @SerializedName("Longitude") val longitude: Double
)
