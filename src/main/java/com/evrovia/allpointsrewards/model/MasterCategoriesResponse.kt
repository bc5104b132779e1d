/*
 * Gson target for a master category list plus ErrorCode and ErrorMessage. Every field is mutable
 * and defaults to null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class MasterCategoriesResponse(
    @SerializedName("ErrorCode") override var errorCode: String? = null,
    @SerializedName("ErrorMessage") override var errorMessage: String? = null,
    @SerializedName("MasterCategory") var masterCategory: List<Categories>? = null
): OniErrorInterface
