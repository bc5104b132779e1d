package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import app.either.Either
import app.either.UnitEither
import com.evrovia.eaglerewards.R
import io.reactivex.Observable

/**
 * A Right value meaning "no favorite config", which hides the favorite item.
 */
val configRelay =
    UnitEither.unit<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>>()

fun createFavoriteConfig(
    nextEnabled: Boolean,
    isFavoriteObservable: (LoginSession) -> Observable<String>,
    isNotFavoriteObservable: (LoginSession) -> Observable<String>
    ): Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit> = Either
        .left(Triple(nextEnabled, isFavoriteObservable, isNotFavoriteObservable))

private val SessionMixinProvider.disposables
    get() = sessionMixin.disposables

private val SessionMixinProvider.onCreateOptionsMenuSubject
    get() = sessionMixin.onCreateOptionsMenuSubject

private val SessionMixinProvider.invalidateSubject
    get() = sessionMixin.invalidateSubject

/**
 * Disposing the composite stops all presenter subscriptions for good; CompositeDisposable rejects
 * later additions, so the presenter cannot be reused after this.
 */
fun SessionMixinProvider.refreshFavoriteMenu() = disposables.dispose()

fun SessionMixinProvider.emitMenu(
    menu: Menu
) = onCreateOptionsMenuSubject.onNext(menu)

fun SessionMixinProvider.handleFavoriteClick(
    item: MenuItem
): Boolean = when (item.itemId) {
    // Returning true marks the item as handled so the activity does not pass it on.
    R.id.action_favorite -> {
        invalidateSubject.onNext(Unit)
        true
    }
    else -> false
}

fun SessionMixinProvider.emitConfig(
    config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>
) {
    sessionMixin.setConfig(config)
}
