/*
 * Nearby-places request body; latitude, longitude and accuracy in feet are all sent as strings,
 * not numbers.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class PlacesNearByBody(@SerializedName("Latitude") val latitude: String, @SerializedName("Longitude") val longitude: String, @SerializedName("GPSAccuracyInFeet") val gpsAccuracyInFeet: String) : StaticData()
