/*
 * Gson-mapped reply to a cancellation, holding an error object and a DisplayMessage string.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class CancelCardTransactionResponse (
        @SerializedName("Error") val error: Error,
        @SerializedName("DisplayMessage") val displayMessage: String
)
