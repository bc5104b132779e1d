/*
 * Retrofit endpoint that posts a deal details request as JSON to an absolute URL and emits the
 * parsed reply as a single RxJava result.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface GetChildDealDetailsService {
  @Headers("Content-Type: application/json")
  @POST("https://ws.deals-service.example/DealsService.svc/GetChildDealDetails")
  fun childDealDetailsRequest(@Body request: DealsDetailsRequestBody): Single<DealDetailsResponse>
}
