package com.evrovia.allpointsrewards.model

import java.io.Serializable

/**
 * Property names match the capitalised keys of the serialized form, so renaming them changes what
 * is read and written.
 */
data class Categories(
		var CategoryId: String? = null,
		var CategoryName: String? = null,
        var ImageUrl: String? = null,
        var Count: Int? = null,
        var SubCategory: Boolean? = null,
        var Branded: String? = null,
        var IsSpecial: Boolean? = null,
        var SiteCategorySearchKeywords: String? = null
) : Serializable
