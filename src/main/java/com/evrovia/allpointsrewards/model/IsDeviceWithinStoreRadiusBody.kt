package com.evrovia.allpointsrewards.model

/**
 * All coordinates and accuracy travel as strings, so callers format the numbers before building
 * this body.
 */
data class IsDeviceWithinStoreRadiusBody(
    val EntityType: String,
    val EntityID: String,
    val DeviceLatitude: String,
    val DeviceLongitude: String,
    val GPSAccuracyInFeet: String,
    val PlaceLatitude: String,
    val PlaceLongitude: String
) : StaticData()
