package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with no default, so each one must be passed at construction, and any
 * that is absent can be given as null. The JSON keys keep their capitalised form.
 * Distance and DistanceInFloat are both strings, so callers must
 * parse them before comparing or sorting by distance.
 */
data class CheckInPlace(
    @SerializedName("PlaceId") val placeId: String?,
    @SerializedName("PlaceName") val placeName: String?,
    @SerializedName("ImageName") val imageName: String?,
    @SerializedName("Longitude") val longitude: Double?,
    @SerializedName("Latitude") val latitude: Double?,
    @SerializedName("CategoryId") val categoryId: Int?,
    @SerializedName("CategoryName") val categoryName: String?,
    @SerializedName("Phone") val phone: String?,
    @SerializedName("CellNumber") val cellNumber: String?,
    @SerializedName("PlaceDetailCategories") val placeDetailCategories: String?,
    @SerializedName("Address1") val address1: String?,
    @SerializedName("Address2") val address2: String?,
    @SerializedName("City") val city: String?,
    @SerializedName("Country") val country: String?,
    @SerializedName("IsFavorite") val isFavorite: Boolean?,
    @SerializedName("UserRating") val userRating: Int?,
    @SerializedName("AvgRating") val avgRating: Int?,
    @SerializedName("FeedbackEmail") val feedbackEmail: String?,
    @SerializedName("TagImageUrl") val tagImageUrl: String?,
    @SerializedName("MapImageUrl") val mapImageUrl: String?,
    @SerializedName("LoyaltyImageUrl") val loyaltyImageUrl: String?,
    @SerializedName("GooglePlaceId") val googlePlaceId: String?,
    @SerializedName("GooglePlaceReferenceId") val googlePlaceReferenceId: String?,
    @SerializedName("GooglePlaceUrl") val googlePlaceUrl: String?,
    @SerializedName("LocationRadiusFeet") val locationRadiusFeet: Int?,
    @SerializedName("CheckinEnabled") val checkinEnabled: Boolean?,
    @SerializedName("WaitSecondsToCheckin") val waitSecondsToCheckin: Int?,
    @SerializedName("Distance") val distance: String?,
    @SerializedName("DealIconImageUrl") val dealIconImageUrl: String?,
    @SerializedName("RewardIconImageUrl") val rewardIconImageUrl: String?,
    @SerializedName("IsOtherVendor") val isOtherVendor: Boolean?,
    @SerializedName("VendorName") val vendorName: String?,
    @SerializedName("State") val state: String?,
    @SerializedName("FuelPrice") val fuelPrice: String?,
    @SerializedName("FuelBrandIcon") val fuelBrandIcon: String?,
    @SerializedName("FuelPriceDisplayType") val fuelPriceDisplayType: String?,
    @SerializedName("ErrorCode") val errorCode: String?,
    @SerializedName("ErrorMessage") val errorMessage: String?,
    @SerializedName("IsFeedBackSaved") val isFeedBackSaved: Boolean?,
    @SerializedName("FuelType") val fuelType: String?,
    @SerializedName("IsLoyaltyPlaceMAP") val isLoyaltyPlaceMAP: Int?,
    @SerializedName("LastEditedDate") val lastEditedDate: String?,
    @SerializedName("StoreId") val storeId: String?,
    @SerializedName("PaymentLocation") val paymentLocation: String?,
    @SerializedName("Card") val card: String?,
    @SerializedName("NumberOfPumps") val numberOfPumps: Int?,
    @SerializedName("IsDeviceWithinStoreRadius") val isDeviceWithinStoreRadius: Boolean?,
    @SerializedName("DistanceInFloat") val distanceInFloat: String?,
)
