package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * Asks GetTransactionReceipts for the receipts of the saved Zipline sign-ins.
 */
data class TransactionReceipts(
    @SerializedName("Querys") val querys: List<Transaction>
)

/**
 * Reply of GetTransactionReceipts; error and receipts are both nullable, so either may be absent.
 */
data class TransactionReceiptsResponse(
    @SerializedName("Error") val error: Error?,
    @SerializedName("Receipts") val receipts: List<String>?
)
