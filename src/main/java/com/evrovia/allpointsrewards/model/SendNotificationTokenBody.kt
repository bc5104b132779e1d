/*
 * JSON request body that carries a device token along with whatever StaticData contributes.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SendNotificationTokenBody(
        @SerializedName("DeviceToken") val deviceToken: String
) : StaticData()
