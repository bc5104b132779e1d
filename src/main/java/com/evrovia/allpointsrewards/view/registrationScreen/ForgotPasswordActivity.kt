/*
 * Lets a user ask for a password recovery email. onCreate sets up the toolbar and connectivity
 * mixins, fills in the email passed through createIntent, and logs an analytics event. Tapping the
 * button sends a recover-password POST. Its Rx chain gets show and dismiss callbacks for a
 * progress dialog, and ends either in an alert that closes the screen when dismissed or in the
 * shared error handler. Each subscription goes into a CompositeDisposable that onDestroy clears.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.model.v1Service.CommonService
import com.evrovia.allpointsrewards.model.v1Service.RecoverPasswordBody
import com.evrovia.allpointsrewards.model.v1Service.RecoverPasswordResponse
import com.evrovia.allpointsrewards.view.getRetailerValue
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.nullIfBlank
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R
import app.error.handling.combinedErrorHandler
import app.share.ShareException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.forgot_password_activity.*
import retrofit2.Retrofit

/**
 * Extra key used by both createIntent and onCreate, so the email passes through the launching
 * intent.
 */
private const val validEmailKey = "validEmail"

class ForgotPasswordActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost {

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin

    private lateinit var retrofit: Retrofit
    private lateinit var compositeDisposable: CompositeDisposable

    companion object {
        /**
         * A null email is stored as a null extra, and onCreate then reads null back from
         * getStringExtra.
         */
        fun createIntent(email: String?): Intent = Intent(AllPointRewardsApplication.instance, ForgotPasswordActivity::class.java)
            .putExtra(validEmailKey, email)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_activity)

        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { setTitle(getString(R.string.forgot_password)) }
        connectivityMixin = ConnectivityMixin(this)

        retrofit = AllPointRewardsApplication.instance.apiRetrofit
        // Each request is added here, and onDestroy clears it. A response that arrives after
        // destruction then never reaches the dialog-building handlers.
        compositeDisposable = CompositeDisposable()
        val email = intent.getStringExtra(validEmailKey)
        CountryLookup.setupEmailInput(this, email, input_email, input_layout_email)

        input_email.requestFocus()
        forgotPasswordButton.setOnClickListener(::onForgotPasswordClicked)

        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "forgot_password")
            })
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun onForgotPasswordClicked(view: View) {
        sendRecoverRequest()
    }

    private fun sendRecoverRequest() {
        run {
            // Null editable text becomes an empty string, which is sent unchanged.
            val email = this.input_email.text?.toString() ?: ""
            // This is a captured var so the second sideEffects callback can dismiss the dialog the
            // first one created. It stays null if the show callback never ran, hence the safe call
            // on dismiss.
            var progressDialog: ProgressDialog? = null
            compositeDisposable.add(retrofit.create(CommonService::class.java)
                .postRecoverPassword(RecoverPasswordBody(getRetailerValue().toInt(), email))
                .compose(connectivityTransformer<RecoverPasswordResponse>())
                .compose(sideEffects<RecoverPasswordResponse>(
                    { progressDialog = ProgressDialog.show(this, "", getString(R.string.sending_password), true) },
                    { if (!this.isFinishing) progressDialog?.dismiss() }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::showRecoverResponse, ::showRecoverError))
        }
    }

    private fun showRecoverResponse(response: RecoverPasswordResponse) {
        AlertDialog.Builder(this)
            .setMessage(response.message.nullIfBlank() ?: getString(R.string.request_password_successful))
            .setPositiveButton(getString(R.string.ok), null)
            .setOnDismissListener(::onResponseDialogDismissed)
            .show()
    }

    /**
     * Any dismissal of the result alert, by OK or otherwise, finishes the activity.
     */
    private fun onResponseDialogDismissed(dialog: DialogInterface) {
        finish()
    }

    /**
     * A null throwable is replaced with a ShareException, so combinedErrorHandler always gets a
     * value.
     */
    private fun showRecoverError(throwable: Throwable?) {
        (throwable ?: ShareException()).let(combinedErrorHandler())
    }
}
