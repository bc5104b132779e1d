/*
 * Carries an entity type and ID, device and place coordinates, and GPS accuracy in feet, all as
 * strings under the Gson keys shown, and extends StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class IsDeviceWithinStoreRadiusBody(
    @SerializedName("EntityType") val entityType: String,
    @SerializedName("EntityID") val entityID: String,
    @SerializedName("DeviceLatitude") val deviceLatitude: String,
    @SerializedName("DeviceLongitude") val deviceLongitude: String,
    @SerializedName("GPSAccuracyInFeet") val gpsAccuracyInFeet: String,
    @SerializedName("PlaceLatitude") val placeLatitude: String,
    @SerializedName("PlaceLongitude") val placeLongitude: String
) : StaticData()
