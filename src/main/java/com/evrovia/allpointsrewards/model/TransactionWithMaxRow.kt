/*
 * Report request with session ID, token and a row limit that is sent as a string rather than a
 * number.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class TransactionWithMaxRow(
    @SerializedName("SessionID") val sessionID: String,
    @SerializedName("Token") val token: String,
    @SerializedName("MaxRows") val maxRows: String
)
