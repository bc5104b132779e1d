/*
 * Gson-mapped store search reply holding an error object and a store list that may be null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class FindStoresResponse(@SerializedName("Error") val error: Error, @SerializedName("Stores") val stores: List<Store>?)
