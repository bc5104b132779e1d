/*
 * Shows a dialog where the user types a code and redeems it for the signed-in user. Redeem button
 * taps and the keyboard Done action merge into one stream. A local inProgress flag drops triggers
 * while a request runs, the button cross-fades to a progress bar, and the request waits for
 * connectivity before it is sent. A 404 marks the code invalid on the input field; other errors go
 * to the session and HTTP handlers, and the stream resubscribes so the user can try again. Success
 * closes this dialog and shows a confirmation dialog.
 */
package com.evrovia.allpointsrewards.view.redeem

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.view.RxView
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.mixins.fragmentConnectivityTransformer
import com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.animateToTextColor
import com.evrovia.eaglerewards.R
import app.error.handling.httpErrorHandler
import app.error.handling.sessionExpiredHandler
import app.maybe.Maybe
import app.maybe.bind
import app.share.ShareException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import retrofit2.HttpException

class RedeemCodeDialogFragment : DialogFragment() {

    /**
     * Created in onCreateDialog and disposed in onDestroyView.
     */
    private var disposable: Disposable? = null

    /**
     * Built once per fragment, on the first redeem request.
     */
    private val serviceLazy: RedeemService by lazy {
        AllPointRewardsApplication.instance.apiRetrofit.create(
            RedeemService::class.java
        )
    }


    /**
     * At the end, the hidden view becomes INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    private fun crossFadeViews(showing: View, hiding: View) {
        val duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        showing.apply {
            alpha = 0f
            visibility = View.VISIBLE

            // The view's ViewPropertyAnimator keeps its listener between animate() calls, so
            // setListener(null) removes a FadeOutListener from an earlier fade-out that would
            // otherwise hide this view when the fade-in ends.
            animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null)
        }

        hiding.animate()
            .alpha(0f)
            .setDuration(duration)
            .setListener(FadeOutListener(hiding))
    }

    private class FadeOutListener(private val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.INVISIBLE
        }
    }

    private fun getRedeemService(): RedeemService {
        return serviceLazy
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater

        // Inflated without a parent because the view is handed to the AlertDialog builder below.
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.dialog_redeem_code, null)

        val codeField: EditText = view.findViewById(R.id.input_code)
        val redeem: Button = view.findViewById(R.id.redeem)
        val loader: ProgressBar = view.findViewById(R.id.loader)
        val codeFieldLayout: TextInputLayout = view.findViewById(R.id.input_layout_code)

        val cancel: Button = view.findViewById(R.id.cancel)

        // Carries the keyboard Done action into the same stream as button clicks.
        val keyboardActions = PublishSubject.create<Unit>()

        cancel.setOnClickListener { dismissOnCancel(it) }

        codeField.setOnEditorActionListener { v, actionId, event ->
            handleEditorAction(redeem, keyboardActions, v, actionId, event)
        }
        // Enables the redeem button only while the trimmed text is non-empty.
        codeField.addTextChangedListener(RedeemTextWatcher(redeem))

        // The lambdas below capture and change this local flag; clicks arrive on the main thread,
        // and request results are observed there.
        var inProgress = false
        val redeemClicks = RxView.clicks(redeem).map { Unit }
        // retry() resubscribes after every error, re-attaching the click and keyboard sources, so
        // one failed request does not end the stream. doOnError restores the UI before that
        // happens. On success the flag is not reset, and the dialog is dismissed.
        disposable = Observable.merge(redeemClicks, keyboardActions)
            .filter { isNotInProgress(inProgress) }
            .doOnNext {
                // Example: a tap sets inProgress to true, so a Done press before the response
                // arrives is filtered out.
                startRedeem(
                    { inProgress = it },
                    codeFieldLayout,
                    loader,
                    redeem
                )
            }
            .flatMap { redeemRequest(codeField) }
            .doOnError { handleRedeemError({ inProgress = it }, redeem, loader, codeFieldLayout, it) }
            .retry()
            .subscribe(::onRedeemSuccess)

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(getString(R.string.redeem_code))

        builder.setView(view)
        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Disposing here stops click handling and any pending request once the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposable?.dispose()
    }

    private fun handleEditorAction(
        redeem: Button,
        keyboardActions: PublishSubject<Unit>,
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        // Done is reported as handled even when the button is disabled, so with an empty code the
        // keyboard action does nothing. Other actions return false and get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (redeem.isEnabled) {
                keyboardActions.onNext(Unit)
            }
            return true
        }
        return false
    }

    private fun isNotInProgress(inProgress: Boolean): Boolean {
        return !inProgress
    }

    private fun startRedeem(
        setInProgress: (Boolean) -> Unit,
        codeFieldLayout: TextInputLayout,
        loader: ProgressBar,
        redeem: Button
    ) {
        setInProgress(true)
        // Clears an invalid-code error left by an earlier attempt.
        codeFieldLayout.error = null
        crossFadeViews(loader, redeem)
    }

    private fun redeemRequest(codeField: EditText): Observable<Unit> {
        // Surrounding spaces are removed: " AB12 " is sent as "AB12".
        val codeValue = codeField.text.toString().trim()
        // Needs a stored login GUID. The retailer id comes from a string resource, and the request
        // waits on the host activity's connectivity check.
        return getRedeemService().redeemCode(
            getString(R.string.app_retailer_value),
            AuthSession.storedLoginGuid?.string!!,
            codeValue
        ).compose(fragmentConnectivityTransformer())
            .toObservable()
    }

    private fun handleRedeemError(
        setInProgress: (Boolean) -> Unit,
        redeem: Button,
        loader: ProgressBar,
        codeFieldLayout: TextInputLayout,
        e: Throwable?
    ) {
        setInProgress(false)
        crossFadeViews(redeem, loader)
        // A 404 response is shown as an invalid code on the field rather than passed to the
        // generic handlers.
        if (e is HttpException && e.code() == 404) {
            codeFieldLayout.error = getString(R.string.code_not_valid)
        } else {
            // A null error is replaced by a ShareException; the session-expired handler is bound
            // before the HTTP error handler.
            Maybe.just(e ?: ShareException())
                .bind(sessionExpiredHandler())
                .bind(requireActivity().httpErrorHandler(null, {}))
        }
    }

    /**
     * Dismisses the code entry dialog before showing a separate confirmation dialog.
     */
    private fun onRedeemSuccess(unit: Unit) {
        dialog?.dismiss()

        AlertDialog.Builder(requireActivity()).apply {
            setTitle(R.string.code_redeemed_with_exclamation)
            setPositiveButton(getString(R.string.ok), null)
            show()
        }
    }

    private fun dismissOnCancel(it: View?) {
        dialog?.dismiss()
    }

    private class RedeemTextWatcher(private val button: Button) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Example: "   " trims to empty, which disables the button and switches its text color
            // to the grey resource.
            val isEnabled = s?.trim()?.isNotEmpty() ?: false
            val textColor = if (isEnabled) R.color.primary else R.color.black_37
            button.isEnabled = isEnabled
            button.animateToTextColor(textColor, android.R.integer.config_shortAnimTime)
        }
    }
}
