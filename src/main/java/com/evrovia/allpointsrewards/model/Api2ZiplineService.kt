package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.GET

/**
 * Hands out the key the app signs its Zipline calls with (apiToken is Base64 of "user:key").
 */
interface Api2ZiplineService {
    /**
     * Relative, so it resolves against the Retrofit base URL.
     */
    @GET("zipline/tokens")
    fun getZiplineTokens(): Single<ZiplineTokens>
}

data class ZiplineTokens(val apiToken: String)
