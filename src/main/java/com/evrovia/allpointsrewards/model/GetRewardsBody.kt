package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Entity class for getRewards request
 */
data class GetRewardsBody(

        @SerializedName("Latitude") val latitude: String?,

        @SerializedName("Longitude") val longitude: String?,

        @SerializedName("ProgramRetailerId") val programRetailerId: String

) : StaticData()
