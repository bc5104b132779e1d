/*
 * Gson-mapped sign-in reply carrying an error object, the merchant ID, a session ID and a token,
 * plus a pseudo card number that may be null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class AuthTokenResponse(
        @SerializedName("Error") val error: Error,
        @SerializedName("MerchantID") val merchantID: String,
        @SerializedName("SessionID") val sessionID: String,
        @SerializedName("Token") val token: String,
        @SerializedName("PseudoCardNumber") val pseudoCardNumber: PseudoCardNumber?
)
