package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The SerializedName keys are the capitalised keys of the serialized form.
 */
data class Categories(
		@SerializedName("CategoryId") var categoryId: String? = null,
		@SerializedName("CategoryName") var categoryName: String? = null,
        @SerializedName("ImageUrl") var imageUrl: String? = null,
        @SerializedName("Count") var count: Int? = null,
        @SerializedName("SubCategory") var subCategory: Boolean? = null,
        @SerializedName("Branded") var branded: String? = null,
        @SerializedName("IsSpecial") var isSpecial: Boolean? = null,
        @SerializedName("SiteCategorySearchKeywords") var siteCategorySearchKeywords: String? = null
) : Serializable
