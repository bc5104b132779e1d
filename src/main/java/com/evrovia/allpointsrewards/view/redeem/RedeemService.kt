/*
 * Retrofit declaration for redeeming a code. The retailer and user ids go in the URL path and the
 * code in the codeValue query parameter; the Single emits no body value.
 */
package com.evrovia.allpointsrewards.view.redeem

import io.reactivex.Single
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RedeemService {

    @POST("codes/v1/redeem/{retailerId}/{userGuid}")
    @Headers("Content-Type: application/json", "accessKey: YOUR_ACCESS_KEY")
    fun redeemCode(@Path("retailerId") retailerId: String,
                   @Path("userGuid") userGuid: String,
                   @Query("codeValue") codeValue: String): Single<Unit>
}
