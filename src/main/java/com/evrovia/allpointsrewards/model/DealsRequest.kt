/*
 * Request body shared by deal lookups, naming a category, place, product or deal plus location
 * values, all sent as strings under their JSON keys.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers pass by name only the keys a lookup needs; IsFavorite
 * is a string too, not a Boolean.
 */
data class DealsRequest(
    @SerializedName("CategoryId") val categoryId: String? = null,
    @SerializedName("PlaceId") val placeId: String? = null,
    @SerializedName("ProductId") val productId: String? = null,
    @SerializedName("DealId") val dealId: String? = null,
    @SerializedName("IsFavorite") val favorite: String? = null,
    @SerializedName("GPSAccuracyInFeet") val gpsAccuracyInFeet: String? = null,
    @SerializedName("DeviceLatitude") val deviceLatitude: String? = null,
    @SerializedName("DeviceLongitude") val deviceLongitude: String? = null,
    @SerializedName("Latitude") val latitude: String? = null,
    @SerializedName("Longitude") val longitude: String? = null
) : StaticData()
