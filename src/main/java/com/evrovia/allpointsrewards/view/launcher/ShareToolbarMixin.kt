/*
 * Holds the host activity and the current share config, which starts as the no-share default.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.AppCompatActivity
import app.either.Either

class ShareToolbarMixin(
        val activity: AppCompatActivity
) {
    var shareConfig: Either<() -> Unit, Unit> = shareConfigHolder
}
