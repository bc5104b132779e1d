package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the loginIdMixin held by the implementing screen.
 */
interface LoginIdMixinProvider {

    val loginIdMixin: LoginStateHolder
}
