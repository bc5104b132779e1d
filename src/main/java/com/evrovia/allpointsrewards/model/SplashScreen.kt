package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the JSON keys.
 * errorCode and errorMessage satisfy OniErrorInterface so shared error handling can read them.
 */
data class SplashScreen(
    @SerializedName("GenSidebarImg") val genSidebarImg: String?,
    @SerializedName("GenWelcomeImg") val genWelcomeImg: String?,
    @SerializedName("GenDashboardImg") val genDashboardImg: String?,
    @SerializedName("CountInfo") val countInfo: ArrayList<CountInfoList>?,
    @SerializedName("InAppNotification") val inAppNotification: ArrayList<InAppNotification>?,
    @SerializedName("MarketVersion") val marketVersion: String?,
    @SerializedName("MessageToUser") val messageToUser: String?,
    @SerializedName("QuitApp") val quitApp: Boolean,
    @SerializedName("ShowMessage") val showMessage: Boolean,
    @SerializedName("ErrorCode") override val errorCode: String?,
    @SerializedName("ErrorMessage") override val errorMessage: String?,
    @SerializedName("Environment") val environment: String?,
    @SerializedName("IsPushNotificationOn") val isPushNotificationOn: Boolean?
) : OniErrorInterface
