/*
 * Declares the Retrofit call that posts consumer feedback as JSON and emits the server reply once
 * through an RxJava Single.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface PostConsumerFeedbackService {

    @Headers("Content-Type: application/json")
    @POST("https://api.service-host.example/ComponentsService.svc/SendConsumerFeedback")
    fun postFeedbackClaim(@Body feedbackClaim: ConsumerFeedbackPostBody): Single<ConsumerFeedbackData>

}
