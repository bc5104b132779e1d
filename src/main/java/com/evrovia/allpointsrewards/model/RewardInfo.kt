/*
 * Holds a reward info entry parsed from JSON with a count, image URL, id and text; every parameter
 * has a default, so omitted keys keep them.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class RewardInfo (

        @field:SerializedName("Count")
        val count: Int = 0,
        @field:SerializedName("ImageUrl")
        val imageUrl: String? = null,
        @field:SerializedName("InfoId")
        val infoId: String? = null,
        @field:SerializedName("Text")
        val text: String? = null
)
