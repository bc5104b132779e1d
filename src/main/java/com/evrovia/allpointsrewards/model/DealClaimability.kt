/*
 * Gson model of a claimability reply, carrying the shared error fields plus whether the device
 * lies within the store radius.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Gson can build it empty: an absent radius key stays false,
 * while an explicit JSON null gives null.
 */
data class DealClaimability(
        @SerializedName("ErrorCode") override val errorCode: String? = null,
        @SerializedName("ErrorMessage") override val errorMessage: String? = null,
        @SerializedName("IsDeviceWithinStoreRadius") var isDeviceWithinStoreRadius: Boolean? = false
) : OniErrorInterface
