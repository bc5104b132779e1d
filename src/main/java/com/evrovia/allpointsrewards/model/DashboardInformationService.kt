/*
 * Retrofit endpoint that posts a DashboardInformationBody as JSON and emits one
 * DashboardInformation reply; the absolute URL overrides any Retrofit base URL.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface DashboardInformationService {
  @Headers("Content-Type: application/json")
  @POST("https://ws.loyalty-service.example/ComponentsService.svc/GetDashBoardInformation")
  fun postDashboardInformation(@Body dashboardInformationBody: DashboardInformationBody): Single<DashboardInformation>
}
