/*
 * Wraps an AlertDialog.Builder behind a chainable API. A constructor fixes the message and an
 * optional title. Each setter forwards a button or dismiss listener and returns this same
 * instance. show() then builds and displays the dialog, so a setter called after show() only
 * affects a later show().
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class DealDialogBuilder {
    /**
     * Both constructors assign it, so the safe calls below only satisfy the nullable type.
     */
    private var builder: AlertDialog.Builder? = null

    @Suppress("NestedLambdaShadowedImplicitParameter")
    constructor(context: Context, title: String, message: String) {
        builder = AlertDialog.Builder(context).apply { setTitle(title);setMessage(message) }
    }

    constructor(context: Context, message: String) {
        builder = AlertDialog.Builder(context).apply { setMessage(message) }
    }

    fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?):
            DealDialogBuilder {
        builder?.setPositiveButton(text, listener)
        return this
    }

    fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?):
            DealDialogBuilder {

        builder?.setNegativeButton(text, listener)
        return this
    }

    fun setNeutralButton(text: String, listener: DialogInterface.OnClickListener?):
            DealDialogBuilder {
        builder?.setNeutralButton(text, listener)
        return this
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener?): DealDialogBuilder {
        builder?.setOnDismissListener(listener)
        return this
    }

    fun show() {
        // Each call builds and shows a new dialog from the settings gathered so far.
        builder?.let { it.show() }
    }
}
