/*
 * Change-password screen: onCreate wires three password fields to their layouts, and the submit
 * button checks each with CountryLookup's password validation, then checks that the new and
 * confirm entries match, before changePassword sends all three. The request runs through the
 * connectivity transformer and a progress dialog, and its subscription lives in
 * compositeDisposable until onDestroy.
 */
package com.evrovia.allpointsrewards.view.changePasswordScreen

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.either.Either
import app.error.handling.combinedErrorHandler
import com.evrovia.allpointsrewards.model.ChangePassword
import com.evrovia.allpointsrewards.model.ChangePasswordService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.AuthSession
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.allpointsrewards.view.mixins.ConnectivityHost
import com.evrovia.allpointsrewards.view.mixins.ConnectivityMixin
import com.evrovia.allpointsrewards.view.mixins.connectivityTransformer
import com.evrovia.allpointsrewards.view.mixins.dialogSideEffectsSingle
import com.evrovia.allpointsrewards.view.registrationScreen.country.CountryLookup
import com.evrovia.eaglerewards.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Sends the current and the new password of the signed-in consumer.
 */
class ChangePasswordActivity : AppCompatActivity(), ToolbarHost, ConnectivityHost {

    companion object {
        /**
         * Uses the application instance as context, so it can be built without an activity at
         * hand.
         */
        fun createIntent(): Intent = Intent(AllPointRewardsApplication.instance, ChangePasswordActivity::class.java)
    }

    override lateinit var toolbarMixin: ToolbarHolder
    override lateinit var connectivityMixin: ConnectivityMixin
    /**
     * Holds the password request so onDestroy can dispose it and no callback reaches a destroyed
     * screen.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin { title = getString(R.string.change_password) }
        connectivityMixin = ConnectivityMixin(this)

        // The two lists are index-aligned as current, new, confirm; the zips below and the indexes
        // 0 to 2 depend on this order.
        val inputs = listOf(R.id.input_current_password, R.id.input_new_password, R.id.input_confirm_password)
            .map { findViewById<TextInputEditText>(it) }
        val layouts = listOf(R.id.input_layout_current_password, R.id.input_layout_new_password, R.id.input_layout_confirm_password)
            .map { findViewById<TextInputLayout>(it) }
        inputs.zip(layouts).forEach { (input, layout) -> CountryLookup.setupPasswordInput(this, input, layout) }

        findViewById<Button>(R.id.submit_button).setOnClickListener {
            // map runs every validation before all checks the results, so each invalid field shows
            // its error, not just the first one.
            val valid = inputs.zip(layouts).map { (input, layout) -> CountryLookup.validatePassword(this, input, layout) }.all { it is Either.Right }
            if (!valid) return@setOnClickListener
            // The match check runs only after each field passes; a mismatch flags the confirm
            // field and nothing is sent.
            if (inputs[1].text.toString() != inputs[2].text.toString()) {
                layouts[2].error = getString(R.string.passwords_do_not_match)
                return@setOnClickListener
            }
            changePassword(ChangePassword(inputs[0].text.toString(), inputs[1].text.toString(), inputs[2].text.toString()))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    private fun changePassword(body: ChangePassword) {
        // The stored login guid, or an empty string when none is stored, goes with the body;
        // connectivityTransformer and dialogSideEffectsSingle wrap the call, and results are
        // observed on the main thread, where the dialogs are shown.
        compositeDisposable.add(AllPointRewardsApplication.instance.apiRetrofit.create(ChangePasswordService::class.java)
            .putPassword(AuthSession.storedLoginGuid?.string.orEmpty(), body)
            .compose(connectivityTransformer())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(dialogSideEffectsSingle(getString(R.string.updating_account)))
            .subscribe({
                // On success the screen finishes when the confirmation dialog is dismissed,
                // whichever way; errors go to combinedErrorHandler instead.
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.password_changed))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setOnDismissListener { finish() }
                    .show()
            }) { combinedErrorHandler()(it) })
    }
}
