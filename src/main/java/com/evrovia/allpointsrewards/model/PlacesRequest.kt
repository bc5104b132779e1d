package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Gson serializes property names as written unless annotated, so the capitalized names are the
 * JSON keys; only latitude and longitude are renamed to "Latitude" and "Longitude". All fields
 * default to null.
 */
data class PlacesRequest(
    val CategoryId: String? = null,
    val SearchKeyWord: String? = null,
    val SubCategory: String? = null,
    val PlaceId: String? = null,
    val GooglePlaceId: String? = null,
    val GooglePlaceReferenceId: String? = null,
    val DealId: String? = null,
    val PartnerRetailerName: String? = null,
    val ProductId: String? = null,
    val RewardId: String? = null,
    val PlaceList: List<String>? = null,
    val GPSAccuracyInFeet: String? = null,
    val IsFavorite: String? = null,
    val Rating: String? = null,
    val responseClassName: String? = null,
    val requestUrl: String? = null,
    @SerializedName("Latitude")
    val latitude: String? = null,
    @SerializedName("Longitude")
    val longitude: String? = null
) : StaticData()
