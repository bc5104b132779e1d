/*
 * Base activity that records analytics for notification-opened launches, sends back presses from a
 * cleared task to the dashboard, and starts app-wide background work. onCreate first tracks any
 * notification click carried by the launch intent. It then runs the startup block only while
 * SyncFlag.enabled is false, and sets the flag once that block finishes. The location subscription
 * made in that block is kept so onDestroy can dispose it.
 */
package com.evrovia.allpointsrewards.core.mixpanel

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.feedback.FeedbackPrompter
import app.geofence.loadGeofence
import app.location.getLocationMaybe
import com.google.firebase.analytics.FirebaseAnalytics
import com.evrovia.allpointsrewards.core.config.ConfigWorker
import com.evrovia.allpointsrewards.core.geofence.services.DatabaseSyncAndAddGeofencesWorker
import com.evrovia.allpointsrewards.view.dashboard.DashboardActivity
import com.evrovia.allpointsrewards.view.stringExtra
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.allpointsrewards.view.onStartSecurityCheck
import io.reactivex.disposables.Disposable

open class BaseActivity : AppCompatActivity() {

    private var disposable: Disposable? = null

    private fun handleIntent(intent: Intent?) {
        intent ?: return
        // The extra is reset right away so another pass over this same Intent object does not
        // track the click twice.
        if (intent.getBooleanExtra("fromNotificationClick", false)) {
            intent.putExtra("fromNotificationClick", false)
            val dealIdFromIntent = intent.stringExtra("dealId")
            val rewardIdFromIntent = intent.stringExtra("rewardId")
            val placeIdFromIntent = intent.stringExtra("placeId")
            val navigateToDashboard = intent.getBooleanExtra("navigateToDashboard", false)
            // The first non-null id wins, in the order deal, reward, place, then the dashboard
            // flag. For example, with both dealId and placeId set the result is "Deal Offer" with
            // the deal id. With none of them set, both values are null and the event is still
            // tracked.
            val (navigatedTo, detailId) = when {
                dealIdFromIntent != null -> "Deal Offer" to dealIdFromIntent
                rewardIdFromIntent != null -> "Reward Offer" to rewardIdFromIntent
                placeIdFromIntent != null -> "Place Detail" to placeIdFromIntent
                navigateToDashboard -> "Dashboard" to null
                else -> null to null
            }
            MixpanelEvent.PushNotificationClicked.track(
                mapOf(
                    "Detail ID" to detailId,
                    "Navigated To" to navigatedTo,
                    "Notification Title" to intent.stringExtra("notificationTitle"),
                    "Notification Message" to
                            intent.stringExtra("notificationMessage")
                )
            )
        }
    }

    override fun onBackPressed() {
        val intentExtras = this.intent.extras

        // A back press reroutes only when the task was cleared and this screen was not itself
        // meant to land on the dashboard. The dashboard is started with MAIN/LAUNCHER so the user
        // lands there instead of leaving the app, and super still runs so this activity finishes.
        if (intentExtras != null
            && intentExtras.getBoolean("isStackCleared", false)
            && !(intentExtras.getBoolean("navigateToDashboard", false))
        )
            startActivity(DashboardActivity.createIntent()
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER))

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
        if (!SyncFlag.enabled) {
            MixpanelEvent.AppLaunch.track()
            FeedbackPrompter.recordLaunch(0)
            AllPointRewardsApplication.instance.firebaseAnalytics
                .logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
            MixpanelMetadata.enqueueMixpanelSync()
            ConfigWorker.scheduleConfigWork(this)
            // The first places sync runs while no master geofence is stored; later ones follow its exit.
            if (loadGeofence() == null) DatabaseSyncAndAddGeofencesWorker.schedulePeriodic()

            // The emitted location is dropped and the empty error handler swallows failures. The
            // Disposable is stored only so onDestroy can cancel it.
            disposable = getLocationMaybe().ignoreElement().subscribe(
                { },
                { }
            )

            onStartSecurityCheck()
            // The flag is set after every startup step, so an activity created later skips the
            // whole block.
            SyncFlag.enabled = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
