/*
 * Retrofit interface whose one call fetches Places autocomplete results and emits the parsed reply
 * once through an RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface AutocompleteService {
    /**
     * An absolute URL here bypasses any Retrofit base URL.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    fun getAutocomplete(@Query("input") input: String,
                            @Query("sensor") sensor: Boolean = true,
                            @Query("key") key: String) : Single<PlaceAutocompleteData>
}
