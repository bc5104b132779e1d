/*
 * Supplies device, OS, app and login fields as Gson-serialized defaults. Request classes such as
 * SmoAcknowledgementRequest inherit them by subclassing, so each request carries them without
 * passing them in.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import com.evrovia.allpointsrewards.view.getDeviceId as appDeviceId
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.LoginSession

/**
 * Defaults are evaluated anew at every construction, so loginId reflects the session at that
 * moment and is null when no login is stored.
 */
open class StaticData (
    @SerializedName("DeviceId") val deviceId: String = AllPointRewardsApplication.instance.appDeviceId(),
    @SerializedName("LoginId") val loginId: String? = LoginSession.storedLoginId?.string,
    @SerializedName("Miles") val miles: String = "0",
    @SerializedName("OSVersion") val osVersion: String = android.os.Build.VERSION.RELEASE,
    @SerializedName("ModelNumber") val modelNumber: String = "${android.os.Build.MANUFACTURER} ${android.os.Build.MODEL}",
    @SerializedName("OSType") val osType: String = "Android",
    @SerializedName("AppVersion") val appVersion: String = "6.14.0",
    @SerializedName("AppRetailerId") val appRetailerId: String? = AllPointRewardsApplication.instance.getRetailerValue()
)
