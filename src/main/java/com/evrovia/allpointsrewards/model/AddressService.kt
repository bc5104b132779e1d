/*
 * Retrofit call whose absolute @GET value overrides the client's base URL; the Single emits one
 * parsed geocode answer.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/** Geocodes a postal code in a country. */
interface AddressService {
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    fun getAddress(
        @Query("address") postalCode: String,
        @Query("region") country: String
    ): Single<AddressData>
}
