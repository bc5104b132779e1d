/*
 * Holds the body of a claim check, with the device position, its GPS accuracy, the place position
 * and an entity type and ID, every field nullable.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName sets the JSON keys, and latitude and longitude are strings while the device and
 * place coordinates are doubles.
 */
data class CheckClaimRequest(

        @SerializedName("DeviceLatitude")
        val deviceLatitude: Double?,

        @SerializedName("DeviceLongitude")
        val deviceLongitude: Double?,

        @SerializedName("GPSAccuracyInFeet")
        val gpsAccuracyInFeet: String?,

        @SerializedName("PlaceLatitude")
        val placeLatitude: Double?,

        @SerializedName("PlaceLongitude")
        val placeLongitude: Double?,

        @SerializedName("EntityType")
        val entityType: String?,

        @SerializedName("EntityID")
        val entityID:String?,

        @SerializedName("Latitude")
        val latitude:String?,

        @SerializedName("Longitude")
        val longitude:String?
): StaticData()
