/*
 * Controls a toolbar share action through an Either config. Left holds the action to run and shows
 * the share menu; Right (unit) hides it. applyShareConfig stores a new config on the host's
 * ShareToolbarMixin and rebuilds the options menu when needed. inflateShareMenu and
 * onShareItemSelected then read whichever config is current.
 */
package com.evrovia.allpointsrewards.view.launcher

import android.view.Menu
import android.view.MenuItem
import app.either.Either
import app.either.unit
import com.evrovia.eaglerewards.R

/**
 * The default config has no share action, so no share menu is shown.
 */
val shareConfigHolder: Either<() -> Unit, Unit> = unit

fun createShareConfig(shareObservable: () -> Unit): Either<() -> Unit, Unit> {
    return Either.left(shareObservable)
}

private val SummaryHost.shareConfig get() = shareToolbarMixin.shareConfig
private val SummaryHost.shareActivity get() = shareToolbarMixin.activity

// Distinguishes configs that show the share menu (1) from those that don't (2).
private val Either<() -> Unit, Unit>.configKind: Int get() {
    return when (this) {
        is Either.Left -> 1
        is Either.Right -> 2
    }
}

fun SummaryHost.applyShareConfig(shareConfig: Either<() -> Unit, Unit>) {
    if (this.shareConfig == shareConfig) {
        return
    }

    val oldConfigKind = this.shareConfig.configKind
    this.shareToolbarMixin.shareConfig = shareConfig

    // Replacing one Left with another keeps the same menu and only swaps the action. A kind
    // change, such as 1 to 2, forces inflateShareMenu to run again.
    if (oldConfigKind != this.shareConfig.configKind) {
        shareActivity.invalidateOptionsMenu()
    }
}

fun SummaryHost.inflateShareMenu(menu: Menu) {
    when (shareConfig) {
        is Either.Left ->
            shareActivity.menuInflater.inflate(R.menu.share_menu, menu)
        is Either.Right -> return
    }
}

fun SummaryHost.onShareItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
        R.id.action_share -> {
            // action_share is reported as handled even under a Right config, so the item is
            // consumed either way.
            when (val config = shareConfig) {
                is Either.Left -> config.value.invoke()
                is Either.Right -> return true
            }
            true
        }
        else -> false
    }
}
