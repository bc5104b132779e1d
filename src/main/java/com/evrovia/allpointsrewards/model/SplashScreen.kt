package com.evrovia.allpointsrewards.model

/**
 * Property names match the JSON keys exactly, since there are no SerializedName overrides.
 * ErrorCode and ErrorMessage satisfy OniErrorInterface so shared error handling can read them.
 */
data class SplashScreen(
    val GenSidebarImg: String?,
    val GenWelcomeImg: String?,
    val GenDashboardImg: String?,
    val CountInfo: ArrayList<CountInfoList>?,
    val InAppNotification: ArrayList<InAppNotification>?,
    val MarketVersion: String?,
    val MessageToUser: String?,
    val QuitApp: Boolean,
    val ShowMessage: Boolean,
    override val ErrorCode: String?,
    override val ErrorMessage: String?,
    val Environment: String?,
    val IsPushNotificationOn: Boolean?
) : OniErrorInterface
