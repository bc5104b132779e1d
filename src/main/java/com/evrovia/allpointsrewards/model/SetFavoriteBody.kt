package com.evrovia.allpointsrewards.model

data class SetFavoriteBody(
    val DealId: String,
    val IsFavorite: String,
    val AppRetailerId: String?,
    val LoginId: String
)
