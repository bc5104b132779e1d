/*
 * Holds the dashboard reply as Gson maps it from JSON, pairing each capitalized key through
 * SerializedName. Every field is nullable, so a key missing from the reply leaves null instead of
 * failing the parse. getDashboardInformationSingle uses errorMessage, errorCode and
 * dashBoardCounts to decide whether a reply counts as success.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class DashboardInformation(
        @SerializedName("IsMailingAddressRequired") val isMailingAddressRequired: Boolean?,
        @SerializedName("IsGPSOn") val isGPSOn: Boolean?,
        @SerializedName("IsBatterySavingOn") val isBatterySavingOn: Boolean?,
        @SerializedName("IsHighAccuracyOn") val isHighAccuracyOn: Boolean?,
        @SerializedName("ActiveProgramCount") val activeProgramCount: Int?,
        @SerializedName("DashBoardCounts") val dashBoardCounts: ArrayList<CountInfoList>?,
        @SerializedName("MessageToUser") val messageToUser: String?,
        @SerializedName("QuitApp") val quitApp: Boolean?,
        @SerializedName("ShowMessage") val showMessage: Boolean?,
        @SerializedName("ErrorCode") val errorCode: String?,
        @SerializedName("ErrorMessage") val errorMessage: String?,
        @SerializedName("Environment") val environment: String?,
        @SerializedName("IsPushNotificationOn") val isPushNotificationOn: Boolean?
)
