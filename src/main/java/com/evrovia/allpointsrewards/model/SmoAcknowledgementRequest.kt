/*
 * Request body that combines optional share and location fields with the device and login fields
 * inherited from StaticData.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so callers set only what applies.
 */
data class SmoAcknowledgementRequest(
    @SerializedName("GPSAccuracyInFeet") val accuracy: String? = null,
    @SerializedName("SocialMediaType") val socialMediaType: String? = null,
    @SerializedName("ShareFeatureType") val shareFeatureType: String? = null,
    @SerializedName("DealRewardPlaceId") val dealRewardPlaceId: String? = null,
    @SerializedName("PlaceId") val placeId: String? = null,
    @SerializedName("Latitude") val latitude: String? = null,
    @SerializedName("Longitude") val longitude: String? = null
) : StaticData()
