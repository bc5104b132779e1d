/*
 * The response to a notification delete call; its error message and code are exposed through
 * OniErrorInterface, beside the message and success text.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class DeleteNotification(
    @SerializedName("Message") val message: String?,
    @SerializedName("ErrorMessage") override val errorMessage: String?,
    @SerializedName("ErrorCode") override val errorCode: String?,
    @SerializedName("Success") val success: String?
) : OniErrorInterface
