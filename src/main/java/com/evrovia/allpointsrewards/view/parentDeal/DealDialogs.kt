/*
 * Returns a chainable DealDialogBuilder, with or without a title, for the caller to add buttons to
 * and show.
 */
package com.evrovia.allpointsrewards.view.parentDeal

import android.content.Context

object DealDialogs {
    fun createDialog(context: Context, title: String, message: String) =
        DealDialogBuilder(
            context,
            title,
            message
        )

    fun createDialog(context: Context, message: String) =
        DealDialogBuilder(context, message)
}
