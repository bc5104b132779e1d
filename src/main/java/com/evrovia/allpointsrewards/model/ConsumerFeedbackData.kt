package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * This data class will parse API response (consumer feedback)
 */
data class ConsumerFeedbackData (
    @SerializedName("Message") val message: String?,

    @SerializedName("ErrorMessage") val errorMessage: String?,
    @SerializedName("ErrorCode") val errorCode: String?,
    @SerializedName("Success") val success: Boolean?
    )
