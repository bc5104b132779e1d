package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication

import h.b.c.y.c

/**
 * The default for retailerValue is evaluated on each construction, so
 * AllPointRewardsApplication.appContext must already be set before any request is made without an
 * explicit value. retailerValue is a plain parameter handed to StaticData, not a property of this
 * class. Every other field defaults to null.
 */
class RewardRequest(
    @c("RewardId")
    val rewardId: String? = null,

    @c("InfoId")
    val infoId: String? = null,

    @c("LoyaltyConsumerId")
    val loyaltyConsumerId: String? = null,

    @c("BrandedApp_Id")
    val brandedApp_Id: String? = null,

    @c("PlaceId")
    val placeId: String? = null,

    @c("ProductId")
    val productId: String? = null,

    @c("DeviceLatitude")
    val deviceLatitude: String? = null,

    @c("DeviceLongitude")
    val deviceLongitude: String? = null,

    @c("GPSAccuracyInFeet")
    val gpsAccuracyInFeet: String? = null,

    @c("ProgramRetailerId")
    val programRetailerId: String? = null,

    @c("RewardEarnedId")
    val rewardEarnedId: String? = null,

    @c("Latitude")
    val latitude: String? = null,

    @c("Longitude")
    val longitude: String? = null,

    retailerValue: String? = getRetailerValue(AllPointRewardsApplication.appContext)

) : StaticData(retailerValue = retailerValue)
