package com.evrovia.allpointsrewards.model

/**
 * Entity class for getRewards request
 */
data class GetRewardsBody(

        val Latitude: String?,

        val Longitude: String?,

        val ProgramRetailerId: String

) : StaticData()
