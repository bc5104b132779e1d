/*
 * Turns an OkHttp response into an exception that carries the response's status message.
 */
package com.evrovia.allpointsrewards.view

import okhttp3.Response

data class OkHttpException(private val response: Response) : Exception(response.message())
