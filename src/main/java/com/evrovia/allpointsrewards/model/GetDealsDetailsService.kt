/*
 * Retrofit interface whose single call POSTs a DealsDetailsRequestBody as JSON and returns the
 * DealDetailsResponse through an RxJava Observable.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface GetDealsDetailsService {
    /**
     * A full URL in the annotation replaces the Retrofit base URL for this call.
     */
    @POST("https://ws.allpointsportal.com/DealsService.svc/GetDealsDetails")
    @Headers("Content-Type: application/json")
    fun dealsDetailsRequest(@Body dealsDetailsRequestBody: DealsDetailsRequestBody):
            Observable<DealDetailsResponse>
}
