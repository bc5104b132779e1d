/*
 * When ConfigWorker reports the version as current, downloads config data before moving on;
 * otherwise opens the next screen at once. The download loops on the main dispatcher. Success
 * opens the next screen, while a failure or no network waits on a retry dialog and then tries
 * again. The next screen is the intent given to createIntent, or the dashboard.
 */
package com.evrovia.allpointsrewards.view

import android.app.ProgressDialog
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.either.Either
import com.evrovia.allpointsrewards.core.config.ConfigWorker
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.mixins.isNetworkConnected
import com.evrovia.eaglerewards.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Set only on the download path, so onDestroy checks isInitialized before cancelling.
     */
    lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!ConfigWorker.isVersionCurrent()) {
            openNextScreen()
        } else {
            job = Job()
            val scope = CoroutineScope(Dispatchers.Main + job)
            val progressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading_with_ellipsis))
                isIndeterminate = true
                window?.clearFlags(FLAG_DIM_BEHIND)
            }
            scope.launch {
                // Repeats until a download succeeds or the activity is finishing; the progress
                // dialog first appears only after a failed attempt.
                while (true) {
                    if (isNetworkConnected) {
                        try {
                            // A Left result is rethrown so that download errors and thrown
                            // exceptions share the catch below.
                            when (val result = with(ConfigWorker) { this@SplashActivity.downloadConfigData() }) {
                                is Either.Left -> throw result.value
                                is Either.Right -> result.value
                            }
                            progressDialog.hide()
                            openNextScreen()
                            break
                        } catch (e: Throwable) {
                            // Breaking here stops the loop from prompting on an activity that is
                            // going away.
                            if (isFinishing) {
                                break
                            } else {
                                showErrorDialog(R.string.something_went_wrong_message)
                            }
                        }
                    } else {
                        showErrorDialog(R.string.no_network_connection_message)
                    }
                    progressDialog.show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    /**
     * Suspends until Retry is tapped; the dialog can't be cancelled, so Retry is the only way the
     * loop resumes.
     */
    private suspend fun showErrorDialog(@StringRes errorMessageRes: Int) = suspendCoroutine<Unit> { continuation ->
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(getString(errorMessageRes))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.retry)) { _, _ ->
                continuation.resume(Unit)
            }
            .create()
        alertDialog.window?.clearFlags(FLAG_DIM_BEHIND)
        alertDialog.show()
    }

    private fun openNextScreen() {
        // Falls back to the dashboard when the nextIntent extra is missing or isn't an Intent.
        val nextIntent = intent.extras?.get("nextIntent") as? Intent
        startActivity(nextIntent ?: DashboardActivity.createIntent())
        // Finishing removes the splash screen; the transition fades it out with no enter
        // animation.
        finish()
        overridePendingTransition(0, R.anim.fade_activity_out)
    }

    companion object {
        fun createIntent(nextIntent: Intent): Intent {
            // The clear-task flags start the splash screen in a fresh task, dropping any
            // activities already there.
            return Intent(AllPointRewardsApplication.instance, SplashActivity::class.java)
                .addFlags(FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
                .apply {
                    putExtra("nextIntent", nextIntent)
                }
        }
    }

}
