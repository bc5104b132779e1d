package com.evrovia.allpointsrewards.model

/**
 * Every field is nullable, so absent keys in the reply yield null rather than a parse failure.
 */
data class SetFavorite(
        val Message: String?,
        val ErrorMessage: String?,
        val ErrorCode: String?,
        val Success: Boolean?
)
