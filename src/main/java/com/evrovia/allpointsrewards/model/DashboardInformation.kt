package com.evrovia.allpointsrewards.model

/**
 * Response of the dashboard call; every field is nullable because any may be absent from the JSON,
 * and getDashboardInformationSingle treats empty DashBoardCounts as bad data.
 */
data class DashboardInformation(
        val IsMailingAddressRequired: Boolean?,
        val IsGPSOn: Boolean?,
        val IsBatterySavingOn: Boolean?,
        val IsHighAccuracyOn: Boolean?,
        val ActiveProgramCount: Int?,
        val DashBoardCounts: ArrayList<DashboardCount>?,
        val MessageToUser: String?,
        val QuitApp: Boolean?,
        val ShowMessage: Boolean?,
        val ErrorCode: String?,
        val ErrorMessage: String?,
        val Environment: String?,
        val IsPushNotificationOn: Boolean?
)
