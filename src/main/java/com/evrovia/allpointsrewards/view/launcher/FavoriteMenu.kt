/*
 * Lets a SessionMixinProvider drive the favorite toolbar button by forwarding everything to its
 * favoriteToolbarMixin. Configs go through setConfig, created menus go to
 * onCreateOptionsMenuSubject, and clicks on the favorite item go to invalidateSubject. A config is
 * either a Left holding the current enabled flag and the favorite and unfavorite request
 * factories, or a Right of Unit.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import app.either.Either
import app.either.unit
import com.evrovia.eaglerewards.R
import io.reactivex.Observable

/**
 * The Right of Unit config, which carries no enabled flag and no requests.
 */
val configRelay: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit> =
    unit

fun createFavoriteConfig(
    nextEnabled: Boolean,
    isFavoriteObservable: (LoginSession) -> Observable<String>,
    isNotFavoriteObservable: (LoginSession) -> Observable<String>
    ): Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit> = Either
        .left(Triple(nextEnabled, isFavoriteObservable, isNotFavoriteObservable))

private val SessionMixinProvider.disposables
    get() = favoriteToolbarMixin.disposables

private val SessionMixinProvider.onCreateOptionsMenuSubject
    get() = favoriteToolbarMixin.onCreateOptionsMenuSubject

private val SessionMixinProvider.invalidateSubject
    get() = favoriteToolbarMixin.invalidateSubject

/**
 * Calls dispose on the mixin's disposables.
 */
fun SessionMixinProvider.refreshFavoriteMenu() = disposables.dispose()

fun SessionMixinProvider.emitMenu(
    menu: Menu
) = onCreateOptionsMenuSubject.onNext(menu)

fun SessionMixinProvider.handleFavoriteClick(
    item: MenuItem
): Boolean = when (item.itemId) {
    // Only the favorite item is consumed; returning false leaves every other item for the caller
    // to handle.
    R.id.action_favorite -> {
        invalidateSubject.onNext(Unit)
        true
    }
    else -> false
}

fun SessionMixinProvider.emitConfig(
    config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>
) {
    favoriteToolbarMixin.setConfig(config)
}
