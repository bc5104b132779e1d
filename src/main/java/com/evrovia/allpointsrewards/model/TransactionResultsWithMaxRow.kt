/*
 * Wraps TransactionWithMaxRow entries under the JSON key "Querys" for Gson.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class TransactionResultsWithMaxRow(
    @SerializedName("Querys") val querys: List<TransactionWithMaxRow>
)
