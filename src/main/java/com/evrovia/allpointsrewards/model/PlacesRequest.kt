package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the capitalized JSON keys. All fields default to null.
 */
data class PlacesRequest(
    @SerializedName("CategoryId") val categoryId: String? = null,
    @SerializedName("SearchKeyWord") val searchKeyWord: String? = null,
    @SerializedName("SubCategory") val subCategory: String? = null,
    @SerializedName("PlaceId") val placeId: String? = null,
    @SerializedName("GooglePlaceId") val googlePlaceId: String? = null,
    @SerializedName("GooglePlaceReferenceId") val googlePlaceReferenceId: String? = null,
    @SerializedName("DealId") val dealId: String? = null,
    @SerializedName("PartnerRetailerName") val partnerRetailerName: String? = null,
    @SerializedName("ProductId") val productId: String? = null,
    @SerializedName("RewardId") val rewardId: String? = null,
    @SerializedName("PlaceList") val placeList: List<String>? = null,
    @SerializedName("GPSAccuracyInFeet") val gpsAccuracyInFeet: String? = null,
    @SerializedName("IsFavorite") val isFavorite: String? = null,
    @SerializedName("Rating") val rating: String? = null,
    val responseClassName: String? = null,
    val requestUrl: String? = null,
    @SerializedName("Latitude")
    val latitude: String? = null,
    @SerializedName("Longitude")
    val longitude: String? = null
) : StaticData()
