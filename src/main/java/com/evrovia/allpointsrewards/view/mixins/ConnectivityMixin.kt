/*
 * Holds per-host connectivity state: the activity used for checks and dialogs, the tracked dialog
 * and the subject for button results.
 */
package com.evrovia.allpointsrewards.view.mixins

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.subjects.PublishSubject

class ConnectivityMixin(val activity: AppCompatActivity) {
    var dialog: AlertDialog? = null
    val connectivitySubject: PublishSubject<ConnectivityState> = PublishSubject.create()
}
