package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Request body that authorizes a store's pump for the session token.
 */
data class ActivateStorePump(
    @SerializedName("Token") val authorization: String,
    @SerializedName("StorePump") val storePump: StorePump,
    @SerializedName("MerchantID") val merchantID: String
)
