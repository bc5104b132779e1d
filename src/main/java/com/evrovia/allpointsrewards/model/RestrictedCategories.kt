package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * One content category a consumer may restrict.
 */
data class RestrictedCategories(
    @SerializedName("CategoryId") val categoryId: String?,
    @SerializedName("CategoryName") val categoryName: String?,
    @SerializedName("IsRestricted") val isRestricted: Boolean?
)
