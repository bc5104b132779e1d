package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * One query of GetTransactionResultsEx: the session and token of a saved Zipline sign-in.
 */
data class Transaction(
    @SerializedName("SessionID") val sessionID: String,
    @SerializedName("Token") val token: String
)
