package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

import app.either.Either
import com.evrovia.allpointsrewards.model.AuthTokenResponse

/**
 * Labels an [AuthTokenResponse] as a [Left] since it's
 * associated with a [PUMP] [Location].
 *
 * @see [Left]
 * @see [PUMP]
 * @see [Location]
 */
internal fun pumpAuthRequest(atPump: AuthTokenResponse) = Either.left(atPump)

/**
 * Labels an [AuthTokenResponse] as a [Right] since it's
 * associated with a [STORE] [Location].
 *
 * @see [Right]
 * @see [STORE]
 * @see [Location]
 */
internal fun inStoreAuthRequest(inStore: AuthTokenResponse) = Either.right(inStore)
