package com.evrovia.allpointsrewards.model

/**
 * All fields are strings, so coordinates must be formatted before sending.
 */
data class DealsDetailsRequestBody(
    val DealId: String?,
    val GPSAccuracyInFeet: String?,
    val DeviceLatitude: String?,
    val DeviceLongitude: String?,
    val Latitude: String?,
    val Longitude: String?
    ): StaticData()
