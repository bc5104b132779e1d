package com.evrovia.allpointsrewards.model

/**
 * Every field may be null, so callers check ErrorCode and the lists before use.
 */
data class RestrictedCategoryResponse(override val ErrorCode: String?,
                                      override val ErrorMessage: String?,
                                      val InfoText: String?,
                                      val RestrictedCategories: List<RestrictedCategories>?): OniErrorInterface
