package com.evrovia.allpointsrewards.view.mixins

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.evrovia.allpointsrewards.view.findActivity
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.eaglerewards.R
import app.font.FontFamily
import io.reactivex.CompletableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Whether there is an active network and it is connected
 */
val Context.isNetworkConnected: Boolean
    get() {
        // Throws ClassCastException if the service is unavailable; getSystemService returns null
        // only on platforms without connectivity.
        val connectivityManager = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // No active network at all counts as disconnected rather than an error.
        return activeNetwork?.isConnected ?: false
    }

// Set of callback to be invoked when the current dialog is dismissed
// Callbacks are added when [showAlertDialog] or [showOrPending] is called
private val pendingDismissCallbacks = mutableSetOf<() -> Unit>()

// The dialog currently shown, or null if there is none
private var currentDialog: AlertDialog? = null

/**
 * Displays a blocking `ProgressDialog` through transformation of a
 * [Single] until the subscription ends.
 * @param message message to be displayed over the dialog
 * @param fontFamily optional font family for the dialog
 */
fun <T> Activity.dialogSideEffectsSingle(message: String, fontFamily: FontFamily? = null): SingleTransformer<T, T> {

    val context = this
    return SingleTransformer { source ->
        val progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            // Not cancelable, so the user cannot dismiss it while the work is still running.
            setCancelable(false)
        }

        // Observing on the main thread makes doFinally run there, where dismissing a dialog is
        // allowed.
        source
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressDialog.show()
                fontFamily?.let {
                    progressDialog.addTypeface(fontFamily)
                }
            }.doFinally {
                // Skipped once the activity is finishing, since its window may already be going
                // away.
                if (!isFinishing) {
                    progressDialog.dismiss()
                }
            }
    }
}

/**
 * Displays a blocking `ProgressDialog` through transformation of a
 * [Maybe] until the subscription ends.
 * @param message message to be displayed over the dialog
 * @param fontFamily optional font family for the dialog
 */
fun <T> Activity.dialogSideEffectsMaybe(message: String, fontFamily: FontFamily? = null): MaybeTransformer<T, T> {

    val context = this
    return MaybeTransformer { source ->
        val progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
        }

        source
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                progressDialog.show()
                fontFamily?.let {
                    progressDialog.addTypeface(fontFamily)
                }
            }.doFinally {
                // Skipped once the activity is finishing, since its window may already be going
                // away.
                if (!isFinishing) {
                    progressDialog.dismiss()
                }
            }
    }
}

/**
 * composes a series of side effects over a [Single] transformation
 * to perform operations over certain subscriptions events
 */
fun <T> sideEffects(onSubscribed: () -> Unit, onFinish: () -> Unit): SingleTransformer<T, T> {
    return SingleTransformer { source ->
        source.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }
}

/**
 * composes a series of side effects over a [Completable] transformation
 * to perform operations over certain subscriptions events
 */
fun sideEffectsCompletable(onSubscribed: () -> Unit, onFinish: () -> Unit): CompletableTransformer {
    return CompletableTransformer { source ->
        source.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }
}

/**
 * composes a series of side effects over a [Maybe] transformation
 * to perform operations over certain subscriptions events
 */
fun <T> sideEffectsMaybe(onSubscribed: () -> Unit, onFinish: () -> Unit): MaybeTransformer<T, T> {
    return MaybeTransformer { source ->
        source.observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { onSubscribed() }
            .doFinally { onFinish() }
    }
}

/**
 * Shows an alert dialog with a positive button OK and no other options,
 * unless another dialog is already displayed.
 * [onDismiss] is invoked once the current dialog is dismissed.
 */
