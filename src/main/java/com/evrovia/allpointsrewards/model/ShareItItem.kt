/*
 * Pairs an Int resource id with the text for one sharing option.
 */
package com.evrovia.allpointsrewards.model

data class ShareItItem(
    val resId: Int,
    val shareOnText: String
)
