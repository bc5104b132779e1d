/*
 * Decoded reply to an attribute update. Because every property has a default, a missing key leaves
 * null, or false for the push-notification flag.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SetAttributesResponse(

    @SerializedName("ErrorCode") val errorCode: String? = null,
    @SerializedName("ErrorMessage") val errorMessage: String? = null,
    @SerializedName("Message") val message: String? = null,
    @SerializedName("TimeInterval") val timeInterval: String? = null,
    @SerializedName("IsPushNotificationOn") val isPushNotificationOn: Boolean = false

)
