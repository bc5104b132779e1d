/*
 * Posts the token as JSON. The Response wrapper lets callers check the HTTP status on non-2xx
 * replies instead of receiving an error from the Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface SendNotificationTokenService {

    @Headers("Content-Type: application/json")
    @POST("https://ws.loyalty-service.example/ComponentsService.svc/SendNotificationToken")
    fun postSendNotificationToken(@Body body: SendNotificationTokenBody): Single<Response<SendNotificationTokenResponse>>
}
