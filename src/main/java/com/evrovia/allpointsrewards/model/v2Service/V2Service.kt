/*
 * Declares Retrofit endpoints that fetch deals and places from the v2 backend. Each call returns
 * an RxJava Single that emits one parsed list. Every filter is an optional query parameter, so
 * callers set only what they need.
 */
package com.evrovia.allpointsrewards.model.v2Service

import com.evrovia.allpointsrewards.model.LatLng
import app.items.Items

import io.reactivex.Single

import retrofit2.http.GET

/**
 * Keeps generic types such as List<Deal> and Items<DealCategory> free of wildcard variance in the
 * generated signatures, which Retrofit reads by reflection to choose its converters.
 */
@JvmSuppressWildcards
interface V2Service {
    /**
     * An absolute URL here overrides the base URL that the Retrofit instance was built with.
     */
    @GET(
        "https://api2.loyalty-backend.example/v2/deals"
    )
    /**
     * Retrofit leaves out any query parameter whose value is null, so the Kotlin defaults drop
     * those filters, and only retailerId is required. Retrofit's string conversion turns
     * non-string values such as Items into query text.
     */
    fun getDeals(
        @retrofit2.http.Query(value = "retailerId")
        retailerId: Int,

        @retrofit2.http.Query(value = "deviceId")
        deviceId: String? = null,

        @retrofit2.http.Query(value = "placeIds")
        placeIds: String? = null,

        @retrofit2.http.Query(value = "includedCategories")
        includedCategories: Items<DealCategory>? = null,

        @retrofit2.http.Query(value = "excludedCategories")
        excludedCategories: Items<DealCategory>? = null,

        @retrofit2.http.Query(value = "dealIds")
        dealIds: String? = null,

        @retrofit2.http.Query(value = "offset")
        offset: Int? = null,

        @retrofit2.http.Query(value = "limit")
        limit: Int? = null,

        @retrofit2.http.Query(value = "latitude")
        latitude: Double? = null,

        @retrofit2.http.Query(value = "longitude")
        longitude: Double? = null,

        @retrofit2.http.Query(value = "onlyFeaturedDeals")
        onlyFeaturedDeals: Boolean? = null,

        @retrofit2.http.Query(value = "onlyFavoriteDeals")
        onlyFavoriteDeals: Boolean? = null,

        @retrofit2.http.Query(value = "ignorePlaceForFavorite")
        ignorePlaceForFavorite: Boolean? = null,

        @retrofit2.http.Query(value = "ignorePlaceForSegment")
        ignorePlaceForSegment: Boolean? = null
    ): Single<List<Deal>>

    @GET(
        "https://api2.loyalty-backend.example/v2/places"
    )
    /**
     * Every parameter here is optional, retailerId included, so a call with no arguments requests
     * /v2/places with no query string. LatLng and PlaceStatus are converted to query text the same
     * way as other non-string values.
     */
    fun getPlaces(
        @retrofit2.http.Query(value = "retailerId")
        retailerId: Int? = null,

        @retrofit2.http.Query(value = "latlng")
        latlng: LatLng? = null,

        @retrofit2.http.Query(value = "radius")
        radius: Double? = null,

        @retrofit2.http.Query(value = "placeIds")
        placeIds: String? = null,

        @retrofit2.http.Query(value = "placeGroupIds")
        placeGroupIds: String? = null,

        @retrofit2.http.Query(value = "name")
        name: String? = null,

        @retrofit2.http.Query(value = "city")
        city: String? = null,

        @retrofit2.http.Query(value = "stateCode")
        stateCode: String? = null,

        @retrofit2.http.Query(value = "postalCode")
        postalCode: String? = null,

        @retrofit2.http.Query(value = "countryCode")
        countryCode: String? = null,

        @retrofit2.http.Query(value = "status")
        status: PlaceStatus? = null,

        @retrofit2.http.Query(value = "offset")
        offset: Int? = null,

        @retrofit2.http.Query(value = "limit")
        limit: Int? = null
    ): Single<List<Place>>
}
