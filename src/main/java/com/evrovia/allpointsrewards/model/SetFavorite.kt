/*
 * Decoded reply to a favorite change; all four fields are nullable, so callers must handle any
 * missing key.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SetFavorite(
        @SerializedName("Message") val message: String?,
        @SerializedName("ErrorMessage") val errorMessage: String?,
        @SerializedName("ErrorCode") val errorCode: String?,
        @SerializedName("Success") val success: Boolean?
)
