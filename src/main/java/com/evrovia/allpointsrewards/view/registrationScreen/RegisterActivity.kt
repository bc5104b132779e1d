/*
 * Hosts the registration screen and gives callers static helpers to launch it and decode its
 * outcome. start opens it for a result under a fixed request code. handleResult turns the returned
 * result code back into a RegisterResult by ordinal, and the hosted fragment sets that code.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.prefs.PrefsStore
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.launcher.ToolbarHolder
import com.evrovia.allpointsrewards.view.launcher.ToolbarHost
import com.evrovia.allpointsrewards.view.launcher.onCreateToolbarMixin
import com.evrovia.eaglerewards.R

class RegisterActivity : AppCompatActivity(), ToolbarHost {
    companion object {
        fun createIntent(): Intent {
            return Intent(AllPointRewardsApplication.instance, RegisterActivity::class.java)
        }

        // Shows registration first, carrying the next intent along, unless the user is already signed in
        fun createIntentWithNext(nextIntent: Intent): Intent {
            return if(PrefsStore.isSignedIn)
                nextIntent
            else
                createIntent().putExtra(Intent.EXTRA_INTENT, nextIntent)
        }

        /**
         * Masking the class-name hash to 16 bits keeps the code in 0..65535, the range
         * FragmentActivity accepts for startActivityForResult. start and handleResult must both
         * compute this same value.
         */
        private fun getRequestCode(): Int {
            return RegisterFragment::class.java.name.hashCode() and 0xFFFF
        }

        fun start(activity: Activity) {
            activity.startActivityForResult(createIntent(), getRequestCode())
        }

        /**
         * Returns null for any other request code, and for result codes outside the enum's
         * ordinals, such as Activity.RESULT_OK (-1). A resultCode of 0 maps to Canceled, 1 to
         * Registered and 2 to Skipped.
         */
        fun <T> handleResult(requestCode: Int, resultCode: Int, data: Intent?, resultHandler: (RegisterResult) -> T?): T? {
            return when (requestCode) {
                getRequestCode() -> {
                    RegisterResult.values().getOrNull(resultCode)?.let(resultHandler)
                }
                else -> null
            }
        }
    }

    override lateinit var toolbarMixin: ToolbarHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.register_activity)

        // toolbarMixin is lateinit, so it is assigned here before anything reads it.
        toolbarMixin = ToolbarHolder(this)
        onCreateToolbarMixin {
            setDisplayHomeAsUpEnabled(false)
            setTitle(getString(R.string.app_name))
        }

        // Runs on every onCreate, so a recreated activity logs the event again.
        AllPointRewardsApplication.instance.firebaseAnalytics.logEvent("select_content", Bundle().apply {
            putString("content_type", "registration")
        })
    }
}
