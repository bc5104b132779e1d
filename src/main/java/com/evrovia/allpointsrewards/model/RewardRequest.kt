/*
 * Builds the body of a reward-related request from thirteen optional String fields named by
 * SerializedName keys, plus a retailer value handed to the StaticData base class.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

import com.google.gson.annotations.SerializedName

/**
 * The retailerValue default calls getRetailerValue() on AllPointRewardsApplication.instance each
 * time a request is constructed, so that instance must exist first; it is a plain parameter, not a
 * property, and is passed on as appRetailerId.
 */
class RewardRequest(
    @SerializedName("RewardId")
    val rewardId: String? = null,

    @SerializedName("InfoId")
    val infoId: String? = null,

    @SerializedName("LoyaltyConsumerId")
    val loyaltyConsumerId: String? = null,

    @SerializedName("BrandedApp_Id")
    val brandedApp_Id: String? = null,

    @SerializedName("PlaceId")
    val placeId: String? = null,

    @SerializedName("ProductId")
    val productId: String? = null,

    @SerializedName("DeviceLatitude")
    val deviceLatitude: String? = null,

    @SerializedName("DeviceLongitude")
    val deviceLongitude: String? = null,

    @SerializedName("GPSAccuracyInFeet")
    val gpsAccuracyInFeet: String? = null,

    @SerializedName("ProgramRetailerId")
    val programRetailerId: String? = null,

    @SerializedName("RewardEarnedId")
    val rewardEarnedId: String? = null,

    @SerializedName("Latitude")
    val latitude: String? = null,

    @SerializedName("Longitude")
    val longitude: String? = null,

    retailerValue: String? = AllPointRewardsApplication.instance.getRetailerValue()

) : StaticData(appRetailerId = retailerValue)
