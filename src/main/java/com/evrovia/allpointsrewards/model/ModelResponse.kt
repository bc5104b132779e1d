/*
 * Ten constants that Gson reads and writes as the digit strings "0" through "9" set by each
 * @SerializedName, not as their names.
 */
package com.evrovia.allpointsrewards.model

import com.google.gson.annotations.SerializedName

enum class ModelResponse {
    /**
     * The annotations fix the JSON values, so renaming or reordering constants leaves the JSON
     * unchanged.
     */
    @SerializedName("0")
    FavoriteDealsFragment,
    @SerializedName("1")
    DealsCategoryFragment,
    @SerializedName("2")
    FeaturedDealsFragment,
    @SerializedName("3")
    FavoriteProductByCategory,
    @SerializedName("4")
    FavoriteProductByPlaceId,
    @SerializedName("5")
    FeaturedPlacesCategory,
    @SerializedName("6")
    FavoritePlaces,
    @SerializedName("7")
    PlacesByRewardID,
    @SerializedName("8")
    PlacesByDealID,
    @SerializedName("9")
    ShareItResponse
}
