package com.evrovia.allpointsrewards.view.launcher

/**
 * Exposes the favoriteToolbarMixin held by the implementing screen.
 */
interface SessionMixinProvider {

    val favoriteToolbarMixin: FavoriteMenuPresenter
}
