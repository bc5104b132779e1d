/*
 * Request body for marking a deal as a favorite; isFavorite is sent as a string, and only
 * appRetailerId may be null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class SetFavoriteBody(
    @SerializedName("DealId") val dealId: String,
    @SerializedName("IsFavorite") val isFavorite: String,
    @SerializedName("AppRetailerId") val appRetailerId: String?,
    @SerializedName("LoginId") val loginId: String
)
