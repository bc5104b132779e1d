/*
 * Retrofit interface for the POST endpoints of the service, all under one path prefix relative to
 * the Retrofit base URL. Each method sends its body object as JSON, and @Headers pins the
 * Content-Type. The caller supplies the full Authorization header value on every call. Each call
 * returns an RxJava Single that emits one parsed response or an error, and nothing is sent until
 * it is subscribed. The results and report endpoints take different request bodies but parse into
 * the same TransactionResultsResponse.
 */
package com.evrovia.allpointsrewards.model

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface ZiplineService {
    // auth token
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetAuthToken")
    fun getAuthToken(
        @Header("Authorization") token: String,
        @Body authToken: AuthToken
    ) : Single<AuthTokenResponse>

    // find stores
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/FindStores")
    fun findStores(
        @Header("Authorization") token: String,
        @Body findStores: FindStores
    ) : Single<FindStoresResponse>

    // transaction request
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/ActivateStorePump")
    fun activateStorePump(
        @Header("Authorization") token: String,
        @Body activateStorePump: ActivateStorePump
    ) : Single<ActivateStorePumpResponse>

    // transaction cancel
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/CancelCardTransaction")
    fun cancelCardTransaction(
        @Header("Authorization") token: String,
        @Body cancelCardTransaction: CancelCardTransaction
    ) : Single<CancelCardTransactionResponse>

    // transaction results
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionResultsEx")
    fun getTransactionResults(
        @Header("Authorization") token: String,
        @Body transactionResults: TransactionResults
    ) : Single<TransactionResultsResponse>

    // transaction max row results
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionReportEx")
    fun getTransactionReport(
        @Header("Authorization") token: String,
        @Body transactionReport: TransactionWithMaxRow
    ) : Single<TransactionResultsResponse>

    /**
     * Receipts endpoint; unlike the two report calls above it returns its own
     * TransactionReceiptsResponse type.
     */
    @Headers("Content-Type: application/json")
    @POST("MPayAutoActivate/AuthService/AuthTypeBasic/GetTransactionReceipts")
    fun getTransactionReceipts(
        @Header("Authorization") token: String,
        @Body transactionReceipts: TransactionReceipts
    ) : Single<TransactionReceiptsResponse>
}
