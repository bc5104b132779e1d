package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the sessionMixin held by the implementing screen.
 */
interface SessionMixinProvider {

    val sessionMixin: FavoriteMenuPresenter
}
