/*
 * When invoked, shows an indeterminate progress dialog with the updating-account text and stores
 * it in the shared holder, replacing any earlier reference.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog

import com.evrovia.eaglerewards.R

import kotlin.jvm.internal.Ref

internal class UpdatingAccountDialog(private val dialog : Ref.ObjectRef<ProgressDialog?>, private val activity : ProfileActivity) : () -> Unit {
    override fun invoke(){
        dialog.element = ProgressDialog.show(
            activity,
            "",
            activity.getString(R.string.updating_account),
            true
        )
    }
}
