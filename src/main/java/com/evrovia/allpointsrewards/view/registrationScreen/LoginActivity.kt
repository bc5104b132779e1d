/*
 * Runs email-and-password login. A fragment launches this activity through start and decodes its
 * outcome with handleResult, and both use the same class-derived request code. Tapping sign in
 * validates the password, fetches the consumer with basic auth and refreshes the volatile
 * database. Then, on the main thread, it saves the session and credentials and finishes with
 * LoggedIn. Failures go through onLoginError, which turns an HTTP 401 into an invalid-user dialog.
 * Result codes are LoginResult ordinals, and the result stays Canceled from onCreate until a login
 * succeeds.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.database.VolatileDatabase
import com.evrovia.allpointsrewards.core.fcm.PushNotificationTokenWorker
import com.evrovia.allpointsrewards.core.mixpanel.MixpanelEvent
import com.evrovia.allpointsrewards.model.v1Service.ConsumerResponse
import com.evrovia.allpointsrewards.model.v1Service.ConsumerService
import com.evrovia.allpointsrewards.view.setCrashlyticsUser
import com.evrovia.allpointsrewards.view.showKeyboard
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.EmailCredential
import com.evrovia.allpointsrewards.view.launcher.LoginPassword
import com.evrovia.allpointsrewards.view.launcher.LoginSession
import com.evrovia.allpointsrewards.view.launcher.SecuredData
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.DialogException
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.sideEffects
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R

import app.either.binding
import app.either.unitEither
import app.error.handling.combinedErrorHandler
import app.prefs.PrefsStore
import app.share.ShareException
import okhttp3.Credentials

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import retrofit2.HttpException
import retrofit2.Retrofit

class LoginActivity : AppCompatActivity(),
    ToolbarHost,
    ConnectivityHost
{
    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin

    companion object{

        /**
         * Returns the handler's value only when the request code is this activity's code and the
         * result code is a valid LoginResult ordinal; otherwise it returns null. For example, a
         * result code of LoggedIn.ordinal yields resultHandler(LoggedIn), while a negative code or
         * one past the last ordinal yields null.
         */
        fun <A> handleResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?,
            resultHandler: (LoginResult) -> A
        ): A? {
            if (requestCode == LoginActivity.requestCode()) {
                LoginResult.values().getOrNull(resultCode)?.let {
                    return resultHandler(it)
                }
            }
            return null
        }

        /**
         * Launches through the fragment, so the result comes back to that fragment rather than to
         * its activity.
         */
        fun start(fragment: Fragment) {
            fragment.apply {
                startActivityForResult(createIntent(), requestCode())
            }
        }

        /**
         * Built from the application context, so it needs no activity reference.
         */
        private fun createIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, LoginActivity::class.java)
        }

        // Request code derived from the class name, kept within 16 bits
        private fun requestCode(): Int {
            // The mask keeps only the low 16 bits, giving 0..65535 even for a negative hash; a
            // hash of -1, for instance, becomes 65535. Fragments only accept request codes that
            // fit in 16 bits.
            return LoginActivity::class.java.name.hashCode().and(0xFFFF)
        }

        /**
         * Waits for the volatile database refresh and then re-emits the fetched consumer, so
         * success is reported only after the refresh emits.
         */
        @JvmStatic
        private fun saveConsumer(consumer: ConsumerResponse) =
            VolatileDatabase.refreshAsync().map { returnConsumer(consumer, it) }

        /**
         * Discards the refresh's Unit value and passes the consumer through unchanged.
         */
        @JvmStatic
        private fun returnConsumer(consumer: ConsumerResponse, unit: Unit) = consumer

        @JvmStatic
        private fun onSignInClick(activity: LoginActivity, view: View) {
            activity.signIn()
        }

        @JvmStatic
        private fun onForgotPasswordClick(activity: LoginActivity, view: View) {
            // Clears the typed password and its error before leaving, while the typed email is
            // handed on to the forgot-password screen.
            activity.inputPassword.text?.clear()
            activity.inputLayoutPassword.error = null
            activity.startActivity(ForgotPasswordActivity.createIntent(activity.inputEmail.text.toString()))
            // Zero animation ids turn the transition off.
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Requires loginId, guid and email to be non-null; the !! operators throw otherwise.
         */
        @JvmStatic
        private fun onLoginSuccess(password: String, activity: LoginActivity, consumer: ConsumerResponse) {
            AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null)
            // Persists the login and auth sessions, the email and the password exactly as typed.
            SecuredData.save(
                SecuredData(
                    LoginSession(consumer.loginId?.toString()!!),
                    AuthSession(consumer.guid!!),
                    EmailCredential(consumer.email!!),
                    LoginPassword(password)
                )
            )
            PrefsStore.saveUserString(
                activity,
                consumer.firstName,
                "login_user_name"
            )
            setCrashlyticsUser(consumer.guid, "${consumer.firstName} ${consumer.lastName}", consumer.email)
            // Resets pref_drop_send_notification_until to 0 for the newly signed-in user.
            AllPointRewardsApplication.instance.globalSharedPreferences.edit()
                .putLong(activity.getString(R.string.pref_drop_send_notification_until), 0)
                .apply()
            PushNotificationTokenWorker.enqueueSync()
            MixpanelEvent.SignIn.track()
            // This ordinal is the result code that handleResult maps back to LoggedIn.
            activity.setResult(LoginResult.LoggedIn.ordinal)
            activity.finish()
        }

        @JvmStatic
        private fun onLoginError(activity: LoginActivity, error: Throwable?) {
            // A null error is replaced with ShareException so the chain always carries a value.
            (error ?: ShareException())
                .let {
                    when (it) {
                        is HttpException -> {
                            // Only a 401 becomes an invalid-user DialogException; other HTTP codes
                            // and non-HTTP errors reach the combined handler unchanged.
                            if (it.code() == 401) {
                                DialogException(activity.getString(R.string.invalid_user))
                            } else it
                        }
                        else -> it
                    }
                }
                .let(activity.combinedErrorHandler())
        }
    }

    //views
    private lateinit var inputEmail : TextInputEditText
    private lateinit var signInButton : Button
    private lateinit var forgotPassword : TextView
    private lateinit var inputPassword : TextInputEditText
    private lateinit var inputLayoutPassword : TextInputLayout
    private lateinit var inputLayoutEmail : TextInputLayout

    // Services
    private lateinit var retrofit: Retrofit
    // Holds the current sign-in request; signIn clears it before adding each new one.
    private lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        // Set before onCreateToolbarMixin is called on this host; reading the lateinit property
        // earlier would throw.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            title = this@LoginActivity.getString(R.string.log_in)
        }

        connectivityMixin = ConnectivityMixin(this)

        val allPointRewardsApplication = AllPointRewardsApplication.instance
        retrofit = allPointRewardsApplication.apiRetrofit
        compositeDisposable = CompositeDisposable()

        inputEmail = findViewById(R.id.input_email)
        inputEmail.requestFocus()
        // Focuses the email field and opens the keyboard so typing can start at once.
        showKeyboard()

        signInButton = findViewById(R.id.sign_in_button)
        signInButton.setOnClickListener { onSignInClick(this, it) }

        inputPassword = findViewById(R.id.input_password)
        inputLayoutPassword = findViewById(R.id.input_layout_password)

        inputLayoutEmail = findViewById(R.id.input_layout_email)

        forgotPassword = findViewById(R.id.forgot_password)
        forgotPassword.setOnClickListener { onForgotPasswordClick(this, it) }

        CountryLookup.setupEmailInput(this, "", inputEmail, inputLayoutEmail)

        CountryLookup.setupPasswordInput(this, inputPassword, inputLayoutPassword)

        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent(
            FirebaseAnalytics.Event.SELECT_CONTENT,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "login")
            }
        )

        // Default result until onLoginSuccess replaces it, so leaving the screen any other way
        // reports Canceled.
        setResult(LoginResult.Canceled.ordinal)
    }

    // Validates the password, then fetches the consumer with basic auth and stores it
    private fun signIn() {
        // Password validation runs first, and the request block is bound after it.
        unitEither()
            .binding {
                CountryLookup.validatePassword(this, inputPassword, inputLayoutPassword)
            }
            .binding {
                val user = inputEmail.text.toString()
                val password = inputPassword.text.toString()
                var tempDialog: ProgressDialog? = null
                // Disposes any earlier sign-in still in flight, so repeated taps leave only one
                // request subscribed.
                compositeDisposable.clear()
                // Credentials.basic encodes user:password as a Basic authorization value. The
                // callbacks are observed on the main thread, where they touch views and finish the
                // activity.
                compositeDisposable.add(
                    retrofit.create(ConsumerService::class.java )
                        .getConsumer(Credentials.basic( user, password) )
                        .compose(connectivityTransformer())
                        .flatMap { saveConsumer(it) }
                        .compose(
                            sideEffects(
                                onSubscribed = {
                                    tempDialog = ProgressDialog.show(
                                        this,
                                        "",
                                        getString(R.string.signing_in),
                                        true
                                    )
                                },
                                onFinish = {
                                    if (!isFinishing) {
                                        // Skips dismissal once the activity is finishing.
                                        tempDialog?.dismiss()
                                    }
                                }
                            )
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onLoginSuccess(password, this, it) }, { onLoginError(this, it) }))
                // Returns success for this step; the outcome of the request arrives later through
                // the subscribe callbacks.
                unitEither()
            }
    }
}
