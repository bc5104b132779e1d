/*
 * Runs the favorite toolbar button as three Rx chains fed by one config stream. Configs decide
 * whether the menu is invalidated. Created menus are paired with the newest config to inflate and
 * style the item. Clicks sample the newest config and start a favorite or unfavorite request. Each
 * request result is pushed back through setConfig, which closes the loop and updates the icon and
 * the config used by the next click.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import app.either.Either
import app.maybe.Maybe
import app.maybe.just
import app.maybe.valueOrNull
import com.evrovia.eaglerewards.R
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

class FavoriteMenuPresenter(
    private val registrationObservableMixin: LoginIdMixinProvider
) {
    /**
     * This subject does not replay, so a menu or click that arrives before the first config has
     * nothing to combine with and is dropped.
     */
    private val configSubject =
        PublishSubject.create<Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>>()
    val onCreateOptionsMenuSubject = PublishSubject.create<Menu>()
    val invalidateSubject = PublishSubject.create<Unit>()
    val disposables = CompositeDisposable()

    init {
        // Only a change of state code invalidates the menu. Left(true) followed by another
        // Left(true) with new lambdas both map to 1, so the second is skipped.
        disposables.add(configSubject
            .map { toStateCode(it) }
            .distinctUntilChanged()
            .subscribe({ invalidateMenu(it) }, this::onStateError))

        // Each created menu is paired with the newest config. A Right config yields nothing, so
        // the favorite item is not inflated.
        disposables.add(onCreateOptionsMenuSubject
            .withLatestFrom(configSubject, { menu, config -> Pair(menu, config) }
            )
            .flatMap { (menu, config) -> mapMenuConfig(menu, config) }
            .subscribe({ (menu, enabled) -> inflateFavoriteMenu(menu, enabled) }, this::onMenuError))

        // Each favorite click takes the latest config and runs its favorite / unfavorite request
        disposables.add(Observable.switchOnNext(configSubject.sample(invalidateSubject)
            .flatMap { config -> resolveFavoriteConfig(config) })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> showFavoriteError(result) }, this::onConfigError))
    }

    private fun invalidateMenu(stateCode: Int) =
        registrationObservableMixin.loginIdMixin.activity.invalidateOptionsMenu()

    private fun showFavoriteError(result: Pair<Triple<Boolean,
        (LoginSession) -> Observable<String>,
        (LoginSession) -> Observable<String>>, Maybe<String>>) {

        val (triple, loginIdResult) = result
        val (enabled, isFavoriteObservable, isNotFavoriteObservable) = triple
        // Every result becomes the new config, so the menu follows the enabled flag carried in
        // that result.
        setConfig(createFavoriteConfig(enabled, isFavoriteObservable, isNotFavoriteObservable))

        // A message in the result is shown in a dialog with an OK button; a result without a
        // message shows nothing.
        loginIdResult.valueOrNull()?.let { error ->
            AlertDialog.Builder(registrationObservableMixin.loginIdMixin.activity)
                .setTitle(registrationObservableMixin.loginIdMixin.activity.getString(R.string.favorite_error))
                .setMessage(error)
                .setPositiveButton(registrationObservableMixin.loginIdMixin.activity.getString(R.string.ok), null)
                .show()
        }
    }

    private fun onStateError(throwable: Throwable) = Unit

    private fun mapMenuConfig(
        menu: Menu,
        config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>
    ): ObservableSource<Pair<Menu, Boolean>> = when (config) {
        is Either.Left -> {
            // Only the enabled flag is needed to style the item.
            val (enabled) = config.value
            Observable.just(Pair(menu, enabled))
        }
        is Either.Right -> Observable.empty()
    }

    private fun inflateFavoriteMenu(menu: Menu, enabled: Boolean) {
        val activity: Activity = registrationObservableMixin.loginIdMixin.activity
        activity.menuInflater.inflate(R.menu.favorite_menu, menu)
        val favorite: MenuItem = menu.findItem(R.id.action_favorite)

        when {
            // Enabled means already favorited, so the item shows the filled icon and offers to
            // unfavorite.
            enabled -> {
                favorite.setIcon(R.drawable.ic_favorite)
                favorite.title = activity.getString(R.string.unfavorite)
            }
            else -> {
                favorite.setIcon(R.drawable.ic_favorite_outline)
                favorite.title = activity.getString(R.string.favorite)
            }
        }
    }

    private fun onMenuError(throwable: Throwable) = Unit

    /**
     * With a session, enabled true calls the unfavorite factory and false calls the favorite
     * factory. Each String emitted is paired, as a message, with the pre-click flag, which undoes
     * the optimistic toggle. Without a session, it emits the pre-click flag with no message, so
     * the toggle reverts without a dialog.
     */
    private fun loadFavoriteState(enabled: Boolean,
                                  isFavoriteObservable: (LoginSession) -> Observable<String>,
                                  isNotFavoriteObservable: (LoginSession) -> Observable<String>,
                                  loginIdResult: Maybe<LoginSession>) =
        loginIdResult.valueOrNull()?.let { loginId ->
            when {
                enabled -> isNotFavoriteObservable(loginId)
                else -> isFavoriteObservable(loginId)
            }.map { error -> Pair(Triple(enabled, isFavoriteObservable, isNotFavoriteObservable), error.just()) }
        } ?: Observable.just(Pair(Triple(enabled, isFavoriteObservable, isNotFavoriteObservable), Maybe.none()))

    private fun onConfigError(throwable: Throwable) = Unit

    /**
     * The codes are 1 for enabled, 2 for disabled and 3 for Right.
     */
    private fun toStateCode(config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>): Int =
        when (config) {
            is Either.Left -> when {
                config.value.first -> 1 // Favorite Enabled
                else -> 2 // Favorite Disabled
            }
            is Either.Right -> 3
        }

    /**
     * Every config, including a Right, reaches all three chains; a Left is rewrapped with the same
     * three values.
     */
    fun setConfig(
        config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>
    ) = configSubject.onNext(when (config) {
        is Either.Left -> {
            val (enabled, isFavoriteObservable, isNotFavoriteObservable) = config.value
            Either.left(Triple(enabled, isFavoriteObservable, isNotFavoriteObservable))
        }
        is Either.Right -> config
    })

    /**
     * Each click's request is wrapped in Observable.just so switchOnNext can switch between
     * requests. startWith first emits the flipped flag, so the menu toggles before the request
     * runs; for example, enabled true first yields false. A failure becomes the pre-click flag
     * with the exception message, or the favorite_error string when the message is null. A Right
     * config starts no request.
     */
    private fun resolveFavoriteConfig(
        config: Either<Triple<Boolean, (LoginSession) -> Observable<String>, (LoginSession) -> Observable<String>>, Unit>
    ) = when (config) {
        is Either.Left -> {
            val (enabled, isFavoriteObservable, isNotFavoriteObservable) = config.value
            Observable.just(
                registrationObservableMixin.getLoginIdSingle()
                    .flatMapObservable { loginIdResult ->
                        loadFavoriteState(enabled, isFavoriteObservable, isNotFavoriteObservable, loginIdResult)
                    }
                    .onErrorReturn { throwable ->
                        Pair(Triple(enabled, isFavoriteObservable, isNotFavoriteObservable),
                            (throwable.message
                                ?: registrationObservableMixin.loginIdMixin.activity.getString(R.string.favorite_error)).just())
                    }
                    .startWith(Pair(Triple(!enabled, isFavoriteObservable, isNotFavoriteObservable), Maybe.none()))
            )
        }
        is Either.Right -> Observable.empty()
    }
}
