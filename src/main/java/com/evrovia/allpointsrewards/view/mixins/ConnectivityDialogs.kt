/*
 * Makes Rx Single work wait until the network is available, for activities that implement
 * ConnectivityHost. awaitConnectivity emits Connected at once when the activity reports a
 * connection. Otherwise it shows a no-internet dialog that cannot be dismissed by back or outside
 * taps, and waits for the next state that the dialog buttons push into the mixin's subject.
 * connectivityTransformer subscribes the wrapped Single on io after that state and delivers
 * results on the main thread.
 */
package com.evrovia.allpointsrewards.view.mixins

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.font.FontFamily
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.addTypeface
import com.evrovia.eaglerewards.R
import io.reactivex.Single
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun ConnectivityHost.activityOf(): AppCompatActivity {
    return connectivityMixin.activity
}

private fun ConnectivityHost.connectivitySubjectOf() = connectivityMixin.connectivitySubject

private var ConnectivityHost.dialogOf: AlertDialog?
    get() = connectivityMixin.dialog
    set(value) {
        connectivityMixin.dialog = value
    }

/**
 * awaitConnectivity's subscribeOn(mainThread) sits closer to the source, so the check and dialog
 * stay on the main thread despite the later subscribeOn(io).
 */
fun ConnectivityHost.fetchConsumer(): Single<ConsumerResponse> {
    return AllPointRewardsApplication.instance.apiRetrofit.create(ConsumerService::class.java)
        .getConsumer()
        .compose(connectivityTransformer())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

private fun ConnectivityHost.checkConnectivityThenShow(font: FontFamily?, unit: Unit): Single<ConnectivityState> {
    return if (activityOf().isNetworkConnected) {
        Single.just(ConnectivityState.Connected)
    } else {
        showNoInternetDialog(font)
        // A PublishSubject does not replay, so only a button result pushed after this subscription
        // completes the wait.
        connectivitySubjectOf().take(1).firstOrError()
    }
}

/**
 * Single.just(Unit).flatMap defers the check to subscription time, so each subscriber re-reads the
 * network state.
 */
fun ConnectivityHost.awaitConnectivity(font: FontFamily?): Single<ConnectivityState> {
    return Single.just(Unit)
        .flatMap { checkConnectivityThenShow(font, it) }
        .subscribeOn(AndroidSchedulers.mainThread())
}

private fun ConnectivityHost.showNoInternetDialog(font: FontFamily?) {
    // While a dialog is showing, callers add no second one; they all wait on the same subject
    // emission.
    if (dialogOf?.isShowing != true) {

        val builder = AlertDialog.Builder(activityOf())
        builder
            .setTitle(activityOf().getString(R.string.no_internet_connectivity))
            .setMessage(activityOf().getString(R.string.no_internet_connectivity_message))
            .setPositiveButton(activityOf().getString(R.string.try_again)) { di, i -> onRetryClicked(font, di, i) }
            .setNegativeButton(activityOf().getString(R.string.cancel)) { di, i -> onCancelClicked(di, i) }
            .setCancelable(false)

        val dialog = builder.show()
        font?.let { dialog.addTypeface(it) }
        dialogOf = dialog
    }
}

fun <T> ConnectivityHost.connectivityTransformer(font: FontFamily? = null): SingleTransformer<T, T> {
    return SingleTransformer { observable ->
        awaitConnectivity(font)
            .flatMap {
                // The emitted state is ignored, so Disconnected from Cancel also proceeds to
                // subscribe the wrapped Single.
                observable
                    .subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}

/**
 * requireActivity() must implement ConnectivityHost, or the cast throws.
 */
fun <T> Fragment.fragmentConnectivityTransformer(font: FontFamily? = null): SingleTransformer<T, T> {
    return SingleTransformer { observable ->
        (requireActivity() as ConnectivityHost).awaitConnectivity(font)
            .flatMap {
                observable.subscribeOn(Schedulers.io())
            }
            .observeOn(AndroidSchedulers.mainThread())
    }
}

private fun ConnectivityHost.onRetryClicked(font: FontFamily?, di: DialogInterface, i: Int) {
    // Cleared first so the isShowing guard in showNoInternetDialog does not block a replacement
    // dialog.
    dialogOf = null
    if (activityOf().isNetworkConnected) {
        connectivitySubjectOf().onNext(ConnectivityState.Connected)
    } else {
        showNoInternetDialog(font)
    }
}

private fun ConnectivityHost.onCancelClicked(di: DialogInterface, i: Int) {
    dialogOf = null
    connectivitySubjectOf().onNext(ConnectivityState.Disconnected)
}
