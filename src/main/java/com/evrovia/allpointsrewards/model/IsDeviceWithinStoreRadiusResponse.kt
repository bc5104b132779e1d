/*
 * Gson maps the IsDeviceWithinStoreRadius flag and the ErrorCode and ErrorMessage that
 * OniErrorInterface requires. Any missing key stays null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class IsDeviceWithinStoreRadiusResponse(
    @SerializedName("IsDeviceWithinStoreRadius") val isDeviceWithinStoreRadius: Boolean?,
    @SerializedName("ErrorCode") override val errorCode: String?,
    @SerializedName("ErrorMessage") override val errorMessage: String?
) : OniErrorInterface
