package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys are the JSON keys of the request. The Array field
 * makes equals and hashCode compare by reference.
 */
data class ConsumerFeedbackPostBody(
        @SerializedName("Entity_Id") val entity_Id : String,
        @SerializedName("FeedbackQuestionAnswers") val feedbackQuestionAnswers : Array<FeedbackQuestionAnswer>?,
        @SerializedName("FeedbackFormType") val feedbackFormType: String?,
        @SerializedName("AppRetailerId") val appRetailerId:  String?,
        @SerializedName("AppVersion") val appVersion:  String?,
        @SerializedName("DeviceId") val deviceId:  String?,
        @SerializedName("Latitude") val latitude:  String?,
        @SerializedName("LoginId") val loginId:  String?,
        @SerializedName("Longitude") val longitude:  String?,
        @SerializedName("Miles") val miles:  String?,
        @SerializedName("ModelNumber") val modelNumber:  String?,
        @SerializedName("OSVersion") val osVersion:  String?,
        @SerializedName("OSType") val osType:  String?
)
