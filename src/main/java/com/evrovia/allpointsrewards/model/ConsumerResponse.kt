package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * All four fields are nullable, three of them overrides of OniSuccessFailInterface, so any of them may be absent
 * in a response.
 */
data class ConsumerResponse(
    @SerializedName("ErrorCode") val errorCode: String?,
    @SerializedName("ErrorMessage") override val errorMessage:String?,
    @SerializedName("Success") override val success: String?,
    @SerializedName("Message") override val message: String?
):OniSuccessFailInterface
