/*
 * Drives the registration choices: sign up, log in or skip. Sign-up and login run as screens
 * opened for a result. On success the fragment starts the next intent from the host's EXTRA_INTENT
 * and reports Registered, while Skip reports Skipped. Outcomes travel as RegisterResult ordinals
 * in the host's result code.
 */
package com.evrovia.allpointsrewards.view.registrationScreen

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.evrovia.allpointsrewards.core.config.isMobileIdEnabled
import com.evrovia.allpointsrewards.view.cardManagement.MobileIdActivity
import com.evrovia.eaglerewards.R

class RegisterFragment : Fragment() {
    private fun extractNextIntent(): Intent? {
        return requireActivity().intent?.extras?.get(Intent.EXTRA_INTENT) as? Intent
    }

    private fun shouldStartNextIntent(): Boolean {
        // Defaults to false when the flag is absent. createIntentWithNext never sets it, so Skip
        // on that path finishes without starting the next intent.
        return requireActivity().intent?.getBooleanExtra("skipStartsNextIntent", false) ?: false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        ProfileActivity.launcher.handleResult(requestCode, resultCode, data) { signUpResult ->
            when (signUpResult) {
                SignUpResult.SignedUp -> {
                    // With the mobile ID flag on, the next intent, possibly null, goes through
                    // MobileIdActivity.wrapIntent, and whatever it returns is started.
                    val intent = if(isMobileIdEnabled) {
                        MobileIdActivity.wrapIntent(
                            extractNextIntent()
                        )
                    } else {
                        extractNextIntent()
                    }
                    intent?.let(::startActivity)
                    setResultAndFinish(RegisterResult.Registered)
                }
                else -> {}
            }
        }

        LoginActivity.handleResult(requestCode, resultCode, data) { loginResult ->
            when (loginResult) {
                // Unlike sign-up, login inserts no mobile ID step before the next intent.
                LoginResult.LoggedIn -> {
                    extractNextIntent()?.let(::startActivity)
                    setResultAndFinish(RegisterResult.Registered)
                }
                else -> {}
            }
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.registration_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val signUpButton: Button = view.findViewById(R.id.sign_up_button)
        val loginButton: Button = view.findViewById(R.id.login_button)
        val skipButton: Button = view.findViewById(R.id.skip_button)

        signUpButton.setOnClickListener {
            ProfileActivity.launcher.start(this)
        }
        loginButton.setOnClickListener {
            LoginActivity.start(this)
        }

        skipButton.setOnClickListener {
            if (shouldStartNextIntent())
                extractNextIntent()?.let(::startActivity)
            setResultAndFinish(RegisterResult.Skipped)
        }

        // Set in advance so that leaving without a choice yields Canceled (ordinal 0).
        // setResultAndFinish later overwrites it.
        requireActivity().setResult(RegisterResult.Canceled.ordinal)
    }

    /**
     * When the fragment sits in any activity other than RegisterActivity, this does nothing: it
     * neither sets a result nor finishes. Callers have already started the next intent by then.
     */
    private fun setResultAndFinish(result: RegisterResult) {
        val activity = requireActivity()
        if (activity is RegisterActivity) {
            activity.setResult(result.ordinal)
            activity.finish()
        }
    }
}
