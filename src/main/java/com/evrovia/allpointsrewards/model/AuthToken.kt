package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for sign-in; the SerializedName keys are the capitalised JSON keys sent.
 */
data class AuthToken (
    @SerializedName("Email") val email: String,
    @SerializedName("PIN") val pin: String,
    @SerializedName("MerchantID") val merchantID: String,
    @SerializedName("ReturnPseudoCardNumber") val returnPseudoCardNumber: Boolean
)
