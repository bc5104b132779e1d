package com.evrovia.allpointsrewards.view.catalogRewardDetail.menu

import androidx.annotation.DrawableRes

/**
 * One row of a catalog reward's menu: icon, label, optional detail, and what a tap does.
 */
data class CatalogRewardMenuItem(
    @DrawableRes val iconId: Int,
    val labelText: String,
    val labelDetail: String? = null,
    val onItemSelected: () -> Unit
)
