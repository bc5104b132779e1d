package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the request's field names. Miles, Latitude and Longitude are strings, so callers format
 * the numbers; location may be null.
 */
data class GetDashboardNotificationsPostBody(@SerializedName("LoginId") val loginId: String?,
                                             @SerializedName("OSResolutionType") val osResolutionType: String?,
                                             val requestUrl: String,
                                             val responseClassName: String,
                                             @SerializedName("AppRetailerId") val appRetailerId: String?,
                                             @SerializedName("AppVersion") val appVersion: String,
                                             @SerializedName("DeviceId") val deviceId: String,
                                             @SerializedName("Miles") val miles: String,
                                             @SerializedName("ModelNumber") val modelNumber: String,
                                             @SerializedName("OSVersion") val osVersion: String,
                                             @SerializedName("OSType") val osType: String,
                                             @SerializedName("Latitude") val latitude: String?,
                                             @SerializedName("Longitude") val longitude: String?)
