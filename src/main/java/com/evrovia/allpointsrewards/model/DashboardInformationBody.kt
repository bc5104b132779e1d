/*
 * Request payload shared by the app-launch and dashboard calls, which Gson writes out under the
 * annotated JSON keys.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * requestUrl and responseClassName carry no SerializedName, so Gson writes them under their Kotlin
 * field names.
 */
data class DashboardInformationBody(
        @SerializedName("LoginId") val loginId: String?,
        @SerializedName("OSResolutionType") val osResolutionType: String,
        val requestUrl: String,
        val responseClassName: String,
        @SerializedName("AppRetailerId") val appRetailerId: String?,
        @SerializedName("AppVersion") val appVersion: String,
        @SerializedName("DeviceId") val deviceId: String,
        @SerializedName("Miles") val miles: String,
        @SerializedName("ModelNumber") val modelNumber: String,
        @SerializedName("OSVersion") val osVersion: String,
        @SerializedName("OSType") val osType: String
)
