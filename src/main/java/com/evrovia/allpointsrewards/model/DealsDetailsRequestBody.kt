/*
 * Request body for one deal's details, holding the deal id and location values sent under their
 * JSON keys.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so all six must be passed, though each may be null; numeric values
 * travel as strings.
 */
data class DealsDetailsRequestBody(
    @SerializedName("DealId") val dealId: String?,
    @SerializedName("GPSAccuracyInFeet") val gpsAccuracyInFeet: String?,
    @SerializedName("DeviceLatitude") val deviceLatitude: String?,
    @SerializedName("DeviceLongitude") val deviceLongitude: String?,
    @SerializedName("Latitude") val latitude: String?,
    @SerializedName("Longitude") val longitude: String?
    ): StaticData()
