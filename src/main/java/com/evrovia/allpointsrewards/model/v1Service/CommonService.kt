/*
 * Declares a Retrofit call that posts a password-recovery request and emits the server's single
 * response.
 */
package com.evrovia.allpointsrewards.model.v1Service

import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.POST

interface CommonService {

    @POST("https://api2.loyalty-hub.example/common/RecoverPassword")
    fun postRecoverPassword(@Body body: RecoverPasswordBody): Single<RecoverPasswordResponse>
}
