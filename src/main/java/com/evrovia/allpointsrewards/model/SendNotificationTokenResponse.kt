/*
 * Decoded result of sending a token; either field is null when its key is missing.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SendNotificationTokenResponse(
        @SerializedName("Success") val success: Boolean?,
        @SerializedName("Message") val message: String?
)
