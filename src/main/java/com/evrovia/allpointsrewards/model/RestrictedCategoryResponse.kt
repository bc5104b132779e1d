/*
 * Carries a Gson-parsed reply with info text and a list of restricted categories, and exposes its
 * error code and message through OniErrorInterface; every field may be null.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

data class RestrictedCategoryResponse(@SerializedName("ErrorCode") override val errorCode: String?,
                                      @SerializedName("ErrorMessage") override val errorMessage: String?,
                                      @SerializedName("InfoText") val infoText: String?,
                                      @SerializedName("RestrictedCategories") val restrictedCategories: List<RestrictedCategories>?): OniErrorInterface
