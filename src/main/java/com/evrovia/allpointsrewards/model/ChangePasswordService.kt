/*
 * Sends a ChangePassword as a JSON PUT body to the consumer's password path and emits the reply as
 * a String.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface ChangePasswordService {
	@Headers("Content-Type: application/json")
	@PUT("consumers/{guid}/password")
	fun putPassword(@Path("guid") guid: String, @Body user: ChangePassword): Single<String>
}
