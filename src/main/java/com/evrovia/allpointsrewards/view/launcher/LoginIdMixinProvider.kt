package com.evrovia.allpointsrewards.view.launcher

import app.maybe.Maybe
import app.maybe.toMaybe
import io.reactivex.Single

/**
 * Exposes the loginIdMixin held by the implementing screen.
 */
interface LoginIdMixinProvider {

    val loginIdMixin: LoginStateHolder
}

/** The stored login id, or none when signed out, read when subscribed. */
fun LoginIdMixinProvider.getLoginIdSingle(): Single<Maybe<LoginSession>> =
    Single.fromCallable { LoginSession.storedLoginId.toMaybe() }
