/*
 * Request body for the transaction results call, sending the queries under the JSON key "Querys".
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class TransactionResults (
    @SerializedName("Querys") val querys: List<Transaction>
)
