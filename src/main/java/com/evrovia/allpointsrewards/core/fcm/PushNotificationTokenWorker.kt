/*
 * Sends the device's push token to the backend, or deletes it from Firebase, as background work
 * that runs only with a network connection. enqueueSync and enqueueDelete add requests to one
 * unique chain, tagging each with a JobKey that holds the SyncAction name. doWork reads that key
 * and dispatches to the matching action. A sync is skipped when the token matches
 * PrefsStore.syncedPushNotificationToken, and the token is recorded there once the server accepts
 * it.
 */
package com.evrovia.allpointsrewards.core.fcm

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.iid.FirebaseInstanceId
import com.evrovia.allpointsrewards.core.mixpanel.getMixpanel
import com.evrovia.allpointsrewards.model.SendNotificationTokenBody
import com.evrovia.allpointsrewards.model.SendNotificationTokenService
import com.evrovia.allpointsrewards.view.launcher.AllPointRewardsApplication
import com.evrovia.eaglerewards.R
import app.prefs.PrefsStore
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.await

class PushNotificationTokenWorker(appContext: Context, workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams) {

    companion object {

        private enum class SyncAction {
            Sync,
            Delete;
        }

        /**
         * Both enqueue methods share this unique name with APPEND, so sync and delete requests run
         * one at a time in the order queued. Under APPEND, a failed request makes the requests
         * appended after it fail as well.
         */
        fun enqueueSync() {
            WorkManager.getInstance().enqueueUniqueWork("PushNotificationToken", ExistingWorkPolicy.APPEND, OneTimeWorkRequest.Builder(PushNotificationTokenWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(Data.Builder().putString("JobKey", SyncAction.Sync.name).build())
                    .build())
        }

        fun enqueueDelete() {
            WorkManager.getInstance().enqueueUniqueWork("PushNotificationToken", ExistingWorkPolicy.APPEND, OneTimeWorkRequest.Builder(PushNotificationTokenWorker::class.java)
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInputData(Data.Builder().putString("JobKey", SyncAction.Delete.name).build())
                    .build())
        }
    }

    private suspend fun syncToken() {
        // A null token ends the sync without an upload, and doWork still reports success, so
        // nothing retries.
        val token = FcmTokenProvider.getToken() ?: return
        val application = AllPointRewardsApplication.instance
        if (token == PrefsStore.syncedPushNotificationToken) {
            return
        }
        // Mixpanel's push id is replaced only for a signed-in user. The upload below happens
        // either way.
        if (PrefsStore.isSignedIn) {
            application.getMixpanel().people.clearPushRegistrationId()
            application.getMixpanel().people.setPushRegistrationId(token)
        }
        val response = AllPointRewardsApplication.instance.apiRetrofit.create(SendNotificationTokenService::class.java).postSendNotificationToken(SendNotificationTokenBody(token))
            .subscribeOn(Schedulers.io())
            .await()
        // An HTTP error status returns without saving the token, and doWork reports success, so
        // only thrown exceptions cause a retry.
        if (!response.isSuccessful) {
            return
        }
        // The token is marked as synced on success, or when the server replies that it already has
        // this token. Either way, the next sync with the same token returns early.
        if (response.body()?.success == true) {
            PrefsStore.setSyncedPushNotificationToken(token)
        } else if (response.body()?.message?.equals("Token already exists!") == true) {
            PrefsStore.setSyncedPushNotificationToken(token)
        }
    }

    override suspend fun doWork(): Result {
        // A missing or unrecognised JobKey fails the work outright, without a retry.
        val jobKeyString = inputData.getString("JobKey") ?: return Result.failure()
        val jobKey = try {
            SyncAction.valueOf(jobKeyString)
        } catch (throwable: Throwable) {
            return Result.failure()
        }
        return when (jobKey) {
            SyncAction.Sync -> try {
                syncToken()
                Result.success()
            } catch (throwable: Throwable) {
                // Any exception from the token lookup, Mixpanel or the request makes WorkManager
                // retry later.
                Result.retry()
            }
            SyncAction.Delete -> try {
                FirebaseInstanceId.getInstance().deleteToken(AllPointRewardsApplication.instance.getString(R.string.gcm_defaultSenderId), "FCM")
                Result.success()
            } catch (throwable: Throwable) {
                // Delete failures are not retried.
                Result.failure()
            }
        }
    }
}
