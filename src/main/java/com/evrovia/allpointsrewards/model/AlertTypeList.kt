package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

/**
 * One alert channel of a consumer and whether it is on.
 */
data class AlertTypeList(
    @SerializedName("AlertType") val alertType: String?,
    @SerializedName("IsSelected") val isSelected: Boolean?
)
