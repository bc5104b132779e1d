package com.evrovia.allpointsrewards.model

/**
 * Every field defaults to null, so an empty response still builds; MasterCategory may be absent.
 */
data class MasterCategoriesResponse(
    override var ErrorCode: String? = null,
    override var ErrorMessage: String? = null,
    var MasterCategory: List<Categories>? = null
): OniErrorInterface