fun Activity.showAlertDialog(message: String, onDismiss: () -> Unit, fontFamily: FontFamily? = null) {

    forgetDialogOfDestroyedActivity()
    // Only one dialog at a time; later calls just queue their callback for the current one.
    if (currentDialog == null) {
        try {
            // create builder
            val builder = AlertDialog.Builder(this).apply {
                setMessage(message)
                setPositiveButton(this@showAlertDialog.getString(R.string.ok), null)
                // Dismissing runs every queued callback, including those from calls that showed
                // nothing.
                setOnDismissListener { clearDismissCallbacks() }
            }

            currentDialog = builder.show()
            if (fontFamily != null) {
                currentDialog?.addTypeface(fontFamily)
            }

        } catch (exception: WindowManager.BadTokenException) {
            // The window token is gone, so flush the queued callbacks now instead of waiting for a
            // dismiss that never comes.
            clearDismissCallbacks()
        }
    }

    // Added after the show attempt, so on BadTokenException this callback waits for the next
    // dialog's dismissal. Being a set, adding the same lambda instance twice queues it once.
    pendingDismissCallbacks.add(onDismiss)
}

/**
 * If no dialog is being displayed, shows the one built by [dialog].
 * Declare the pending callback which will be executed when the dialog is dismissed.
 */
fun showOrPending(dialog: AlertDialog.Builder, onDismiss: () -> Unit, fontFamily: FontFamily? = null) {

    // Shares the single-dialog queue with showAlertDialog; the builder is ignored while another
    // dialog is shown.
    forgetDialogOfDestroyedActivity()
    if (currentDialog == null) {

        try {
            // when there isn't any other dialog being displayed, show the dialog and
            // assign onDismiss to clear() the current dialogs
            dialog.setOnDismissListener { clearDismissCallbacks() }

            currentDialog = dialog.show()
            if (fontFamily != null) {
                currentDialog?.addTypeface(fontFamily)
            }
        } catch (exception: WindowManager.BadTokenException) {
            clearDismissCallbacks()
        }
    }

    // add every dismiss callback into hash set
    pendingDismissCallbacks.add(onDismiss)
}

// Runs and clears the pending dismiss callbacks and forgets the current dialog
private fun clearDismissCallbacks() {
    // Callbacks run in set iteration order before clearing, while currentDialog is still set.
    pendingDismissCallbacks.forEach { it.invoke() }
    pendingDismissCallbacks.clear()
    currentDialog = null
}

// A dialog whose activity was destroyed while it showed never reports its dismissal, so its queued
// callbacks are flushed now, as when the window token is gone.
private fun forgetDialogOfDestroyedActivity() {
    val activity = currentDialog?.context?.let { runCatching { it.findActivity() }.getOrNull() }
    if (activity?.isDestroyed == true) clearDismissCallbacks()
}

/**
 * Get confirmation or decision over an alert dialog.
 * Emits [Unit] when the positive button is clicked and completes empty
 * if the dialog gets dismissed by other means.
 */
fun Context.getDialogMaybe(
    title: String,
    message: String,
    positive: String,
    negativeText: String? = null
): Maybe<Unit> {

    val context = this
    return Maybe.create<Unit> { maybeEmitter ->

        val builder = AlertDialog.Builder(context).apply {

            this.setTitle(title)
            this.setMessage(message)

            // Guards against emitting after the subscriber disposed, which the emitter would
            // otherwise drop or reject.
            this.setPositiveButton(positive, { _, _ ->
                if (!maybeEmitter.isDisposed) maybeEmitter.onSuccess(Unit)
            })

            // Cancel (back or outside tap) and the negative button complete the Maybe empty.
            this.setOnCancelListener({
                if (!maybeEmitter.isDisposed) maybeEmitter.onComplete()
            })

            negativeText?.let {
                this.setNegativeButton(negativeText, { _, _ ->
                    if (!maybeEmitter.isDisposed) maybeEmitter.onComplete()
                })
            }
        }

        val dialogInstance = builder.show()

        // Disposing the subscription closes the dialog so it does not outlive its subscriber.
        maybeEmitter.setCancellable {
            dialogInstance.dismiss()
        }

    }.subscribeOn(AndroidSchedulers.mainThread())
}
